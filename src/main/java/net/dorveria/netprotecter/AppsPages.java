/*
 * Shows the apps that hold the INTERNET permission, one per uid, with their 3G and wifi traffic
 * for a time range or a history cache chosen by the launching Intent. onStart either rebinds the
 * rows already held in the engine's list or starts a background load. The load thread fills
 * m_itemslist from the database or a history cache and posts UPDATE_UI. mHandler then sorts by the
 * sort spinner, filters by the show spinner and rebuilds m_appItems, the list AppPagesAdapter
 * draws. Spinner changes set the filter flags or reorder m_itemslist, then post UPDATE_SORTUI to
 * refilter without reloading.
 */
package net.dorveria.netprotecter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dorveria.netprotecter.adapter.AppPagesAdapter;
import net.dorveria.netprotecter.chart.customChart;
import net.dorveria.netprotecter.manager.TimeUtil;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.manager.XgTrafficStats;
import net.dorveria.netprotecter.manager.xgMutex;
import net.dorveria.netprotecter.model.AppListModel;
import net.dorveria.netprotecter.model.HistoryModel;
import net.dorveria.netprotecter.model.LRUCache;
import net.dorveria.netprotecter.model.NetFlowModel;

// 显示流量的所有应用
public class AppsPages extends Activity {
	/**
	 * Values of iType from the Intent; getDataList reads the day cache for iDAY and the month
	 * cache for iMOUTH, and loads nothing for iHOUR.
	 */
	private static final int iHOUR = 1;
	private static final int iDAY = 2;
	private static final int iMOUTH = 3;
	
	/**
	 * Range read from the Intent; getfromDatabase returns without loading if either is null.
	 */
	private String strStartTime = null;
	private String strOverTime = null;
	
	/**
	 * Set by doNewTask and cleared by onStop; both loading loops test it before each app, so
	 * onStop's join returns after the current app. volatile makes the main thread's write visible
	 * to the worker.
	 */
	private volatile boolean isRunning = false;

	private Thread pXgThread;

	private ListView showListview;

	private final int UPDATE_UI = 1;
	private final int UPDATE_SORTUI = 2;

	/**
	 * A spinner reports its initial selection once after setup; these flags swallow that first
	 * call so it does not start a refilter.
	 */
	private boolean m_bInitShowSelect = false;
	private boolean m_bInitSortSelect = false;

	/**
	 * Locked and unlocked around the body of each thread started by doNewTask and doSelectTask.
	 */
	private xgMutex taskMutex = new xgMutex();
	private ArrayAdapter<String> adapterShow;
	private ArrayAdapter<String> adapterSort;
	private Spinner m_spinShowFlow, m_spinShowSort;
	private AppPagesAdapter m_adapter;
	private static final String[] mModifyShow = { "显示所有应用", "只显示产生3g流量应用",
			"只显示产生wifi流量应用" };
	private static final String[] mModifySort = { "按名称排序", "按3g流量排序",
			"按wifi流量排序", "按3g最后联网时间排序", "按wifi最后联网时间排序" };

	/**
	 * Models for every listed app in their current order; the loaders clear and refill it, and the
	 * sort paths replace it with the engine's sorted result.
	 */
	List<AppListModel> m_itemslist;
	/**
	 * Row maps the adapter shows, taken from the engine; onStart skips loading when it already
	 * holds rows.
	 */
	ArrayList<HashMap<String, Object>> m_appItems;
	/**
	 * Marks each uid already handled, so only the first installed package per uid becomes a row;
	 * both loaders clear it before scanning.
	 */
	private HashMap<Integer, Boolean> m_Appmap = new HashMap<Integer, Boolean>();;
	private PackageManager pkgmanager = null;
	private List<ApplicationInfo> installed = null;
	private XgEngine engine;
	private XgTrafficStats trafficStats;
	private ProgressDialog m_initDialog;

