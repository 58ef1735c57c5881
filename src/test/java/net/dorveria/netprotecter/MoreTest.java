/*
 * Covers the More settings screen: billing day, daily limit, Wi-Fi switch and plan correction. The
 * plan and the month baseline are reset before each test. Teardown also zeroes the static
 * ApplicationConstants fields the screen writes, since they are shared across tests. Input dialogs
 * are answered through HomeActivityTest.typeAndConfirm.
 */
package net.dorveria.netprotecter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import net.dorveria.netprotecter.manager.ApplicationConstants;
import net.dorveria.netprotecter.manager.TimeUtil;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.manager.XgTrafficStats;
import net.dorveria.netprotecter.model.NetFlowModel;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private final XgEngine engine = XgEngine.getInstance();
	private final XgTrafficStats stats = XgTrafficStats.getInstance();
	private ActivityController<More> controller;
	private More more;

	@Before
	public void setUp() {
		engine.setGprsMeal("0M");
		stats.setMonthHour(null);
	}

	@After
	public void tearDown() {
		// Every test calls start, so controller is always set by the time this runs.
		controller.pause().stop().destroy();
		engine.setGprsMeal("0M");
		engine.setlGprsAjust(0);
		engine.setGprsAjusted(false);
		stats.setMonthHour(null);
		ApplicationConstants.feeDay = 0;
		ApplicationConstants.dayGprs = 0;
		ApplicationConstants.bDayWarnTime = false;
	}

	private void start() {
		controller = Robolectric.buildActivity(More.class).setup();
		more = controller.get();
		// Runs work the screen posted during setup, so assertions see its initial state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes an "all" hourly row at the given stamp with only mobile download set.
	 */
	private void insertAll(long gprsRx, long time) {
		NetFlowModel row = new NetFlowModel();
		row.setProcessName("all");
		row.setWifissid("");
		row.setGprsrx(gprsRx);
		engine.insertNow(row, time);
	}

	@Test
	public void savesBillingDayAndDailyLimitAndSwitchesWifi() {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		engine.InitDataSupport(context);
		// This is the billing-period start for billing day 10. One row an hour before it (111) and
		// one exactly at it (222) show which rows the new period counts.
		long feeStart = TimeUtil.getMonthFeeHourStamp(new Date(), 10);
		insertAll(111, feeStart - ApplicationConstants.ONEHOUR);
		insertAll(222, feeStart);
		start();
		// the spinner's first (initial) selection shows no dialog
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Spinner days = more.findViewById(R.id.spin_gprsdate);
		// Spinner position 9 is day 10, so positions start at day 1.
		days.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// Both the stored setting and the static feeDay get 10, and the 111 row before the period
		// is not used as the baseline.
		assertEquals(10, engine.getGprsFeeDay(more));
		assertEquals(10, (int) ApplicationConstants.feeDay);
		assertEquals("扣费日期设置成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// the month baseline becomes the oldest "all" row since the new billing day
		assertEquals(222, stats.getMonthHour().getGprsrx());

		TextView dayWarning = more.findViewById(R.id.btn_dayWarning);
		// Before any limit is entered, the button shows this text.
		assertEquals("无限制", dayWarning.getText().toString());
		dayWarning.performClick();
		HomeActivityTest.typeAndConfirm("50");
		assertEquals(50, engine.getDayGprs(more));
		assertEquals(50, ApplicationConstants.dayGprs);
		assertEquals("50.0M", dayWarning.getText().toString());

		WifiManager wifi = (WifiManager) more.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off, so the first click turns it on and changes the label, and the second
		// click turns it off.
		wifi.setWifiEnabled(false);
		TextView wifiButton = more.findViewById(R.id.btn_wifi);
		wifiButton.performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals("正在连接...", wifiButton.getText().toString());
		wifiButton.performClick();
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void planCorrectionWithoutAPlanShowsItsErrorDialogAndAPlanKeepsItsMegabytes() {
		start();

		TextView ajust = more.findViewById(R.id.btn_gprsAjust);
		ajust.performClick();
		// Without a plan the correction cannot be set, so a message dialog appears and the button
		// keeps its label.
		assertEquals("请先设置GPRS月套餐!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("点击设置", ajust.getText().toString());

		// a plan of no whole number of gigabytes stays in megabytes
		more.findViewById(R.id.btn_gprssetting).performClick();
		// 1536M is 1.5G, not a whole gigabyte, so it is stored in megabytes.
		HomeActivityTest.typeAndConfirm("1536");
		assertEquals("1536M", engine.getConfigGprsMeal(more));
	}
}
