/*
 * Counts mobile (GPRS) and Wi-Fi bytes for the whole device and for each installed app that holds
 * the internet permission. It stores hourly cumulative rows and daily summaries through XgEngine,
 * and keeps its live state in the XgTrafficStats caches. onCreate loads the settings and starts
 * two threads: one refreshes a floating speed window every 2 s, the other runs InitService once
 * and then loops. In that loop, TotalStatic updates the device-wide row about every system
 * interval and ProcessStatic updates the per-app rows about every apps interval. The threads share
 * base counters, the flow cache, bServiceRunning, and bSaveYesterDay; goTotalStatic sets
 * bSaveYesterDay on a day change and ProcessStatic consumes it. Totals reach the notification
 * through mHandler, updateUI and SendNotify, which also raise the monthly and daily quota
 * warnings.
 */
package net.dorveria.netprotecter.manager;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.dorveria.netprotecter.model.GprsItem;
import net.dorveria.netprotecter.model.HistoryModel;
import net.dorveria.netprotecter.model.LRUCache;
import net.dorveria.netprotecter.model.NetFlowModel;
import net.dorveria.netprotecter.widget.TableShowView;

public class xgMobileService extends Service {

	/**
	 * One builder, created in onCreate, is reused by every ifStopGprs call to build the over-quota
	 * dialog.
	 */
	private AlertDialog.Builder m_builder;
	private Handler objHandler = new Handler();
	private boolean bWillSuspendApps = false;
	private boolean bWillSuspendSys = false;
	private String mdate;
	/**
	 * Day key of the last day change handled by goTotalStatic. It stays 0 until the first call, so
	 * that first call takes the day-change branch.
	 */
	private long lYesterDay = 0;

	private XgEngine engine;

	private TableShowView showView;

	private final int OUTLINE = 0;

	/**
	 * Set when the over-quota dialog is shown, and gprsCheck shows no further dialog while it is
	 * true. goTotalStatic clears it when a new fee period resets the adjustment.
	 */
	private boolean bWarningGprs = false;
	/**
	 * Lets goTotalStatic push the cached totals to the notification once, on its first day-change
	 * pass.
	 */
	private boolean bFirstReFresh = false;

	/**
	 * Last cumulative device totals, read by updateUI and passed to SendNotify. They are written
	 * from InitService and goTotalStatic.
	 */
	private long mlGprsRx = 0;
	private long mlGprsTx = 0;
	private long mlWifiRx = 0;
	private long mlWifiTx = 0;

	/**
	 * Counters from the previous float-window sample. Only the float thread reads or writes them.
	 */
	long oldlMobileRxBytes = 0;
	long oldlMobileTxBytes = 0;
	long oldlWifiRxBytes = 0;
	long oldlWifiTxBytes = 0;

	/**
	 * 0 means there is no previous sample yet, so the first refresh only records counters and
	 * shows "0b/s".
	 */
	private long lLastFloatTime = 0;

	private final int UPDATE_UI = 1;

	private PackageManager pkgmanager = null;
	/**
	 * Reloaded at the start of each InitService and ProcessStatic pass.
	 */
	private List<ApplicationInfo> installed = null;

	private final int ISGPRS = 1;
	private final int ISWIFI = 2;

	/**
	 * Set by goTotalStatic on a day change. ProcessStatic clears it after it has written
	 * yesterday's device summary, so each app and the device get one summary per day change.
	 */
	private boolean bSaveYesterDay = false;
	private boolean bFirst = true;

	/**
	 * Uids already handled in the current pass, cleared at the start of each pass. Only true is
	 * ever stored, so any uid seen before is skipped; several packages that share one uid are
	 * counted once.
	 */
	private HashMap<Integer, Boolean> m_Appmap = new HashMap<Integer, Boolean>();

	/**
	 * Read by both worker loops and cleared in onDestroy. It is volatile so the loops see the
	 * change and exit.
	 */
	private volatile boolean bServiceRunning = true;

	/**
	 * The intervals converted to seconds, which are added to the Wi-Fi seconds of an SSID row on
	 * each write. For example, an interval of 60,000 ms adds 60.
	 */
	private long lOldAppsCountInterval = ApplicationConstants.apps_count_interval / 1000;
	private long lOldSystemCountInterval = ApplicationConstants.system_count_interval / 1000;

	/**
	 * Both are singletons taken in the constructor, so the stats state outlives this service
	 * instance.
	 */
	xgMobileStatsUtil xgStatsUtil;
	XgTrafficStats trafficStats;

