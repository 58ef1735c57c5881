// Plain stand-in for the achartengine chart library: the screen that shows a chart Intent made
// by ChartFactory.getBarChartIntent.
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Reads dataset, renderer and type extras, unlike achartengine, which passes one chart object.
 */
public class GraphicalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) extras.getSerializable(ChartFactory.DATASET);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) extras.getSerializable(ChartFactory.RENDERER);
		BarChart.Type type = (BarChart.Type) extras.getSerializable(ChartFactory.TYPE);
		// Uses the renderer's chart title; achartengine takes the window title from its own extra.
		setTitle(renderer.getChartTitle());
		setContentView(new GraphicalView(this, dataset, renderer, type));
	}
}
