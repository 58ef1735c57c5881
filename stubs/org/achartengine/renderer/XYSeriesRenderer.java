// Plain stand-in for the achartengine chart library: how one series is drawn.
package org.achartengine.renderer;

import java.io.Serializable;

import android.graphics.Color;

public class XYSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int color = Color.BLUE;
	private boolean displayChartValues;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}
}
