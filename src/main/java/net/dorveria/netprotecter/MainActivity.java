/*
 * Hosts four tab activities (home, monitor, firewall, more) in a TabHost, switched by a
 * RadioGroup. On first launch it sends one home-screen shortcut request, and a persisted engine
 * flag keeps it from repeating. Each onResume starts the traffic service and the network-state
 * service if the running-service list lacks them.
 */
package net.dorveria.netprotecter;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import net.dorveria.netprotecter.manager.CFileLog;
import net.dorveria.netprotecter.manager.ListenNetStateService;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.manager.xgMobileService;

public class MainActivity extends TabActivity {
	/**
	 * Each tag serves as both the tab spec tag and its indicator, and the radio listener looks
	 * tabs up by these tags.
	 */
	public static final String TAB_HOME = "tabHome";
	public static final String TAB_MONITOR = "tab_monitor";
	public static final String TAB_FIREWALL = "tab_firewall";
	public static final String TAB_MORE = "tab_more";

	private RadioGroup group;
	private TabHost tabHost;

	XgEngine engine = XgEngine.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The flag is set right after the broadcast, so later launches skip the shortcut request.
		if (!engine.isDeskCreated(this)) {
			addShortcut();
			engine.setDeskCreated(this, true);
		}

		group = (RadioGroup) this.findViewById(R.id.main_radio);
		tabHost = getTabHost();
		tabHost.addTab(tabHost
				.newTabSpec(TAB_HOME)
				.setIndicator(TAB_HOME)
				.setContent(new Intent(MainActivity.this, HomeActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_MONITOR)
				.setIndicator(TAB_MONITOR)
				.setContent(
						new Intent(MainActivity.this, FlowMonitor.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_FIREWALL)
				.setIndicator(TAB_FIREWALL)
				.setContent(new Intent(MainActivity.this, FireWall.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MORE).setIndicator(TAB_MORE)
				.setContent(new Intent(MainActivity.this, More.class)));

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio button id to its tab tag; any other id leaves the current tab
				// showing.
				switch (checkedId) {
				case R.id.radio_home:
					tabHost.setCurrentTabByTag(TAB_HOME);
					break;
				case R.id.radio_monitor:
					tabHost.setCurrentTabByTag(TAB_MONITOR);
					break;
				case R.id.radio_firewall:
					tabHost.setCurrentTabByTag(TAB_FIREWALL);
					break;
				case R.id.radio_more:
					tabHost.setCurrentTabByTag(TAB_MORE);
					break;
				}

			}
		});
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 != 0) {
					Toast.makeText(MainActivity.this, msg.arg1,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		XgEngine.addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//开启系统后台服务
		String className = "net.dorveria.netprotecter.manager.xgMobileService";
		// Looks for the service by class name in the running list, so a second start request is
		// not sent.
		if (!engine.ServiceIsStart(engine.getRunningServiceList(this),
				className)) {
			CFileLog.i("xg", "if(!ServiceIsStart(getRunningServiceList(this.context), className))");
			CFileLog.i("xg", "new Thread(new Runnable()");
			try {
				Intent serviceIntent = new Intent(this,xgMobileService.class);
				serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(serviceIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		//开启网络状态监控
		String netWorkServiceName = "net.dorveria.netprotecter.manager.ListenNetStateService";
		// The same check as above, for the network-state listener.
		if(!engine.ServiceIsStart(engine.getRunningServiceList(this),
				netWorkServiceName)){
			Intent serviceIntent = new Intent(this,ListenNetStateService.class);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(serviceIntent);
		}
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void addShortcut() {
		// This broadcast asks the launcher to install a shortcut.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// The extra asks the launcher not to add a second copy if the shortcut already exists.
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		// 指定当前的Activity为快捷方式启动的对象
		Intent intent = new Intent(this, MainActivity.class);
		// Tapping the shortcut opens MainActivity.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		// 快捷方式的图标
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		sendBroadcast(shortcut);

	}

}
