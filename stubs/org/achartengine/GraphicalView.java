// Plain stand-in for the achartengine chart library: a View that draws the dataset as plain bars
// scaled to the renderer's axis ranges, with the chart title and the x text labels.
package org.achartengine;

import java.util.Map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws only bars, axes, the chart title, the y range ends and the x text labels, with no legend,
 * grid, axis titles or touch zoom and pan, unlike achartengine's GraphicalView.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final BarChart.Type type;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Takes the dataset, renderer and bar type directly and is package-private, unlike
	 * achartengine, whose public constructor takes a chart object.
	 */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.type = type;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(renderer.getBackgroundColor());
		int[] m = renderer.getMargins();
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		if (right <= left || bottom <= top) {
			return;
		}
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		boolean stacked = type == BarChart.Type.STACKED;

		// Unset ranges follow the data.
		double xMin = renderer.getXAxisMin(), xMax = renderer.getXAxisMax();
		double yMin = renderer.getYAxisMin(), yMax = renderer.getYAxisMax();
		double dxMin = 0, dxMax = 1, dyMax = 0;
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dxMin = Math.min(dxMin, series.getX(i) - 0.5);
				dxMax = Math.max(dxMax, series.getX(i) + 0.5);
				dyMax = Math.max(dyMax, stacked ? stackTop(s, i) : series.getY(i));
			}
		}
		if (Double.isNaN(xMin)) xMin = dxMin;
		if (Double.isNaN(xMax)) xMax = dxMax;
		if (Double.isNaN(yMin)) yMin = 0;
		if (Double.isNaN(yMax)) yMax = dyMax > yMin ? yMin + (dyMax - yMin) * 1.1 : yMin + 1; // room for the values
		float sx = (float) ((right - left) / (xMax - xMin));
		float sy = (float) ((bottom - top) / (yMax - yMin));

		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(renderer.getChartTitle(), (left + right) / 2, top - 5, withSize(renderer.getChartTitleTextSize()));
		if (renderer.isShowLabels()) {
			for (Map.Entry<Double, String> label : renderer.getTextLabels().entrySet()) {
				double x = label.getKey();
				if (x >= xMin && x <= xMax) {
					canvas.drawText(label.getValue(), left + (float) (x - xMin) * sx, bottom + paint.getTextSize() + 2, paint);
				}
			}
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(number(yMax), left - 2, top + paint.getTextSize(), paint);
			canvas.drawText(number(yMin), left - 2, bottom, paint);
		}
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		paint.setTextAlign(Paint.Align.CENTER);
		float barWidth = (float) (sx / (1 + renderer.getBarSpacing()));
		if (type == BarChart.Type.DEFAULT && count > 0) {
			barWidth /= count; // side by side
		}
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			boolean values = renderer.isDisplayChartValues()
					|| renderer.getSeriesRendererAt(s).isDisplayChartValues();
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = left + (float) (series.getX(i) - xMin) * sx;
				double y = series.getY(i);
				float py = bottom - (float) ((stacked ? stackTop(s, i) : y) - yMin) * sy;
				float base = stacked ? py + (float) (y * sy) : bottom;
				float bx = stacked || count == 1 ? px - barWidth / 2
						: px - barWidth * count / 2 + barWidth * s;
				canvas.drawRect(bx, py, bx + barWidth, base, paint);
				px = bx + barWidth / 2;
				if (values) {
					canvas.drawText(number(y), px, py - 2, paint);
				}
			}
		}
		canvas.restore();
	}

	/** The top of series s's bar at item i when the bars are stacked in series order. */
	private double stackTop(int s, int i) {
		double sum = 0;
		for (int k = 0; k <= s; k++) {
			XYSeries series = dataset.getSeriesAt(k);
			if (i < series.getItemCount()) {
				sum += series.getY(i);
			}
		}
		return sum;
	}

	private Paint withSize(float size) {
		Paint p = new Paint(paint);
		p.setTextSize(size);
		return p;
	}

	private static String number(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
	}
}
