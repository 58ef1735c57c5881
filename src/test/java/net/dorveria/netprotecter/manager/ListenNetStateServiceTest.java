/*
 * Starts ListenNetStateService under Robolectric, sends connectivity broadcasts with a chosen
 * active network, and reads XgEngine's network-update flag after each one. The flag is shared
 * singleton state, so it is cleared before every broadcast and around each test.
 */
package net.dorveria.netprotecter.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListenNetStateServiceTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final XgEngine engine = XgEngine.getInstance();
	private ServiceController<ListenNetStateService> controller;

	@Before
	public void startService() {
		engine.setbNetWorkUpdate(false);
		// Creates the service and delivers one start command with flags 0 and start id 1.
		controller = Robolectric.buildService(ListenNetStateService.class).create().startCommand(0, 1);
	}

	@After
	public void stopService() {
		controller.destroy();
		engine.setbNetWorkUpdate(false);
	}

	/** Makes the given network (null: none) the active one and broadcasts the change. */
	private boolean broadcast(NetworkInfo active) {
		// The flag is cleared first so the return value reflects only this broadcast.
		engine.setbNetWorkUpdate(false);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(active);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper runs the receiver for the queued broadcast before the flag is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return engine.isbNetWorkUpdate();
	}

	/** An available network with its type name (ShadowNetworkInfo leaves the name null). */
	private static NetworkInfo network(int type, String name) {
		// The arguments are the detailed state, the type, subtype 0, available set to true, and
		// the state.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED);
		// The private type-name field is set by reflection, and the assertion confirms the change
		// took.
		ReflectionHelpers.setField(info, "mTypeName", name);
		assertEquals(name, info.getTypeName());
		return info;
	}

	@Test
	public void broadcastWithNoActiveNetworkFlagsTheUpdate() {
		assertTrue(broadcast(null));
	}

	@Test
	public void changeOfNetworkTypeFlagsTheUpdateTheFirstNetworkSeenDoesNot() {
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI");
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		// The first network seen and a repeat of it are not flagged; each switch after that is
		// (mobile, then Wi-Fi), as is a loss, after which mobile counts as a first network again.
		assertFalse(broadcast(wifi));
		assertFalse(broadcast(wifi));
		assertTrue(broadcast(mobile));
		assertTrue(broadcast(wifi));
		// after a loss the next network is a first one again
		assertTrue(broadcast(null));
		assertFalse(broadcast(mobile));
	}
}
