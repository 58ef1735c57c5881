/*
 * Starts the tab container activity and checks its four tabs, the two services it starts and the
 * shortcut broadcast, all read through Robolectric shadows rather than by running the tab
 * contents.
 */
package net.dorveria.netprotecter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import net.dorveria.netprotecter.manager.ListenNetStateService;
import net.dorveria.netprotecter.manager.xgMobileService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsFourTabsSwitchedByRadiosAndRequestsBothServices() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabHost = main.getTabHost();
		int[] radios = { R.id.radio_home, R.id.radio_monitor, R.id.radio_firewall, R.id.radio_more };
		String[] tags = { MainActivity.TAB_HOME, MainActivity.TAB_MONITOR, MainActivity.TAB_FIREWALL,
				MainActivity.TAB_MORE };
		Class<?>[] activities = { HomeActivity.class, FlowMonitor.class, FireWall.class, More.class };
		// Walking backwards makes the home radio the last click, so it is pressed only after the
		// tab has moved elsewhere.
		for (int i = radios.length - 1; i >= 0; i--) {
			main.findViewById(radios[i]).performClick();
			assertEquals(tags[i], tabHost.getCurrentTabTag());
			// Each tab's content is an Intent, so its component names the activity the tab starts.
			Intent content = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(activities[i].getName(), content.getComponent().getClassName());
		}

		ShadowApplication app = shadowOf(main.getApplication());
		// The two services are expected in this start order.
		assertEquals(xgMobileService.class.getName(), app.getNextStartedService().getComponent()
				.getClassName());
		assertEquals(ListenNetStateService.class.getName(), app.getNextStartedService()
				.getComponent().getClassName());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", app.getBroadcastIntents()
				.get(0).getAction());

		// the shortcut goes out on the first start only
		app.clearBroadcastIntents();
		// A second start sends no broadcast, so the shortcut goes out on the first start only.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(app.getBroadcastIntents().isEmpty());
	}
}
