/*
 * Central singleton for a per-app network traffic monitor. It snapshots device-wide and
 * per-process TrafficStats counters into one-shot caches that the get…Bytes readers use once
 * before going back to live values. It also wraps a DataSupport store of NetFlowModel rows and
 * keeps settings in the XG_SETTING SharedPreferences file, several of them mirrored in fields.
 * Other duties are switching Wi-Fi and mobile data, sorting and searching app lists, formatting
 * byte counts, building share and exit dialogs, and posting status-bar notifications.
 * InitDataSupport must run before any database wrapper does work, and initImei before the serial
 * check has a device id to hash.
 */
package net.dorveria.netprotecter.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.dorveria.netprotecter.MainActivity;
import net.dorveria.netprotecter.R;
import net.dorveria.netprotecter.database.DataSupport;
import net.dorveria.netprotecter.model.AppListModel;
import net.dorveria.netprotecter.model.GprsItem;
import net.dorveria.netprotecter.model.NetFlowModel;
import net.dorveria.netprotecter.taskmrg.task.TaskPackageInfo;
import net.dorveria.netprotecter.taskmrg.task.TaskProgram;
import net.dorveria.netprotecter.taskmrg.util.MD5Utils;

/**
 * Reached through getInstance, so every field below is state shared by all callers in the process,
 * including the caches, the settings mirrors and the database handle.
 */
public class XgEngine {
	/**
	 * Created on the first getInstance call and returned unchanged on every later call.
	 */
	private static XgEngine instance = null;
	private long startUpTime;
	/**
	 * Static, so it is shared by every caller; InitCustomNotify, SendNotifyWarning and
	 * showNotifacation each fetch the service again and overwrite it before posting.
	 */
	private static NotificationManager mNotificationManager = null;// 状态栏通知服务管理器
	/**
	 * Used only by SendNotify, which posts under NOTIFICATION_CONTACT_ID rather than id 0.
	 */
	private NotificationManager mStatNotificationManager = null;// 状态栏通知服务管理器
	/**
	 * Maps uid to a seen flag for one produceCacheMap pass, so packages sharing a uid are sampled
	 * once; it is cleared at the start of each pass.
	 */
	private HashMap<Integer, Boolean> m_Appmap = new HashMap<Integer, Boolean>();
	/**
	 * Stays null until InitDataSupport runs with a non-null context; the select and insert
	 * wrappers test it, the update and delete wrappers do not.
	 */
	private DataSupport minsert = null;

	/**
	 * In-memory copy of the ISGPRSAJUST flag. setConfGprsAjusted, clearAjust and ReComputAjust
	 * keep it in step, but nothing here reloads it from preferences, so it starts false in each
	 * process.
	 */
	private boolean gprsAjusted = false;
	/**
	 * In-memory copy of the stored byte adjustment, refreshed by setGprsAjust and by every
	 * getGprsAjust call with a context.
	 */
	private long lGprsAjust = 0;

	public long getlGprsAjust() {
		return lGprsAjust;
	}

	public void setlGprsAjust(long lGprsAjust) {
		this.lGprsAjust = lGprsAjust;
	}

	/**
	 * Takes a snapshot of the four device-wide counters into the cache fields that
	 * getMobileRxBytes and its siblings read once. A counter is written only when the live reading
	 * is above zero, so a zero or unsupported (-1) reading leaves the previous cache value in
	 * place.
	 */
	public void productCacheTotalStat() {
		// get mobile to phone and wifi stats
		long curMobileRx = TrafficStats.getMobileRxBytes();
		long curMobileTx = TrafficStats.getMobileTxBytes();
		long curTotalRx = TrafficStats.getTotalRxBytes();
		long curTotalTx = TrafficStats.getTotalTxBytes();
		// Example: if getMobileRxBytes returns 5000, cacheMobileRx becomes 5000; if it returns -1,
		// cacheMobileRx keeps whatever it held, often the -1 left after the last read.
		if (curMobileRx > 0) {
			cacheMobileRx = curMobileRx;
		}
		if (curMobileTx > 0) {
			cacheMobileTx = curMobileTx;
		}
		if (curTotalRx > 0) {
			cacheTotalRx = curTotalRx;
		}
		if (curTotalTx > 0) {
			cacheTotalTx = curTotalTx;
		}
	}

	/**
	 * Fetched lazily from the first context given to produceCacheMap and reused afterwards.
	 */
	private PackageManager pkgmanager = null;
	private String strGprsMeal = null;
	private boolean bNetWorkUpdate = false;
	/**
	 * The application list read by the most recent produceCacheMap pass; nothing else here reads
	 * it.
	 */
	List<ApplicationInfo> installed = null;

