package net.dorveria.netprotecter.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.dorveria.netprotecter.model.GprsItem;
import net.dorveria.netprotecter.model.NetFlowModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTrafficStats.class)
public class xgMobileServiceTest {
	private static final String APP = "com.example.browser";
	/**
	 * One hour in milliseconds.
	 */
	private static final long H = ApplicationConstants.ONEHOUR;

	private final XgEngine engine = XgEngine.getInstance();
	private final XgTrafficStats stats = XgTrafficStats.getInstance();
	private Application context;
	private int uid;
	private long hour;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The engine and the stats are singletons that survive between tests, so their caches,
		// cached hours, delete flags and feeDay are all reset here.
		engine.InitDataSupport(context);
		engine.setbNetWorkUpdate(false);
		stats.getFlowCache().clear();
		stats.getHistoryDayCache().clear();
		stats.getHistoryMonthCache().clear();
		stats.setTodayHour(null);
		stats.setMonthHour(null);
		xgMobileStatsUtil.getInstance().setbDeleteAppStats(false);
		xgMobileStatsUtil.getInstance().setbDeleteSysStats(false);
		ApplicationConstants.feeDay = 0;
		ShadowUidTrafficStats.UIDS.clear();

		PackageInfo pi = new PackageInfo();
		pi.packageName = APP;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = APP;
		pi.applicationInfo.processName = APP;
		pi.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		pi.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		PackageManager pm = context.getPackageManager();
		shadowOf(pm).installPackage(pi);
		assertEquals(PackageManager.PERMISSION_GRANTED,
				pm.checkPermission(Manifest.permission.INTERNET, APP));
		// The shadow assigns the uid, so it is read back; UIDS is keyed by it.
		uid = pm.getApplicationInfo(APP, 0).uid;

