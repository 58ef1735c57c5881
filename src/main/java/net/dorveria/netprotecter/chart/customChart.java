/*
 * Activity that shows one app's daily GPRS and WIFI traffic for today and the 31 days before it in
 * a HistogramChart view. startActivity stores the app names in static fields before starting the
 * activity, so the new instance's field initializers and doInit read them. onCreate creates the
 * key list, runs doInit to fill the two XgCategorySeries (GPRS in the first, WIFI in the second)
 * and hands both to HistogramChart as the content view.
 */
package net.dorveria.netprotecter.chart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dorveria.netprotecter.manager.ApplicationConstants;
import net.dorveria.netprotecter.manager.TimeUtil;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.manager.XgTrafficStats;
import net.dorveria.netprotecter.model.HistoryModel;
import net.dorveria.netprotecter.model.LRUCache;
import net.dorveria.netprotecter.model.NetFlowModel;

public class customChart extends Activity {
	private HistogramChart histogram;
	private List<String> keys;
	/**
	 * Today's totals, taken from the live day cache and used when no stored history covers today.
	 */
	private long ltodayGprs, ltodayWifi;
	private static String APPNAME = "strAppName",
			LONGAPPNAME = "strLongAppName";
	private static String appValue = "无", appLongValue = "";
	/**
	 * Both titles are formed when the instance is created, from the appValue that startActivity
	 * set.
	 */
	XgCategorySeries categorySeries1 = new XgCategorySeries(
			String.format("应用:%s", appValue));
	XgCategorySeries categorySeries2 = new XgCategorySeries(
			String.format("应用:%s", appValue));
	XgEngine engine = XgEngine.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must exist before doInit, which appends the date keys to it.
		keys = new ArrayList<String>();
		doInit();
		histogram = new HistogramChart(this, categorySeries1, categorySeries2);
		setContentView(histogram);
	}

	/**
	 * Reset to zero first, so an app without a cache entry gets zero for today.
	 */
	private void initTodayValue() {
		ltodayGprs = 0;
		ltodayWifi = 0;
		XgTrafficStats stats = XgTrafficStats.getInstance();
		LRUCache<String, HistoryModel> dayCache=stats.getHistoryDayCache();		
		HistoryModel model=dayCache.get(appLongValue);
		if(model!=null){
			ltodayGprs = model.getGprsrx()+model.getGprstx();
			ltodayWifi = model.getWifirx()+model.getWifitx();
		}
		
	}

	private void doInit() {
		initTodayValue();
		Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
		int month = ca.get(Calendar.MONTH) + 1; // 月份
		int day = ca.get(Calendar.DAY_OF_MONTH); // 天
		String strDate = String
				.format("%s-%s-%s",
						ca.get(Calendar.YEAR),
						month < 10 ? "0" + month
								: month,
						day < 10 ? "0" + day
								: day);
		// Keys run newest first: today, then the 31 earlier days, 32 in all, as "yyyy-MM-dd" with
		// month and day padded, e.g. month 3 becomes "03".
		keys.add(strDate);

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
			keys.add(strDate);
		}

		boolean isFirst = true;
		for (String key : keys) {
			// 在key到天整零点的中间取数据
			long lcurrent = TimeUtil.getDateStampFromString(key)
					+ ApplicationConstants.ONEDAYSTAMP / 2;
			NetFlowModel model = engine.queryhistory(appLongValue, lcurrent,
					lcurrent);
			// The label drops "yyyy-" and keeps "MM-dd"; the full key has already been used for
			// the query.
			if (key.length() > 5) {
				key = key.substring(5);
			}
			// Stored history takes priority; without it, today (the first key) falls back to the
			// live cache totals and older days get zero. Each key adds one value to both series,
			// so their lengths always match.
			if (model != null) {
				categorySeries1.add(key,
						(double) (model.getGprsrx() + model.getGprstx()));
				categorySeries2.add(key,
						(double) (model.getWifirx() + model.getWifitx()));
			} else {
				if (isFirst) {
					categorySeries1.add(key, (double) ltodayGprs);
					categorySeries2.add(key, (double) ltodayWifi);
				} else {
					categorySeries1.add(key, 0d);
					categorySeries2.add(key, 0d);
				}
			}
			// Cleared after the first key, so only today can use the cache fallback.
			isFirst = false;
		}
	}

	/**
	 * 
	 * @param activity
	 * @param strAppName
	 *            应用名称
	 * @param strLongAppName
	 *            长名名称
	 */
	public static void startActivity(Activity activity, String strAppName,
			String strLongAppName) {
		// Must be set before the activity instance is created, since its field initializers and
		// doInit read them.
		appValue = strAppName;
		appLongValue = strLongAppName;
		activity.startActivity(new Intent(activity, customChart.class));
	}
}
