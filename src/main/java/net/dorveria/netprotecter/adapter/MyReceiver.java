/*
 * Logs a shutdown-start message under the "liuliang" tag when FlowMonitor.isLog is set, and does
 * nothing else.
 */
package net.dorveria.netprotecter.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.dorveria.netprotecter.FlowMonitor;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (FlowMonitor.isLog) {
			Log.i("liuliang", "shutdown>>>>>>>>>start");
		}
	}
}
