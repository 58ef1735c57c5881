/*
 * Presses the clear-memory button on HomeActivity with a shadow ActivityManager whose
 * running-process list the test sets. It then checks the toast's count and the last package the
 * shadow recorded as killed in the background.
 */
package net.dorveria.netprotecter.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import net.dorveria.netprotecter.HomeActivity;
import net.dorveria.netprotecter.R;

@RunWith(RobolectricTestRunner.class)
public class CacheClearHelperTest {
	/**
	 * Kept as a field so that tearDown can pause, stop and destroy the activity after each test.
	 */
	private ActivityController<HomeActivity> home;

	@After
	public void tearDown() {
		home.pause().stop().destroy();
	}

	private static void install(Context context, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The process name is set to the package name so a running process can be matched to an
		// installed package.
		info.applicationInfo.processName = pkg;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	private static RunningAppProcessInfo process(String name) {
		RunningAppProcessInfo p = new RunningAppProcessInfo();
		p.processName = name;
		return p;
	}

	@Test
	public void clearMemoryKillsTheOtherAppsAndToastsTheirCount() {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity activity = home.get();
		install(activity, "com.example.mail");
		install(activity, "com.example.game");
		List<RunningAppProcessInfo> running = new ArrayList<>();
		running.add(process("com.example.mail"));
		running.add(process("com.example.game"));
		running.add(process("system_daemon")); // no installed package: not listed
		running.add(process(activity.getPackageName())); // this app: skipped
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// setProcesses replaces the list the shadow returns as the running app processes.
		shadowOf(am).setProcesses(running);

		activity.findViewById(R.id.btn_clearMem).performClick();

		// The count is 2, for mail and game: system_daemon has no installed package and this app's
		// own process is skipped.
		assertEquals("已清理 2 个后台程序", ShadowToast.getTextOfLatestToast());
		// Robolectric keeps the last package killed: this app, listed last, was passed over
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
	}
}
