/*
 * A bare View subclass built from a Context only, with no drawing of its own.
 */
package net.dorveria.netprotecter.widget;

import android.content.Context;
import android.view.View;

/**
 * 滚轮控件，滚轮监听接口所指的 View 类型。
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
