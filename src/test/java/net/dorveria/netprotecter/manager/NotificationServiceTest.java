/*
 * Sends NotificationService its control Intent twice, first with the show command and then with
 * remove. ShadowService and the shadow NotificationManager are used to check that the foreground
 * notification with NOTIFICATIN_ID is posted as ongoing, then taken down, and that the service
 * stops itself.
 */
package net.dorveria.netprotecter.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	/**
	 * Builds an explicit Intent carrying the control action, the command string and TIME_KEY set
	 * to true.
	 */
	private static Intent command(String cmd) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class);
		intent.setAction(NotificationService.ACTION_NOTIFICATION_CONTROL);
		intent.putExtra(NotificationService.COMMAND_KEY, cmd);
		intent.putExtra(NotificationService.TIME_KEY, true);
		return intent;
	}

	@Test
	public void showPutsUpTheForegroundNotificationRemoveTakesItDown() {
		ServiceController<NotificationService> controller = Robolectric.buildService(
				NotificationService.class, command(NotificationService.KEY_COMMAND_SHOW)).create()
				.startCommand(0, 1);
		ShadowService service = shadowOf(controller.get());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = service.getLastForegroundNotification();
		assertNotNull(shown);
		assertEquals(NotificationService.NOTIFICATIN_ID, service.getLastForegroundNotificationId());
		// The notification must carry the FLAG_ONGOING_EVENT bit.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertFalse(service.isForegroundStopped());
		// The manager holds the same Notification that was passed for foreground use.
		assertEquals(shown, shadowOf(manager).getNotification(NotificationService.NOTIFICATIN_ID));

		// withIntent swaps in the remove command, which is then delivered with start id 2.
		controller.withIntent(command(NotificationService.KEY_COMMAND_REMOVE)).startCommand(0, 2);
		assertTrue(service.isForegroundStopped());
		// This is true when stopForeground was asked to remove the notification as well.
		assertTrue(service.getNotificationShouldRemoved());
		assertNull(shadowOf(manager).getNotification(NotificationService.NOTIFICATIN_ID));
		assertTrue(service.isStoppedBySelf());
	}
}
