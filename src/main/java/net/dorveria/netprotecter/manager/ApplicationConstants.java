/*
 * Holds shared constants and static settings: refresh intervals with their bounds, time spans in
 * milliseconds, chart indices and colors, preference key strings and service class names. Many
 * fields are static but not final, so they also act as global state that other code can change
 * while running.
 */
package net.dorveria.netprotecter.manager;

import android.graphics.Color;

/**
 * collection of constants used by apndroid
 *
 */
public final class ApplicationConstants {
	static final String APP_LOG = "apndroid.log";
	
	/**
	 * Non-final default refresh intervals in milliseconds (20 s for apps, 15 s for the system),
	 * paired with the min, max and step values below.
	 */
	static long apps_count_interval = 20000;      //ms
	static long system_count_interval = 15000;     //ms
	  
	static final long min_apps_interval = 5000;    //5s, the min time interval for update APP flowdata
	static final long max_apps_interval = 60000;   //60s, the max time interval for update  APP flowdata
	static final long step_apps_interval = 1000;  
	
	static final long min_system_interval = 5000; 
	static final long max_system_interval = 60000;   
	static final long step_system_interval = 5000;   
	
	public static final String SYSTEMDATA = "all"; 
	/**
	 * 60 × 60 × 1000 = 3,600,000 ms.
	 */
	public static final long ONEHOUR = 3600000;
	public static int iTotalChart = 2;
	public static int iGprsIndex = 1;
	public static int iWifiIndex = 0;
	public static int iButtonTextLenth = 6;
	
	public static boolean bDayWarnTime = false;

	static final String APPNAME = "AppName";
	static final String LTIME = "lTime" ;
	static String  XG_SN = "XG_SN";
	static final String wifiTx = "wifiTx"; 
	static final String wifiRx = "wifiRx";
	static final String mobileTx = "mobileTx";
	static final String mobileRx = "mobileRx";
	/**
	 * The cast makes the product long; 500 × 1024 × 1024 = 524,288,000 bytes.
	 */
	public static  long MAX_FLOW = (long) 500*1024*1024;
	/**
	 * 24 × 3,600,000 = 86,400,000 ms; the next constant is 6 × 3,600,000 = 21,600,000 ms.
	 */
	public static long ONEDAYSTAMP = 86400000;
	public static long SIXHOURSTAMP = 21600000;
	public static String STRDAWN = "00:00:00";	
	public final static Integer COUNT_PER_PAGE = 100;
	public static boolean isShowFloat = false;
		
	public static Integer feeDay   = 0;
	public static boolean isGetMonthRemain = false;
	public static long monthRemainWithoutAjust = 0;
	public static long dayGprs = 0;
	public static long exitTime = 0;
			
	/**
	 * 900,000 ms = 15 minutes.
	 */
	public static long RecentFlowStamp = 900000;
	
	public static int WIFICOLOR = Color.CYAN;
	public static int GPRSCOLOR = Color.GREEN;
	
	/**
	 * Integer flags for an off/on state.
	 */
	public static final class State {
		public static final int OFF = 0;
		public static final int ON = 1;
	}

	/**
	 * Fully qualified service class names, kept as strings.
	 */
	public static final String netWorkServiceName = "net.dorveria.netprotecter.manager.ListenNetStateService";
	public static final String xgServiceName = "net.dorveria.netprotecter.manager.xgMobileService";
	
	//分享内容
	public static final String ShareContent = "我发现这个安卓应用很给力,能准确得查看每个应用程序每时每刻的流量信息,在安卓市场或豌豆莱，百度应用，联通沃，360应用市场等应用市场上搜索有卓流量专家.";
	public static final String preCode = "http://www.vendor.example";
	
	static String XG_SETTING = "XG_SETTING";
	static String STARTTIME = "xgStartUpTime";
	static String IFNOTEXITDIALOG = "IFNOTEXITDIALOG";
	static String GPRSMEAL = "GPRSMEAL";
	static String GPRSFEEDAY = "GPRSFEEDAY";
	static String GPRSENABLE = "GPRSENABLE";
	static String GPRSWARN = "GPRSWARN";
	static String SHOWFLOAT = "SHOWFLOAT";
	static String ONLYSAVETHISMONTH = "ONLYSAVETHISMONTH";
	
	static String DAYGPRS = "DAYGPRS";
	static String DESKCREATED = "DESKCREATED";
	static String GPRSAJUST = "GPRSAJUST" ;
	static String ISGPRSAJUST = "ISGPRSAJUST";
	static String GPRSAJUSTTIME = "GPRSAJUSTTIME";
	static String MGPRSAJUST = "MGPRSAJUST"; 
}
