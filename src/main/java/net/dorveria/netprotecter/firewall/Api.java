/*
 * Keeps a per-uid list of apps that may use the network and turns the user's Wi-Fi and mobile
 * block choices into iptables rules. getApps builds the list once and caches it in the shared
 * static applications field, which the firewall screen edits in place through each FireWallApp's
 * flags. saveRules copies the flagged uids from that list into preferences as "|"-joined strings.
 * applyRules reads only those saved strings, not the in-memory list, so saveRules must run first
 * for screen edits to take effect. applicationRemoved edits the saved strings directly and
 * reapplies the rules.
 */
package net.dorveria.netprotecter.firewall;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dorveria.netprotecter.R;

/**
 * 防火墙: 列出有网络权限的应用, 保存每个uid的Wi-Fi和2G/3G禁止选择, 并通过root shell执行iptables规则.
 * The rules are written to files/firewall.sh, which calls only the copy of res/raw/iptables_armv5
 * in the app's files folder, and run with "su -c".
 */
public final class Api {
	private static final String TAG = "FireWall";
	private static final String PREFS_NAME = "FireWallPrefs";
	// 以"|"分隔的被禁止的uid
	private static final String PREF_WIFI_UIDS = "BlockedUidsWifi";
	private static final String PREF_3G_UIDS = "BlockedUids3G";
	// 本应用自己的iptables链
	private static final String CHAIN = "netprotecter";
	private static final String IPTABLES = "iptables_armv5";
	private static final String SCRIPT = "firewall.sh";
	/**
	 * In iptables a trailing "+" matches any interface whose name starts with the prefix, so
	 * "wlan+" covers wlan0, wlan1 and so on; each blocked uid gets one REJECT rule per pattern.
	 */
	private static final String[] WIFI_ITFS = { "wlan+", "eth+", "tiwlan+" };
	private static final String[] MOBILE_ITFS = { "rmnet+", "pdp+", "ppp+" };

	/** 防火墙界面显示的应用列表缓存, null 表示需要重新读取. */
	public static volatile List<FireWallApp> applications = null;

	/** One row of the firewall list: one uid with its label, icon and blocked flags. */
	public static final class FireWallApp {
		public int uid;
		public String name;
		public Drawable icon;
		/**
		 * True means this uid's traffic on the Wi-Fi interfaces is rejected once the choices are
		 * saved and applied; block3g does the same for the mobile interfaces.
		 */
		public boolean blockWifi;
		public boolean block3g;
	}

	private Api() {
	}

	/**
	 * 有INTERNET权限的已安装应用, 同一uid只列一次 (取第一个包), 带有已保存的禁止选择.
	 * The result is kept in applications until something sets it back to null.
	 */
	public static List<FireWallApp> getApps(Context ctx) {
		// The volatile field is read once, so a concurrent reset to null cannot change the value
		// between the check and the return.
		List<FireWallApp> cached = applications;
		if (cached != null) {
			return cached;
		}
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// A missing key gives "", which parseUids turns into an empty list, so a fresh install
		// shows nothing blocked.
		List<Integer> wifiUids = parseUids(prefs.getString(PREF_WIFI_UIDS, ""));
		List<Integer> mobileUids = parseUids(prefs.getString(PREF_3G_UIDS, ""));
		PackageManager pkgmanager = ctx.getPackageManager();
		List<ApplicationInfo> installed = pkgmanager.getInstalledApplications(0);
		// Marks each uid already seen, so only the first package per uid, in
		// getInstalledApplications order, is checked; if that first package lacks INTERNET, the
		// uid is left out even when a later package with the same uid has it.
		HashMap<Integer, Boolean> appmap = new HashMap<Integer, Boolean>();
		List<FireWallApp> list = new ArrayList<FireWallApp>();
		for (int i = 0; i < installed.size(); i++) {
			ApplicationInfo apinfo = installed.get(i);
			// 同一工程实际是最底层UID相同: 同一uid只看第一个包
			if (appmap.get(Integer.valueOf(apinfo.uid)) == null
					|| appmap.get(Integer.valueOf(apinfo.uid)) == false) {
				appmap.put(Integer.valueOf(apinfo.uid), true);
				// 有网络访问权限
				if (pkgmanager.checkPermission(Manifest.permission.INTERNET,
						apinfo.packageName) == PackageManager.PERMISSION_GRANTED) {
					FireWallApp app = new FireWallApp();
					app.uid = apinfo.uid;
					// Labels and icons are loaded for each listed uid on the calling thread;
					// FireWall calls getApps from a worker thread.
					app.name = apinfo.loadLabel(pkgmanager).toString();
					app.icon = apinfo.loadIcon(pkgmanager);
					app.blockWifi = wifiUids.contains(Integer.valueOf(apinfo.uid));
					app.block3g = mobileUids.contains(Integer.valueOf(apinfo.uid));
					list.add(app);
				}
			}
		}
		// The list is published only after it is complete; two callers passing the null check
		// together each build a list, and the later assignment wins.
		applications = list;
		return list;
	}

