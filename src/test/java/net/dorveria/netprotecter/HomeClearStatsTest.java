/*
 * Checks the home screen's clear-statistics button end to end with the counting service running.
 * Rows for "all" and for one app are written in hourly, Wi-Fi and daily form, the service is
 * created, the confirm dialog is accepted, and the test waits for the service loop to drop the
 * delete flag. The threads the service starts are found by comparing thread sets before and after,
 * so stop can join them. Afterwards every row of the app must be gone while the "all" rows remain.
 */
package net.dorveria.netprotecter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.dorveria.netprotecter.manager.TimeUtil;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.manager.XgTrafficStats;
import net.dorveria.netprotecter.manager.xgMobileService;
import net.dorveria.netprotecter.manager.xgMobileStatsUtil;
import net.dorveria.netprotecter.model.NetFlowModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeClearStatsTest {
	private static final String APP = "com.example.mail";
	/**
	 * One hour in milliseconds.
	 */
	private static final long H = 3600000L;

	private static NetFlowModel model(String app, long gprsrx, String ssid) {
		NetFlowModel m = new NetFlowModel();
		m.setProcessName(app);
		m.setGprsrx(gprsrx);
		m.setWifissid(ssid);
		return m;
	}

	private ServiceController<xgMobileService> service;
	private Set<Thread> loops;
	private ActivityController<HomeActivity> home;

	/** Stops the screen's refresh thread and the service's two loops (also after a failure). */
	@After
	public void stop() throws InterruptedException {
		if (home != null) {
			home.pause().stop().destroy();
			home = null;
		}
		if (service != null) {
			try {
				service.destroy();
			} catch (IllegalArgumentException implicitRestart) {
				// onDestroy stops both loops, then asks for a restart with an implicit Intent,
				// which Robolectric refuses whatever the target SDK (target 17 allows it)
			}
			// Nulling the controllers means the second run of stop, from @After after the call
			// inside the test, only clears the caches.
			service = null;
			for (Thread t : loops) {
				if (t.getName().startsWith("Thread-")) { // the service's loops are unnamed
					// Waits up to ten seconds per loop, and a loop still alive after that fails
					// the test.
					t.join(10000);
					assertFalse("service thread still running", t.isAlive());
				}
			}
			// Runs anything the destroyed service posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Clears the singleton state the service filled, so later tests start empty.
		XgTrafficStats.getInstance().getFlowCache().clear();
		XgTrafficStats.getInstance().setTodayHour(null);
		XgTrafficStats.getInstance().setMonthHour(null);
	}

	@Test
	public void confirmingClearAppStatisticsDeletesAppRowsAndKeepsAllRows() throws Exception {
		XgEngine engine = XgEngine.getInstance();
		xgMobileStatsUtil util = xgMobileStatsUtil.getInstance();
		// Both delete flags start cleared and network updates start off, so the flag the test
		// waits on is set only by the confirm button.
		util.setbDeleteAppStats(false);
		util.setbDeleteSysStats(false);
		engine.setbNetWorkUpdate(false);
		engine.InitDataSupport(RuntimeEnvironment.getApplication());
		// Two hours before the coming hour boundary: at 10:20 the next hour is 11:00, so past is
		// 09:00 and the earlier row is at 08:00.
		long past = TimeUtil.getNextHourStamp(new Date()) - 2 * H;
		for (String app : new String[] { "all", APP }) {
			engine.insertNow(model(app, 100, ""), past - H);
			engine.insertNow(model(app, 200, ""), past);
			engine.insertNow(model(app, 50, "HomeNet"), past);
			// The daily row is stamped half a day before past.
			engine.insertDayData(model(app, 100, ""), past - 12 * H);
		}

		// the counting service runs as it does in the app
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		service = Robolectric.buildService(xgMobileService.class).create();
		loops = new HashSet<>(Thread.getAllStackTraces().keySet());
		// After removing the earlier threads, only the threads that appeared during create remain.
		loops.removeAll(before);

		home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.btn_clearFireWall).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// the service's loop sees the request within half a second and clears it when done
		long deadline = System.currentTimeMillis() + 30000;
		while (util.isbDeleteAppStats() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertFalse(util.isbDeleteAppStats());
		// Stopping the service first means no loop writes rows while the database is checked.
		stop();

		assertTrue(engine.selectNow(APP, 0, Long.MAX_VALUE).isEmpty());
		assertNull(engine.queryWifi("HomeNet", APP, 0, Long.MAX_VALUE));
		assertNull(engine.queryDayData(APP, 0, Long.MAX_VALUE));
		// Two hourly "all" rows remain between past − H and past.
		assertEquals(2, engine.selectNow("all", past - H, past).size());
		assertNotNull(engine.queryWifi("HomeNet", "all", past, past));
		assertNotNull(engine.queryDayData("all", 0, Long.MAX_VALUE));
	}
}
