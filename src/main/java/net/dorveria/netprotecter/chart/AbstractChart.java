package net.dorveria.netprotecter.chart;

import java.util.Map;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Helpers shared by the bar charts: a renderer with one series renderer per colour, the chart's
 * titles, ranges and colours, and a dataset built from one map of values per title.
 */
public abstract class AbstractChart implements IXGChart {

	/**
	 * Colours are added in order, so series i of the dataset is drawn with colors[i]. Pass one
	 * colour per title.
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int color : colors) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Both axis ranges are set explicitly here rather than taken from the data.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title,
			String xTitle, String yTitle, double xMin, double xMax, double yMin,
			double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * Series i is titles[i] with the values of values[i] in the map's iteration order, numbered
	 * from 1 on the x axis.
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles,
			Map<String, Double>[] values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// values needs a map for every title. A shorter array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < titles.length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			for (Map.Entry<String, Double> entry : values[i].entrySet()) {
				series.add(entry.getKey(), entry.getValue());
			}
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}
}
