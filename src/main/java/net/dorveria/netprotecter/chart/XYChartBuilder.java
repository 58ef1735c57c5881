/*
 * Shows a single-series bar chart of the last 32 days, today included, inside the activity's
 * layout. onCreate calls Recent31DayActivity, which builds the renderer with getBarRenderer and
 * setChartSettings and the dataset with getBarDataset, and stores both in fields. onResume then
 * creates the GraphicalView once from those fields and afterwards only repaints it. The dataset,
 * the renderer and the date format are saved with the instance state and restored before onResume,
 * so a recreated activity draws the saved chart.
 */
package net.dorveria.netprotecter.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import net.dorveria.netprotecter.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class XYChartBuilder extends Activity {
	public static final String TYPE = "type";
	/**
	 * TreeMap sorts the "yyyy-MM-dd" keys as text, which is date order also across a year end;
	 * the labels leave the year out.
	 */
	private static Map<String, Double> map = new TreeMap<String, Double>();

	/** The main dataset of points. */
	private XYMultipleSeriesDataset mDataset = null;
	/** The main renderer for the main dataset. */
	private XYMultipleSeriesRenderer mRenderer = null;
	/** The most recently added series. */
	private XYSeries mCurrentSeries;
	/** The most recently created renderer, customizable by the user. */
	private XYSeriesRenderer mCurrentRenderer;
	private String mDateFormat;

	private static String APPNAME="strAppName";
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Android calls this after onCreate and before onResume, so these restored objects replace
		// the ones onCreate just built, and the view is made from them.
		mDataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		mRenderer = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
		mCurrentSeries = (XYSeries) savedState.getSerializable("current_series");
		mCurrentRenderer = (XYSeriesRenderer) savedState.getSerializable("current_renderer");
		mDateFormat = savedState.getString("date_format");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("dataset", mDataset);
		outState.putSerializable("renderer", mRenderer);
		outState.putSerializable("current_series", mCurrentSeries);
		outState.putSerializable("current_renderer", mCurrentRenderer);
		outState.putString("date_format", mDateFormat);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold a LinearLayout with id chart, which onResume looks up.
		setContentView(R.layout.xy_chart);
		// Fills mRenderer and mDataset before onResume needs them.
		Recent31DayActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view is built only on the first resume of this instance; later resumes just repaint
		// the existing view.
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
			try {
				// With DEFAULT and a single series, each day gets one plain bar.
				mChartView = ChartFactory.getBarChartView(this, mDataset, mRenderer, BarChart.Type.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If getBarChartView throws, mChartView stays null and addView receives null.
			layout.addView(mChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			boolean enabled = mDataset.getSeriesCount() > 0;
			setSeriesEnabled(enabled);
		} else {
			mChartView.repaint();
		}
	}

	private GraphicalView mChartView;

	private void setSeriesEnabled(boolean enabled) {
	}

	/**
	 * Creates a new renderer, stores it in mRenderer and returns it; achartengine pairs series
	 * renderers with series by position, so the one red renderer serves the one series that
	 * getBarDataset adds.
	 */
	private XYMultipleSeriesRenderer getBarRenderer() {
		mRenderer = new XYMultipleSeriesRenderer();

		mRenderer.setAxisTitleTextSize(16);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(15);
		mRenderer.setLegendTextSize(15);


		// achartengine reads these margins as top, left, bottom, right.
		mRenderer.setMargins(new int[] { 20, 30, 15, 0 });
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.RED);
		mRenderer.addSeriesRenderer(r);
		return mRenderer;
	}

	/**
	 * X runs from 0.5 to 12.5, so about 12 of the 32 bars fit on screen at once, and the Y axis
	 * starts at zero.
	 */
	private static void setChartSettings(XYMultipleSeriesRenderer renderer) {
		renderer.setChartTitle("最近31天");
		renderer.setXTitle("时间-天");
		renderer.setYTitle("流量(M)");
		renderer.setYAxisMin(0);
		renderer.setXAxisMin(0.5);
		renderer.setXAxisMax(12.5);
		renderer.setShowLegend(false); // 是否显示每个折线图图例说明
		renderer.setShowLabels(true);
		renderer.setShowGrid(true);
		renderer.setXLabels(1);
		renderer.setDisplayChartValues(true);
		renderer.setBarSpacing(0.5);
		renderer.setBackgroundColor(Color.WHITE);
	}

	public Intent Recent31DayActivity(Context context) {
		mRenderer = getBarRenderer();
		setChartSettings(mRenderer);
		
		// getBarDataset runs here, before the label loop, because it refills the static map that
		// the loop walks.
		Intent intent = ChartFactory.getBarChartIntent(context, getBarDataset(context),
				mRenderer,  BarChart.Type.DEFAULT);
		// Labels go at x = 1, 2 and so on in the map's sorted order, oldest day first;
		// substring(5) drops "yyyy-" and leaves "MM-dd".
		int index=1;
		for (String key : map.keySet()) {
			mRenderer.addTextLabel(index++, key.substring(5));
		}
		return intent;
	}
	private XYMultipleSeriesDataset getBarDataset(Context context) {
		mDataset = new XYMultipleSeriesDataset();
		// The map is static and shared, so clearing it drops dates from earlier runs that would
		// otherwise stay in the window.
		map.clear();

		CategorySeries series = new CategorySeries("最近31天");

		Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
		int month = ca.get(Calendar.MONTH) + 1; // 月份
		int day = ca.get(Calendar.DAY_OF_MONTH); // 天
		String strDate = String
				.format("%s-%s-%s", ca.get(Calendar.YEAR),
						month < 10 ? "0" + month
								: month,
						day < 10 ? "0" + day
								: day);
		// Today's key is added first, but TreeMap order places it last.
		map.put(strDate, 0d);

		// Thirty-one more steps back give 32 keys; Calendar.add rolls month and year over as
		// needed.
		for (int index = 0; index <= 30; index++) {
			// 往前推一天
			ca.add(Calendar.DAY_OF_YEAR, -1);
			day = ca.get(Calendar.DAY_OF_MONTH);
			month = ca.get(Calendar.MONTH) + 1; // 月份
			strDate = String
					.format("%s-%s-%s", ca.get(Calendar.YEAR),
							
							month < 10 ? "0" + month
									: month,
							day < 10 ? "0" + day
									: day);
			map.put(strDate, 0d);
		}

		// Every day gets the same value 6.46, added in sorted key order, so the points follow the
		// same order as the labels.
		for (String key : map.keySet()) {
			series.add(key, 6.46);
		}

		mDataset.addSeries(series.toXYSeries());
		return mDataset;
	}

	/**
	 * Starts this activity with the app name passed as the "strAppName" extra.
	 */
	public static void startActivity(Activity activity,String strAppName){
		 Bundle bundle = new Bundle();
		 Intent intent = new Intent(activity,XYChartBuilder.class);
		 bundle.putString(APPNAME, strAppName);
		 intent.putExtras(bundle);
		 activity.startActivity(intent);
	}
}