	/** 保存当前列表中勾选(禁止)的uid. Nothing is saved while the list is not loaded. */
	public static void saveRules(Context ctx) {
		// The flags in the cached list are the only source of the choices, so edits made on the
		// screen are lost if the list is reset to null before this runs.
		List<FireWallApp> apps = applications;
		if (apps == null) {
			return;
		}
		List<Integer> wifiUids = new ArrayList<Integer>();
		List<Integer> mobileUids = new ArrayList<Integer>();
		for (FireWallApp app : apps) {
			if (app.blockWifi) {
				wifiUids.add(Integer.valueOf(app.uid));
			}
			if (app.block3g) {
				mobileUids.add(Integer.valueOf(app.uid));
			}
		}
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		// Example: uids 10201 and 10203 blocked on Wi-Fi are stored as "10201|10203"; an empty
		// list stores "", which parseUids reads back as no uids.
		editor.putString(PREF_WIFI_UIDS, joinUids(wifiUids));
		editor.putString(PREF_3G_UIDS, joinUids(mobileUids));
		editor.commit();
	}

	/**
	 * 按已保存的选择执行规则: installs the iptables program into the files folder, writes
	 * files/firewall.sh and runs it with "su -c". A toast tells whether it worked.
	 */
	public static boolean applyRules(Context ctx) {
		// Any exception below, from the resource copy, chmod or the script write, leaves ok false,
		// so the toast reports failure.
		boolean ok = false;
		try {
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			List<Integer> wifiUids = parseUids(prefs.getString(PREF_WIFI_UIDS, ""));
			List<Integer> mobileUids = parseUids(prefs.getString(PREF_3G_UIDS, ""));
			// The binary is copied and made executable on every call, replacing any earlier copy.
			File iptables = installBinary(ctx);
			File script = new File(ctx.getFilesDir(), SCRIPT);
			writeFile(script, buildScript(iptables.getAbsolutePath(), wifiUids,
					mobileUids).getBytes("UTF-8"));
			// The single quotes keep the script path one argument for sh even if the files folder
			// path contains spaces.
			ok = runAsRoot("sh '" + script.getAbsolutePath() + "'");
		} catch (Exception e) {
			Log.i(TAG, "applyRules: " + e);
		}
		// Toast.makeText needs a thread with a Looper, such as the main thread that runs
		// FireWall's button click.
		Toast.makeText(ctx, ok ? "防火墙规则已应用" : "防火墙规则应用失败(需要root权限)",
				Toast.LENGTH_SHORT).show();
		return ok;
	}

