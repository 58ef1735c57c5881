/*
 * Takes a snapshot of the installed packages, with their activities, once in the constructor, and
 * returns the first package whose application process name equals the one given; packages
 * installed later are not seen.
 */
package net.dorveria.netprotecter.taskmrg.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 由进程名找到已安装的包。
 */
public class TaskPackageInfo {
	private final List<PackageInfo> packages;

	public TaskPackageInfo(Context context) {
		packages = context.getPackageManager().getInstalledPackages(
				PackageManager.GET_ACTIVITIES);
	}

	/** 进程名为 processName 的包（含其 Activity），没有则返回 null。 */
	public PackageInfo getPackageInfo(String processName) {
		for (PackageInfo info : packages) {
			// processName must not be null, since equals is called on it.
			if (info.applicationInfo != null
					&& processName.equals(info.applicationInfo.processName)) {
				return info;
			}
		}
		return null;
	}
}
