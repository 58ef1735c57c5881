/*
 * Feeds package added and removed broadcasts straight into PackageBroadcast and checks what
 * happens to the saved firewall choices. For an update, marked with EXTRA_REPLACING, the receiver
 * only drops the cached app list; the choices stay and no script is written. A real uninstall also
 * drops the cache, and the test expects firewall.sh to be written again with no rule for the
 * removed uid.
 */
package net.dorveria.netprotecter.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageBroadcastTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void dropCachedApps() {
		Api.applications = null;
	}

	/**
	 * Gives the receiver the system's package broadcast. (Robolectric drops the manifest filter's
	 * package scheme, so sendBroadcast of a package: Intent would reach no receiver.)
	 */
	private void send(String action, String pkg, int uid, boolean replacing) {
		// The cache is filled with an empty list first, so a null afterwards shows that the
		// receiver cleared it.
		Api.applications = new ArrayList<Api.FireWallApp>();
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		intent.putExtra(Intent.EXTRA_UID, uid);
		intent.putExtra(Intent.EXTRA_REPLACING, replacing);
		new PackageBroadcast().onReceive(ctx, intent);
	}

	@Test
	public void uninstallDropsTheUidsChoiceAndAppliesAgainAnUpdateKeepsIt() throws Exception {
		ApiTest.install(ctx, "com.example.gone", 10300);
		ApiTest.install(ctx, "com.example.updated", 10301);
		Api.applications = null;
		List<Api.FireWallApp> apps = Api.getApps(ctx);
		ApiTest.find(apps, 10300).blockWifi = true;
		ApiTest.find(apps, 10301).block3g = true;
		Api.saveRules(ctx);
		File script = new File(ctx.getFilesDir(), "firewall.sh");
		// saveRules alone writes no script, so a script appearing later can only come from the
		// receiver applying the rules.
		assertFalse(script.exists());

		// an update: removed and added again, both with EXTRA_REPLACING
		send(Intent.ACTION_PACKAGE_REMOVED, "com.example.updated", 10301, true);
		send(Intent.ACTION_PACKAGE_ADDED, "com.example.updated", 10301, true);
		assertNull(Api.applications);
		assertFalse(script.exists());
		// Both choices survive the update when the list is read again.
		assertTrue(ApiTest.find(Api.getApps(ctx), 10301).block3g);
		assertTrue(ApiTest.find(Api.getApps(ctx), 10300).blockWifi);

		// a real uninstall
		shadowOf(ctx.getPackageManager()).deletePackage("com.example.gone");
		send(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone", 10300, false);
		assertNull(Api.applications);
		String text = ApiTest.read(script);
		// Uid 10300 has no rejections left, while 10301 keeps its mobile-only rules.
		assertTrue(ApiTest.rejected(text, 10300).isEmpty());
		assertEquals(ApiTest.MOBILE, ApiTest.rejected(text, 10301));
	}
}
