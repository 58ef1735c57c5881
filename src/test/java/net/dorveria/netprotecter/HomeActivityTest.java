/*
 * Exercises the home screen against numbers seeded straight into the XgTrafficStats and XgEngine
 * singletons. The cached "all" model stands for the current counters, and the today and month
 * models stand for baselines, so each shown figure is a counter minus a baseline. The screen's
 * refresh thread writes the figures, so waitForText polls in real time while running the main
 * looper. resetStatics runs both before and after each test because the singletons and
 * ApplicationConstants fields outlive a single test. typeAndConfirm and waitForText are also used
 * by MoreTest.
 */
package net.dorveria.netprotecter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import net.dorveria.netprotecter.manager.ApplicationConstants;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.manager.XgTrafficStats;
import net.dorveria.netprotecter.model.LRUCache;
import net.dorveria.netprotecter.model.NetFlowModel;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * One mebibyte, so the seeded values read in M.
	 */
	private static final long M = 1024 * 1024;
	private final XgEngine engine = XgEngine.getInstance();
	private final XgTrafficStats stats = XgTrafficStats.getInstance();
	private ActivityController<HomeActivity> home;
	private ActivityController<More> more;
	/**
	 * Kept so a test can raise the live counters by changing this same cached object.
	 */
	private NetFlowModel all;

	private static NetFlowModel model(long gprsRx, long gprsTx, long wifiRx, long wifiTx) {
		NetFlowModel m = new NetFlowModel();
		m.setGprsrx(gprsRx);
		m.setGprstx(gprsTx);
		m.setWifirx(wifiRx);
		m.setWifitx(wifiTx);
		return m;
	}

	@Before
	public void seed() {
		resetStatics();
		// counters now: mobile 1000M, Wi-Fi 3000M; today's baseline: 900M / 2950M; month's: 600M / 1464M
		all = model(800 * M, 200 * M, 2000 * M, 1000 * M);
		stats.getFlowCache().put("all", all);
		// Today's use is mobile 1000M − 900M = 100M and Wi-Fi 3000M − 2950M = 50M.
		stats.setTodayHour(model(700 * M, 200 * M, 2900 * M, 50 * M));
		// Month's use is mobile 1000M − 600M = 400M and Wi-Fi 3000M − 1464M = 1536M, shown as
		// 1.5G.
		stats.setMonthHour(model(500 * M, 100 * M, 1400 * M, 64 * M));
	}

	@After
	public void tearDown() {
		// More is torn down before home, and only controllers that a test actually built are
		// touched.
		if (more != null) more.pause().stop().destroy();
		if (home != null) home.pause().stop().destroy();
		resetStatics();
	}

	private void resetStatics() {
		// A fresh 512-entry cache drops the seeded "all" model. The lines after it zero the plan,
		// the correction and the billing-day state.
		stats.setFlowCache(new LRUCache<String, NetFlowModel>(512));
		stats.setTodayHour(null);
		stats.setMonthHour(null);
		engine.setGprsMeal("0M");
		engine.setlGprsAjust(0);
		engine.setGprsAjusted(false);
		ApplicationConstants.isGetMonthRemain = false;
		ApplicationConstants.monthRemainWithoutAjust = 0;
		ApplicationConstants.feeDay = 0;
	}

	/** Waits in real time for the refresh thread, running what it posts, until the view reads text. */
	static void waitForText(TextView view, String text) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about ten seconds, leaving as soon as the text matches.
		for (int i = 0; i < 200 && !text.equals(view.getText().toString()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, view.getText().toString());
	}

	/** Types into the input dialog shown last and presses its OK button. */
	static void typeAndConfirm(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private HomeActivity startHome() {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		return home.get();
	}

	@Test
	public void showsTodayAndMonthFiguresAndTheRemainderAgainstTheTypedPlan() throws Exception {
		HomeActivity activity = startHome();
		TextView remain = activity.findViewById(R.id.btn_remain);
		waitForText(activity.findViewById(R.id.txt_month_wifi), "1.5G");
		assertEquals("100.0M", ((TextView) activity.findViewById(R.id.txt_today_gprs)).getText());
		assertEquals("50.0M", ((TextView) activity.findViewById(R.id.txt_today_wifi)).getText());
		assertEquals("400.0M", ((TextView) activity.findViewById(R.id.txt_month_gprs)).getText());
		assertEquals(activity.getString(R.string.unsetgprsmeal), remain.getText().toString());

		remain.performClick();
		typeAndConfirm("1024");
		// 1024M is a whole gigabyte, so the setting is stored as 1G, and the month's 400M of
		// mobile use leaves 1024 − 400 = 624M.
		assertEquals("1G", engine.getConfigGprsMeal(activity));
		waitForText(remain, "还剩624.0M");

		// a plan of no whole number of gigabytes stays in megabytes
		remain.performClick();
		typeAndConfirm("1500");
		assertEquals("1500M", engine.getConfigGprsMeal(activity));
		assertEquals(1500.0 * M, engine.getdGprsMeal(), 0.0);

		remain.performClick();
		typeAndConfirm("100");
		// 400M used against a 100M plan gives 400 − 100 = 300M beyond it.
		waitForText(remain, "超出300.0M");

		remain.performClick();
		typeAndConfirm("");
		// Empty input shows a message dialog and keeps the previous 100M plan.
		assertEquals("请输入流量数", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("100M", engine.getConfigGprsMeal(activity));

		// 0 clears the plan, in the settings and in memory
		remain.performClick();
		typeAndConfirm("0");
		assertEquals("", engine.getConfigGprsMeal(activity));
		assertEquals(0.0, engine.getdGprsMeal(), 0.0);
		assertEquals(activity.getString(R.string.unsetgprsmeal), remain.getText().toString());
	}

	@Test
	public void monthRemainderIncludesTheCorrectionEnteredOnMore() throws Exception {
		HomeActivity activity = startHome();
		// The plan is set both in the settings and in memory, since the refresh reads the
		// in-memory value.
		engine.InitDataSupport(activity);
		engine.setConfigGprsMeal(activity, "1G");
		engine.setGprsMeal("1G");
		TextView remain = activity.findViewById(R.id.btn_remain);
		waitForText(remain, "还剩624.0M");

		more = Robolectric.buildActivity(More.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		TextView ajust = more.get().findViewById(R.id.btn_gprsAjust);
		ajust.performClick();
		// The 500 entered becomes the shown remainder itself, replacing the 1024 − 400 = 624M
		// worked out before.
		typeAndConfirm("500");
		assertEquals("500.0M", ajust.getText().toString());
		waitForText(remain, "还剩500.0M");

		// later use counts down from the corrected figure
		all.setGprsrx(all.getGprsrx() + 100 * M);
		// 100M more mobile download after the correction takes the remainder from 500M to 400M.
		waitForText(remain, "还剩400.0M");
	}

	@Test
	public void resumingWithoutAStopKeepsTheOneRefreshThread() {
		startHome();
		// These are the threads alive after the first resume. A new thread with the default
		// "Thread-" name after pause and resume would be a second refresh loop.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		home.pause().resume();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			assertFalse("second refresh thread " + t, !before.contains(t) && t.getName().startsWith("Thread-"));
		}
	}

	@Test
	public void shareCarriesTheTextAndCommentOpensTheMarketPage() {
		HomeActivity activity = startHome();
		activity.findViewById(R.id.goShare).performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND intent carrying
		// ApplicationConstants.ShareContent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(ApplicationConstants.ShareContent, share.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.goComment).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=net.dorveria.netprotecter", market.getDataString());
		// Each of the two buttons starts exactly one activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
