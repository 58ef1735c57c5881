/*
 * Caches the icon, name, package name and version views of one row.
 */
package net.dorveria.netprotecter.taskmrg.app;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 绑定数据模型
 */
class ListHolder
{
    ImageView icon;

    TextView name, packageName;

    TextView version;
}
