/*
 * Listens for package install and removal broadcasts and clears the cached `Api.applications` list
 * so it is rebuilt. Only a real uninstall, not the removal step of an update, also passes the
 * removed uid to `Api.applicationRemoved`.
 */
package net.dorveria.netprotecter.firewall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
					false);
			if (!replacing) {
				// When the intent carries no uid, -123 is passed on.
				int uid = intent.getIntExtra(Intent.EXTRA_UID, -123);
				Api.applicationRemoved(context, uid);
				Api.applications = null;
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) { // application
																				// 添加上
			Api.applications = null;
		}
	}

}
