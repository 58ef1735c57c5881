/*
 * Runs a started service that keeps an ongoing foreground notification showing a chronometer and a
 * running or paused label. Callers send an intent with ACTION_NOTIFICATION_CONTROL, a COMMAND_KEY
 * extra of show, update or remove, and a TIME_KEY flag saying whether the timer is running. Show
 * and update both go through createNotification, which builds the notification once and then
 * reuses it. Remove takes the service out of the foreground, clears mTime and stops the service.
 */
package net.dorveria.netprotecter.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import net.dorveria.netprotecter.MainActivity;
import net.dorveria.netprotecter.R;

/**
 * 前台应用，显示流量通知栏
 */
public class NotificationService extends Service {
	private static final String TAG = "NotificationService";
	public static final int NOTIFICATIN_ID = 100;

	public static final String ACTION_NOTIFICATION_CONTROL = "action_notification_control";

	public static final String COMMAND_KEY = "cmd_key";
	public static final String KEY_COMMAND_SHOW = "show_notification";
	public static final String KEY_COMMAND_UPDATE = "update_notification";
	public static final String KEY_COMMAND_REMOVE = "remove_notification";

	/* 是否计时中 */
	public static final String TIME_KEY = "time_key";

	public NotificationService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if(null==intent)
            {
                CFileLog.i("xg","NotificationService onStartCommand if(null==intent)");
            }
            String action = intent.getAction();
            if (ACTION_NOTIFICATION_CONTROL.equals(action)) {
                String cmd = intent.getStringExtra(COMMAND_KEY);
                // A missing TIME_KEY extra defaults to false, so the paused label and a stopped
                // chronometer are shown.
                boolean isStart = intent.getBooleanExtra(TIME_KEY, false);

                Log.i(TAG, "[onStartCommand] action:" + action + ",cmd:" + cmd
                        + ",isStart:" + isStart);
                // Command values other than the three known ones are ignored without logging.
                if (KEY_COMMAND_SHOW.equals(cmd)) {
                    showNotification(isStart);

                } else if (KEY_COMMAND_UPDATE.equals(cmd)) {
                    updateNotification(isStart);

                } else if (KEY_COMMAND_REMOVE.equals(cmd)) {
                    removeNotification();
                }

            } else {
                Log.e(TAG, "illegality action:" + action);
            }
        } catch (Exception e) {
            CFileLog.i("exception NotificationService", e.getLocalizedMessage());
        }

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through start intents.
		return null;
	}

	private void showNotification(boolean isStart) {
		createNotification(isStart);
	}

	private void updateNotification(boolean isStart) {
		createNotification(isStart);
	}

	/**
	 * 删除前台应用通知栏
	 */
	public void removeNotification() {
		// Passing true also removes the notification from the status bar.
		stopForeground(true);
		mTime = 0;

		stopSelf();
	}

	/**
	 * Chronometer base in elapsedRealtime milliseconds, captured when the notification is first
	 * built.
	 */
	private long mTime;
	/**
	 * Built lazily on the first show or update, then reused by every later call.
	 */
	private Notification mNotification;

	public void createNotification(final boolean started) {
		// Only the first call builds the views and sets mTime; later calls just refresh the
		// chronometer and the label on the same object.
		if (mNotification == null) {
			mNotification = new Notification();
			mNotification.icon = R.drawable.ic_launcher;

			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			Intent notificationIntent = new Intent(this, MainActivity.class);
			// NEW_TASK is needed because the activity is launched from a service context, not from
			// an activity.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			mNotification.contentIntent = contentIntent;
			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.notification_layout);
			contentView.setImageViewResource(R.id.icon,
					R.drawable.ic_launcher);
			mNotification.contentView = contentView;
			// The chronometer measures from an elapsedRealtime base, so wall-clock changes do not
			// shift the shown time.
			mTime = SystemClock.elapsedRealtime();
		}

		final long base = mTime;
		mNotification.contentView.setChronometer(R.id.text1, base, null,
				started);
		mNotification.contentView.setTextViewText(
				R.id.text2,
				getString(started ? R.string.time_running
						: R.string.time_pause));

		// Calling startForeground again with the same ID replaces the shown notification with the
		// updated views.
		startForeground(NOTIFICATIN_ID, mNotification);
	}
}
