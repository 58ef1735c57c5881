/*
 * Sends BOOT_COMPLETED and checks that exactly two services start, in order: xgMobileService
 * first, then ListenNetStateService.
 */
package net.dorveria.netprotecter.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StartupReceiverTest {

	@Test
	public void bootStartsTheCountingThenTheNetworkService() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication shadow = shadowOf(app);
		assertEquals(xgMobileService.class.getName(), shadow.getNextStartedService().getComponent()
				.getClassName());
		assertEquals(ListenNetStateService.class.getName(), shadow.getNextStartedService()
				.getComponent().getClassName());
		// getNextStartedService takes started services in order, so null here means no third
		// service was started.
		assertEquals(null, shadow.getNextStartedService());
	}
}
