/*
 * Robolectric tests for the per-app traffic screen. setUp installs three test packages with
 * INTERNET granted and distinct uids. Each test stores traffic rows through XgEngine.insertNow at
 * chosen times, then opens AppsPages the same way the monitor tab does, by filling its two date
 * texts and clicking its button. The tests then poll the list, since its rows arrive through the
 * main looper. Only rows for packages under com.test. are compared, so any other installed package
 * is ignored.
 */
package net.dorveria.netprotecter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.dorveria.netprotecter.chart.customChart;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.model.NetFlowModel;

@RunWith(RobolectricTestRunner.class)
public class AppsPagesTest {
	/**
	 * This is the same three-space pattern that DateTimePickerDialog writes, so the range texts
	 * parse like ones the picker produced.
	 */
	private static final SimpleDateFormat FMT = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
	private final XgEngine engine = XgEngine.getInstance();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		engine.InitDataSupport(app);
		install("com.test.alpha", "Alpha", 10201);
		install("com.test.beta", "Beta", 10202);
		install("com.test.gamma", "Gamma", 10203);
	}

	@Test
	public void rangeListsAppsWithTrafficFiltersSortsAndOpensTheChart() throws Exception {
		insert("com.test.alpha", "2020-03-05   09:00", 0, 0, 0, 0); // before the range
		insert("com.test.alpha", "2020-03-05   10:00", 1000, 1000, 1000, 1000);
		// Alpha's expected row is this reading minus the 10:00 one: 1024 down and 1024 up on
		// mobile (1.0K each, 2.0K total), and 2048 down and 0 up on Wi-Fi.
		insert("com.test.alpha", "2020-03-05   15:00", 1000 + 1024, 1000 + 1024, 1000 + 2048, 1000);
		insert("com.test.beta", "2020-03-05   10:00", 0, 0, 0, 0);
		// Beta used only mobile: 4096 each way shows as 4.0K, or 8.0K in total.
		insert("com.test.beta", "2020-03-05   14:00", 4096, 4096, 0, 0);
		insert("com.test.gamma", "2020-03-05   10:00", 0, 0, 0, 0);
		// Gamma used only Wi-Fi download, which drops it from the mobile-only view later.
		insert("com.test.gamma", "2020-03-05   12:00", 0, 0, 8192, 0);

		AppsPages pages = open("2020-03-05   10:00", "2020-03-05   14:30");
		// sorted by name at first
		List<String> shown = waitForRows(pages, "Alpha", "Beta", "Gamma");
		assertEquals("Alpha|3g:下载:1.0K,上传:1.0K,共:2.0K|wifi:下载:2.0K,上传:0B,共:2.0K", shown.get(0));
		assertEquals("Beta|3g:下载:4.0K,上传:4.0K,共:8.0K|wifi:下载:0B,上传:0B,共:0B", shown.get(1));
		assertEquals("Gamma|3g:下载:0B,上传:0B,共:0B|wifi:下载:8.0K,上传:0B,共:8.0K", shown.get(2));

		// Sorting by mobile traffic puts Beta (8.0K) before Alpha (2.0K) before Gamma (0B).
		select(pages, R.id.spin_appssort, 1); // by mobile traffic
		waitForRows(pages, "Beta", "Alpha", "Gamma");
		select(pages, R.id.spin_appsifshow, 1); // mobile only
		waitForRows(pages, "Beta", "Alpha");

		ListView list = pages.findViewById(R.id.apps_data_listview);
		// A row click must start the chart activity; only the started component's class is
		// checked.
		list.performItemClick(null, 0, 0); // Beta
		Intent chart = shadowOf(app).getNextStartedActivity();
		assertEquals(customChart.class.getName(), chart.getComponent().getClassName());
	}

	@Test
	public void withNoRowsTheAppsAreListedWithZeroTrafficAndALoadAgainListsThemOnce() throws Exception {
		ActivityController<AppsPages> controller = openController("2020-03-05   10:00", "2020-03-05   14:30");
		AppsPages pages = controller.get();
		List<String> shown = waitForRows(pages, "Alpha", "Beta", "Gamma");
		// With no rows inserted at all, each test app is still listed, with every figure shown as
		// 0B.
		assertEquals("Alpha|3g:下载:0B,上传:0B,共:0B|wifi:下载:0B,上传:0B,共:0B", shown.get(0));
		assertEquals("Gamma|3g:下载:0B,上传:0B,共:0B|wifi:下载:0B,上传:0B,共:0B", shown.get(2));

		// mobile only leaves no row, so coming back to the screen loads the apps again
		select(pages, R.id.spin_appsifshow, 1);
		ListView list = pages.findViewById(R.id.apps_data_listview);
		// Polls up to 100 times, 50 ms apart, until the filtered list has emptied.
		for (int tries = 0; tries < 100 && list.getAdapter().getCount() > 0; tries++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, list.getAdapter().getCount());
		// Leaving and returning to the screen is driven through the lifecycle; after the filter
		// goes back to all, the three apps are expected again.
		controller.pause().stop().restart().start().resume();
		select(pages, R.id.spin_appsifshow, 0);
		waitForRows(pages, "Alpha", "Beta", "Gamma");
	}

	/** Starts AppsPages the way the monitor tab's button does, with the range in its two texts. */
	private AppsPages open(String from, String to) {
		return openController(from, to).get();
	}

	private ActivityController<AppsPages> openController(String from, String to) {
		// FlowMonitor is only created; its button builds the Intent for AppsPages, which setup
		// then takes through create, start and resume.
		FlowMonitor monitor = Robolectric.buildActivity(FlowMonitor.class).create().get();
		((android.widget.TextView) monitor.findViewById(R.id.date_start)).setText(from);
		((android.widget.TextView) monitor.findViewById(R.id.date_over)).setText(to);
		monitor.findViewById(R.id.btn_appspages).performClick();
		// Robolectric records the Intent passed to startActivity but does not launch it, so the
		// test builds the activity itself.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(AppsPages.class, intent).setup();
	}

	private static void select(AppsPages pages, int spinnerId, int position) {
		Spinner spinner = pages.findViewById(spinnerId);
		spinner.setSelection(position);
		// idle runs the selection callbacks queued on the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of the test apps ("name|3g|wifi") once they show these names in order (5 s). */
	private static List<String> waitForRows(AppsPages pages, String... names) throws Exception {
		ListView list = pages.findViewById(R.id.apps_data_listview);
		List<String> rows = new ArrayList<String>(), shownNames = new ArrayList<String>();
		// Stops as soon as the names match the expected order, or after 100 tries of 50 ms (about
		// 5 s); the assert below then fails with the last names seen.
		for (int tries = 0; tries < 100 && !shownNames.equals(Arrays.asList(names)); tries++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			rows.clear();
			shownNames.clear();
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> row = (HashMap<String, Object>) adapter.getItem(i);
				if (row.get("longappname").toString().startsWith("com.test.")) {
					shownNames.add(row.get("appsname").toString());
					rows.add(row.get("appsname") + "|" + row.get("3g") + "|" + row.get("wifi"));
				}
			}
		}
		assertEquals(Arrays.asList(names), shownNames);
		return rows;
	}

	private void install(String pkg, String label, int uid) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = pkg;
		info.applicationInfo.uid = uid;
		// These labels are the names the rows show: Alpha, Beta and Gamma.
		info.applicationInfo.nonLocalizedLabel = label;
		info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		// Marking INTERNET as granted makes checkPermission pass, which the assert below confirms
		// before any test runs.
		info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		shadowOf(app.getPackageManager()).installPackage(info);
		assertEquals(PackageManager.PERMISSION_GRANTED,
				app.getPackageManager().checkPermission(Manifest.permission.INTERNET, pkg));
	}

	private void insert(String pkg, String time, long grx, long gtx, long wrx, long wtx)
			throws Exception {
		NetFlowModel row = new NetFlowModel();
		row.setProcessName(pkg);
		row.setGprsrx(grx);
		row.setGprstx(gtx);
		row.setWifirx(wrx);
		row.setWifitx(wtx);
		// The row is stored at the given time rather than at the current clock time, so rows can
		// be placed inside and outside the range.
		engine.insertNow(row, FMT.parse(time).getTime());
	}
}
