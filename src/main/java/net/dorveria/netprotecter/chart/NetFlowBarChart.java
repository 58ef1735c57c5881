/*
 * Builds an achartengine stacked bar chart Intent of one app's daily GPRS and WIFI traffic for
 * today and the 31 days before it. startActivity stores the app names in static fields first,
 * because getName and doInit read them while execute runs. execute resets the two static maps, and
 * doInit fills them day by day from engine.queryhistory. The filled maps then feed both the
 * dataset and the date text labels, so bars and labels share the same key order.
 */
package net.dorveria.netprotecter.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import net.dorveria.netprotecter.manager.ApplicationConstants;
import net.dorveria.netprotecter.manager.TimeUtil;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.model.NetFlowModel;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class NetFlowBarChart extends AbstractChart {
  private static String APPNAME="strAppName";
  private static String LONGAPPNAME="strLongAppName";
	private static String appValue = "无",appLongValue="";
	XgEngine engine = XgEngine.getInstance();

	/**
	 * One map per chart slot, indexed by the ApplicationConstants indexes; LinkedHashMap keeps
	 * insertion order, so keys run from today back to the oldest day. Of these slots, execute
	 * fills only the GPRS and WIFI ones.
	 */
	private static Map<String, Double>[] netMaps = new LinkedHashMap[ApplicationConstants.iTotalChart];

	@Override
	public String getName() {
		return String.format("应用:%s", appValue);
	}

	@Override
	public String getDesc() {
		return "本月应用流量图";
	}

	private void doInit() {
		Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
		int month = ca.get(Calendar.MONTH) + 1; // 月份
		int day = ca.get(Calendar.DAY_OF_MONTH); // 天
		// Dates are built as "yyyy-MM-dd" with month and day padded by hand, so month 3 and day 7
		// give "03" and "07"; with a four-digit year, the label loop in execute can cut off the
		// first five characters.
		String strDate = String
				.format("%s-%s-%s",
						ca.get(Calendar.YEAR),
						month < 10 ? "0" + month
								: month,
						day < 10 ? "0" + day
								: day);
		// Every day starts at zero, so a day without history still gets its bar slot.
		netMaps[ApplicationConstants.iGprsIndex].put(strDate, 0d);
		netMaps[ApplicationConstants.iWifiIndex].put(strDate, 0d);

		// Thirty-one steps back from today give 32 keys per map; stepping DAY_OF_YEAR lets
		// Calendar roll over month and year ends.
		for (int index = 0; index <= 30; index++) {
			// 往前推一天
			ca.add(Calendar.DAY_OF_YEAR, -1);
			day = ca.get(Calendar.DAY_OF_MONTH);
			month = ca.get(Calendar.MONTH) + 1; // 月份
			strDate = String
					.format("%s-%s-%s",
							ca.get(Calendar.YEAR),
							month < 10 ? "0" + month
									: month,
							day < 10 ? "0" + day
									: day);
			netMaps[ApplicationConstants.iGprsIndex].put(strDate, 0d);
			netMaps[ApplicationConstants.iWifiIndex].put(strDate, 0d);
		}

		// Only the GPRS map's keys are walked; the WIFI map holds the same keys, so each put
		// overwrites an existing zero and never adds a day.
		for (String key : netMaps[ApplicationConstants.iGprsIndex].keySet()) {
			// 在key到天整零点的中间取数据
			long lcurrent = TimeUtil.getDateStampFromString(key)
					+ ApplicationConstants.ONEDAYSTAMP / 2;
			// The same midday stamp is passed as both bounds; when no record comes back, both maps
			// keep the zero set above.
			NetFlowModel model = engine.queryhistory(appLongValue, lcurrent,
					lcurrent);
			if (model != null) {
				netMaps[ApplicationConstants.iGprsIndex].put(key, (double) (model.getGprsrx()+model.getGprstx()));
				netMaps[ApplicationConstants.iWifiIndex].put(key, (double) (model.getWifirx()+model.getWifitx()));
			} 
		}
	}

	@Override
	public Intent execute(Context context) {
		String[] titles = new String[] { "WIFI", "GPRS" };

		try {
			// Fresh maps replace any left over from an earlier chart, since the array is static
			// and shared.
			netMaps[ApplicationConstants.iGprsIndex] = new LinkedHashMap<String, Double>();
			netMaps[ApplicationConstants.iWifiIndex] = new LinkedHashMap<String, Double>();
		} catch (Exception x) {
			x.printStackTrace();
		}

		// Must run before buildBarDataset, which reads the filled maps.
		doInit();

		int[] colors = new int[] { Color.BLUE,Color.CYAN};
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		// The title comes from getName, so appValue must already be set.
		setChartSettings(renderer, this.getName(), "日期", this.getDesc(), 0.5,
				12.5, 0, 2000, Color.GRAY, Color.LTGRAY);

		renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
		renderer.getSeriesRendererAt(1).setDisplayChartValues(true);
		renderer.setXLabels(1);
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setPanEnabled(true, false);
		renderer.setZoomRate(1.1f);
		renderer.setBarSpacing(0.5);
		XYMultipleSeriesDataset ds = buildBarDataset(titles, netMaps);
		// STACKED draws the two series on top of each other, giving one bar per day.
		Intent intent = ChartFactory.getBarChartIntent(context, ds, renderer,
				BarChart.Type.STACKED);

		// Text labels go at 0.5, 1.5, 2.5 and so on, one per key in map order, so today comes
		// first; substring(5) turns "yyyy-MM-dd" into "MM-dd".
		double index = 0.5;
		for (String key : netMaps[ApplicationConstants.iGprsIndex].keySet()) {
			if (key.length() > 5) {
				key = key.substring(5);
			}
			renderer.addTextLabel(index++, key);
		}

		return intent;
	}
	/**
	 * 
	 * @param activity
	 * @param strAppName 应用名称
	 * @param strLongAppName 长名名称
	 */
	public static void startActivity(Activity activity,String strAppName,String strLongAppName){
		// These are set before execute, which reads them through getName and doInit.
		appValue = strAppName;
		appLongValue=strLongAppName;
		Bundle bundle = new Bundle();
		NetFlowBarChart builder = new NetFlowBarChart();		
		Intent intent = builder.execute(activity);
		bundle.putString(APPNAME, strAppName);
		bundle.putString(LONGAPPNAME, strLongAppName);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
