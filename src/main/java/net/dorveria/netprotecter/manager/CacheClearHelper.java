/*
 * Asks the system to kill the background processes of each running package that XgEngine reports,
 * except this app's own, and toasts how many it asked for.
 */
package net.dorveria.netprotecter.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import java.util.List;

import net.dorveria.netprotecter.taskmrg.task.TaskProgram;

/**
 * 内存清理：结束其它正在运行的程序的后台进程。
 */
public class CacheClearHelper {

	public static void clearCache(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<TaskProgram> tasks = XgEngine.getInstance().getTask(context);
		int count = 0;
		if (null != tasks) {
			for (TaskProgram task : tasks) {
				// The app's own package is skipped so it does not kill itself; the count includes
				// every request, since killBackgroundProcesses returns nothing.
				if (!context.getPackageName().equals(task.getPackageName())) {
					activityManager.killBackgroundProcesses(task.getPackageName());
					count++;
				}
			}
		}
		Toast.makeText(context, "已清理 " + count + " 个后台程序", Toast.LENGTH_SHORT).show();
	}
}