		// stay clear of an hour change for the rest of the test: rows are keyed by hour end
		while (TimeUtil.getNextHourStamp(new Date()) != TimeUtil.getNextHourStamp(new Date(
				System.currentTimeMillis() + 30000))) {
			Thread.sleep(1000);
		}
		// The end of the current hour, the key under which the current hour's rows are stored.
		hour = TimeUtil.getNextHourStamp(new Date());
	}

	@After
	public void tearDown() {
		ShadowUidTrafficStats.UIDS.clear();
		// Resets the device-wide counters that counters() sets through the Robolectric shadow.
		ShadowTrafficStats.restoreDefaults();
		ApplicationConstants.feeDay = 0;
		stats.getFlowCache().clear();
		stats.getHistoryDayCache().clear();
		stats.getHistoryMonthCache().clear();
		stats.setTodayHour(null);
		stats.setMonthHour(null);
	}

	/**
	 * The shadow keeps only mobile and total counters, so Wi-Fi is total minus mobile: (5000, 500,
	 * 7000, 700) sets total rx to 12000. The int casts need each sum below Integer.MAX_VALUE.
	 */
	private static void counters(long mobileRx, long mobileTx, long wifiRx, long wifiTx) {
		ShadowTrafficStats.setMobileRxBytes((int) mobileRx);
		ShadowTrafficStats.setMobileTxBytes((int) mobileTx);
		ShadowTrafficStats.setTotalRxBytes((int) (mobileRx + wifiRx));
		ShadowTrafficStats.setTotalTxBytes((int) (mobileTx + wifiTx));
	}

	private void uidCounters(long rx, long tx) {
		ShadowUidTrafficStats.UIDS.put(uid, new long[] { rx, tx });
	}

	/**
	 * Wi-Fi is enabled only when the active network is Wi-Fi, so both sources report the same
	 * network.
	 */
	private void network(int type) {
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		context.getSystemService(WifiManager.class).setWifiEnabled(
				type == ConnectivityManager.TYPE_WIFI);
	}

	private static NetFlowModel model(String app, long grx, long gtx, long wrx, long wtx) {
		NetFlowModel m = new NetFlowModel();
		m.setProcessName(app);
		m.setGprsrx(grx);
		m.setGprstx(gtx);
		m.setWifirx(wrx);
		m.setWifitx(wtx);
		return m;
	}

	private void assertRow(String app, long grx, long gtx, long wrx, long wtx) {
		// Reads the app's row at exactly the current hour key.
		NetFlowModel row = engine.querySingle(app, hour, hour);
		assertNotNull(app + " row of the current hour", row);
		assertEquals(app + " gprsrx", grx, row.getGprsrx());
		assertEquals(app + " gprstx", gtx, row.getGprstx());
		assertEquals(app + " wifirx", wrx, row.getWifirx());
		assertEquals(app + " wifitx", wtx, row.getWifitx());
	}

	/**
	 * Creates the service as the app does; onCreate's counting thread runs InitService (counter
	 * bases, current-hour rows, cache) before its loop. Destroying at once ends both loops; the
	 * test waits for their threads so that its own calls of the loop's methods run alone.
	 */
	private xgMobileService startThenStopLoops() throws InterruptedException {
		// Snapshot taken before create; the threads that appear afterwards are the ones onCreate
		// started.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ServiceController<xgMobileService> controller = Robolectric.buildService(
				xgMobileService.class).create();
		Set<Thread> loops = new HashSet<>(Thread.getAllStackTraces().keySet());
		loops.removeAll(before);
		try {
			controller.destroy();
		} catch (IllegalArgumentException implicitRestart) {
			// onDestroy stops both loops, then asks for a restart with an implicit Intent, which
			// Robolectric refuses whatever the target SDK (a device at target 17 allows it)
		}
		for (Thread t : loops) {
			// the service's two loops run on unnamed threads ("Thread-N")
			if (t.getName().startsWith("Thread-")) {
				t.join(10000);
				assertFalse("service thread still running", t.isAlive());
			}
		}
		// Runs whatever the destroy posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void risesGoToTheAllRowByNetworkAndToTheAppRowOfItsUid() throws Exception {
		// totals kept from an earlier run, three hours back
		engine.insertNow(model("all", 1000, 100, 2000, 200), hour - 3 * H);
		engine.insertNow(model(APP, 10, 1, 20, 2), hour - 3 * H);
		network(ConnectivityManager.TYPE_MOBILE);
		counters(5000, 500, 7000, 700);
		uidCounters(300, 30);
		xgMobileService service = startThenStopLoops();
		// the start carries the stored totals into one row for the current hour
		assertEquals(1, engine.selectNow("all", hour, hour).size());

		// on mobile data: device counters and the app's uid rise
		counters(5400, 540, 7900, 790);
		uidCounters(360, 36);
		// Calling both methods directly stands for one tick of each loop.
		service.TotalStatic(engine.getNetItem(service));
		service.ProcessStatic(engine.getNetItem(service));
		// Mobile rose 400/40 and Wi-Fi (total minus mobile) 900/90: 1000+400 = 1400, 100+40 = 140,
		// 2000+900 = 2900, 200+90 = 290.
		assertRow("all", 1400, 140, 2900, 290);
		// The uid rose 60/6 on mobile: 10+60 = 70 and 1+6 = 7; its Wi-Fi columns keep 20 and 2.
		assertRow(APP, 70, 7, 20, 2);

		// on Wi-Fi: the app's rise goes to its Wi-Fi columns
		network(ConnectivityManager.TYPE_WIFI);
		counters(5400, 540, 8400, 840);
		uidCounters(440, 44);
		service.TotalStatic(engine.getNetItem(service));
		service.ProcessStatic(engine.getNetItem(service));
		// Only Wi-Fi rose, by 500/50: 2900+500 = 3400 and 290+50 = 340.
		assertRow("all", 1400, 140, 3400, 340);
		// The uid rose 80/8 on Wi-Fi: 20+80 = 100 and 2+8 = 10.
		assertRow(APP, 70, 7, 100, 10);

		// the network's own rows gain one interval of connection time on every Wi-Fi tick
		String ssid = engine.WifiSSID(service);
		long allSeconds = ApplicationConstants.system_count_interval / 1000;
		long appSeconds = ApplicationConstants.apps_count_interval / 1000;
		// One Wi-Fi tick so far; the all row and the app row use different intervals.
		assertEquals(allSeconds, engine.queryWifi(ssid, "all", hour, hour).getWifiSeconds());
		assertEquals(appSeconds, engine.queryWifi(ssid, APP, hour, hour).getWifiSeconds());
		service.TotalStatic(engine.getNetItem(service));
		service.ProcessStatic(engine.getNetItem(service));
		assertEquals(2 * allSeconds, engine.queryWifi(ssid, "all", hour, hour).getWifiSeconds());
		assertEquals(2 * appSeconds, engine.queryWifi(ssid, APP, hour, hour).getWifiSeconds());
		// A tick with no change in the counters leaves the totals as they were.
		assertRow("all", 1400, 140, 3400, 340);
	}

	@Test
	public void droppedCounterRebasesAndUnchangedHourIsNotRewritten() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		counters(5000, 500, 7000, 700);
		uidCounters(300, 30);
		xgMobileService service = startThenStopLoops();
		GprsItem mobile = engine.getNetItem(service);
		// first start: the all row holds the counters, the app row starts at zero
		assertRow("all", 5000, 500, 7000, 700);
		assertRow(APP, 0, 0, 0, 0);

		// the counters restart lower: nothing is added, the base moves down to them
		counters(100, 500, 7000, 700);
		uidCounters(5, 30);
		// Mobile rx fell from 5000 to 100: no negative rise is added.
		service.TotalStatic(mobile);
		service.ProcessStatic(mobile);
		assertRow("all", 5000, 500, 7000, 700);
		assertRow(APP, 0, 0, 0, 0);
		// and the next rise counts from there
		counters(150, 500, 7000, 700);
		uidCounters(25, 30);
		service.TotalStatic(mobile);
		service.ProcessStatic(mobile);
		// 150 - 100 = 50 gives 5050; the uid's 25 - 5 = 20.
		assertRow("all", 5050, 500, 7000, 700);
		assertRow(APP, 20, 0, 0, 0);

		// no change within the hour: the app's stored row is left as it is, no new row
		engine.updateNow(model(APP, 999, 0, 0, 0), APP, hour, hour);
		// Counts the app's rows over all time, so an extra row would show.
		int rows = engine.selectNow(APP, 0, Long.MAX_VALUE).size();
		service.ProcessStatic(mobile);
		assertRow(APP, 999, 0, 0, 0);
		assertEquals(rows, engine.selectNow(APP, 0, Long.MAX_VALUE).size());
	}

	@Test
	public void firstStartOnWifiStoresOneStartingRowForThePreviousHour() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		counters(5000, 500, 7000, 700);
		uidCounters(300, 30);
		startThenStopLoops();
		// On Wi-Fi the first start stores its row under the previous hour key, hour - H, once for
		// all and once for the app.
		assertEquals(1, engine.selectNow("all", hour - H, hour - H).size());
		assertEquals(1, engine.selectNow(APP, hour - H, hour - H).size());
	}

	@Test
	public void yesterdayIsNewestMinusOldestAndASingleRecordCountsZero() {
		// the constructed service (no onCreate, so no loops) on the test's fresh database
		xgMobileService service = Robolectric.buildService(xgMobileService.class).get();
		long today = TimeUtil.getTodayHourStamp(new Date());
		long yesterday = today - ApplicationConstants.ONEDAYSTAMP;
		// Yesterday's all rows: the oldest at +H (100, 10, 1000, 100) and the newest at +20H (150,
		// 12, 1600, 130); the difference is 50, 2, 600, 30.
		engine.insertNow(model("all", 100, 10, 1000, 100), yesterday + H);
		engine.insertNow(model("all", 130, 11, 1200, 120), yesterday + 9 * H);
		engine.insertNow(model("all", 150, 12, 1600, 130), yesterday + 20 * H);
		// Lies after today's midnight, outside yesterday's range, so it does not count.
		engine.insertNow(model("all", 900, 90, 9000, 900), today + H);
		// The app's only row yesterday: newest minus oldest is zero.
		engine.insertNow(model(APP, 100, 10, 1000, 100), yesterday + 5 * H);

		service.saveYesterDay(yesterday, today, "all");
		service.saveYesterDay(yesterday, today, APP);

		// Day rows are keyed at noon of yesterday, half a day before today's midnight.
		long key = today - ApplicationConstants.ONEDAYSTAMP / 2;
		NetFlowModel all = engine.queryDayData("all", key, key);
		assertEquals(50, all.getGprsrx());
		assertEquals(2, all.getGprstx());
		assertEquals(600, all.getWifirx());
		assertEquals(30, all.getWifitx());
		NetFlowModel single = engine.queryDayData(APP, key, key);
		assertEquals(0, single.getGprsrx() + single.getGprstx() + single.getWifirx()
				+ single.getWifitx());
	}
}
