/*
 * Holds a running program's icon, label, package name and activity info; only the package name has
 * a getter, which CacheClearHelper uses to choose which processes to kill.
 */
package net.dorveria.netprotecter.taskmrg.task;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

/**
 * 一个正在运行的程序。
 */
public class TaskProgram {
	private Drawable icon;
	private String name;
	private String packageName;
	private ActivityInfo activityInfo;

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setActivityInfo(ActivityInfo activityInfo) {
		this.activityInfo = activityInfo;
	}
}
