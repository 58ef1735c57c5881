// Plain stand-in for the achartengine chart library: only the bar chart types the app names.
package org.achartengine.chart;

public class BarChart {
	/** DEFAULT draws each series from the axis; STACKED puts each series on top of the ones before it. */
	public enum Type {
		DEFAULT, STACKED
	}
}