	/** 应用被卸载: 去掉该uid的选择, 有改动时重新执行规则. */
	public static void applicationRemoved(Context ctx, int uid) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		List<Integer> wifiUids = parseUids(prefs.getString(PREF_WIFI_UIDS, ""));
		List<Integer> mobileUids = parseUids(prefs.getString(PREF_3G_UIDS, ""));
		// The uid is boxed, so remove(Object) drops the matching value; remove(int) would instead
		// drop the element at that position.
		boolean changed = wifiUids.remove(Integer.valueOf(uid));
		// The remove call comes first in the ||, so the mobile list is cleaned even when the Wi-Fi
		// list already changed.
		changed = mobileUids.remove(Integer.valueOf(uid)) || changed;
		if (changed) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREF_WIFI_UIDS, joinUids(wifiUids));
			editor.putString(PREF_3G_UIDS, joinUids(mobileUids));
			editor.commit();
			// Rules are reapplied only when a saved uid was dropped, so removing an app that was
			// never blocked runs no su command.
			applyRules(ctx);
		}
	}

	private static String buildScript(String iptables, List<Integer> wifiUids,
			List<Integer> mobileUids) {
		StringBuilder script = new StringBuilder();
		script.append("# 防火墙规则, 由 Api.applyRules 生成, 以 su -c \"sh 本文件\" 执行\n");
		script.append("IPTABLES='").append(iptables).append("'\n");
		// 建链(已有时忽略错误), 清空, 再挂到OUTPUT上: 先删后加, 所以只挂一次
		script.append("\"$IPTABLES\" -N ").append(CHAIN).append(" 2>/dev/null\n");
		// Distinct exit codes show where the script stopped: 1 for the flush, 2 for hooking the
		// chain into OUTPUT and 3 for a REJECT rule; runAsRoot logs the code, and any non-zero one
		// makes applyRules return false.
		script.append("\"$IPTABLES\" -F ").append(CHAIN).append(" || exit 1\n");
		script.append("\"$IPTABLES\" -D OUTPUT -j ").append(CHAIN)
				.append(" 2>/dev/null\n");
		script.append("\"$IPTABLES\" -A OUTPUT -j ").append(CHAIN)
				.append(" || exit 2\n");
		// Example: Wi-Fi uid 10201 gives three lines, one each for wlan+, eth+ and tiwlan+, such
		// as "$IPTABLES" -A netprotecter -o wlan+ -m owner --uid-owner 10201 -j REJECT || exit 3.
		appendRejects(script, wifiUids, WIFI_ITFS);
		appendRejects(script, mobileUids, MOBILE_ITFS);
		// With no blocked uids, the chain stays empty and all output passes through it.
		script.append("exit 0\n");
		return script.toString();
	}

	private static void appendRejects(StringBuilder script, List<Integer> uids,
			String[] itfs) {
		for (Integer uid : uids) {
			for (String itf : itfs) {
				script.append("\"$IPTABLES\" -A ").append(CHAIN).append(" -o ")
						.append(itf).append(" -m owner --uid-owner ").append(uid)
						.append(" -j REJECT || exit 3\n");
			}
		}
	}

	/** 把 res/raw/iptables_armv5 复制到 files 目录并设为可执行. */
	private static File installBinary(Context ctx) throws Exception {
		File binary = new File(ctx.getFilesDir(), IPTABLES);
		InputStream in = ctx.getResources().openRawResource(R.raw.iptables_armv5);
		try {
			OutputStream out = new FileOutputStream(binary);
			try {
				byte[] buf = new byte[4096];
				int len;
				// Copies the resource in 4 KB chunks until read returns -1 at its end.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				// The nested finally blocks close the output and then the input even when the copy
				// throws.
				out.close();
			}
		} finally {
			in.close();
		}
		// chmod runs as the app user, which just created the file; a non-zero exit becomes an
		// exception, which applyRules turns into a failure.
		Process chmod = Runtime.getRuntime().exec(
				new String[] { "chmod", "755", binary.getAbsolutePath() });
		if (chmod.waitFor() != 0) {
			throw new Exception("chmod failed: " + binary);
		}
		return binary;
	}

	private static void writeFile(File file, byte[] data) throws Exception {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** 以root执行命令; 没有su或被拒绝时返回false. */
	private static boolean runAsRoot(String command) {
		Process process = null;
		try {
			// Merging stderr into stdout lets one read loop drain both, so the process cannot
			// block on a full error pipe.
			process = new ProcessBuilder("su", "-c", command)
					.redirectErrorStream(true).start();
			// su gets no input, so it cannot wait for a password
			process.getOutputStream().close();
			InputStream in = process.getInputStream();
			StringBuilder output = new StringBuilder();
			byte[] buf = new byte[1024];
			int len;
			// Output is read to its end before waitFor; waiting first could hang if the script
			// filled the pipe.
			while ((len = in.read(buf)) > 0) {
				output.append(new String(buf, 0, len));
			}
			int exit = process.waitFor();
			Log.i(TAG, "su exit " + exit + " " + output);
			return exit == 0;
		} catch (Exception e) {
			Log.i(TAG, "su failed: " + e);
			return false;
		} finally {
			if (process != null) {
				// destroy runs on both success and failure, so no su process is left behind.
				process.destroy();
			}
		}
	}

	private static List<Integer> parseUids(String saved) {
		List<Integer> uids = new ArrayList<Integer>();
		if (saved == null) {
			return uids;
		}
		// split takes a regex, so "|" is escaped; empty parts, as from "" or a doubled separator,
		// are skipped, so "10201||10203" gives [10201, 10203]. A part that is not a number throws
		// NumberFormatException to the caller.
		for (String part : saved.split("\\|")) {
			if (part.length() > 0) {
				uids.add(Integer.valueOf(part));
			}
		}
		return uids;
	}

	private static String joinUids(List<Integer> uids) {
		StringBuilder sb = new StringBuilder();
		for (Integer uid : uids) {
			// The separator goes only between items: [10201, 10203] gives "10201|10203", and an
			// empty list gives "".
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(uid);
		}
		return sb.toString();
	}
}