	/**
	 * Refreshes both cache layers. It first snapshots the device totals, then walks every
	 * installed application. For each uid not yet seen in this pass that holds INTERNET
	 * permission, it stores the positive per-uid rx and tx counts in cacheMapRx and cacheMapTx
	 * under the process name. getUidRxBytes and getUidTxBytes consume those entries later. Any
	 * exception is logged and ends the pass early, leaving whatever was already cached.
	 */
	public void produceCacheMap(Context context) {
		try {
			if (null == pkgmanager) {
				pkgmanager = context.getPackageManager();
			}
			productCacheTotalStat();
			// Clearing here makes each pass start with no uid marked, so every uid can be sampled
			// again.
			m_Appmap.clear();
			if (null == pkgmanager) {
				CFileLog.i("produceCacheMap", "if(null==pkgmanager)");
			} else {
				installed = pkgmanager.getInstalledApplications(0);
				if (null != installed) {
					for (int i = 0; i < installed.size(); i++) {
						ApplicationInfo apinfo = installed.get(i);
						// put always stores true, so in practice this means the uid is not yet
						// seen. Example: two packages on shared uid 1000 give one sample, filed
						// under the first package's processName; the second package gets no cache
						// entry.
						if (null == m_Appmap.get(apinfo.uid) || false == m_Appmap.get(apinfo.uid)) {
							m_Appmap.put(apinfo.uid, true);
							// Only packages granted INTERNET are sampled, because others should
							// have no traffic worth caching.
							if (PackageManager.PERMISSION_GRANTED == pkgmanager.checkPermission(
									android.Manifest.permission.INTERNET, apinfo.packageName)) {
								long curDataRx = TrafficStats.getUidRxBytes(apinfo.uid);
								long curDataTx = TrafficStats.getUidTxBytes(apinfo.uid);
								// The maps are also read and trimmed by getUidRxBytes and
								// getUidTxBytes, so writes happen under the same mutexMap.
								mutexMap.lock();
								if (curDataRx > 0) {
									// Keyed by processName rather than uid, so a reader must pass
									// the same processName to pick the value up. A zero count is
									// not stored, and the reader then falls back to the live
									// value.
									cacheMapRx.put(apinfo.processName, curDataRx);
								}
								if (curDataTx > 0) {
									cacheMapTx.put(apinfo.processName, curDataTx);
								}
								mutexMap.unlock();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			CFileLog.i("produceCacheMap exception", e.getLocalizedMessage());
		}
	}

	/**
	 * Caches only a positive check: once true it stays true, while false makes isProApp recheck on
	 * every call.
	 */
	private boolean isProApp = false;
	private String strImei = null;

	/**
	 * Stores the device id used by checkValid(String); until this runs with a context, strImei
	 * stays null.
	 */
	public void initImei(Context context) {
		if (null != context) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			strImei = telephonyManager.getDeviceId();
		}
	}

	/**
	 * Returns the cached true without touching preferences; otherwise it re-reads the stored
	 * serial and validates it.
	 */
	public boolean isProApp(Context context) {
		if (!isProApp) {
			isProApp = checkValid(context);
		}
		return isProApp;
	}

	/**
	 * Reads the stored serial through getSN and validates it against the device id held in
	 * strImei.
	 */
	public boolean checkValid(Context context) {
		String strSN = getSN(context);
		return checkValid(strSN);
	}

	/**
	 * Scans every network the ConnectivityManager reports and returns true on the first one whose
	 * upper-cased type name is WIFI and that is connected; false if the service or list is absent.
	 */
	public boolean isWiFiActive(Context context) {
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] infos = connectivity.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo ni : infos) {
					if (ni.getTypeName().toUpperCase().equals("WIFI") && ni.isConnected()) {
						return true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reports the connection state of the mobile network type, as opposed to the Wi-Fi radio
	 * on/off state from isWiFiEnable.
	 */
	public NetworkInfo.State GetGprsState(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); // 获取网络连接状态
	}

	/**
	 * Connection state of the Wi-Fi network type, which can differ from isWiFiEnable when the
	 * radio is on but not associated.
	 */
	public NetworkInfo.State GetWifiState(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); // 获取网络连接状态
	}

	/**
	 * Radio on/off state from WifiManager, not whether a Wi-Fi network is connected; compare
	 * isWiFiActive.
	 */
	public boolean isWiFiEnable(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		return wm.isWifiEnabled();
	}

	/**
	 * Asks WifiManager to turn the radio on or off; the boolean result of setWifiEnabled is not
	 * passed back.
	 */
	public void toggleWiFi(Context context, boolean enabled) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(enabled);
	}

	/**
	 * Returns the SSID string as WifiInfo reports it for the current connection; getNetItem stores
	 * it in the GprsItem.
	 */
	public String WifiSSID(Context ctx) {

		WifiManager wifi_service = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifi_service.getConnectionInfo();

		return wifiinfo.getSSID();
	}
	// 通过反射调用系统内部服务切换移动数据
	public boolean toggleMobileData2(Context context, boolean enabled) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Field iConMgrField;
		boolean success=true;
		try {
			// Class.forName on the runtime class name resolves the concrete class, so
			// getDeclaredField finds fields declared on that class itself.
			iConMgrField = Class.forName(conMgr.getClass().getName()).getDeclaredField("mService");
			iConMgrField.setAccessible(true);
			Object iConMgr = iConMgrField.get(conMgr);
			Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
			// getDeclaredMethod finds the method only when the concrete service class declares it
			// itself; an inherited one throws NoSuchMethodException and gives false.
			Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConMgr, enabled);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			success=false;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			success=false;
		} catch (SecurityException e) {
			e.printStackTrace();
			success=false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			success=false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			success=false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			success=false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			success=false;
		}
		return success;
	}
	/**
	 * Calls the hidden setMobileDataEnabled declared on the ConnectivityManager class itself.
	 * Without setAccessible the call only succeeds when that method is reachable; any exception
	 * gives false.
	 */
	public boolean toggleMobileData(Context context, boolean enabled) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method setMobileDataEnabledMethod;
		boolean success=true;
		try {
		setMobileDataEnabledMethod = cm.getClass().getDeclaredMethod("setMobileDataEnabled",
	            Boolean.TYPE);


			setMobileDataEnabledMethod.invoke(cm, enabled);
		} catch (Exception e) {
			e.printStackTrace();

			success=false;
		}
		return success;
	}
	/**
	 * Reads the hidden getMobileDataEnabled through reflection. A reflection failure also returns
	 * false, so false cannot tell "disabled" apart from "could not read".
	 */
	public Boolean isMobileData(Context context){
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method getMobileDataEnabledMethod;
		Boolean mobileEnabled=false;
		try {
			getMobileDataEnabledMethod = cm.getClass().getDeclaredMethod("getMobileDataEnabled");

			mobileEnabled =  (Boolean) getMobileDataEnabledMethod.invoke(cm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mobileEnabled;

	}
	/**
	 * Builds the expected code by formatting strImei between two fixed strings and passing the
	 * result through MD5Utils.encrypt. It keeps the 12 characters at positions 8 to 19, lowercases
	 * them and compares them with the lowercased serial. Example: for an encrypt result of
	 * 00112233445566778899AABBCCDDEEFF the expected serial is 445566778899, so AABBCC… input in
	 * any case would be rejected and 445566778899 or its upper-case form accepted.
	 */
	public boolean checkValid(String strSN) {
		boolean result = false;
		if (null != strSN && strSN != "" && strImei != "") {
			String subcode = MD5Utils.encrypt(String.format("%s:%s:%s", "http://www.vendor.example",
					strImei, "http://www.vendor.example")).substring(8, 20);
			subcode = subcode.toLowerCase();
			if (subcode.equals(strSN.toLowerCase())) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns null for a null context; otherwise the stored serial, or an empty string when none
	 * was saved.
	 */
	public String getSN(Context context) {
		String sn = null;
		if (null == context) {

		} else {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			sn = xgSetting.getString(ApplicationConstants.XG_SN, "");
		}
		return sn;
	}

	/**
	 * commit writes synchronously before returning; the result is false only for a null context.
	 */
	public boolean setSN(Context context, String strSN) {
		boolean result = false;
		if (null == context) {

		} else {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putString(ApplicationConstants.XG_SN, strSN);
			editor.commit();
			result = true;
		}
		return result;
	}

	public String getStrImei() {
		return strImei;
	}

	public boolean isbNetWorkUpdate() {
		return bNetWorkUpdate;
	}

	public void setbNetWorkUpdate(boolean bNetWorkUpdate) {
		this.bNetWorkUpdate = bNetWorkUpdate;
	}

	public int getAppEndIndex() {
		return appEndIndex;
	}

	public String getGprsMeal() {
		return strGprsMeal;
	}

	/**
	 * Parses a plan size such as "1.5G" or "30M" into bytes. "1.5G" gives 1.5 × 1073741824 =
	 * 1610612736 and "30M" gives 31457280. A string with neither letter leaves dGprsMeal
	 * unchanged. A non-numeric remainder throws NumberFormatException from parseDouble.
	 */
	public void setGprsMeal(String strGprsMeal) {
		this.strGprsMeal = strGprsMeal;
		// "G" is tested first, so a string holding both letters is taken as gigabytes, and only
		// the G is stripped before parsing.
		if (strGprsMeal.contains("G")) {
			dGprsMeal = 1024.0 * 1024.0 * 1024.0
					* Double.parseDouble(strGprsMeal.replace("G", ""));

		} else if (strGprsMeal.contains("M")) {
			dGprsMeal = 1024.0 * 1024.0 * Double.parseDouble(strGprsMeal.replace("M", ""));
		}
	}

	/**
	 * Plan size in bytes, 0 until setGprsMeal parses a G or M value.
	 */
	private double dGprsMeal = 0;

	public double getdGprsMeal() {
		return dGprsMeal;
	}

	/**
	 * One digit after the decimal point, used by getShowResult; for example 1.55 formats as 1.6 or
	 * 1.5 depending on DecimalFormat rounding.
	 */
	DecimalFormat dcmFmt = new DecimalFormat("0.0");

	public void setAppEndIndex(int appEndIndex) {
		this.appEndIndex = appEndIndex;
	}

	public int getAppStartIndex() {
		return appStartIndex;
	}

	public void setAppStartIndex(int appStartIndex) {
		this.appStartIndex = appStartIndex;
	}

	/**
	 * appStartIndex and appEndIndex are only stored and returned here; nothing in this class reads
	 * them.
	 */
	private int appStartIndex = 0;
	private int appEndIndex = 0;
	ArrayList<HashMap<String, Object>> appItems = new ArrayList<HashMap<String, Object>>();
	List<AppListModel> itemslist = new ArrayList<AppListModel>();

	// 获取当前系统API版本
	public static int getSDKVersionNumber() {
		int sdkVersion;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}

	public List<AppListModel> getItemslist() {
		return itemslist;
	}

	public void setItemslist(List<AppListModel> itemslist) {
		this.itemslist = itemslist;
	}

	/**
	 * Every activity registered through addActivity, finished together by exitApp.
	 */
	private static final ArrayList<Activity> allActivity = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		// Locks the list while adding so that callers on several threads do not corrupt the
		// ArrayList.
		synchronized (allActivity) {
			allActivity.add(activity);
		}
	}

	String sdcardPath = null;

	/**
	 * Returns the external storage root only while its state is MEDIA_MOUNTED, else null.
	 */
	public static String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		return sdCardExist ? Environment.getExternalStorageDirectory().toString() : null;// 获取根目录
	}

	public ArrayList<HashMap<String, Object>> getAppItems() {
		return appItems;
	}

	public void setAppItems(ArrayList<HashMap<String, Object>> appItems) {
		this.appItems = appItems;
	}

	/**
	 * Fetched from the XgTrafficStats singleton when this engine is built; nothing in this class
	 * reads it.
	 */
	XgTrafficStats trafficStats = XgTrafficStats.getInstance();// 数据存取对象
	/**
	 * Returned by getMutex so other classes can share one lock through this engine; it is not used
	 * inside this class.
	 */
	private xgMutex mutex = new xgMutex();
	/**
	 * Guards cacheMapRx and cacheMapTx between produceCacheMap and the per-uid readers.
	 */
	private xgMutex mutexMap = new xgMutex();
	/**
	 * Held by getPackageList around the installed-packages query.
	 */
	private xgMutex taskMutex = new xgMutex();

	public xgMutex getMutex() {
		return mutex;
	}

	public DataSupport getMinsert() {
		return minsert;
	}

	/**
	 * Returns null for a null context instead of throwing.
	 */
	public PackageManager getPackageManager(Context context) {
		if (null != context) {
			return context.getPackageManager();
		} else {
			return null;
		}
	}

	/**
	 * Checks only the top activity of the most recent task. The result is true when that activity
	 * belongs to another package, and false when the task list is empty or the app is itself on
	 * top.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public void setStartUpTime(long startUpTime) {
		this.startUpTime = startUpTime;
	}

	/**
	 * Lazy creation on first call; the fields then live for the whole process.
	 */
	public static XgEngine getInstance() {
		if (null == instance) {
			instance = new XgEngine();
		}
		return instance;
	}

	/**
	 * Shows a modal dialog that Back cannot cancel. Its only button has an empty handler, so the
	 * dialog closes through the default button behaviour.
	 */
	public void showDialog(final Context context, final String msg) {
		if (null != context) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(msg).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Reads the STARTTIME value from preferences, 0 when missing or when context is null; it does
	 * not read the startUpTime field set by setStartUpTime.
	 */
	public long getSystemStartUpTime(Context context) {
		long value = 0;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			value = xgSetting.getLong(ApplicationConstants.STARTTIME, 0);
		}
		return value;
	}

	/**
	 * The settings getters from here on read the XG_SETTING file and return their default both for
	 * a null context and for an absent key. The paired setters commit synchronously and return
	 * false only for a null context.
	 */
	public boolean isGprsEnable(Context context) {
		boolean result = false;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			result = xgSetting.getBoolean(ApplicationConstants.GPRSENABLE, false);
		}
		return result;

	}

	public boolean setGprsEnable(Context context, boolean bEnable) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = pre.edit();
			editor.putBoolean(ApplicationConstants.GPRSENABLE, bEnable);
			editor.commit();
			result = true;
		}

		return result;
	}

	/**
	 * The default false means the exit dialog is shown until the user ticks its "no more tip" box.
	 */
	public boolean isForbidShowExitDialog(Context context) {
		boolean result = false;// 默认的情况下提示退出
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			result = xgSetting.getBoolean(ApplicationConstants.IFNOTEXITDIALOG, false);
		}
		return result;

	}

	public boolean setShowForBidExitDialog(Context context, boolean bForBid) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putBoolean(ApplicationConstants.IFNOTEXITDIALOG, bForBid);
			editor.commit();
			result = true;
		}
		return result;
	}

	public String getConfigGprsMeal(Context context) {
		String gprsMeal = "";
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			gprsMeal = xgSetting.getString(ApplicationConstants.GPRSMEAL, "");
		}
		return gprsMeal;
	}

	public boolean setConfigGprsMeal(Context context, String gprsMeal) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putString(ApplicationConstants.GPRSMEAL, gprsMeal);
			editor.commit();
			result = true;
		}
		return result;
	}

	/**
	 * Defaults to true, so warnings are on until the user turns them off.
	 */
	public boolean isWarnGprs(Context context) {
		boolean result = true;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			result = xgSetting.getBoolean(ApplicationConstants.GPRSWARN, true);
		}
		return result;
	}

	public boolean setWarnGprs(Context context, boolean isWarnGprs) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putBoolean(ApplicationConstants.GPRSWARN, isWarnGprs);
			editor.commit();
			result = true;
		}
		return result;
	}

	/**
	 * Defaults to true, so the floating display is shown until turned off.
	 */
	public boolean isShowFloat(Context context) {
		boolean result = true;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			result = xgSetting.getBoolean(ApplicationConstants.SHOWFLOAT, true);
		}
		return result;
	}

	public boolean setShowFloat(Context context, boolean bShowFloat) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putBoolean(ApplicationConstants.SHOWFLOAT, bShowFloat);
			editor.commit();
			result = true;
		}
		return result;
	}

	/**
	 * Defaults to true when nothing is stored.
	 */
	public boolean ifOnlySaveThisMonth(Context context) {
		boolean result = true;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			result = xgSetting.getBoolean(ApplicationConstants.ONLYSAVETHISMONTH, true);
		}
		return result;
	}

	public boolean setOnlySaveThisMonth(Context context, boolean bOnlySaveThisMonth) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putBoolean(ApplicationConstants.ONLYSAVETHISMONTH, bOnlySaveThisMonth);
			editor.commit();
			result = true;
		}
		return result;
	}

	/**
	 * Returns 0 when no billing day has been saved.
	 */
	public int getGprsFeeDay(Context context) {
		int gprsFeeDay = 0;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			gprsFeeDay = xgSetting.getInt(ApplicationConstants.GPRSFEEDAY, 0);
		}
		return gprsFeeDay;
	}

	public boolean setDeskCreated(Context context, boolean isDeskCreated) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putBoolean(ApplicationConstants.DESKCREATED, isDeskCreated);
			editor.commit();
			result = true;
		}
		return result;
	}

	public boolean isDeskCreated(Context context) {
		boolean result = false;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			result = xgSetting.getBoolean(ApplicationConstants.DESKCREATED, false);
		}
		return result;
	}

	public boolean setDayGprs(Context context, long iDayGprs) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putLong(ApplicationConstants.DAYGPRS, iDayGprs);
			editor.commit();
			result = true;
		}
		return result;
	}

	public long getDayGprs(Context context) {
		long value = 0;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			value = xgSetting.getLong(ApplicationConstants.DAYGPRS, 0);
		}
		return value;
	}

	/**
	 * Takes a megabyte figure, converts it to bytes and subtracts monthRemainWithoutAjust to get a
	 * byte offset. It stores the offset, the raw megabytes, the adjusted flag with a timestamp,
	 * and the in-memory flag. Example: 100 gives 104857600 minus the constant.
	 */
	public void ReComputAjust(Context context, long igprsAjust) {
		// igprsAjust is a long, so the multiplication is done in long arithmetic and large
		// megabyte counts do not wrap at int range.
		long lgprsAjust = igprsAjust * 1024 * 1024 - ApplicationConstants.monthRemainWithoutAjust;
		// 保存在配置文件中
		setGprsAjust(context, lgprsAjust);
		setMGprsAjust(context, igprsAjust);
		setConfGprsAjusted(context, true);
		// Repeats what setConfGprsAjusted already did for a non-null context, so the in-memory
		// flag is also set when context is null.
		setGprsAjusted(true);
	}

	/**
	 * Writes the byte adjustment to preferences and, only when that succeeds, mirrors it into
	 * lGprsAjust.
	 */
	public boolean setGprsAjust(Context context, long lGprsAjust) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putLong(ApplicationConstants.GPRSAJUST, lGprsAjust);
			editor.commit();
			this.setlGprsAjust(lGprsAjust);
			result = true;
		}
		return result;
	}

	/**
	 * Returns -1 for a null context. Otherwise it returns 0 when the adjusted flag is false,
	 * whatever value is stored, or else the stored value, which is -1 when the key is missing.
	 * Every non-null call also copies the result into lGprsAjust.
	 */
	public long getGprsAjust(Context context) {
		long lGprsAjust = -1;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			lGprsAjust = xgSetting.getLong(ApplicationConstants.GPRSAJUST, -1);
			boolean bGprsAjust = xgSetting.getBoolean(ApplicationConstants.ISGPRSAJUST, false);
			if (false == bGprsAjust) {
				lGprsAjust = 0;
			}
			this.setlGprsAjust(lGprsAjust);
		}
		return lGprsAjust;
	}

	public boolean isConfGprsAjusted(Context context) {
		boolean result = false;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			result = xgSetting.getBoolean(ApplicationConstants.ISGPRSAJUST, false);
		}
		return result;
	}

	/**
	 * Returns the timestamp written by setConfGprsAjusted, or -1 if none was ever written.
	 */
	public long getConfGprsAjustedTime(Context context) {
		long value = -1;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			value = xgSetting.getLong(ApplicationConstants.GPRSAJUSTTIME, -1);
		}
		return value;
	}

	/**
	 * Writes the timestamp on both true and false, so GPRSAJUSTTIME records the last change of the
	 * flag, not only the last adjustment.
	 */
	public boolean setConfGprsAjusted(Context context, boolean isGprsAjusted) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putBoolean(ApplicationConstants.ISGPRSAJUST, isGprsAjusted);
			editor.putLong(ApplicationConstants.GPRSAJUSTTIME, TimeUtil.getLongDateStamp());
			editor.commit();
			setGprsAjusted(isGprsAjusted);
			result = true;
		}
		return result;
	}

	/**
	 * Holds the raw megabyte figure entered for the adjustment, separate from the byte offset
	 * under GPRSAJUST.
	 */
	public boolean setMGprsAjust(Context context, long lGprsAjust) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putLong(ApplicationConstants.MGPRSAJUST, lGprsAjust);
			editor.commit();
			result = true;
		}
		return result;
	}

	/**
	 * Returns -1 when no megabyte figure is stored or context is null.
	 */
	public long getMGprsAjust(Context context) {
		long value = -1;
		if (null != context) {
			SharedPreferences xgSetting = context.getSharedPreferences(
					ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
			value = xgSetting.getLong(ApplicationConstants.MGPRSAJUST, -1);
		}
		return value;
	}

	public boolean setGprsFeeDay(Context context, int feeDay) {
		boolean result = false;
		if (null != context) {
			SharedPreferences pre = context.getSharedPreferences(ApplicationConstants.XG_SETTING,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putInt(ApplicationConstants.GPRSFEEDAY, feeDay);
			editor.commit();
			result = true;
		}
		return result;
	}

	/**
	 * Resets both stored values to the -1 sentinel and clears the flag; getGprsAjust then returns
	 * 0 because the flag is false.
	 */
	public void clearAjust(Context context) {
		setGprsAjust(context, -1);
		setMGprsAjust(context, -1);
		setConfGprsAjusted(context, false);
		setGprsAjusted(false);
	}

	/**
	 * Does nothing when InitDataSupport has not run.
	 */
	public void DropTable() {
		if (null != minsert) {
			minsert.DropTable();
		}
	}

	/**
	 * Each select wrapper returns null when the store is not initialized, so callers must handle
	 * null as well as an empty list.
	 */
	public ArrayList<NetFlowModel> selectOldest(String appName, long startTime, long endTime) {
		if (null == minsert) {
			return null;
		} else {
			return minsert.selectOldest(appName, startTime, endTime);
		}
	}

	public ArrayList<NetFlowModel> selectOldest(long startTime, long endTime) {
		if (null == minsert) {
			return null;
		} else {
			return minsert.selectOldest(startTime, endTime);
		}
	}

	public ArrayList<NetFlowModel> selectNewest(String appName, long startTime, long endTime) {
		if (null == minsert) {
			return null;
		} else {
			return minsert.selectNewest(appName, startTime, endTime);
		}
	}

	public ArrayList<NetFlowModel> selectNewest(String appName, long endTime) {
		if (null == minsert) {
			return null;
		} else {
			return minsert.selectNewest(appName, endTime);
		}
	}

	public ArrayList<NetFlowModel> selectNow(String appName, long startTime, long endTime) {
		if (null == minsert) {
			return null;
		} else {
			return minsert.selectNow(appName, startTime, endTime);
		}
	}

	public ArrayList<NetFlowModel> selectNow(String wifiSsid, String appName, long startTime,
			long endTime) {
		if (null == minsert) {
			return null;
		} else {
			return minsert.selectNow(wifiSsid, appName, startTime, endTime);
		}
	}

	public ArrayList<NetFlowModel> selectDayData(String appName, long startTime, long endTime) {
		if (null == minsert) {
			return null;
		} else {
			return minsert.selectDayData(appName, startTime, endTime);
		}
	}

	public ArrayList<NetFlowModel> selectNow(long startTime, long endTime) {
		if (null == minsert) {
			return null;
		} else {
			return minsert.selectNow(startTime, endTime);
		}
	}

	public ArrayList<NetFlowModel> selectNewest() {
		if (null == minsert) {
			return null;
		} else {
			return minsert.selectNewest();
		}
	}

	public ArrayList<NetFlowModel> selectNewest(String appName) {
		if (null == minsert) {
			return null;
		} else {
			return minsert.selectNewest(appName);
		}
	}

	/**
	 * The row is dropped without notice when the store is not initialized.
	 */
	public void insertNow(NetFlowModel model, long lTime) {
		if (null != minsert) {
			minsert.insertNow(model, lTime);
		}
	}

	/**
	 * Sorts in place by total mobile bytes (rx + tx), largest first, and returns the same list
	 * object. Example: totals 10, 30 and 20 end up as 30, 20, 10; equal totals keep their order
	 * because Collections.sort is stable.
	 */
	public List<AppListModel> sortListByGprs(List<AppListModel> list) {
		Comparator comp = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				int result = 0;
				AppListModel p1 = (AppListModel) o1;
				AppListModel p2 = (AppListModel) o2;
				if ((p1.getGprsrx() + p1.getGprstx()) < (p2.getGprsrx() + p2.getGprstx())) {
					result = 1;
				} else if ((p1.getGprsrx() + p1.getGprstx()) == (p2.getGprsrx() + p2.getGprstx())) {
					result = 0;
				} else if ((p1.getGprsrx() + p1.getGprstx()) > (p2.getGprsrx() + p2.getGprstx())) {
					result = -1;
				}
				return result;
			}
		};
		Collections.sort(list, comp);
		return list;
	}

	/**
	 * Sorts in place by lGprsTime, largest value first.
	 */
	public List<AppListModel> sortListByGprsTime(List<AppListModel> list) {
		Comparator comp = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				int result = 0;
				AppListModel p1 = (AppListModel) o1;
				AppListModel p2 = (AppListModel) o2;
				if ((p1.getlGprsTime()) < (p2.getlGprsTime())) {
					result = 1;
				} else if ((p1.getlGprsTime()) == (p2.getlGprsTime())) {
					result = 0;
				} else if ((p1.getlGprsTime()) > (p2.getlGprsTime())) {
					result = -1;
				}
				return result;
			}
		};
		Collections.sort(list, comp);
		return list;
	}

	/**
	 * Sorts in place by lWifiTime, largest value first.
	 */
	public List<AppListModel> sortListByWifiTime(List<AppListModel> list) {
		Comparator comp = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				int result = 0;
				AppListModel p1 = (AppListModel) o1;
				AppListModel p2 = (AppListModel) o2;
				if ((p1.getlWifiTime()) < (p2.getlWifiTime())) {
					result = 1;
				} else if ((p1.getlWifiTime()) == (p2.getlWifiTime())) {
					result = 0;
				} else if ((p1.getlWifiTime()) > (p2.getlWifiTime())) {
					result = -1;
				}
				return result;
			}
		};
		Collections.sort(list, comp);
		return list;
	}

	/**
	 * Sorts in place by total Wi-Fi bytes (rx + tx), largest first.
	 */
	public List<AppListModel> sortListByWifi(List<AppListModel> list) {
		Comparator comp = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				int result = 0;
				AppListModel p1 = (AppListModel) o1;
				AppListModel p2 = (AppListModel) o2;
				if ((p1.getWifirx() + p1.getWifitx()) < (p2.getWifirx() + p2.getWifitx())) {
					result = 1;
				} else if ((p1.getWifirx() + p1.getWifitx()) == (p2.getWifirx() + p2.getWifitx())) {
					result = 0;
				} else if ((p1.getWifirx() + p1.getWifitx()) > (p2.getWifirx() + p2.getWifitx())) {
					result = -1;
				}
				return result;
			}
		};
		Collections.sort(list, comp);
		return list;
	}

	/**
	 * Sorts ascending by app name using a Chinese-locale Collator, so Chinese names follow that
	 * locale's collation order rather than raw char values. A new Collator is fetched for every
	 * comparison.
	 */
	public List<AppListModel> sortListByAppName(List<AppListModel> list) {
		Comparator comp = new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				AppListModel c1 = (AppListModel) o1;
				AppListModel c2 = (AppListModel) o2;
				Collator myCollator = Collator.getInstance(Locale.CHINA);
				return myCollator.compare(c1.getAppName(), c2.getAppName()) < 0 ? -1
						: (myCollator.compare(c1.getAppName(), c2.getAppName()) > 0 ? 1 : 0);
			}

		};
		Collections.sort(list, comp);
		return list;
	}
	
	/**
	 * Dropped without notice when the store is not initialized.
	 */
	public void insertDayData(NetFlowModel model, long lTime) {
		if (null != minsert) {
			minsert.insertDayData(model, lTime);
		}
	}

	/**
	 * Picks the largest unit whose whole-number count is above 0.8. Because value / 1073741824 and
	 * the like are integer divisions, this means at least one full unit. Example: 1536 gives 0 GB
	 * and 0 MB but 1 KB, then 1536 / 1024.0 = 1.5, so "1.5K". 900 gives "900B", and 1073741824
	 * gives "1.0G". A negative value falls through to the byte branch with its sign.
	 */
	public String getShowResult(long value) {
		String result;
		if ((double) (value / (1024 * 1024 * 1024)) > 0.8) {
			double nG = (double) value / (1024.0 * 1024.0 * 1024.0);
			String strNum = String.valueOf(dcmFmt.format(nG));
			result = new StringBuilder(strNum).append("G").toString();
		} else if ((double) (value / (1024 * 1024)) > 0.8) {
			double nM = (double) value / (1024.0 * 1024.0);
			String strNum = String.valueOf(dcmFmt.format(nM));
			result = new StringBuilder(strNum).append("M").toString();
		} else if ((double) (value / 1024) > 0.8) {
			double nK = (double) value / (1024.0);
			String strNum = String.valueOf(dcmFmt.format(nK));
			result = new StringBuilder(strNum).append("K").toString();
		} else {
			String strNum = String.valueOf(value);
			result = new StringBuilder(strNum).append("B").toString();
		}
		return result;
	}

	/**
	 * Linear scan using equals, stopping at the first match; an empty list gives false.
	 */
	public boolean isInList(List<String> list, String itemName) {
		boolean found = false;
		for (String item : list) {
			if (true == item.equals(itemName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	// 缓存的统计值只被读取一次，之后恢复为实时读取
	private long cacheMobileRx = -1;
	/**
	 * The four total caches use -1 to mean "no snapshot pending". productCacheTotalStat fills
	 * them, and the matching getter hands a snapshot out once.
	 */
	private long cacheMobileTx = -1;
	private long cacheTotalRx = -1;
	private long cacheTotalTx = -1;
	/**
	 * Per-process snapshots keyed by processName, guarded by mutexMap; each entry is removed the
	 * first time a getter reads it.
	 */
	private HashMap<String, Long> cacheMapRx = new HashMap<String, Long>();
	private HashMap<String, Long> cacheMapTx = new HashMap<String, Long>();

	/**
	 * Always reads the live counter first, then overrides it with a pending snapshot and clears
	 * that snapshot. Example: after produceCacheMap caches 5000, the first call returns 5000 and
	 * resets the cache to -1, and the next call returns the live counter.
	 */
	public long getMobileRxBytes() {
		long lRet = TrafficStats.getMobileRxBytes();
		if (cacheMobileRx >= 0) {
			lRet = cacheMobileRx;
			cacheMobileRx = -1;
		}
		return lRet;
	}

	/**
	 * Same one-shot pattern as getMobileRxBytes, for mobile transmit bytes.
	 */
	public long getMobileTxBytes() {
		long lRet = TrafficStats.getMobileTxBytes();
		if (cacheMobileTx >= 0) {
			lRet = cacheMobileTx;
			cacheMobileTx = -1;
		}
		return lRet;
	}

	/**
	 * Same one-shot pattern, for device-wide receive bytes.
	 */
	public long getTotalRxBytes() {
		long lRet = TrafficStats.getTotalRxBytes();
		if (cacheTotalRx >= 0) {
			lRet = cacheTotalRx;
			cacheTotalRx = -1;
		}
		return lRet;
	}

	/**
	 * Same one-shot pattern, for device-wide transmit bytes.
	 */
	public long getTotalTxBytes() {
		long lRet = TrafficStats.getTotalTxBytes();
		if (cacheTotalTx >= 0) {
			lRet = cacheTotalTx;
			cacheTotalTx = -1;
		}
		return lRet;
	}

	/**
	 * The uid is used only for the live reading; the cache lookup uses processName. A cached
	 * entry, when present and non-negative, replaces the live reading, and it is removed in either
	 * case, so the next call for that process reads live.
	 */
	public long getUidRxBytes(int uid, String processName) {
		long lRet = TrafficStats.getUidRxBytes(uid);
		mutexMap.lock();
		if (null != cacheMapRx.get(processName)) {
			if (cacheMapRx.get(processName) >= 0 && cacheMapRx.get(processName) >= 0) {
				lRet = cacheMapRx.get(processName);
			}
			cacheMapRx.remove(processName);
		}
		mutexMap.unlock();
		return lRet;
	}

	/**
	 * Transmit counterpart of getUidRxBytes, with the same lookup and one-shot removal under
	 * mutexMap.
	 */
	public long getUidTxBytes(int uid, String processName) {
		long lRet = TrafficStats.getUidTxBytes(uid);
		mutexMap.lock();
		if (null != cacheMapTx.get(processName)) {
			if (cacheMapTx.get(processName) >= 0 && cacheMapTx.get(processName) >= 0) {
				lRet = cacheMapTx.get(processName);
			}
			cacheMapTx.remove(processName);
		}
		mutexMap.unlock();
		return lRet;
	}

	/**
	 * Integer.MAX_VALUE as the limit asks for every running service rather than a capped count.
	 */
	public List<ActivityManager.RunningServiceInfo> getRunningServiceList(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		return mActivityManager.getRunningServices(Integer.MAX_VALUE);
	}

	/**
	 * Matches on class name alone, ignoring package, and stops at the first hit.
	 */
	public boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList, String className) {
		boolean found = false;
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals(mServiceList.get(i).service.getClassName())) {

				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Returns the first model whose process name equals appName, or null when either argument is
	 * null or nothing matches.
	 */
	public NetFlowModel searchNetFlow(List<NetFlowModel> appFlowList, String appName) {
		if (null != appFlowList && null != appName) {
			for (NetFlowModel model : appFlowList) {
				if (model.getProcessName().equals(appName)) {
					return model;
				}
			}
		}
		return null;
	}

	/**
	 * Same first-match search over AppListModel entries.
	 */
	public AppListModel searchAppList(List<AppListModel> appList, String appName) {
		if (null != appList && null != appName) {
			for (AppListModel model : appList) {
				if (model.getProcessName().equals(appName)) {
					return model;
				}
			}
		}
		return null;
	}

	/**
	 * Removes only the first matching model and mutates the list passed in. The break right after
	 * remove stops the for-each from advancing its iterator over the changed list, which would
	 * throw ConcurrentModificationException.
	 */
	public List<NetFlowModel> deleteNetFlow(List<NetFlowModel> appFlowList, String appName) {
		if (null != appFlowList && null != appName) {
			for (NetFlowModel model : appFlowList) {
				if (model.getProcessName().equals(appName)) {
					appFlowList.remove(model);
					break;
				}
			}
		}
		return appFlowList;
	}

	/**
	 * Returns the first row of selectNow for the app and time range, or null when there is no
	 * store or no row.
	 */
	public NetFlowModel querySingle(String appName, long startTime, long endTime) {
		ArrayList<NetFlowModel> modelList = selectNow(appName, startTime, endTime);
		return modelList != null && modelList.size() > 0 ? modelList.get(0) : null;
	}

	/**
	 * Lists activities that accept a plain-text ACTION_SEND in the default category; the empty
	 * list created first is replaced by the query result.
	 */
	public List<ResolveInfo> getShareTargets(Context context) {
		List<ResolveInfo> activities = new ArrayList<ResolveInfo>();
		final Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		activities = context.getPackageManager().queryIntentActivities(intent, 0);
		return activities;
	}

	/**
	 * Finishes each registered activity in order and then empties the list; the context parameter
	 * is not used.
	 */
	public void exitApp(Activity context) {
		for (int i = 0, length = allActivity.size(); i < length; i++) {
			allActivity.get(i).finish();
		}
		allActivity.clear();
	}

	/**
	 * Static and reloaded from preferences at the start of every promptExitApp, so its starting
	 * value only matters before the first prompt.
	 */
	private static boolean bForbidExitShowDialog = true;

	/**
	 * Shows the exit dialog unless the user has turned it off. The "no more tip" box is read and
	 * saved when the user confirms the exit.
	 */
	public void promptExitApp(final Activity context) {
		// When the preference says not to show the dialog, this method returns without calling
		// exitApp, so the app does not exit from here.
		bForbidExitShowDialog = isForbidShowExitDialog(context);
		if (false == bForbidExitShowDialog) {
			final AlertDialog.Builder ab = new AlertDialog.Builder(context);
			LayoutInflater factory = LayoutInflater.from(context);
			View msgview = factory.inflate(R.layout.exitdialog, null);
			final CheckBox check_noMoreTip = (CheckBox) msgview.findViewById(R.id.check_noMoreTip);
			
			Button btn_Share = (Button) msgview.findViewById(R.id.goShare);
			Button btn_Comment = (Button) msgview.findViewById(R.id.goComment);
			btn_Share.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts on ACTION_UP only, so one tap starts one share. Returning false leaves
					// the button's normal touch handling in place.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						goShare(context, "我发现这个安卓应用很给力,能准确得查看每个应用程序每时每刻的流量信息,在安卓市场或豌豆莱，百度应用，联通沃，360应用市场等应用市场上搜索有卓流量专家.");
					}
					return false;
				}
			});
			btn_Comment.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Same ACTION_UP handling as the share button, opening the market page
					// instead.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						goComment(context);
					}
					return false;
				}
			});
			ab.setView(msgview);

			ab.setIcon(R.drawable.ic_help);
			ab.setPositiveButton(R.string.app_exit_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The checkbox is read only on confirm, so ticking it and then pressing cancel
					// does not save the choice.
					bForbidExitShowDialog = check_noMoreTip.isChecked();

					setShowForBidExitDialog(context, bForbidExitShowDialog);
					dialog.dismiss();
					exitApp(context);
				}
			});
			// A null listener means cancel just closes the dialog and the app stays open.
			ab.setNegativeButton(R.string.app_exit_cancle, null);
			ab.show();
		}
	}

	public void goComment(Context context) {
		String strMarketUrl = "market://details?id=";
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			strMarketUrl = strMarketUrl + info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		Uri uri = Uri.parse(strMarketUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/**
	 * Wraps a plain-text send in a chooser. When no activity can handle it, the
	 * ActivityNotFoundException is swallowed and nothing happens.
	 */
	public void goShare(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		Intent chooserIntent = Intent.createChooser(intent, "选择分享方式");
		if (chooserIntent == null) {
			return;
		}
		try {
			context.startActivity(chooserIntent);
		} catch (ActivityNotFoundException ex) {
		}
	}

	/**
	 * Builds one share intent per target, skipping any whose package or activity name contains
	 * "bluetooth". The first intent becomes the chooser's main intent and the rest become initial
	 * intents. If every target is skipped, nothing is started.
	 */
	public void goShare1(Context context) {
		String contentDetails = "";
		String contentBrief = "";
		String shareUrl = "";
		final Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(it, 0);
		if (!resInfo.isEmpty()) {

			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				Intent targeted = new Intent(Intent.ACTION_SEND);

				targeted.setType("text/plain");
				ActivityInfo activityInfo = info.activityInfo;
				if (activityInfo.packageName.contains("bluetooth")
						|| activityInfo.name.contains("bluetooth")) {
					continue;
				}
				// Chooses the text by target: packages containing gm or activities containing mail
				// get contentDetails, zxing packages get shareUrl, and every other target gets
				// contentBrief.
				if (activityInfo.packageName.contains("gm") || activityInfo.name.contains("mail")) {
					targeted.putExtra(Intent.EXTRA_TEXT, contentDetails);
				} else if (activityInfo.packageName.contains("zxing")) {
					targeted.putExtra(Intent.EXTRA_TEXT, shareUrl);
				} else {
					targeted.putExtra(Intent.EXTRA_TEXT, contentBrief);
				}
				// Pinning each intent to its package makes every chooser entry launch that one
				// app.
				targeted.setPackage(activityInfo.packageName);
				targetedShareIntents.add(targeted);

			}

			if (targetedShareIntents.isEmpty()) {
				return;
			}
			// remove(0) takes the first intent out of the list, so it is not offered again among
			// the initial intents.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择分享方式");
			if (chooserIntent == null) {
				return;
			}
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			try {
				context.startActivity(chooserIntent);
			} catch (ActivityNotFoundException ex) {
			}
		}

	}

	/**
	 * Runs the same day-data query as queryDayData and returns its first row or null.
	 */
	public NetFlowModel queryhistory(String appName, long startTime, long endTime) {
		ArrayList<NetFlowModel> modelList = selectDayData(appName, startTime, endTime);
		return modelList != null && modelList.size() > 0 ? modelList.get(0) : null;
	}

	/**
	 * First row of the SSID-filtered selectNow, or null.
	 */
	public NetFlowModel queryWifi(String wifiSsid, String appName, long startTime, long endTime) {
		ArrayList<NetFlowModel> modelList = selectNow(wifiSsid, appName, startTime, endTime);
		return modelList != null && modelList.size() > 0 ? modelList.get(0) : null;
	}

	/**
	 * First row of selectDayData for the app and range, or null when there is no store or no row.
	 */
	public NetFlowModel queryDayData(String appName, long startTime, long endTime) {
		ArrayList<NetFlowModel> modelList = selectDayData(appName, startTime, endTime);
		return modelList != null && modelList.size() > 0 ? modelList.get(0) : null;
	}
	//更新补丁数据
	public void updatePatchData(long lFlow) {
		// Unlike the select and insert wrappers, this and the update and delete wrappers below
		// call minsert with no null check, so InitDataSupport must have run first.
		minsert.updatePatchData(lFlow);
	}

	public int updateNow(NetFlowModel model, String appName, long startTime, long endTime) {
		return minsert.updateNow(model, appName, startTime, endTime);
	}

	public boolean updateGprsNowx(NetFlowModel model, String appName, long startTime, long endTime) {
		return minsert.updateGprsNowx(model, appName, startTime, endTime);
	}

	public boolean updateWifiNowx(NetFlowModel model, String appName, long startTime, long endTime) {
		return minsert.updateWifiNowx(model, appName, startTime, endTime);
	}

	public long deleteNow(String appName, long startTime, long endTime) {
		return minsert.deleteNow(appName, startTime, endTime);
	}

	public long deleteNow(String appName, long startTime) {
		return minsert.deleteNow(appName, startTime);
	}

	public long deleteNow(long endTime) {
		return minsert.deleteNow(endTime);
	}

	public long deleteDayData(long endTime) {
		return minsert.deleteDayData(endTime);
	}

	public long deleteSysStats() {
		return minsert.deleteSysStats();
	}
	public long deleteAppStats() {
		return minsert.deleteAppStats();
	}
	public long deleteDaySysStats() {
		return minsert.deleteDaySysStats();
	}
	public long deleteDayAppStats() {
		return minsert.deleteDayAppStats();
	}
	/**
	 * Deletes nothing here: it only raises either the system-stats or the app-stats flag on the
	 * xgMobileStatsUtil singleton. delNum is never changed, so the return value is 0 in both
	 * cases.
	 */
	public long deleteAll(boolean bDeleteSysStats) {
		long delNum = 0;
		xgMobileStatsUtil xgStatsUtil=xgMobileStatsUtil.getInstance();
		if(bDeleteSysStats){
			xgStatsUtil.setbDeleteSysStats(true);
		}else{
			xgStatsUtil.setbDeleteAppStats(true);
		}
		return delNum;
	}

	public long deleteAllDayData() {
		return minsert.deleteAllDayData();
	}

	/**
	 * 判断当前网络状态
	 */

	public boolean checkNetWorkStatus(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; that case, like a
		// disconnected network, gives false.
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			result = true;
			Log.i("NetStatus", "The net was connected");
		} else {
			Log.i("NetStatus", "The net was bad!");
		}
		return result;
	}

	/**
	 * Starts from a default GprsItem. If a network is active and the Wi-Fi radio is on, it marks
	 * Wi-Fi with the SSID. A mobile active network then overrides this to GPRS. Example: Wi-Fi
	 * radio on but traffic going over mobile ends with wifi false and gprs true, while the SSID
	 * set earlier stays. With no active network the item keeps its defaults.
	 */
	public GprsItem getNetItem(Context ctx) {
		GprsItem item = new GprsItem();

		WifiManager wifi_service = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

		ConnectivityManager connect = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connect.getActiveNetworkInfo();
		if (null != info) {
			{
				if (wifi_service.isWifiEnabled()) {
					item.setWifi(true);
					item.setGprs(false);
					item.setWifiSSID(WifiSSID(ctx));
				}
			}
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

				item.setWifi(false);
				item.setGprs(true);
			}
		}

		return item;
	}

	/**
	 * Each call builds a new DataSupport and replaces any earlier one; a null context leaves the
	 * current handle untouched.
	 */
	public void InitDataSupport(Context context) {
		if (null != context) {
			minsert = new DataSupport(context);
		}
	}

	/**
	 * The unbraced if governs the whole try/finally, so a null context returns null without taking
	 * taskMutex. Otherwise the method-level lock and taskMutex both serialize the
	 * installed-packages query.
	 */
	public synchronized List<PackageInfo> getPackageList(Context context) {
		List<PackageInfo> list = null;
		if (null != context)
			try {
				taskMutex.lock();
			PackageManager packageManager = context.getPackageManager();
			list = packageManager.getInstalledPackages(0);
			} finally {
				taskMutex.unlock();
			}
	
		return list;
	}

	/**
	 * Maps each running process to its package through TaskPackageInfo, looked up by process name.
	 * Processes with no package info are skipped. The result is null for a null context and an
	 * empty list when nothing matches.
	 */
	public List<TaskProgram> getTask(Context context) {
		List<TaskProgram> tempApps = null;
		if (null != context) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runs = activityManager.getRunningAppProcesses();
			TaskPackageInfo pcinfo = new TaskPackageInfo(context);
			PackageManager pm = context.getPackageManager();
			tempApps = new ArrayList<TaskProgram>();
			TaskProgram p;

			for (int i = 0; i < runs.size(); i++) {
				if (null != pcinfo.getPackageInfo(runs.get(i).processName)) {
					p = new TaskProgram();
					PackageInfo packageInfo = pcinfo.getPackageInfo(runs.get(i).processName);
					p.setIcon(packageInfo.applicationInfo.loadIcon(pm));
					p.setName(packageInfo.applicationInfo.loadLabel(pm).toString());
					p.setPackageName(packageInfo.packageName);
					// Only the first declared activity is kept, and only when the activities array
					// is present.
					if (null != packageInfo.activities) {
						p.setActivityInfo(packageInfo.activities[0]);
					}
					tempApps.add(p);
				}
			}
		}
		return tempApps;
	}

	/**
	 * Writes the current Wi-Fi connection and DHCP fields to the verbose log; the DHCP addresses
	 * appear as raw ints, not dotted strings.
	 */
	public void TestWifi(Context context) {
		WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifi_service.getConnectionInfo();
		Log.v("getBSSID", wifiinfo.getBSSID() + "");
		Log.v("getHiddenSSID", wifiinfo.getBSSID() + "");
		Log.v("getIpAddress", wifiinfo.getIpAddress() + "");
		Log.v("getLinkSpeed", wifiinfo.getLinkSpeed() + "");
		Log.v("getMacAddress", wifiinfo.getMacAddress() + "");
		Log.v("getNetworkId", wifiinfo.getNetworkId() + "");
		Log.v("getRssi", wifiinfo.getRssi() + "");
		Log.v("getSSID", wifiinfo.getSSID() + "");
		DhcpInfo dhcpinfo = wifi_service.getDhcpInfo();
		Log.v("ipaddr", dhcpinfo.ipAddress + "");
		Log.v("gatewau", dhcpinfo.gateway + "");
		Log.v("netmask", dhcpinfo.netmask + "");
		Log.v("dns1", dhcpinfo.dns1 + "");
		Log.v("dns1", dhcpinfo.dns2 + "");
		Log.v("serverAddress", dhcpinfo.serverAddress + "");
	}

	/**
	 * Kept apart from id 0, which the other notification methods use, so SendNotify's notification
	 * does not replace theirs.
	 */
	private static final int NOTIFICATION_CONTACT_ID = 1;

	/**
	 * Static, and it stores the manager in the shared static field. It posts a custom RemoteViews
	 * layout that opens MainActivity, under id 0, so a later notification under id 0 replaces it.
	 */
	public static void InitCustomNotify(Context context) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;// 通知图标
		CharSequence tickerText = "Hello";// 状态栏显示的通知文本提示
		Notification notification = new Notification(icon, tickerText, 0);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify);
		contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.text, "Hello,this is Alex");
		notification.contentView = contentView;
		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(0, notification);
	}

	/**
	 * Posts a warning with the given text that opens MainActivity. It uses id 0, so it replaces
	 * any notification from showNotifacation or InitCustomNotify; exceptions are logged, not
	 * thrown.
	 */
	public void SendNotifyWarning(Context context, String strWarnTip) {
		
		try{

			String serviceName = Context.NOTIFICATION_SERVICE;
			mNotificationManager = (NotificationManager) context.getSystemService(serviceName);
			int icon = R.drawable.notify_logo; // icon from resources
			CharSequence tickerText = context.getString(R.string.tickerText); // ticker-text
			Notification notification = new Notification(icon, tickerText, 0);
	
			CharSequence contentTitle = "流量警告";
			CharSequence contentText = strWarnTip;
			Intent notificationIntent = new Intent(context, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
					0);
	
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	
			final int HELLO_ID = 0;
			mNotificationManager.notify(HELLO_ID, notification);
		}catch(Exception e){
			CFileLog.i("exception SendNotifyWarning", e.getLocalizedMessage());
		}
	}
	
	/**
	 * Posts an ongoing notification that the clear-all action cannot remove, under id 0. With no
	 * month tip it shows today's mobile and Wi-Fi totals, otherwise the mobile total plus the tip.
	 * Example: gprs tx 512000 and rx 536576 add up to 1048576, which shows as 1.0M. Unlike
	 * SendNotify, negative totals are passed on unchanged.
	 */
	public void showNotifacation(Context context, long lGprsTx, long lGprsRx, long lWifiTx,
			long lWifiRx, String strMonthTip){
		try{

			String serviceName = Context.NOTIFICATION_SERVICE;
			mNotificationManager = (NotificationManager) context.getSystemService(serviceName);
			int icon = R.drawable.notify_logo; // icon from resources
			CharSequence tickerText = context.getString(R.string.tickerText); // ticker-text
			Notification notification = new Notification(icon, tickerText, 0);
			notification.flags |=Notification.FLAG_NO_CLEAR;
			CharSequence contentTitle = "有卓流量专家正在保护您的流量";
			long lTotalGprs=lGprsTx+lGprsRx;
			long lTotalWifi=lWifiTx+lWifiRx;
			CharSequence contentText=null;
			if (null == strMonthTip) {
				contentText = String.format("今天已用:gprs:%s,wifi:%s", getShowResult(lTotalGprs),getShowResult(lTotalWifi));
			}else{
				 contentText = String.format("今天已用:gprs:%s,%s",
							getShowResult(lTotalGprs), strMonthTip);
			}
			Intent notificationIntent = new Intent(context, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
					0);
	
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	
			final int HELLO_ID = 0;
			mNotificationManager.notify(HELLO_ID, notification);
		}catch(Exception e){
			CFileLog.i("exception SendNotify", e.getLocalizedMessage());
		}
	}

	/**
	 * Builds the same summary text as showNotifacation but posts it through
	 * mStatNotificationManager under NOTIFICATION_CONTACT_ID. It sets both a custom contentView
	 * and the standard event info, with FLAG_NO_CLEAR.
	 */
	public void SendNotify(Context context, long lGprsTx, long lGprsRx, long lWifiTx,
			long lWifiRx, String strMonthTip) {
		CharSequence tickerText = context.getString(R.string.tickerText);
		CharSequence contentTitle = "有卓流量专家正在保护您的流量";
		Notification notification = new Notification(R.drawable.notify_logo, tickerText, 0);
		String serviceName = Context.NOTIFICATION_SERVICE;

		mStatNotificationManager = (NotificationManager) context.getSystemService(serviceName);
		long lTotalGprs = lGprsTx + lGprsRx;
		long lTotalWifi = lWifiTx + lWifiRx;

		// Negative sums are clamped to 0 so getShowResult prints 0B instead of a negative byte
		// count.
		if (lTotalGprs < 0) {
			lTotalGprs = 0;
		}
		if (lTotalWifi < 0) {
			lTotalWifi = 0;
		}
		
		CharSequence contentText = null;
		if (null == strMonthTip) {
			contentText = String.format("今天已用:gprs:%s,wifi:%s", getShowResult(lTotalGprs),
					getShowResult(lTotalWifi));
		} else {
			contentText = String.format("今天已用:%s,%s", getShowResult(lTotalGprs), strMonthTip);

		}

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
		contentView.setImageViewResource(R.id.image, R.drawable.notify_logo);
		contentView
				.setTextViewText(R.id.text, "图标上的红色数字表示手机中联系人的数量");
		notification.contentView = contentView;
		notification.flags |=Notification.FLAG_NO_CLEAR;
		
		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent
				.getActivity(context, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mStatNotificationManager.notify(NOTIFICATION_CONTACT_ID, notification);
	}

	/**
	 * Returns the in-memory flag only; isConfGprsAjusted reads the stored value, which can differ
	 * after a restart until something sets this one.
	 */
	public boolean isGprsAjusted() {
		return gprsAjusted;
	}

	public void setGprsAjusted(boolean gprsAjusted) {
		this.gprsAjusted = gprsAjusted;
	}
}