	private boolean bOnlyGprs = false;
	private boolean bOnlyWifi = false;
	/**
	 * When true, getDataList reads a history cache chosen by iType instead of the database.
	 */
	private boolean isFromCache;
	private int iType;
	/**
	 * UPDATE_UI reloads, sorts and filters after a new load; UPDATE_SORTUI only filters the already
	 * ordered list again.
	 */
	private Handler mHandler = new Handler() {
		// The Handler is built with the no-arg constructor while the Activity is created, so these
		// messages run on the main thread, where the views and adapter may be touched.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				showItemsList(bOnlyGprs, bOnlyWifi);
				updateUI();
				break;
			case UPDATE_SORTUI:
				sortItemsList(bOnlyGprs, bOnlyWifi);
				updateUI();
				break;
			}
		}
	};

	/**
	 * Wires both spinners and the list, then reads the extras. A NullPointerException from a
	 * missing view or extra is caught and shown in a dialog, leaving later fields unset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appspages);
		m_bInitShowSelect = false;
		m_bInitSortSelect = false;
		pkgmanager = this.getPackageManager();
		engine = XgEngine.getInstance();
		trafficStats=XgTrafficStats.getInstance();
		m_appItems = engine.getAppItems();
		m_itemslist = engine.getItemslist(); // 带有排序缓存
		// 添加基本控制
		XgEngine.addActivity(this);
		// The adapter wraps m_appItems itself, so refilling that list and calling
		// notifyDataSetChanged refreshes the screen.
		m_adapter = new AppPagesAdapter(this, m_appItems);

		try {
			m_spinShowFlow = (Spinner) findViewById(R.id.spin_appsifshow);
			m_spinShowSort = (Spinner) findViewById(R.id.spin_appssort);
			adapterShow = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mModifyShow);
			adapterSort = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mModifySort);
			adapterShow
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinShowFlow.setAdapter(adapterShow);
			m_spinShowFlow
					.setOnItemSelectedListener(new SpinnerShowSelectedListener());
			adapterSort
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinShowSort.setAdapter(adapterSort);
			m_spinShowSort
					.setOnItemSelectedListener(new SpinnerSortSelectedListener());

			showListview = (ListView) findViewById(R.id.apps_data_listview);
			showListview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int position, long id) {
					// A "more" row starts another load only if the adapter allows it; any other
					// row in range opens the chart for that app by its label and process name.
					if (m_adapter.isMoreItem(position)) {
						if (m_adapter.isCanGetMore())
							doNewTask();
						return;
					} else if (position < m_appItems.size()) {
						HashMap<String, Object> subItem = m_appItems
								.get(position);
						if (null != subItem) {
							customChart.startActivity(AppsPages.this,
									subItem.get("appsname").toString(), subItem
											.get("longappname").toString());
						}
					}
				}
			});
			
			Bundle bundle = this.getIntent().getExtras();
			if(bundle!=null)
			{
				// If a string extra is absent, toString throws and the catch shows the message, so
				// later extras stay unread.
				strStartTime=bundle.getString("strStartTime").toString();
				strOverTime=bundle.getString("strOverTime").toString();
				isFromCache=bundle.getBoolean("isFromCache");
				iType=bundle.getInt("iType");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			engine.showDialog(this, e.getLocalizedMessage());
		}
	}

	/**
	 * Position 0 shows every app, 1 only apps with 3G traffic, any other only apps with wifi
	 * traffic; the new flags are applied by doSelectTask.
	 */
	class SpinnerShowSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (!m_bInitShowSelect) {
				m_bInitShowSelect = true;
			} else {
				switch (position) {
				case 0: {
					bOnlyGprs = false;
					bOnlyWifi = false;
				}
					break;
				case 1: {
					bOnlyGprs = true;
					bOnlyWifi = false;
				}
					break;
				default: {
					bOnlyGprs = false;
					bOnlyWifi = true;
				}
					break;
				}
				doSelectTask();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Reorders m_itemslist by the key at the spinner position, in the order of mModifySort; a
	 * failing sort is printed and the refilter still runs on the previous order.
	 */
	class SpinnerSortSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (!m_bInitSortSelect) {
				m_bInitSortSelect = true;
			} else {
				try {
					switch (position) {
					case 0: {
						m_itemslist = engine.sortListByAppName(m_itemslist);
					}
						break;
					case 1: {
						m_itemslist = engine.sortListByGprs(m_itemslist);
					}
						break;
					case 2:{
						m_itemslist = engine.sortListByWifi(m_itemslist);
						break;
					}
					case 3:{
						m_itemslist = engine.sortListByGprsTime(m_itemslist);
						break;
					}	
					default:{
						m_itemslist = engine.sortListByWifiTime(m_itemslist);
						break;
					}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				doSelectTask();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * onStart also runs when the Activity returns from the background, so existing rows are only
	 * rebound instead of being reloaded.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (m_appItems.size() > 0)
			updateUI();
		else
			doNewTask();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears the flag first so the loader loop exits, then blocks the main thread until the
		// worker ends; an interrupt is rethrown unchecked.
		isRunning = false;
		if (pXgThread != null) {
			try {
				pXgThread.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Closes a loading dialog left open by a load that was stopped or failed.
		stopWaitingDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics library can time the
		// visit.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called from mHandler after every load or refilter, so it also closes the dialog opened by
	 * doNewTask.
	 */
	private void updateUI() {
		if (showListview != null) {
			try {
				showListview.setAdapter(m_adapter);
				m_adapter.notifyDataSetChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// 处理完成后关闭
		stopWaitingDialog();
	}

	/**
	 * The thread only posts UPDATE_SORTUI while holding the lock; the filtering itself runs later
	 * in mHandler on the main thread.
	 */
	private void doSelectTask() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					taskMutex.lock();
					mHandler.sendEmptyMessage(UPDATE_SORTUI);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					taskMutex.unlock();
				}
			}
		});
		t.start();
	}

	/**
	 * Shows the dialog on the calling thread, then loads off the main thread. pXgThread is kept so
	 * onStop can join it. If getDataList throws, UPDATE_UI is not posted and the dialog stays
	 * until onStop.
	 */
	private void doNewTask() {
		isRunning = true;
		loadWaitingDialog();
		pXgThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					taskMutex.lock();
					getDataList();
					mHandler.sendEmptyMessage(UPDATE_UI);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					taskMutex.unlock();
				}
			}
		});
		pXgThread.start();
	}

	/**
	 * Turns one model into a row map. Null flowing flags become false. Each text line comes from
	 * engine.getShowResult on download, upload and their sum; for grx 1000 and gtx 500 the total
	 * is formatted from 1500. The click handler reads appsname and longappname.
	 */
	private HashMap<String, Object> getResult(AppListModel item) {
		if (null == item)
			return null;
		HashMap<String, Object> stringInformation = new HashMap<String, Object>();
		long grx = item.getGprsrx();
		long gtx = item.getGprstx();
		long wrx = item.getWifirx();
		long wtx = item.getWifitx();
		stringInformation.put("appsimage", item.getAppImg());
		stringInformation.put("appsname", item.getAppName());
		if (item.isbGprsFlowing() == null) {
			stringInformation.put("isbGprsFlowing", false);
		} else {
			stringInformation.put("isbGprsFlowing", item.isbGprsFlowing());
		}
		stringInformation.put("lGprsTime", item.getlGprsTime());
		if (item.isbWifiFlowing() == null) {
			stringInformation.put("isbWifiFlowing", false);
		} else {
			stringInformation.put("isbWifiFlowing", item.isbWifiFlowing());
		}
		stringInformation.put("lWifiTime", item.getlWifiTime());
		String strRx = engine.getShowResult(grx);
		String strTx = engine.getShowResult(gtx);
		String strTotal = engine.getShowResult(grx + gtx);
		stringInformation.put("3g", "3g:下载:" + strRx + ",上传:" + strTx + ",共:"
				+ strTotal);

		strRx = engine.getShowResult(wrx);
		strTx = engine.getShowResult(wtx);
		strTotal = engine.getShowResult(wrx + wtx);
		stringInformation.put("wifi", "wifi:下载:" + strRx + ",上传:" + strTx + ",共:"
				+ strTotal);
		stringInformation.put("longappname", item.getProcessName());
		return stringInformation;
	}

	/**
	 * An empty model list returns early and keeps the old rows. Otherwise the list is re-sorted by
	 * the sort spinner's current position before rows are rebuilt.
	 */
	private void showItemsList(boolean bOnlyGetGprs, boolean bOnlyGetWifi) {
		if (m_itemslist.size() == 0)
			return;
		int sortIndex = m_spinShowSort.getSelectedItemPosition();
		switch (sortIndex) {
		case 0: {
			m_itemslist = engine.sortListByAppName(m_itemslist);
		}
			break;
		case 1: {
			m_itemslist = engine.sortListByGprs(m_itemslist);
		}
			break;
		case 2:{
			m_itemslist = engine.sortListByWifi(m_itemslist);
			break;
		}
		case 3:{
			m_itemslist = engine.sortListByGprsTime(m_itemslist);
			break;
		}
		default:{
			m_itemslist = engine.sortListByWifiTime(m_itemslist);
			break;
		}
		}
		m_appItems.clear();
		for (AppListModel model : m_itemslist) {
			HashMap<String, Object> item = getResult(model);
			if (item != null) {
				long appgrx = model.getGprsrx();
				long appgtx = model.getGprstx();
				long appwrx = model.getWifirx();
				long appwtx = model.getWifitx();
				// With bOnlyGetGprs set, an app whose 3G download plus upload is 0 (for example 0
				// + 0) is skipped; wifi-only works the same way on wifi bytes. The show listener
				// never sets both flags.
				if (((bOnlyGetGprs == true) && (appgrx + appgtx) <= 0)
						|| ((bOnlyGetWifi == true) && (appwrx + appwtx) <= 0))
					continue;
				m_appItems.add(item);
			}
		}
	}

	/**
	 * Keeps the current order of m_itemslist, already set by the sort listener, and only reapplies
	 * the show filter while rebuilding rows.
	 */
	private void sortItemsList(boolean bOnlyGetGprs, boolean bOnlyGetWifi) {
		if (m_itemslist.size() == 0)
			return;
		m_appItems.clear();
		for (AppListModel model : m_itemslist) {
			HashMap<String, Object> item = getResult(model);
			if (item != null) {
				long appgrx = model.getGprsrx();
				long appgtx = model.getGprstx();
				long appwrx = model.getWifirx();
				long appwtx = model.getWifitx();
				if (((bOnlyGetGprs == true) && (appgrx + appgtx) <= 0)
						|| ((bOnlyGetWifi == true) && (appwrx + appwtx) <= 0))
					continue;
				m_appItems.add(item);
			}
		}
	}

	/**
	 * Chooses the source. A cached iType other than day or month leaves m_itemslist as it was.
	 */
	private void getDataList() {
		if(!isFromCache)
		{
			getfromDatabase();
		}else{
			switch(iType)
			{
			case iHOUR:
				break;
			case iDAY:
				getFromCache(trafficStats.getHistoryDayCache());
				break;
			case iMOUTH:
				getFromCache(trafficStats.getHistoryMonthCache());
				break;
			}	
		}
	}

	/**
	 * For each first-seen uid with the INTERNET permission, copies traffic, last-use times and
	 * flowing flags from the cache entry under the app's process name. With no entry, the row gets
	 * zero traffic and zero times.
	 */
	private void getFromCache(LRUCache<String, HistoryModel> cache) {
		installed = pkgmanager.getInstalledApplications(0);
		m_Appmap.clear();
		m_itemslist.clear();
		// Stopping mid-scan leaves a partial list, which UPDATE_UI would still display.
		for (int i = 0; (isRunning == true) && (i < installed.size()); i++) {
			ApplicationInfo apinfo = installed.get(i);
			if (m_Appmap.get(Integer.valueOf(apinfo.uid)) == null
					|| m_Appmap.get(Integer.valueOf(apinfo.uid)) == false) { // 同一工程实际是最底层UID相同
				m_Appmap.put(Integer.valueOf(apinfo.uid), true);
				// 有网络访问权限
				if (pkgmanager.checkPermission(Manifest.permission.INTERNET,
						apinfo.packageName) == PackageManager.PERMISSION_GRANTED) {
					String processName = apinfo.processName;
					HistoryModel currentModel=cache.get(processName);
					if(currentModel==null)
					{
						AppListModel model = new AppListModel();
						model.setAppImg(apinfo.loadIcon(this.getPackageManager()));
						model.setAppName(apinfo.loadLabel(this.getPackageManager()).toString());
						model.setGprsrx(0);
						model.setGprstx(0);
						model.setWifirx(0);
						model.setWifitx(0);
						model.setlGprsTime(0);
						model.setlWifiTime(0);
						model.setProcessName(processName);
						m_itemslist.add(model);
					}else{
						AppListModel model = new AppListModel();
						model.setAppImg(apinfo.loadIcon(this.getPackageManager()));
						model.setAppName(apinfo.loadLabel(this.getPackageManager()).toString());
						model.setGprsrx(currentModel.getGprsrx());
						model.setGprstx(currentModel.getGprstx());
						model.setWifirx(currentModel.getWifirx());
						model.setWifitx(currentModel.getWifitx());
						model.setlGprsTime(currentModel.getlGprsTime());
						model.setlWifiTime(currentModel.getlWifiTime());
						model.setbGprsFlowing(currentModel.isbGprsFlowing());
						model.setbWifiFlowing(currentModel.isbWifiFlowing());
						model.setProcessName(processName);
						m_itemslist.add(model);
					}
				}
			}
		}
	}
	
	/**
	 * Non-cancelable message whose only button just closes it.
	 */
	public void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Traffic for each app is its newest record in the range minus its oldest record in the range.
	 * For example, newest grx 5000 and oldest grx 3000 give 2000. Flowing flags and last-use times
	 * come from the live flow cache when it holds the process, otherwise from the newest record
	 * with both flags false.
	 */
	private void getfromDatabase() {
		if(strStartTime==null||strOverTime==null)
			return;
		long lStartTime=TimeUtil.getTimeStampFromString(strStartTime);
		// The upper bound is TimeUtil's next-hour timestamp for strOverTime, and the lower bound
		// is the timestamp of strStartTime.
		long lOverTime=TimeUtil.getNextHourTimeStampFromString(strOverTime);
		LRUCache<String,NetFlowModel> flowCache=trafficStats.getFlowCache();
		installed = pkgmanager.getInstalledApplications(0);
		m_Appmap.clear();
		m_itemslist.clear();
		for (int i = 0; (isRunning == true) && (i < installed.size()); i++) {
			ApplicationInfo apinfo = installed.get(i);
			if (m_Appmap.get(Integer.valueOf(apinfo.uid)) == null
					|| m_Appmap.get(Integer.valueOf(apinfo.uid)) == false) { // 同一工程实际是最底层UID相同
				m_Appmap.put(Integer.valueOf(apinfo.uid), true);
				// 有网络访问权限
				if (pkgmanager.checkPermission(Manifest.permission.INTERNET,
						apinfo.packageName) == PackageManager.PERMISSION_GRANTED) {
					String processName=apinfo.processName;
					ArrayList<NetFlowModel> modelList=engine.selectNewest(apinfo.processName, lStartTime, lOverTime);
					// An app with no records in the range still gets a row, with zero traffic and
					// zero times.
					if (modelList == null || modelList.size() <= 0) {
						AppListModel model = new AppListModel();
						model.setAppImg(apinfo.loadIcon(this.getPackageManager()));
						model.setAppName(apinfo.loadLabel(this.getPackageManager()).toString());
						model.setGprsrx(0);
						model.setGprstx(0);
						model.setWifirx(0);
						model.setWifitx(0);
						model.setlGprsTime(0);
						model.setlWifiTime(0);
						model.setProcessName(processName);
						m_itemslist.add(model);
						continue;
					} else {
						NetFlowModel newestModel = modelList.get(0);
						long lOverTimeFromData=newestModel.getLtime();
						long grx = newestModel.getGprsrx();
						long gtx = newestModel.getGprstx();
						long wrx = newestModel.getWifirx();
						long wtx = newestModel.getWifitx();
						modelList=engine.selectOldest(apinfo.processName, lStartTime, lOverTime);
						if(modelList!=null&&modelList.size()>0)
						{
							NetFlowModel oldestModel = modelList.get(0);
							// When both records share a timestamp there is only one sample, so its
							// values are used unsubtracted instead of becoming zero.
							if(oldestModel.getLtime()!=lOverTimeFromData)
							{
								grx -= oldestModel.getGprsrx();
								gtx -= oldestModel.getGprstx();
								wrx -= oldestModel.getWifirx();
								wtx -= oldestModel.getWifitx();
							}
						}
						AppListModel model = new AppListModel();
						model.setAppImg(apinfo.loadIcon(this.getPackageManager()));
						model.setAppName(apinfo.loadLabel(this.getPackageManager()).toString());
						model.setGprsrx(grx);
						model.setGprstx(gtx);
						model.setWifirx(wrx);
						model.setWifitx(wtx);
						model.setlGprsTime(0);
						model.setlWifiTime(0);
						model.setProcessName(processName);
						NetFlowModel cacheModel=flowCache.get(processName);
						if(cacheModel==null&&newestModel!=null)
						{
							model.setbGprsFlowing(false);
							model.setbWifiFlowing(false);
							model.setlGprsTime(newestModel.getlGprsTime());
							model.setlWifiTime(newestModel.getlWifiTime());
						}
						else if(cacheModel!=null)
						{
							model.setbGprsFlowing(cacheModel.isbGprsFlowing());
							model.setbWifiFlowing(cacheModel.isbWifiFlowing());
						    model.setlGprsTime(cacheModel.getlGprsTime());
						    model.setlWifiTime(cacheModel.getlWifiTime());
						}
						m_itemslist.add(model);
						continue;
					}
				}
			}
		}
	}
	
	/**
	 * Packs the four extras that onCreate reads back under the same keys.
	 */
	public static void startActivity(Activity from,String strStartTime,String strOverTime,boolean isFromCache,int iType) {
		 Bundle bundle=new Bundle(); 
		 Intent intent = new Intent(from, AppsPages.class);
		 bundle.putString("strStartTime", strStartTime);
		 bundle.putString("strOverTime", strOverTime);
		 bundle.putBoolean("isFromCache", isFromCache);
		 bundle.putInt("iType", iType);
		 intent.putExtras(bundle);
		 from.startActivity(intent);
	}

	/**
	 * Only the dialog last created by loadWaitingDialog is tracked and closed here.
	 */
	private void stopWaitingDialog() {
		// 处理完成后关闭
		if (m_initDialog != null) {
			if (m_initDialog.isShowing()) {
				m_initDialog.dismiss();
			}
		}
	}

	private void loadWaitingDialog() {
		m_initDialog = ProgressDialog.show(this, "", "loading");
	}
}
