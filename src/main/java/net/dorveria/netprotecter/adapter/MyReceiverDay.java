/*
 * Broadcast receiver whose onReceive ignores every broadcast it gets.
 */
package net.dorveria.netprotecter.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiverDay extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
