/*
 * Tests the firewall Api both through the FireWall activity and by direct calls. Each test
 * installs shadow packages with INTERNET granted, sets block choices, saves and applies them, then
 * reads the firewall.sh that the Api writes into the app's files directory. The interfaces
 * rejected for each uid are pulled out of that script with a regex. The app list is cached in the
 * static Api.applications; the tests clear it before and after each run, so a fresh getApps must
 * rebuild the list from the saved state.
 */
package net.dorveria.netprotecter.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.dorveria.netprotecter.FireWall;
import net.dorveria.netprotecter.R;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	/**
	 * The interface patterns, in the order the script is expected to list them; the trailing "+"
	 * is iptables' wildcard for interface names.
	 */
	static final List<String> WIFI = Arrays.asList("wlan+", "eth+", "tiwlan+");
	static final List<String> MOBILE = Arrays.asList("rmnet+", "pdp+", "ppp+");

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void dropCachedApps() {
		// Setting the cache to null makes the next getApps build the app list again.
		Api.applications = null;
	}

	/** Installs a package whose INTERNET permission is granted. */
	static void install(Context ctx, String pkg, int uid) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.uid = uid;
		info.applicationInfo.nonLocalizedLabel = pkg;
		info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		shadowOf(ctx.getPackageManager()).installPackage(info);
		// Confirms the shadow package manager kept the granted flag before any test relies on the
		// permission.
		assertEquals(PackageManager.PERMISSION_GRANTED,
				ctx.getPackageManager().checkPermission(Manifest.permission.INTERNET, pkg));
	}

	static Api.FireWallApp find(List<Api.FireWallApp> apps, int uid) {
		for (Api.FireWallApp app : apps) {
			if (app.uid == uid) {
				return app;
			}
		}
		// A missing uid returns null, so the caller's field access fails the test.
		return null;
	}

	/** The interfaces that the written firewall.sh rejects for the uid, in order. */
	static List<String> rejected(String text, int uid) {
		List<String> itfs = new ArrayList<String>();
		// Matches only REJECT rules that the netprotecter chain adds for one output interface and
		// an owner uid. Because a space must follow the uid, uid 10123 does not match a rule for
		// 101230.
		Matcher m = Pattern.compile("-A netprotecter -o (\\S+) -m owner --uid-owner " + uid
				+ " -j REJECT").matcher(text);
		while (m.find()) {
			itfs.add(m.group(1));
		}
		return itfs;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void tickingWifiAndApplyingSavesTheChoiceAndRejectsTheUidOnWifiOnly() throws Exception {
		install(ctx, "com.example.blocked", 10123);
		FireWall fireWall = Robolectric.buildActivity(FireWall.class).setup().get();
		ListView list = (ListView) fireWall.findViewById(R.id.listview);
		// the list is read on a worker thread
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			// Each pass sleeps 50 ms so the worker thread can finish, then idles the main looper
			// so the posted adapter update runs; there are up to 100 passes, about 5 s.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(list.getAdapter());
		// Robolectric creates no row views until asked, so the rows are populated here before they
		// are searched.
		shadowOf(list).populateItems();
		CheckBox wifiBox = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = (TextView) list.getChildAt(i).findViewById(R.id.itemtext);
			// The row text is the package name because install sets nonLocalizedLabel to it.
			if ("com.example.blocked".equals(label.getText().toString())) {
				wifiBox = (CheckBox) list.getChildAt(i).findViewById(R.id.itemcheck_wifi);
			}
		}
		assertNotNull(wifiBox);
		wifiBox.performClick();
		File log = new File(ctx.getFilesDir(), "iptables.log");
		// The old log is deleted so only this apply's output is checked.
		log.delete();
		fireWall.findViewById(R.id.btn_apply).performClick();

		// the choice is saved: a fresh read of the apps brings it back
		Api.applications = null;
		Api.FireWallApp app = find(Api.getApps(ctx), 10123);
		assertTrue(app.blockWifi);
		assertFalse(app.block3g);

		String script = read(new File(ctx.getFilesDir(), "firewall.sh"));
		File iptables = new File(ctx.getFilesDir(), "iptables_armv5");
		// The Api writes the iptables binary into the files directory as an executable, and the
		// script's IPTABLES variable points at its absolute path.
		assertTrue(iptables.canExecute());
		assertTrue(script.contains("IPTABLES='" + iptables.getAbsolutePath() + "'"));
		assertEquals(WIFI, rejected(script, 10123));
		for (String itf : MOBILE) {
			// A Wi-Fi-only choice must not name any mobile interface anywhere in the script.
			assertFalse(script.contains(itf));
		}
		// Where su ran the script (this machine), the stand-in logged the same rules; without
		// su the apply fails and says so.
		if ("防火墙规则已应用".equals(ShadowToast.getTextOfLatestToast())) {
			// Reached only when the latest toast reports success, which means the rules were
			// actually run and logged.
			assertEquals(WIFI, rejected(read(log), 10123));
			assertFalse(read(log).contains("rmnet+"));
		} else {
			assertEquals("防火墙规则应用失败(需要root权限)", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void mobileBoxRejectsTheUidOnTheMobileInterfacesOnly() throws Exception {
		install(ctx, "com.example.mobile", 10200);
		install(ctx, "com.example.both", 10201);
		List<Api.FireWallApp> apps = Api.getApps(ctx);
		find(apps, 10200).block3g = true;
		find(apps, 10201).block3g = true;
		find(apps, 10201).blockWifi = true;
		// The choices are set on the cached list, then saveRules stores them and applyRules writes
		// the script, with no activity involved.
		Api.saveRules(ctx);
		Api.applyRules(ctx);

		String script = read(new File(ctx.getFilesDir(), "firewall.sh"));
		assertEquals(MOBILE, rejected(script, 10200));
		List<String> both = new ArrayList<String>(WIFI);
		both.addAll(MOBILE);
		// A uid blocked on both networks gets its Wi-Fi rejections first, then its mobile ones.
		assertEquals(both, rejected(script, 10201));
	}
}