	/**
	 * Stores the current timestamp both in the engine and under STARTTIME in the XG_SETTING
	 * preferences. commit writes it synchronously before onCreate goes on.
	 */
	private void saveStartTime(Context context) {
		long lStartUpTime = TimeUtil.getLongDateStamp();
		
		engine.setStartUpTime(lStartUpTime);
		SharedPreferences pre = context.getSharedPreferences(
				ApplicationConstants.XG_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putLong(ApplicationConstants.STARTTIME, lStartUpTime);
		editor.commit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Returns START_STICKY when given an intent. On a null intent (a system restart) it returns
	 * START_STICKY directly, so the restart behaviour stays the same.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CFileLog.i("xg", "xgMobileService onStartCommand");
		
		int result=Service.START_STICKY;

		// 如果Service被终止, 当资源再次充足的时候 , 系统会自动重启这个Service
		if (intent == null) {

			// 系统会自动重启这个Service
			CFileLog.i("xg", "if(null==intent)");
		}
		else{

			// 自己设定Service的重启机制。
			result=super.onStartCommand(intent, Service.START_STICKY, startId);
		}

		return result;
	}

	public xgMobileService() {
		engine = XgEngine.getInstance();
		xgStatsUtil = xgMobileStatsUtil.getInstance();
		trafficStats= XgTrafficStats.getInstance();
	}

	/**
	 * Field initializers run when the service is constructed, which is on the main thread, so this
	 * no-argument Handler binds to the main looper. UPDATE_UI messages posted by the worker
	 * threads therefore run updateUI on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:

				updateUI();
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		// The builder takes the service as its context. ifStopGprs gives the dialog a system-alert
		// window type because a service has no activity window.
		m_builder = new AlertDialog.Builder(this);

		showView = new TableShowView(this);
		showView.createFloatWindow();

		// Caches and data support are prepared here, before the threads start, because InitService
		// and the loops query them right away.
		engine.produceCacheMap(this);

		lYesterDay = 0;

		saveStartTime(this);
		engine.InitDataSupport(this);

		pkgmanager = getPackageManager();
		engine.updatePatchData(ApplicationConstants.MAX_FLOW);
		// A fee day is taken only when it is positive. With 0 or below,
		// ApplicationConstants.feeDay keeps its previous value, and the month snapshot and month
		// history are skipped wherever feeDay > 0 is checked.
		int feeDay = engine.getGprsFeeDay(this);
		if (feeDay > 0) {

			ApplicationConstants.feeDay = feeDay;
		}
		ApplicationConstants.dayGprs = engine.getDayGprs(this);
		// Re-arms the daily warning so SendNotify may send it again after a restart.
		ApplicationConstants.bDayWarnTime = false;

		engine.setGprsMeal(engine.getConfigGprsMeal(this));
		engine.setGprsAjusted(engine.isConfGprsAjusted(this));
		
		engine.getGprsAjust(this);
		
		GprsItem netItem =  engine.getNetItem(this);
		
		engine.initImei(this);
		boolean bGprsEnable = engine.isMobileData(this);

		engine.setGprsEnable(this, bGprsEnable);

		ApplicationConstants.isShowFloat = engine.isShowFloat(this);

		// Float thread: every 2 s it either redraws the speed text or clears the window. Because
		// isShowFloat is read on each pass, a settings change shows within one sleep.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				while (bServiceRunning) {
					
					if (ApplicationConstants.isShowFloat) {
						
						refreshFlowWindow();
					}
					else{
						
						showView.clear();
					}
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						
						// An interrupt is only logged; the loop keeps running until
						// bServiceRunning is false.
						e.printStackTrace();
					}
				}
				
			}
		}).start();

		(new Thread(new Runnable() {
			public void run() {

				try {

					// Must run first: it seeds the base counters in trafficStats, the system row
					// and the per-app rows in the flow cache, and the stored hour rows. Every
					// later TotalStatic and ProcessStatic call measures its deltas against these.
					InitService();

					GprsItem oldNetItem = new GprsItem();

					Date nowTime = new Date();
					
					long lCurrentHour = TimeUtil.getLongDateStamp(nowTime);

					while (bServiceRunning) {

						// A pending delete request is handled before anything else. Deleting the
						// app stats also clears the GPRS adjustment, and the pass then starts over
						// without counting.
						if(xgStatsUtil.isbDeleteAppStats()){
							
							xgStatsUtil.deleteAppStats();
							xgStatsUtil.setbDeleteAppStats(false);
							
							engine.clearAjust(xgMobileService.this);   
							
						}
						else{
							
							if(xgStatsUtil.isbDeleteSysStats()){
								
								xgStatsUtil.deleteSysStats(xgMobileService.this);
								xgStatsUtil.setbDeleteSysStats(false);
								
							}
							else{

						GprsItem netItem =  engine.getNetItem(xgMobileService.this);

						// With no network change pending, the last usable item (Wi-Fi or GPRS) is
						// remembered. It stands in when the current item is neither.
						if (!engine.isbNetWorkUpdate()) {

							if (netItem.isWifi()) {

								oldNetItem.CopyFrom(netItem);
							}

							else {

								if (netItem.isGprs()) {

									oldNetItem.CopyFrom(netItem);
								}
							}
						} else {
							
							// On a network change, the current item is overwritten with the last
							// usable one. Traffic from the switch is therefore booked under the
							// previous network type for this round.
							netItem = engine.getNetItem(xgMobileService.this);

							if (oldNetItem.isGprs() || oldNetItem
									.isWifi()) {
								CFileLog.i("xg", "bUpdateNet  netItem.CopyFrom(oldNetItem)");
								netItem.CopyFrom(oldNetItem);
							}

							// The change flag is cleared only once a usable type is known.
							// Otherwise the device totals are still recorded, one system interval
							// is waited, and the change is checked again.
							if (netItem.isGprs() || netItem.isWifi()) {
								engine.setbNetWorkUpdate(false);

							} else {
								
								// no usable network: record the totals only and wait
								TotalStatic(netItem);
								
								Thread.sleep(ApplicationConstants.system_count_interval);
								
								continue;
							}
						}

						// Number of system-interval steps in one apps interval; for example,
						// 60,000 / 10,000 gives 6. Integer division drops the remainder, and an
						// apps interval shorter than the system interval gives 0, which skips the
						// loop.
						int times = (int) ApplicationConstants.apps_count_interval
								/ (int) ApplicationConstants.system_count_interval;
						
						// Ends early when the service stops, a network change is flagged, or a
						// delete request arrives, so ProcessStatic runs or the change is handled
						// sooner.
						for (int m=0;bServiceRunning&&m<times&&!engine.isbNetWorkUpdate();m++) {
							
							if(xgStatsUtil.isbDeleteAppStats()){
								
								xgStatsUtil.deleteAppStats();
								xgStatsUtil.setbDeleteAppStats(false);
								
								break;
								
							}
							else{
								
								if(xgStatsUtil.isbDeleteSysStats()){
									
									xgStatsUtil.deleteSysStats(xgMobileService.this);
									xgStatsUtil.setbDeleteSysStats(false);
									
									break;
								}

							// A false result means goTotalStatic has just handled a new day. After
							// one interval the loop breaks, so ProcessStatic runs next and writes
							// yesterday's summaries while bSaveYesterDay is set.
							if (!TotalStatic(netItem)) {

								// wait out one interval in 500 ms steps, so shutdown is seen
								for (int k = 0; bServiceRunning && k < ApplicationConstants.system_count_interval / 500; k++)
									Thread.sleep(500);

								break;
							}

									// One system interval split into 500 ms steps; for example,
									// 10,000 / 500 gives 20 steps. Shutdown, network changes and
									// the top of the hour are then seen within half a second.
									int subtimes = (int) ApplicationConstants.system_count_interval / 500;
									
									for (int j =0; bServiceRunning&&j < subtimes&&!engine.isbNetWorkUpdate(); j++) {
										
										if(xgStatsUtil.isbDeleteAppStats()){
											
											xgStatsUtil.deleteAppStats();
											xgStatsUtil.setbDeleteAppStats(false);
											
											break;
											
										}
										else{
											
											if(xgStatsUtil.isbDeleteSysStats()){
												
												xgStatsUtil.deleteSysStats(xgMobileService.this);
												xgStatsUtil.setbDeleteSysStats(false);
												
												break;
											}

										// milliseconds left until the next full hour
										Date checkTime = new Date();
										// Milliseconds left in the current hour. For example, with
										// ONEHOUR = 3,600,000 and a stamp 3,599,400 ms into the
										// hour, 600 is left, so the snapshot is taken now rather
										// than after another 500 ms sleep.
										long lToNextHour = ApplicationConstants.ONEHOUR
												- TimeUtil.getLongDateStamp(checkTime)
												% ApplicationConstants.ONEHOUR;

										if (lToNextHour <= 1000) {
											
											TotalStatic(netItem);
											break;
										} else {
											Thread.sleep(500);
										}
										
									}
								}
							
							}
							
						}

						// After a network change the per-app pass is skipped and the outer loop
						// starts over, so the change is handled first.
						if (engine.isbNetWorkUpdate()) {

							CFileLog.i("xg", "bUpdateNet");

						} else {

							Date checkTime = new Date();
							long lToNextHour = ApplicationConstants.ONEHOUR
									- TimeUtil.getLongDateStamp(checkTime)
									% ApplicationConstants.ONEHOUR;

							// on the hour, take a snapshot
							if (lToNextHour <= 500) {

								// At the top of the hour the device snapshot uses the current
								// item, or the last usable one when the current is neither Wi-Fi
								// nor GPRS.
								if (!netItem.isWifi() && !netItem.isGprs()) {
									
									TotalStatic(oldNetItem);
								} else {

									TotalStatic(netItem);
								}
							}

							if (bServiceRunning) {

								if (netItem.isWifi() || netItem.isGprs()) {

									// Per-app counting uses the same item choice. With no usable
									// item at all, the outer loop simply repeats.
									ProcessStatic(netItem);

								} else {

									if (oldNetItem.isGprs()
											|| oldNetItem.isWifi()) {

										ProcessStatic(oldNetItem);
									} else {
										
										continue;
									}
								}
							}
						}

							}
						}
					}
				} catch (Exception e) {

					// Any exception ends the loop and the thread; only the log remains, and no
					// further counting happens until the service is created again.
					e.printStackTrace();

					CFileLog.i("xg", "程序异常:");
					CFileLog.i("xg", e.getMessage());

				}
				
				CFileLog.i("xg", "结束");

			}
		})).start();

	}

	@Override
	public void onDestroy() {

		CFileLog.i("xg", "xgMobileService onDestroy");
		
		// Both worker loops exit at their next check of this flag.
		bServiceRunning = false;

		// Asks for a new start of the service by its action name. If that intent resolves,
		// onCreate runs again and starts a fresh pair of threads.
		startService(new Intent(
				"net.dorveria.netprotecter.manager.xgMobileService"));

		super.onDestroy();
	}

	/**
	 * Runs on the main thread through mHandler, using the totals last stored in the ml fields.
	 */
	private void updateUI() {

		SendNotify(mlGprsTx, mlGprsRx, mlWifiTx, mlWifiRx);

	}

	/**
	 * Remaining quota is the adjustment plus the plan size, minus the mobile bytes used since the
	 * month snapshot. For example, with adjustment 0, a plan of 104,857,600 and 104,800,000 used,
	 * 57,600 is left. That is at most 102,400, so the dialog is offered if none is showing. Checks
	 * run only when warning is enabled, mobile data is on, and a month snapshot exists.
	 */
	public void gprsCheck(double dGprsTX, double dGprsRX) {

		if (engine.isWarnGprs(this)) {

			if (engine.isGprsEnable(this)) {

				NetFlowModel monthModel = trafficStats.getMonthHour();
				if (monthModel != null) {
					
					long lRemain = engine.getlGprsAjust()	+ (long) (engine.getdGprsMeal() - (dGprsTX + dGprsRX
									- monthModel.getGprsrx() - monthModel.getGprstx()));
					
					if (lRemain <= 1024*100) {

						if (!bWarningGprs) {

							ifStopGprs();
							
						}
					}
				}

			}
		}
	}

	public void ifStopGprs() {

		// Set before the dialog is built, so repeated checks do not stack dialogs.
		bWarningGprs = true;

		m_builder.setMessage("本月GPRS流量即将或已超出，是否关闭gprs功能")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// "Yes" records mobile data as disabled in the engine and then
								// turns it off. "No" does nothing, and bWarningGprs stays set.
								engine.setGprsEnable(xgMobileService.this, false);
								
								engine.toggleMobileData(xgMobileService.this, false);

							}
						})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		AlertDialog alert = m_builder.create();

		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		alert.show();

	}

	/**
	 * Today's figures are the cumulative totals minus the today snapshot row. For example, a
	 * mobile tx of 5,000,000 against a snapshot of 4,000,000 gives 1,000,000 for today.
	 */
	public void SendNotify(long lGprsTx, long lGprsRx, long lWifiTx,
			long lWifiRx) {

		NetFlowModel todayModel = trafficStats.getTodayHour();

		// Until goTotalStatic has stored a today snapshot, nothing is sent.
		if (todayModel == null) {

			CFileLog.i("xg", "SendNotify(0, 0, 0, 0);");
			return;
		}

		NetFlowModel monthModel = trafficStats.getMonthHour();

		String strMonth = null;

		long ltodayTx = lGprsTx - todayModel.getGprstx();
		long ltodayRx = lGprsRx - todayModel.getGprsrx();

		if (monthModel != null) {

			// The monthly text is built only with a month snapshot and a positive plan size;
			// otherwise strMonth stays null.
			if (engine.getdGprsMeal() > 0) {
				
				long lRemain =engine.getlGprsAjust()+ (long)(engine.getdGprsMeal() - (lGprsTx + lGprsRx
								- monthModel.getGprsrx() - monthModel
								.getGprstx()));
				
				// A negative remainder is shown as the amount over the plan, with the sign
				// flipped.
				if (lRemain >= 0) {
					
					strMonth = String.format("%s:%s", "本月还剩",
							engine.getShowResult(lRemain));
				}
				else{
					
					strMonth = String.format("%s:%s", "本月已超出",
							engine.getShowResult(-lRemain));
				}
				
				// The quota dialog is considered only once the remainder has reached zero.
				if(lRemain<=0)
				gprsCheck(lGprsTx, lGprsRx);
			}

		}

		engine.SendNotify(this, ltodayTx, ltodayRx, lWifiTx - todayModel.getWifitx(), lWifiRx
				- todayModel.getWifirx(), strMonth);

		// dayGprs is scaled by 1024 * 1024; for example, 50 becomes 52,428,800 bytes. bDayWarnTime
		// limits the warning to once until goTotalStatic resets it on a new day.
		if (ApplicationConstants.dayGprs > 0&&!ApplicationConstants.bDayWarnTime) {

			if (ltodayTx + ltodayRx
					- ApplicationConstants.dayGprs * 1024 * 1024 >= 0) {

				ApplicationConstants.bDayWarnTime = true;

				String strWarn = String.format("%s%s,%s:%s", "日定额",
						engine.getShowResult(ApplicationConstants.dayGprs * 1024 * 1024),
						"今天GPRS流量已达", engine.getShowResult(ltodayTx + ltodayRx));

				engine.SendNotifyWarning(this, strWarn);
			}
		}
	}

	/**
	 * Sets up the baselines before counting starts. The device row and each app row are loaded
	 * from their newest stored records, or built from the current counters, then written for the
	 * current hour and placed in the flow cache. The base counters are set to the current
	 * readings.
	 */
	void InitService() {

		CFileLog.i("xg", "InitService func()");
		
		GprsItem gprsItem = engine.getNetItem(this);
		
		Date nowTime = new Date();
	
		long lNextHour = TimeUtil.getNextHourStamp(nowTime);
		long lCurrentHour = TimeUtil.getLongDateStamp(nowTime);

		long lLastHour = lNextHour - ApplicationConstants.ONEHOUR;

		long totalGprsRx = engine.getMobileRxBytes();
		long totalGprsTx = engine.getMobileTxBytes();
		// Wi-Fi bytes are derived as the total minus mobile; for example, a total rx of 9,000,000
		// with mobile 2,000,000 gives 7,000,000.
		long totalWifiRx = engine.getTotalRxBytes() - totalGprsRx;
		long totalWifiTx = engine.getTotalTxBytes() - totalGprsTx;

		engine.getSystemStartUpTime(this);

		ArrayList<NetFlowModel> modelResultList =  engine.selectNewest(ApplicationConstants.SYSTEMDATA);
		NetFlowModel model = null;
		NetFlowModel allModel = null;

		boolean bfirstStart = false;

		if ((null != modelResultList)
				&& (modelResultList.size() > 0)) {

			model = modelResultList.get(0);

			allModel = new NetFlowModel();

			allModel.CopyFromOther(model);

		} else {

			// No stored device row means a first start. A zero notification is shown, and extra
			// rows for the previous hour are written below.
			bfirstStart = true;
			
			engine.SendNotify(this, 0, 0, 0, 0, null);

		}

		// The bases equal the current readings, so the next TotalStatic counts only traffic from
		// now on.
		trafficStats.setlPlusMobileRxBytes(totalGprsRx);
		trafficStats.setlPlusMobileTxBytes(totalGprsTx);
		trafficStats.setlPlusWifiRxBytes(totalWifiRx);
		trafficStats.setlPlusWifiTxBytes(totalWifiTx);

		model = new NetFlowModel();

		if (allModel != null) {

			model.CopyFromOther(allModel);
			// the stored row may be from an earlier hour; the cached model is this hour's row
			model.setLtime(lNextHour);
		} else {

			// With no stored row, the device model starts from the current cumulative counters.
			model.setProcessName(ApplicationConstants.SYSTEMDATA);

			model.setLtime(lNextHour);
			model.setGprsrx(totalGprsRx);
			model.setGprstx(totalGprsTx);
			model.setWifirx(totalWifiRx);
			model.setWifitx(totalWifiTx);

		}

		// On Wi-Fi, a per-SSID device row is kept beside the hour row. Its Wi-Fi seconds grow by
		// lOldSystemCountInterval on each write, the same way as in processSystemWifi.
		if (gprsItem.isWifi()) {

			NetFlowModel tModel = null;
			NetFlowModel queryModel = engine.querySingle(
					ApplicationConstants.SYSTEMDATA, lNextHour, lNextHour);

			if (null != queryModel) {

				engine.updateNow(model, ApplicationConstants.SYSTEMDATA, lNextHour, lNextHour);

			} else {

				engine.insertNow(model, lNextHour);
			}

			// On a first start, a copy with the same totals is also stored at the previous hour
			// key. Differences against the oldest row in a range then start from zero.
			if (bfirstStart) {

				model.setLtime(lLastHour);

				engine.insertNow(model, lLastHour);

				model.setLtime(lNextHour);
			}

			tModel = new NetFlowModel();

			tModel.CopyFromOther(model);

			tModel.setWifissid(gprsItem.getWifiSSID());

			queryModel = engine.queryWifi(
					gprsItem.getWifiSSID(), ApplicationConstants.SYSTEMDATA,
					lNextHour, lNextHour);

			if (null != queryModel) {

				tModel.setWifiSeconds(queryModel.getWifiSeconds() + lOldSystemCountInterval);

				engine.updateNow(tModel, ApplicationConstants.SYSTEMDATA, lNextHour, lNextHour);

			} else {

				tModel.setWifiSeconds(lOldSystemCountInterval);

				engine.insertNow(tModel, lNextHour);
			}

		} else {

			NetFlowModel queryModel = engine.querySingle(
					ApplicationConstants.SYSTEMDATA, lNextHour, lNextHour);

			if (null != queryModel) {

				engine.updateNow(model, ApplicationConstants.SYSTEMDATA, lNextHour, lNextHour);

			} else {

				engine.insertNow(model, lNextHour);
			}

			if (bfirstStart) {

				model.setLtime(lLastHour);

				engine.insertNow(model, lLastHour);
				model.setLtime(lNextHour);
			}
		}

		mlGprsRx = model.getGprsrx();
		mlGprsTx = model.getGprstx();
		mlWifiRx = model.getWifirx();
		mlWifiTx = model.getWifitx();

		// Shows the restored totals at once, before the first counting pass.
		mHandler.sendEmptyMessage(UPDATE_UI);
		
		LRUCache<String, NetFlowModel> flowCache =trafficStats.getFlowCache();
		
		flowCache.put(model.getProcessName(), model);

		GprsItem netItem = engine.getNetItem(this);

		// The first TotalStatic call also runs the day-change work (lYesterDay is still 0), which
		// stores the today and month snapshots.
		TotalStatic(netItem);

		installed = pkgmanager.getInstalledApplications(0);

		// With no installed applications, the per-app baselines are skipped.
		if (installed.size() <= 0) {

			return;
		}

		m_Appmap.clear();

		for (int i = 0; i < installed.size(); i++) {

			ApplicationInfo apinfo = installed.get(i);

			// several packages may share one uid; count it once
			if (m_Appmap.get(apinfo.uid) != null) {
				if (m_Appmap.get(apinfo.uid)) {
					continue;
				}
			}

			m_Appmap.put(apinfo.uid, true);

			// Only apps holding the INTERNET permission are tracked. Others are marked in m_Appmap
			// but get no row.
			if (pkgmanager.checkPermission(Manifest.permission.INTERNET,
					apinfo.packageName) == PackageManager.PERMISSION_GRANTED) {

				int appid = apinfo.uid;
				String processName = apinfo.processName;
				if (null == processName) {

					continue;
				}

				String appName = apinfo.loadLabel(getPackageManager())
						.toString();

				// Current cumulative counters for this uid. They become the app's base below.
				long rxdata = engine.getUidRxBytes(appid,
						processName);
				long txdata = engine.getUidTxBytes(appid,
						processName);

				modelResultList = engine.selectNewest(processName);
				model = null;
				NetFlowModel oldModel = null;

				if ((null != modelResultList)
						&& (modelResultList.size() > 0)) {

					NetFlowModel submodel = modelResultList.get(0);

					oldModel = new NetFlowModel();

					oldModel.CopyFromOther(submodel);

				}

				if (gprsItem.isWifi()) {

					NetFlowModel tModel = null;
					// model was reset to null above, so a new model is made on each pass.
					if (null == model) {

						model = new NetFlowModel();
					}

					if (null != oldModel) {

						model.CopyFromOther(oldModel);

					} else {

						if (model.getLtime() == 0) {
							model.setProcessName(processName);
							model.setAppName(appName);
							model.setLtime(0);
							model.setlCurrentTime(lCurrentHour);
							model.setWifirx(0);
							model.setWifitx(0);
							model.setGprsrx(0);
							model.setGprstx(0);
							model.setlGprsTime(0);
							model.setlWifiTime(0);

						}

					}

					// The current counters become the base, so later ProcessStatic deltas count
					// only traffic after this start.
					model.setlRPlus(rxdata);
					model.setlTPlus(txdata);

					// An insert happens only when the newest stored row is not already this
					// hour's; it is never updated here.
					if (lNextHour != model.getLtime()) {

						model.setLtime(lNextHour);
						engine.insertNow(model, lNextHour);
					}

					if (bfirstStart) {

						model.setLtime(lLastHour);

						engine.insertNow(model, lLastHour);

						model.setLtime(lNextHour);
					}

					tModel = new NetFlowModel();

					tModel.CopyFromOther(model);

					tModel.setWifissid(gprsItem.getWifiSSID());

					// The SSID row keeps the GPRS values already stored in it, so only Wi-Fi
					// figures and seconds come from the model.
					NetFlowModel queryModel = engine.queryWifi(
							gprsItem.getWifiSSID(),
							processName, lNextHour, lNextHour);

					if (null != queryModel) {

						tModel.setGprsrx(queryModel.getGprsrx());

						tModel.setGprstx(queryModel.getGprstx());

						tModel.setWifiSeconds(queryModel.getWifiSeconds() + lOldAppsCountInterval);

						engine.updateNow(tModel, processName,
								lNextHour, lNextHour);

					} else {

						tModel.setWifiSeconds(lOldAppsCountInterval);

						engine.insertNow(tModel, lNextHour);
					}

				} else {

					if (null == model) {

						model = new NetFlowModel();
					}

					if (null != oldModel) {

						model.CopyFromOther(oldModel);

					} else {

						if (model.getLtime() == 0) {
							model.setProcessName(processName);
							model.setAppName(appName);
							model.setLtime(0);
							model.setlCurrentTime(lCurrentHour);
							model.setWifirx(0);
							model.setWifitx(0);
							model.setGprsrx(0);
							model.setGprstx(0);
							model.setlGprsTime(0);
							model.setlWifiTime(0);

						}

					}

					model.setlRPlus(rxdata);
					model.setlTPlus(txdata);

					if (lNextHour != model.getLtime()) {

						model.setLtime(lNextHour);
						engine.insertNow(model, lNextHour);
					}

					if (bfirstStart) {

						model.setLtime(lLastHour);

						engine.insertNow(model, lLastHour);

						model.setLtime(lNextHour);
					}
				}

				model.setbWifiFlowing(false);
				model.setbGprsFlowing(false);

				// A direction counts as flowing if its last traffic is within RecentFlowStamp of
				// now. If both are flowing, the later one wins; for example, Wi-Fi at 10:20 and
				// GPRS at 10:05 leave only Wi-Fi flowing.
				if (null != oldModel) {
					if (lCurrentHour - oldModel.getlWifiTime() > ApplicationConstants.RecentFlowStamp) {

						model.setbWifiFlowing(false);
					} else {

						model.setbWifiFlowing(true);
					}

					if (lCurrentHour - oldModel.getlGprsTime() > ApplicationConstants.RecentFlowStamp) {

						model.setbGprsFlowing(false);
					} else {
						model.setbGprsFlowing(true);
					}

					if (model.isbGprsFlowing() && model.isbWifiFlowing()) {

						if (model.getlWifiTime() > model.getlGprsTime()) {

							model.setbGprsFlowing(false);

						} else {

							model.setbWifiFlowing(false);
						}
					}
				}

				// Later ProcessStatic calls find the app here and measure deltas from its base.
				flowCache.put(model.getProcessName(), model);

			} else {

				continue;
			}
		}
	}

	/**
	 * Copies the device model with the SSID and adds one system interval of seconds to the stored
	 * SSID row for this hour. For example, two writes at 10 s each give 20. With no row yet, one
	 * is inserted starting at one interval.
	 */
	void processSystemWifi(NetFlowModel model, String wifiSsid, long lNextHour) {

		NetFlowModel tModel = new NetFlowModel();

		tModel.CopyFromOther(model);

		tModel.setWifissid(wifiSsid);

		NetFlowModel queryModel = engine.queryWifi(wifiSsid, ApplicationConstants.SYSTEMDATA,
				lNextHour, lNextHour);

		if (null != queryModel) {

			tModel.setWifiSeconds(queryModel.getWifiSeconds() + lOldSystemCountInterval);

			engine.updateNow(tModel, ApplicationConstants.SYSTEMDATA, lNextHour, lNextHour);

		} else {

			tModel.setWifiSeconds(lOldSystemCountInterval);

			engine.insertNow(tModel, lNextHour);
		}
	}

	/**
	 * Same as processSystemWifi for one app, but keeps the GPRS values already stored in the SSID
	 * row and adds the apps interval in seconds.
	 */
	void processAppWifi(NetFlowModel model, 
			String wifiSsid, String processName, long lNextHour) {

		NetFlowModel tModel = new NetFlowModel();

		tModel.CopyFromOther(model);

		tModel.setWifissid(wifiSsid);

		NetFlowModel queryModel = engine.queryWifi(wifiSsid,
				processName, lNextHour, lNextHour);

		if (null != queryModel) {

			tModel.setGprsrx(queryModel.getGprsrx());

			tModel.setGprstx(queryModel.getGprstx());

			tModel.setWifiSeconds(queryModel.getWifiSeconds() + lOldAppsCountInterval);

			engine.updateNow(tModel, processName, lNextHour, lNextHour);

		} else {

			tModel.setWifiSeconds(lOldAppsCountInterval);

			engine.insertNow(tModel, lNextHour);
		}
	}

	/**
	 * Speed is the counter growth since the previous sample divided by the whole seconds elapsed.
	 * For example, mobile growth of 40,960 bytes over 2 s gives 20,480 per second.
	 */
	public void refreshFlowWindow() {
		
			long newlMobileRxBytes = TrafficStats.getMobileRxBytes();
			long newlMobileTxBytes = TrafficStats.getMobileTxBytes();
			long newlWifiRxBytes = TrafficStats.getTotalRxBytes()
					- newlMobileRxBytes;
			long newlWifiTxBytes = TrafficStats.getTotalTxBytes()
					- newlMobileTxBytes;

			// A zero sum means there are no previous counters yet, so no speed is computed.
			long isOldZero = oldlMobileRxBytes + oldlMobileTxBytes + oldlWifiRxBytes
					+ oldlWifiTxBytes;

			long lNowTime = TimeUtil.getLongDateStamp();

			long lUseSeconds = 0;

			String strText = "0b/s";

			// No speed is computed when there is no previous time or the clock did not move
			// forward; under one second, the seconds count is 0 and the text stays "0b/s".
			if (lLastFloatTime != 0 && lLastFloatTime < lNowTime) {

				if (isOldZero != 0) {

					lUseSeconds = (lNowTime - lLastFloatTime) / 1000;

					long l3GFloatValue = newlMobileRxBytes + newlMobileTxBytes
							- (oldlMobileRxBytes + oldlMobileTxBytes);

					long lWifiFloatValue = newlWifiRxBytes + newlWifiTxBytes
							- (oldlWifiRxBytes + oldlWifiTxBytes);

					// Mobile traffic takes precedence; the Wi-Fi speed is shown only when mobile
					// did not grow.
					if (l3GFloatValue > 0) {
						if (lUseSeconds > 0) {

							strText = String.format("3g:%s/s",
									engine.getShowResult(l3GFloatValue
											/ lUseSeconds));
						}
					} else {
						if (lWifiFloatValue > 0 && lUseSeconds > 0) {

							strText = String.format("wifi:%s/s",
									engine.getShowResult(lWifiFloatValue
											/ lUseSeconds));
						}
					}
				}
			}

			if (showView != null) {
				showView.showText(strText);
			}

			// The current readings become the base for the next sample in 2 s.
			oldlMobileRxBytes = newlMobileRxBytes;
			oldlMobileTxBytes = newlMobileTxBytes;
			oldlWifiRxBytes = newlWifiRxBytes;
			oldlWifiTxBytes = newlWifiTxBytes;
			lLastFloatTime = lNowTime;
		
	}

	private HistoryModel createHistoryModel() {

		return new HistoryModel();

	}

	/**
	 * Usage since lHour is the cached cumulative row minus the oldest stored row from lHour up to
	 * the next hour. For example, a cached gprsrx of 9,000 against an oldest row of 6,000 gives
	 * 3,000. If either row is missing, the history entry is left unchanged.
	 */
	private void refreshHistory(String strAppName, LRUCache<String, NetFlowModel> flowCache, 
			LRUCache<String, HistoryModel> historyCache,long lHour) {

		Date nowDate = new Date();
		
		long nextHour = TimeUtil.getNextHourStamp(nowDate);
		
		ArrayList<NetFlowModel> startList = engine.selectOldest(strAppName,
				lHour, nextHour);

		NetFlowModel startModel = null;

		if ((null != startList) && (startList.size() > 0)) {

			startModel = startList.get(0);

		}

		NetFlowModel cacheModel = flowCache.get(strAppName);

		if (null == startModel || null == cacheModel) {

			return;
		}

		HistoryModel historyModel = historyCache
				.get(strAppName);
		
		if (null == historyModel) {
			historyModel = createHistoryModel();
		}

		historyModel.setGprsrx(cacheModel.getGprsrx()
				- startModel.getGprsrx());
		historyModel.setGprstx(cacheModel.getGprstx()
				- startModel.getGprstx());
		historyModel.setWifirx(cacheModel.getWifirx()
				- startModel.getWifirx());
		historyModel.setWifitx(cacheModel.getWifitx()
				- startModel.getWifitx());

		historyModel.setbGprsFlowing(cacheModel.isbGprsFlowing());
		historyModel.setbWifiFlowing(cacheModel.isbWifiFlowing());

		historyModel.setlWifiTime(cacheModel.getlWifiTime());
		historyModel.setlGprsTime(cacheModel.getlGprsTime());

		historyCache.put(strAppName, historyModel);
	}

	/**
	 * Refreshes the day history from today's start. The month history from the fee-period start is
	 * refreshed only when feeDay is positive.
	 */
	private void refreshHistory(String strAppName) {

		LRUCache<String, NetFlowModel> flowCache = trafficStats.getFlowCache();
		LRUCache<String, HistoryModel> historyDayCache =trafficStats.getHistoryDayCache();
		LRUCache<String, HistoryModel> historyMonthCache = trafficStats.getHistoryMonthCache();

		Date nowDate = new Date();
		
		long todayStart = TimeUtil.getTodayHourStamp(nowDate);
		long lFeeTime = TimeUtil.getMonthFeeHourStamp(nowDate, ApplicationConstants.feeDay);
		
		refreshHistory(strAppName, flowCache,historyDayCache,todayStart);
		
		if (ApplicationConstants.feeDay > 0) {
			
			refreshHistory(strAppName, flowCache,historyMonthCache,lFeeTime);
		}

	}

	/**
	 * Returns true when the day has not changed and a today snapshot exists. It returns false
	 * after running the day-change work: retention cleanup, new today and month snapshots, and
	 * setting bSaveYesterDay.
	 */
	public boolean TotalStatic(GprsItem gprsItem) {

		return goTotalStatic(gprsItem);

	}
	
	/**
	 * Adds the growth of the device counters since the stored bases to the cached device row,
	 * writes that row under the current hour key, and raises the bases. It then checks for a new
	 * day.
	 */
	public boolean goTotalStatic(GprsItem gprsItem) {

		boolean bfirstStart = false;

		engine.checkNetWorkStatus(xgMobileService.this);

		LRUCache<String, NetFlowModel> flowCache = trafficStats.getFlowCache();

		Date nowTime = new Date();

		boolean isFlowChanged = true;

		// Hour rows are keyed by lNextHour. lLastHour, one hour earlier, is used only for the
		// extra first-start row.
		long lNextHour = TimeUtil.getNextHourStamp(nowTime);
		long lCurrentHour = TimeUtil.getLongDateStamp(nowTime);

		long lLastHour = lNextHour - ApplicationConstants.ONEHOUR;

		long oldlPlusMobileRxBytes = trafficStats.getlPlusMobileRxBytes();
		long oldlPlusMobileTxBytes = trafficStats.getlPlusMobileTxBytes();
		long oldlPlusWifiRxBytes = trafficStats.getlPlusWifiRxBytes();
		long oldlPlusWifiTxBytes = trafficStats.getlPlusWifiTxBytes();

		// an invalid reading falls back to the last known counter value
		long totalGprsRx = engine.getMobileRxBytes();

		// A reading of 0 or less falls back to the stored base. For example, a read of 0 with a
		// base of 12,000 becomes 12,000, and no mobile rx is counted this round.
		if (totalGprsRx <= 0) {

			if (oldlPlusMobileRxBytes > 0) {

				totalGprsRx = oldlPlusMobileRxBytes;

			} else {

				totalGprsRx = 0;

			}
		}

		// The same fallback is applied to mobile tx.
		long totalGprsTx = engine.getMobileTxBytes();

		if (totalGprsTx <= 0) {

			if (oldlPlusMobileTxBytes > 0) {

				totalGprsTx = oldlPlusMobileTxBytes;

			} else {

				totalGprsTx = 0;
			}
		}

		// Wi-Fi values are derived by subtracting mobile from the totals, with the same fallback
		// when the result is not positive.
		long totalWifiRx = engine.getTotalRxBytes() - totalGprsRx;

		if (totalWifiRx <= 0) {

			if (oldlPlusWifiRxBytes > 0) {

				totalWifiRx = oldlPlusWifiRxBytes;

			} else {

				totalWifiRx = 0;
			}
		}

		long totalWifiTx = engine.getTotalTxBytes() - totalGprsTx;

		if (totalWifiTx <= 0) {

			if (oldlPlusWifiTxBytes > 0) {

				totalWifiTx = oldlPlusWifiTxBytes;

			} else {

				totalWifiTx = 0;

			}
		}

		NetFlowModel cacheModel = flowCache.get(ApplicationConstants.SYSTEMDATA);

		// counters dropped below the stored base: rebase on the current values
		if (oldlPlusMobileRxBytes > totalGprsRx && totalGprsRx > 0) {

			trafficStats.setlPlusMobileRxBytes(totalGprsRx);
		}

		if (oldlPlusMobileTxBytes > totalGprsTx && totalGprsTx > 0) {

			trafficStats.setlPlusMobileTxBytes(totalGprsTx);
		}

		if (oldlPlusWifiRxBytes > totalWifiRx && totalWifiRx > 0) {

			trafficStats.setlPlusWifiRxBytes(totalWifiRx);
		}

		if (oldlPlusWifiTxBytes > totalWifiTx && totalWifiTx > 0) {

			trafficStats.setlPlusWifiTxBytes(totalWifiTx);
		}

		// All four counters equal to their bases means no traffic; rows are then rewritten with
		// unchanged totals.
		if (oldlPlusMobileRxBytes == totalGprsRx && oldlPlusMobileTxBytes == totalGprsTx
				&& oldlPlusWifiRxBytes == totalWifiRx && oldlPlusWifiTxBytes == totalWifiTx) {

			isFlowChanged = false;
		}

		// nothing cached yet: take the newest stored record, or start from the current counters
		if (null == cacheModel) {

			ArrayList<NetFlowModel> list = engine.selectNewest(
					ApplicationConstants.SYSTEMDATA, lNextHour);

			if (list.size() > 0) {

				cacheModel = list.get(0);

			} else {

				// With no stored row, the row starts from the current counters and the bases are
				// set equal to them. Nothing is counted this round, and bfirstStart adds a row for
				// the previous hour.
				cacheModel = new NetFlowModel();

				cacheModel.setlGprsTime(0);
				cacheModel.setlWifiTime(0);
				cacheModel.setbGprsFlowing(false);
				cacheModel.setbWifiFlowing(false);

				cacheModel.setProcessName(ApplicationConstants.SYSTEMDATA);

				cacheModel.setLtime(0);

				cacheModel.setGprsrx(totalGprsRx);
				cacheModel.setGprstx(totalGprsTx);
				cacheModel.setWifirx(totalWifiRx);
				cacheModel.setWifitx(totalWifiTx);

				trafficStats.setlPlusMobileRxBytes(totalGprsRx);
				trafficStats.setlPlusMobileTxBytes(totalGprsTx);
				trafficStats.setlPlusWifiRxBytes(totalWifiRx);
				trafficStats.setlPlusWifiTxBytes(totalWifiTx);

				bfirstStart = true;
				isFlowChanged = false;
			}

			flowCache.put(ApplicationConstants.SYSTEMDATA, cacheModel);
		}

		// On Wi-Fi, only positive Wi-Fi deltas are added. Mobile counters that also grew are added
		// and mark GPRS as flowing too. For example, a base wifiRx of 1,000,000 with a reading of
		// 1,250,000 adds 250,000.
		if (gprsItem.isWifi()) {

			if (isFlowChanged) {

				if (totalWifiRx - oldlPlusWifiRxBytes > 0)
					cacheModel.setWifirx(cacheModel.getWifirx()
							+ totalWifiRx - oldlPlusWifiRxBytes);

				if (totalWifiTx - oldlPlusWifiTxBytes > 0)
					cacheModel.setWifitx(cacheModel.getWifitx()
							+ totalWifiTx - oldlPlusWifiTxBytes);

				cacheModel.setlWifiTime(lCurrentHour);

				cacheModel.setbWifiFlowing(true);
				cacheModel.setbGprsFlowing(false);

				if (oldlPlusMobileRxBytes < totalGprsRx) {

					cacheModel.setbGprsFlowing(true);
					cacheModel.setlGprsTime(lCurrentHour);

					cacheModel.setGprsrx(cacheModel.getGprsrx()
							+ totalGprsRx - oldlPlusMobileRxBytes);
				}

				if (oldlPlusMobileTxBytes < totalGprsTx) {

					cacheModel.setbGprsFlowing(true);

					cacheModel.setlGprsTime(lCurrentHour);

					cacheModel.setGprstx(cacheModel.getGprstx()
							+ totalGprsTx - oldlPlusMobileTxBytes);
				}
			}

			// A row already keyed to this hour is updated. Otherwise the key moves to the new hour
			// and a new row is inserted, so each hour keeps its own cumulative row.
			if (lNextHour == cacheModel.getLtime()) {

				engine.updateNow(cacheModel, ApplicationConstants.SYSTEMDATA, lNextHour,
						lNextHour);

			} else {

				cacheModel.setLtime(lNextHour);
				engine.insertNow(cacheModel, lNextHour);

				if (bfirstStart) {

					cacheModel.setLtime(lLastHour);

					engine.insertNow(cacheModel, lLastHour);
					cacheModel.setLtime(lNextHour);
				}
			}

			// Also updates the per-SSID row, so Wi-Fi seconds grow by one system interval per
			// call.
			processSystemWifi(cacheModel, gprsItem.getWifiSSID(), lNextHour);

		} else {

			// On GPRS, the mirror of the Wi-Fi branch: mobile deltas go to the GPRS totals, and
			// Wi-Fi growth is added only when its counters rose.
			if (gprsItem.isGprs()) {

				if (isFlowChanged) {

					if (totalGprsRx - oldlPlusMobileRxBytes > 0)
						cacheModel.setGprsrx(cacheModel.getGprsrx()
								+ totalGprsRx - oldlPlusMobileRxBytes);

					if (totalGprsTx - oldlPlusMobileTxBytes > 0)
						cacheModel.setGprstx(cacheModel.getGprstx()
								+ totalGprsTx - oldlPlusMobileTxBytes);

					cacheModel.setlGprsTime(lCurrentHour);

					cacheModel.setbWifiFlowing(false);
					cacheModel.setbGprsFlowing(true);

					if (oldlPlusWifiRxBytes < totalWifiRx) {

						cacheModel.setbWifiFlowing(true);

						cacheModel.setlWifiTime(lCurrentHour);
						cacheModel.setWifirx(cacheModel.getWifirx()
								+ totalWifiRx - oldlPlusWifiRxBytes);
					}

					if (oldlPlusWifiTxBytes < totalWifiTx) {

						cacheModel.setbWifiFlowing(true);
						cacheModel.setlWifiTime(lCurrentHour);

						cacheModel.setWifitx(cacheModel.getWifitx()
								+ totalWifiTx - oldlPlusWifiTxBytes);
					}
				}

				if (lNextHour == cacheModel.getLtime()) {

					engine.updateNow(cacheModel, ApplicationConstants.SYSTEMDATA, lNextHour,
							lNextHour);

				} else {

					cacheModel.setLtime(lNextHour);
					engine.insertNow(cacheModel, lNextHour);

					if (bfirstStart) {

						cacheModel.setLtime(lLastHour);

						engine.insertNow(cacheModel, lLastHour);
						cacheModel.setLtime(lNextHour);
					}
				}

			} else {

				// With neither network type, every counter that rose is still added, so traffic
				// seen during a switch is not lost.
				if (oldlPlusMobileRxBytes < totalGprsRx) {

					cacheModel.setbGprsFlowing(true);

					cacheModel.setlGprsTime(lCurrentHour);
					cacheModel.setGprsrx(cacheModel.getGprsrx()
							+ totalGprsRx - oldlPlusMobileRxBytes);
				}

				if (oldlPlusMobileTxBytes < totalGprsTx) {

					cacheModel.setbGprsFlowing(true);

					cacheModel.setlGprsTime(lCurrentHour);
					cacheModel.setGprstx(cacheModel.getGprstx()
							+ totalGprsTx - oldlPlusMobileTxBytes);
				}

				if (oldlPlusWifiRxBytes < totalWifiRx) {

					cacheModel.setbWifiFlowing(true);

					cacheModel.setlWifiTime(lCurrentHour);
					cacheModel.setWifirx(cacheModel.getWifirx()
							+ totalWifiRx - oldlPlusWifiRxBytes);
				}

				if (oldlPlusWifiTxBytes < totalWifiTx) {

					cacheModel.setbWifiFlowing(true);

					cacheModel.setlWifiTime(lCurrentHour);
					cacheModel.setWifitx(cacheModel.getWifitx()
							+ totalWifiTx - oldlPlusWifiTxBytes);
				}

				if (lNextHour == cacheModel.getLtime()) {

					engine.updateNow(cacheModel, ApplicationConstants.SYSTEMDATA, lNextHour,
							lNextHour);

				} else {

					cacheModel.setLtime(lNextHour);
					engine.insertNow(cacheModel, lNextHour);

					if (bfirstStart) {

						cacheModel.setLtime(lLastHour);

						engine.insertNow(cacheModel, lLastHour);
						cacheModel.setLtime(lNextHour);
					}
				}
			}
		}

		if (isFlowChanged) {

			// Bases only move upward here. Drops were already rebased above.
			if (totalGprsRx > oldlPlusMobileRxBytes) {

				trafficStats.setlPlusMobileRxBytes(totalGprsRx);
			}

			if (totalGprsTx > oldlPlusMobileTxBytes) {

				trafficStats.setlPlusMobileTxBytes(totalGprsTx);
			}

			if (totalWifiRx > oldlPlusWifiRxBytes) {

				trafficStats.setlPlusWifiRxBytes(totalWifiRx);
			}

			if (totalWifiTx > oldlPlusWifiTxBytes) {

				trafficStats.setlPlusWifiTxBytes(totalWifiTx);
			}

			// New totals go to the notification through the main thread.
			mlGprsRx = cacheModel.getGprsrx();
			mlGprsTx = cacheModel.getGprstx();
			mlWifiRx = cacheModel.getWifirx();
			mlWifiTx = cacheModel.getWifitx();

			mHandler.sendEmptyMessage(UPDATE_UI);
		}

		refreshHistory(ApplicationConstants.SYSTEMDATA);

		// Day key: half of ONEDAYSTAMP before today's stamp. saveYesterDay uses the same offset
		// for the daily rows.
		long lYesterDayHour = TimeUtil.getTodayHourStamp(nowTime)
				- ApplicationConstants.ONEDAYSTAMP / 2;

		// Same day with a today snapshot returns early. With no snapshot, the day-change work
		// repeats on every call until one is found.
		if (lYesterDay == lYesterDayHour) {

			if (trafficStats.getTodayHour() != null) {

				return true;
			}

		}

		// a new day has started
		ApplicationConstants.bDayWarnTime = false;

		// Without a fee day, lFeeTime stays 0, so the adjustment reset below is skipped and the
		// month query starts at 0.
		long lFeeTime = 0;

		if (ApplicationConstants.feeDay > 0) {

			lFeeTime = TimeUtil.getMonthFeeHourStamp(nowTime,ApplicationConstants.feeDay);
		}

		if (lYesterDay != lYesterDayHour) {

			if (engine.isConfGprsAjusted(this)) {

				long gprsAjustTime = engine.getConfGprsAjustedTime(this);

				// An adjustment made before the current fee period starts is cleared, together
				// with the quota warning flag and both history caches.
				if (lFeeTime != 0 && gprsAjustTime < lFeeTime) {

					bWarningGprs = false;
					engine.clearAjust(xgMobileService.this);
					
					LRUCache<String, HistoryModel> historyMonthCache = trafficStats.getHistoryMonthCache();
					
					historyMonthCache.clear();
					
					LRUCache<String, HistoryModel> historyDayCache = trafficStats.getHistoryDayCache();
					
					historyDayCache.clear();
				}

			}

			CFileLog.i("xg", "if(lYesterDay!=lYesterDayHour)");

		}

		if (trafficStats.getTodayHour() == null) {

			CFileLog.i("xg", "null==xgEngine.getTodayHour()");
		}

		long fourMonthBefore = 0;

		// Rows older than the cut-off are deleted from both the hourly and the daily data. The
		// cut-off is the fee-period start (or 31 days without a fee day) when only this month is
		// kept, and otherwise 93 days, each minus one hour. For example, 93 days is 8,035,200,000
		// ms before lNextHour.
		if (engine.ifOnlySaveThisMonth(this)) {

			if (ApplicationConstants.feeDay > 0)
				fourMonthBefore = lFeeTime - ApplicationConstants.ONEHOUR;
			else
				fourMonthBefore = lNextHour - 31L * 24 * 3600 * 1000
						- ApplicationConstants.ONEHOUR;

		} else {

			fourMonthBefore = lNextHour - 93L * 24 * 3600 * 1000
					- ApplicationConstants.ONEHOUR;

		}

		engine.deleteNow(fourMonthBefore);
		engine.deleteDayData(fourMonthBefore);

		// Records the handled day and asks the next ProcessStatic to write yesterday's summaries.
		lYesterDay = lYesterDayHour;
		bSaveYesterDay = true;

		// Today's snapshot is the oldest device row since today's start, which SendNotify
		// subtracts to get today's usage.
		ArrayList<NetFlowModel> modelList = engine.selectOldest(
				ApplicationConstants.SYSTEMDATA, TimeUtil.getTodayHourStamp(nowTime),
				lCurrentHour);

		if ((null != modelList) && (modelList.size() > 0)) {
			CFileLog.i("xg",
					"if((null!=modelList)&&(modelList.size()>0))");
			trafficStats.setTodayHour(modelList.get(0));

		}

		modelList = engine.selectOldest(ApplicationConstants.SYSTEMDATA, lFeeTime,
				lCurrentHour);

		// The month snapshot is replaced only when a fee day is set and a row exists. Otherwise
		// the previous snapshot stays.
		if ((0 < ApplicationConstants.feeDay) && (null != modelList) && (modelList.size() > 0)) {

			trafficStats.setMonthHour(modelList.get(0));

		}

		if (!bFirstReFresh) {

			mlGprsRx = cacheModel.getGprsrx();
			mlGprsTx = cacheModel.getGprstx();
			mlWifiRx = cacheModel.getWifirx();
			mlWifiTx = cacheModel.getWifitx();

			mHandler.sendEmptyMessage(UPDATE_UI);

			bFirstReFresh = true;
		}

		// Sent on every day-change pass, even when no traffic was counted.
		mHandler.sendEmptyMessage(UPDATE_UI);

		return false;
	}

	/**
	 * Per-app pass. For each uid with the internet permission, growth of its counters over the
	 * cached base is added to the Wi-Fi or GPRS totals, depending on the current network type, and
	 * written under the current hour key. Returns false without work when the item is neither type
	 * or no apps are listed.
	 */
	public boolean ProcessStatic(GprsItem gprsItem) {

		if (gprsItem.isWifi()||gprsItem.isGprs()) {

			LRUCache<String, NetFlowModel> flowCache = trafficStats.getFlowCache();

			Date nowTime = new Date();

			long lNextHour = TimeUtil.getNextHourStamp(nowTime);
			long lCurrentHour = TimeUtil.getLongDateStamp(nowTime);

			long lLastHour = lNextHour - ApplicationConstants.ONEHOUR;

			long lTodayStart =TimeUtil.getTodayHourStamp(nowTime);
			long lYesterDayStart = lTodayStart - ApplicationConstants.ONEDAYSTAMP;

			installed = pkgmanager.getInstalledApplications(0);

			if (installed.size() <= 0) {

				CFileLog.i("xg", "installed.size()<=0");

				return false;
			}

			m_Appmap.clear();

			// Stops early when a network change is flagged; the rest of the apps wait for the next
			// pass.
			for (int i = 0; !engine.isbNetWorkUpdate()&&i < installed.size(); i++) {

				ApplicationInfo apinfo = installed.get(i);

				if (null == apinfo) {

					CFileLog.i("xg", "if(null==apinfo)");

					continue;
				}

				if (m_Appmap.get(apinfo.uid) != null) {
					if (m_Appmap.get(apinfo.uid)) {
						continue;
					}
				}

				m_Appmap.put(apinfo.uid, true);

				if (pkgmanager.checkPermission(Manifest.permission.INTERNET,apinfo.packageName) == PackageManager.PERMISSION_GRANTED) {

					int appid = apinfo.uid;
					String processName = apinfo.processName;
					if (null == processName) {
						continue;
					}

					boolean bfirstStart = false;

					long rxdata = engine.getUidRxBytes(appid,processName);
					long txdata = engine.getUidTxBytes(appid,processName);

					// no statistic of this process
					if (rxdata < 0 || txdata < 0) {

						continue;
					}

					NetFlowModel cacheModel = flowCache.get(processName);

					long lRPlus = 0;
					long lTPlus = 0;

					boolean bFlowChanged = true;

					if (gprsItem.isWifi()) {

						// An app not yet cached is loaded from its newest stored row or created
						// empty. In both cases its base is set to the current counters before the
						// comparison, so it counts as unchanged this round and is stored without a
						// delta.
						if (null == cacheModel) {

							CFileLog.i("xg", "if(null==cacheModel) in ProcessStatic wifi");

							ArrayList<NetFlowModel> list = engine.selectNewest(processName,lNextHour);

							if (list.size() > 0) {

								cacheModel = list.get(0);

								lRPlus = cacheModel.getlRPlus();
								lTPlus = cacheModel.getlTPlus();

							} else {

								bfirstStart = true;

								cacheModel = new NetFlowModel();

								cacheModel.setlGprsTime(0);
								cacheModel.setlWifiTime(0);
								cacheModel.setbGprsFlowing(false);
								cacheModel.setbWifiFlowing(false);

								cacheModel.setProcessName(processName);
								cacheModel.setLtime(0);

								cacheModel.setGprsrx(0);
								cacheModel.setGprstx(0);
								cacheModel.setWifirx(0);
								cacheModel.setWifitx(0);

								bFlowChanged = false;

								CFileLog.i("xg", "wifi bFlowChanged = false;");
							}

							cacheModel.setlRPlus(rxdata);
							cacheModel.setlTPlus(txdata);

							flowCache.put(cacheModel.getProcessName(),cacheModel);

						}

						if (bFlowChanged) {

							lRPlus = cacheModel.getlRPlus();
							lTPlus = cacheModel.getlTPlus();

							// counter went backwards or is invalid: rebase and skip this round
							if (lRPlus > rxdata || lTPlus > txdata || lRPlus < 0
									|| lTPlus < 0) {

								if (lRPlus > rxdata || lRPlus < 0)
									cacheModel.setlRPlus(rxdata);

								if (lTPlus > txdata || lTPlus < 0)
									cacheModel.setlTPlus(txdata);

								refreshHistory(processName);
								continue;
							} else if ((lRPlus == rxdata) && (lTPlus == txdata)) {

								bFlowChanged = false;

							} else {

								// All growth in this state is booked as Wi-Fi. For example, a base
								// rx of 4,000 and a read of 4,600 add 600 to wifirx, and 4,600
								// becomes the new base.
								cacheModel.setlWifiTime(lCurrentHour);
								cacheModel.setbWifiFlowing(true);
								cacheModel.setbGprsFlowing(false);

								cacheModel.setWifirx(cacheModel.getWifirx()+ rxdata - lRPlus);
								cacheModel.setWifitx(cacheModel.getWifitx()+ txdata - lTPlus);
								cacheModel.setlRPlus(rxdata);
								cacheModel.setlTPlus(txdata);
							}
						}

						// unchanged and already stored for this hour: only refresh the flowing flags
						if (!bFlowChanged
								&& cacheModel.getLtime() == lNextHour) {

							// Even when unchanged, the SSID row gets another interval of Wi-Fi
							// seconds; the flowing flags are then refreshed by age.
							processAppWifi(cacheModel,gprsItem.getWifiSSID(), processName,lNextHour);

							if (bSaveYesterDay)
							{
								saveYesterDay(lYesterDayStart, lTodayStart,processName);
							}

							// Flags age out after RecentFlowStamp; when both are recent, the later
							// direction is kept.
							if (lCurrentHour - cacheModel.getlWifiTime() > ApplicationConstants.RecentFlowStamp) {

								cacheModel.setbWifiFlowing(false);

							} else {

								cacheModel.setbWifiFlowing(true);
							}

							if (lCurrentHour - cacheModel.getlGprsTime() > ApplicationConstants.RecentFlowStamp) {

								cacheModel.setbGprsFlowing(false);

							} else {
								cacheModel.setbGprsFlowing(true);
							}

							if (cacheModel.isbGprsFlowing()&& cacheModel.isbWifiFlowing()) {

								if (cacheModel.getlWifiTime() > cacheModel.getlGprsTime()) {

									cacheModel.setbGprsFlowing(false);

								} else {

									cacheModel.setbWifiFlowing(false);
								}
							}

							refreshHistory(processName);

							continue;
						}

						// Same hourly update-or-insert rule as for the device row, with an extra
						// previous-hour row on a first start.
						if (cacheModel.getLtime() == lNextHour) {

							engine.updateNow(cacheModel, processName,lNextHour, lNextHour);

						} else {

							cacheModel.setLtime(lNextHour);
							engine.insertNow(cacheModel, lNextHour);

							if (bfirstStart) {

								cacheModel.setLtime(lLastHour);

								engine.insertNow(cacheModel, lLastHour);
								cacheModel.setLtime(lNextHour);
							}
						}

						processAppWifi(cacheModel, gprsItem.getWifiSSID(),processName, lNextHour);

						refreshHistory(processName);

					} else if (gprsItem.isGprs()) {

						// The GPRS branch mirrors the Wi-Fi one. Growth goes to the GPRS totals,
						// and no SSID row is written.
						if (null == cacheModel) {

							CFileLog.i("xg", "if(null==cacheModel) in ProcessStatic gprs");

							ArrayList<NetFlowModel> list =engine.selectNewest(processName,lNextHour);

							if (list.size() > 0) {

								cacheModel = list.get(0);

								lRPlus = cacheModel.getlRPlus();
								lTPlus = cacheModel.getlTPlus();

							} else {

								bfirstStart = true;

								cacheModel = new NetFlowModel();

								cacheModel.setlGprsTime(0);
								cacheModel.setlWifiTime(0);
								cacheModel.setbGprsFlowing(false);
								cacheModel.setbWifiFlowing(false);

								cacheModel.setProcessName(processName);
								cacheModel.setLtime(0);

								cacheModel.setGprsrx(0);
								cacheModel.setGprstx(0);
								cacheModel.setWifirx(0);
								cacheModel.setWifitx(0);

								bFlowChanged = false;

								CFileLog.i("xg", "gprs bFlowChanged = false;");

							}

							cacheModel.setlRPlus(rxdata);
							cacheModel.setlTPlus(txdata);

							flowCache.put(cacheModel.getProcessName(),cacheModel);
						}

						if (bFlowChanged) {

							lRPlus = cacheModel.getlRPlus();
							lTPlus = cacheModel.getlTPlus();

							// counter went backwards or is invalid: rebase and skip this round
							if (lRPlus > rxdata || lTPlus > txdata || lRPlus < 0
									|| lTPlus < 0) {

								if (lRPlus > rxdata || lRPlus < 0)
									cacheModel.setlRPlus(rxdata);

								if (lTPlus > txdata || lTPlus < 0)
									cacheModel.setlTPlus(txdata);

								refreshHistory(processName);
								continue;

							} else if ((lRPlus == rxdata) && (lTPlus == txdata)) {

								bFlowChanged = false;

							} else {

								cacheModel.setGprsrx(cacheModel.getGprsrx()+ rxdata - lRPlus);
								cacheModel.setGprstx(cacheModel.getGprstx()+ txdata - lTPlus);

								cacheModel.setlGprsTime(lCurrentHour);

								cacheModel.setbWifiFlowing(false);
								cacheModel.setbGprsFlowing(true);

								cacheModel.setlRPlus(rxdata);
								cacheModel.setlTPlus(txdata);

							}
						}

						if (!bFlowChanged
								&& cacheModel.getLtime() == lNextHour) {

							if (bSaveYesterDay)
							{
								saveYesterDay(lYesterDayStart, lTodayStart,processName);
							}

							if (lCurrentHour - cacheModel.getlWifiTime() > ApplicationConstants.RecentFlowStamp) {

								cacheModel.setbWifiFlowing(false);

							} else {

								cacheModel.setbWifiFlowing(true);
							}

							if (lCurrentHour - cacheModel.getlGprsTime() > ApplicationConstants.RecentFlowStamp) {

								cacheModel.setbGprsFlowing(false);

							} else {
								cacheModel.setbGprsFlowing(true);
							}

							if (cacheModel.isbGprsFlowing()&& cacheModel.isbWifiFlowing()) {

								if (cacheModel.getlWifiTime() > cacheModel.getlGprsTime()) {

									cacheModel.setbGprsFlowing(false);

								} else {

									cacheModel.setbWifiFlowing(false);
								}
							}

							refreshHistory(processName);

							continue;
						}

						if (cacheModel.getLtime() == lNextHour) {

							engine.updateNow(cacheModel, processName,lNextHour, lNextHour);
						} else {

							cacheModel.setLtime(lNextHour);
							engine.insertNow(cacheModel, lNextHour);

							if (bfirstStart) {

								cacheModel.setLtime(lLastHour);

								engine.insertNow(cacheModel, lLastHour);
								cacheModel.setLtime(lNextHour);
							}
						}

						refreshHistory(processName);

					} else {

						CFileLog.i("lost", "not gprs or wifi");
					}

					// Writes this app's summary for yesterday when a day change is pending;
					// saveYesterDay(model) keeps only the first row per day.
					if (bSaveYesterDay)
					{
						saveYesterDay(lYesterDayStart, lTodayStart,processName);
					}

				}
			}

			// The device summary is written last, and clearing the flag ends this day's summary
			// writes.
			if (bSaveYesterDay) {

				saveYesterDay(lYesterDayStart, lTodayStart,ApplicationConstants.SYSTEMDATA);
				bSaveYesterDay = false;

			}
		} else {

			return false;
		}

		return true;

	}

	/**
	 * Inserts the daily row only when none exists for this process and time. A later call for the
	 * same day leaves the first row unchanged.
	 */
	void saveYesterDay(NetFlowModel model) {

		long lTime = model.getLtime();

		NetFlowModel queryModel = engine.queryDayData(
				model.getProcessName(), lTime, lTime);

		if (null == queryModel) {
			engine.insertDayData(model, lTime);
		}
	}

	/**
	 * Yesterday's usage is the newest row in the range minus the oldest. For example, newest
	 * gprsrx 5,000 and wifirx 3,000 against oldest 2,000 and 1,000 give GPRS 3,000 and total
	 * 5,000, so Wi-Fi is 2,000. With one row, or none, the summary is all zeros.
	 */
	void saveYesterDay(long lYesterDayStart, long lTodayStart, String processName) {

		long grx = 0;
		long gtx = 0;
		long rx = 0;
		long tx = 0;

		long lStartTimeFromData = 0;
		long lOverTimeFromData = 0;

		ArrayList<NetFlowModel> modelList = null;

		NetFlowModel saveModel = new NetFlowModel();

		saveModel.setProcessName(processName);
		saveModel.setLtime(lTodayStart - ApplicationConstants.ONEDAYSTAMP / 2);

		modelList = engine.selectNewest(processName, lYesterDayStart,lTodayStart);

		if ((null != modelList) && (modelList.size() > 0)) {

			NetFlowModel newestModel = modelList.get(0);

			lOverTimeFromData = newestModel.getLtime();

			grx = newestModel.getGprsrx();
			gtx = newestModel.getGprstx();
			rx = newestModel.getGprsrx() + newestModel.getWifirx();
			tx = newestModel.getGprstx() + newestModel.getWifitx();

			modelList = engine.selectOldest(processName,lYesterDayStart, lTodayStart);

			if ((null != modelList) && (modelList.size() > 0)) {

				// subtract the day's earliest record to get the day's usage
				NetFlowModel oldestModel = modelList.get(0);

				lStartTimeFromData = oldestModel.getLtime();

				if (lStartTimeFromData != lOverTimeFromData) {

					grx = grx - oldestModel.getGprsrx();
					gtx = gtx - oldestModel.getGprstx();
					rx = rx - oldestModel.getGprsrx() - oldestModel.getWifirx();
					tx = tx - oldestModel.getGprstx() - oldestModel.getWifitx();

				}
			}

			// A single row in the range (first and last at the same time) shows no growth, so all
			// values are zeroed.
			if (lStartTimeFromData == lOverTimeFromData) {

				rx = 0;
				tx = 0;
				gtx = 0;
				grx = 0;

			}

			saveModel.setGprsrx(grx);
			saveModel.setGprstx(gtx);
			saveModel.setWifirx(rx - grx);
			saveModel.setWifitx(tx - gtx);

			saveYesterDay(saveModel);

		} else {

			// With no rows for yesterday, a zero summary is still stored, so the day is marked as
			// handled.
			saveModel.setGprsrx(grx);
			saveModel.setGprstx(gtx);
			saveModel.setWifirx(rx - grx);
			saveModel.setWifitx(tx - gtx);

			saveYesterDay(saveModel);
		}
	}

	public void DisplayToast(String str) {
		
		Toast.makeText(this,str,Toast.LENGTH_SHORT).show();

	}

}
