package net.dorveria.netprotecter.chart;

import android.content.Context;
import android.content.Intent;

/**
 * Contract for a chart that gives a name, a description and an Intent built from a Context.
 */
public interface IXGChart {
	String NAME = "name";
	String DESC = "desc";
    String getName();
    String getDesc();
    Intent execute(Context context);
}
