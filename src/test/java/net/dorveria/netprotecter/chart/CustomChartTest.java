/*
 * Opens the history chart from the home screen and checks its 32 daily values for mobile and
 * Wi-Fi, its drag panning and its scale. Past days come from "all" daily rows written through
 * insertDayData, today's bar comes from the "all" entry in the history day cache, and every other
 * day reads zero. The cache entry is captured when the test object is built and restored
 * afterwards, because the cache is a shared singleton.
 */
package net.dorveria.netprotecter.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.dorveria.netprotecter.HomeActivity;
import net.dorveria.netprotecter.R;
import net.dorveria.netprotecter.manager.ApplicationConstants;
import net.dorveria.netprotecter.manager.TimeUtil;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.manager.XgTrafficStats;
import net.dorveria.netprotecter.model.HistoryModel;
import net.dorveria.netprotecter.model.NetFlowModel;

@RunWith(RobolectricTestRunner.class)
public class CustomChartTest {
	private final XgEngine engine = XgEngine.getInstance();
	/**
	 * Captured per test instance, before the test replaces the entry.
	 */
	private final HistoryModel savedToday = XgTrafficStats.getInstance().getHistoryDayCache().get("all");

	@After
	public void restoreDayCache() {
		if (savedToday == null) {
			XgTrafficStats.getInstance().getHistoryDayCache().remove("all");
		} else {
			XgTrafficStats.getInstance().getHistoryDayCache().put("all", savedToday);
		}
	}

	@Test
	public void historyShowsSavedDaysTodayFromTheCacheOthersZeroAndDragPans() {
		Application app = RuntimeEnvironment.getApplication();
		engine.InitDataSupport(app);
		// daily rows as the counting service saves them: stamped at the middle of their day
		String day3 = saveDay(3, 1000, 234, 50000, 0);
		String day20 = saveDay(20, 0, 0, 0, 7);
		// 3 × 2^30 = 3221225472 bytes, which is above Integer.MAX_VALUE.
		String day7 = saveDay(7, 0, 0, 3L << 30, 0); // more than an int holds
		NetFlowModel otherApp = new NetFlowModel();
		otherApp.setProcessName("com.other");
		otherApp.setGprsrx(999);
		// This is another app's row on day 5, and that day must still read zero.
		engine.insertDayData(otherApp, middleOfDay(5));
		HistoryModel today = new HistoryModel();
		today.setGprsrx(300);
		today.setWifitx(700);
		// Today's values come from this cache entry: mobile 300 and Wi-Fi 700.
		XgTrafficStats.getInstance().getHistoryDayCache().put("all", today);

		// Only create is run here, since the history button can start the chart without a resumed
		// home screen.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
		home.findViewById(R.id.btn_checkhistory).performClick();
		// The chart's Intent is recorded on the application, so it is read from there.
		Intent intent = shadowOf(app).getNextStartedActivity();
		customChart chart = Robolectric.buildActivity(customChart.class, intent).setup().get();

		XgCategorySeries gprs = chart.categorySeries1, wifi = chart.categorySeries2;
		assertEquals(32, gprs.getKeys().size());
		assertEquals(32, wifi.getValues().size());
		for (int i = 0; i < 32; i++) {
			String key = gprs.getKeys().get(i);
			double g = 0, w = 0;
			if (key.equals(day3)) {
				// Mobile is 1000 + 234 and Wi-Fi is 50000 + 0.
				g = 1234;
				w = 50000;
			} else if (key.equals(day20)) {
				w = 7;
			} else if (key.equals(day7)) {
				w = 3L << 30;
			} else if (i == 0) {
				g = 300;
				w = 700;
			}
			assertEquals(key, g, (Double) gprs.getValues().get(i), 0);
			assertEquals(key, w, (Double) wifi.getValues().get(i), 0);
		}

		HistogramChart view = (HistogramChart) ((ViewGroup) chart.findViewById(android.R.id.content))
				.getChildAt(0);
		// Dragging from (300, 200) to an end at (100, 210) pans by 100 − 300 = −200 and 210 − 200
		// = 10, and the middle move does not change the final offset.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 210, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 210, 0));
		assertEquals(-200, view.po.x);
		assertEquals(10, view.po.y);

		// the scale holds the 3 GiB day, so bars rise from the axis
		view.layout(0, 0, 1000, 600);
		view.draw(new Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)));
		assertTrue(view.proportion > 0);
	}

	/** Saves an "all" row for the day `daysAgo` days back and returns its "MM-dd" label. */
	private String saveDay(int daysAgo, long grx, long gtx, long wrx, long wtx) {
		NetFlowModel row = new NetFlowModel();
		row.setProcessName("all");
		row.setGprsrx(grx);
		row.setGprstx(gtx);
		row.setWifirx(wrx);
		row.setWifitx(wtx);
		long stamp = middleOfDay(daysAgo);
		engine.insertDayData(row, stamp);
		return new SimpleDateFormat("MM-dd").format(new Date(stamp));
	}

	/**
	 * Returns midday of the day daysAgo back, built from the start-of-day stamp of its yyyy-MM-dd
	 * text.
	 */
	private static long middleOfDay(int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -daysAgo);
		String key = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		return TimeUtil.getDateStampFromString(key) + ApplicationConstants.ONEDAYSTAMP / 2;
	}
}
