/*
 * Starts xgMobileService for any broadcast it receives, waits one second, then starts
 * ListenNetStateService.
 */
package net.dorveria.netprotecter.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
        CFileLog.i("startUpReceiver", "onReceive");
		CFileLog.i("startUpReceiver", "will startnewXgMobile");
        Intent mBootIntent = new Intent(context, xgMobileService.class);
        mBootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(mBootIntent);

        // The sleep blocks onReceive so the two service starts are spaced one second apart; an
        // interruption is only printed, and the second start still runs.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mBootIntent = new Intent(context, ListenNetStateService.class);
        mBootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(mBootIntent);
	}

}
