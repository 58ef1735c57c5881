/*
 * Settings screen for data-usage monitoring. It offers Wi-Fi and mobile-data toggles, the monthly
 * plan, the billing day, a daily warning limit, a correction value and three checkboxes, and it
 * stores each through the XgEngine singleton and some static ApplicationConstants fields. onCreate
 * binds the views and listeners through InitView. onResume loads the stored settings into the
 * widgets and starts a worker thread that posts UPDATE_UI about once a second, so mHandler redraws
 * the two toggle buttons on the main thread. onStop stops that thread and joins it. Amounts typed
 * into the dialogs are read as megabytes and multiplied by 1024*1024 before they are formatted.
 */
package net.dorveria.netprotecter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import net.dorveria.netprotecter.manager.ApplicationConstants;
import net.dorveria.netprotecter.manager.TimeUtil;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.manager.XgTrafficStats;
import net.dorveria.netprotecter.model.HistoryModel;
import net.dorveria.netprotecter.model.LRUCache;
import net.dorveria.netprotecter.model.NetFlowModel;
import net.dorveria.netprotecter.taskmrg.util.StringUtils;

public class More extends Activity {

	private static final String TAG = "xgDATA";
	private ArrayAdapter<String> adapterGprs;
	private ArrayAdapter<String> adapterWifi;
	/**
	 * Labels for the billing-day spinner. Position i stands for day i+1, and both onResume and
	 * SpinnerGprsSelectedListener depend on that mapping.
	 */
	private static final String[] dayItems = { "1日", "2日", "3日", "4日", "5日",
			               "6日", "7日", "8日", "9日", "10日", "11日", "12日",
			               "13日", "14日", "15日", "16日", "17日", "18日", 
			               "19日", "20日", "21日", "22日", "23日", "24日", 
			               "25日", "26日", "27日", "28日", "29日", "30日", 
			               "31日" };
	private Spinner m_spinGprsDate;

	private Button btnWifi;
	private Button btnGprs;
	private Button btnDayWarning;
	private Button btnGprsAjust;
	private CheckBox check_ifOnlySaveThisMonth;
	private Button btnGprsMeal;

	private TextView txt_Sim;
	private CheckBox check_isShowFloat;
	private CheckBox check_isWarnGprs;
	
	private Integer feeDay;

	/**
	 * Time stamp from TimeUtil.getLongDateStamp, taken when the user switches Wi-Fi on.
	 * processChecks holds back the "off" text until more than 5000 has passed since this value.
	 * Switching Wi-Fi off resets it to 0, so the "off" state shows at once.
	 */
	private long ConnectTime = 0;
	/**
	 * False until the billing-day listener has run once. That first call is treated as
	 * initialisation, so it shows no result dialog and does not clear the correction.
	 */
	private boolean bInitFeeDay = false;

	private Resources res = null;
	private Drawable drawOn = null;
	private Drawable drawOff = null;
	private int sdkVersion;

	/**
	 * Message code that the refresh thread sends to mHandler.
	 */
	private final int UPDATE_UI = 0x01;

	private boolean isSnValid = false;
	/**
	 * Loop flag for the refresh thread. It is written on the main thread and read on the worker
	 * thread.
	 */
	private volatile boolean bRunning = true;

	XgTrafficStats trafficStats = XgTrafficStats.getInstance();
	private XgEngine engine = XgEngine.getInstance();
	private Boolean bGprsEnable;
	private Thread pXgThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more);
		this.InitView();
		res = getResources();
		this.bGprsEnable = engine.isMobileData(this);
		
		this.drawOn = res.getDrawable(R.drawable.radio_on);
		this.drawOff = res.getDrawable(R.drawable.radio_off);
		sdkVersion = XgEngine.getSDKVersionNumber();
		XgEngine.addActivity(this);
	}

	@Override
	public void onStart() {
		super.onStart();


	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		this.bRunning = true;
		RefreshGprsMeal();
		// Only days from 1 to the spinner's item count (31) are applied. A stored 0 or an
		// out-of-range day leaves the spinner where it is. Otherwise day 15 selects position 14,
		// and the selection listener then stores the day again.
		Integer feeDay = engine.getGprsFeeDay(this);

		if (feeDay > 0 && feeDay <= this.m_spinGprsDate.getCount()) {
			ApplicationConstants.feeDay = feeDay;
			this.m_spinGprsDate.setSelection(feeDay - 1, true);
		}

		 if (engine.isWarnGprs(this))
		 check_isWarnGprs.setChecked(true);
		 else
		 check_isWarnGprs.setChecked(false);

		if (engine.isShowFloat(this))
			this.check_isShowFloat.setChecked(true);
		else
			this.check_isShowFloat.setChecked(false);

		if (engine.ifOnlySaveThisMonth(this))
			this.check_ifOnlySaveThisMonth.setChecked(true);
		else
			this.check_ifOnlySaveThisMonth.setChecked(false);

		engine.getMGprsAjust(this);

		Boolean bConfigAjusted = engine.isConfGprsAjusted(this);
		if (!bConfigAjusted)
			btnGprsAjust.setText("点击设置");

		else
			btnGprsAjust.setText("再次纠正");

		// The stored daily limit is in megabytes, and 0 means no limit. Any other value is
		// converted to bytes for display, for example 50 becomes 52428800.
		Long lGprsWarning = engine.getDayGprs(this);
		if (lGprsWarning == 0) {

			btnDayWarning.setText("无限制");
		}

		else {
			String strResult = engine.getShowResult(lGprsWarning * 1024
					* 1024);
			btnDayWarning.setText(strResult);
		}


		// A resume starts a refresh thread when none is running. onStop joins it, so at most one
		// thread runs at a time.
		if (this.pXgThread == null || !this.pXgThread.isAlive())
			doNewTask();
	}

	@Override
	public void onStop() {
		// Clearing the flag lets the worker loop end after its current sleep. join then blocks the
		// main thread for up to about a second. An interrupt while waiting is rethrown unchecked.
		this.bRunning = false;
		if (this.pXgThread != null)
		{
			try
			{
				this.pXgThread.join();
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
		super.onStop();
	}

	private void RefreshGprsMeal() {
		String strGprsMeal = engine.getConfigGprsMeal(this);

		// A null or blank stored plan shows the "unset" string resource instead of an empty
		// button.
		if (strGprsMeal == null || strGprsMeal.trim().equals("")) {
			btnGprsMeal.setText(getString(R.string.unsetgprsmeal));

		} else
			btnGprsMeal.setText(strGprsMeal);
	}

	/**
	 * Removes the stored correction and marks the button as unset. It runs when a new non-zero
	 * plan is saved and when the billing day changes after the first selection.
	 */
	private void clearAjust() {
		engine.clearAjust(this);
		this.btnGprsAjust.setText("无设置");
	}

	/**
	 * Prompts for the monthly plan in megabytes. parseInputMB returns a negative value for input
	 * it cannot use, and that brings up an error dialog. 0 clears the plan. A positive value is
	 * stored as text with a unit, and exact multiples of 1024 become gigabytes: 2048 gives "2G",
	 * while 1500 gives "1500M" and 512 gives "512M".
	 */
	public void inputNewMeal() {
		final EditText inputServer = new EditText(this);
		inputServer.setFocusable(true);
		inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.input_newmeal_title))
				.setIcon(R.drawable.dialog_logo)
				.setView(inputServer)
				.setNegativeButton(getString(R.string.intput_dialog_cancel),
						null);
		builder.setPositiveButton(getString(R.string.input_dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String inputName = inputServer.getText().toString();
						if (inputName != null) {
							long totalvalue = StringUtils
									.parseInputMB(inputName);
							if (totalvalue < 0) {
								showDialog("请输入流量数");
								return;
							} else if (0 == totalvalue) {
								engine.setConfigGprsMeal(More.this, "");
								engine.setGprsMeal("0M");
								btnGprsMeal
										.setText(getString(R.string.unsetgprsmeal));
								ApplicationConstants.monthRemainWithoutAjust = 0;
							} else {
								clearAjust();
								String strValue;
								if (totalvalue >= 1024 && totalvalue % 1024 == 0) {
									strValue = String.valueOf(totalvalue / 1024);
									strValue += ("G");
								} else {
									strValue = String.valueOf(totalvalue);
									strValue += ("M");
								}

								engine.setConfigGprsMeal(More.this, strValue);
								engine.setGprsMeal(strValue);
								btnGprsMeal.setText(strValue);
							}
						}
					}
				});

		builder.show();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread. The worker thread therefore asks for redraws by message and does not touch
	 * views itself.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				updateUI();
				break;
			default:
				break;
			}

		}
	};

	private void updateUI() {
		processChecks(true);
	}

	/**
	 * The worker checks bRunning about every 1000 ms. It posts UPDATE_UI only while the
	 * application is not in the background. An interrupted sleep is printed and the loop goes on,
	 * so only bRunning ends it.
	 */
	private void doNewTask() {
		this.pXgThread = new Thread(new Runnable() {
			public void run() {
				long lWaitTime = 1000l;
				while (bRunning) {
					boolean bInBackground = XgEngine
							.isApplicationBroughtToBackground(More.this);

					if (!bInBackground)
						mHandler.sendEmptyMessage(UPDATE_UI);
					try {
						Thread.sleep(lWaitTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Log.i(TAG, "More Thread exiting");

			}
		});

		this.pXgThread.start();
	}

	/**
	 * Turns mobile data on from a new thread so that the toggle call does not run on the UI
	 * thread.
	 */
	private void OpenMobile() {
		new Thread(new Runnable() {
			public void run() {
				engine.toggleMobileData(More.this, true);

			}
		}).start();
	}

	/**
	 * On its own thread, checks ApplicationConstants.isGetMonthRemain once a second and waits
	 * until it is true. Then it passes the correction in megabytes to ReComputAjust. There is no
	 * time limit, so the thread keeps waiting for as long as the flag stays false.
	 */
	private void StartAjust(final long igprsAjust) {
		new Thread(new Runnable() {
			public void run() {
				while (!ApplicationConstants.isGetMonthRemain)
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				engine.ReComputAjust(More.this, igprsAjust);
			}
		}).start();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the current Wi-Fi and mobile states on every call and sets the button texts. When
	 * bModifyCheck is true it also swaps the backgrounds and gravity. For Wi-Fi the branches are
	 * tried in order: connected, connecting, enabled but not connected, disconnecting, and
	 * otherwise off.
	 */
	private void processChecks(boolean bModifyCheck) {
		if (this.btnWifi == null || this.btnGprs == null)
			return;

		State sWifi = engine.GetWifiState(this);
		State sGprs = engine.GetGprsState(this);
		boolean bWifiEnable = engine.isWiFiEnable(this);
		bGprsEnable = engine.isMobileData(this);

		if (NetworkInfo.State.CONNECTED == sWifi) {
			if (bModifyCheck)
				modifyWifiBtn(true, Gravity.CENTER);

			String strWifi = engine.WifiSSID(this);
			if (strWifi != null && !strWifi.trim().equals("")) {

				// A long SSID is cut to its first 2 and last 3 characters around "...", so
				// "HomeNetwork5G" becomes "Ho...k5G".
				if (strWifi.length() > ApplicationConstants.iButtonTextLenth)
				{
					String left = strWifi.substring(0, 2);

					String right = strWifi.substring(strWifi.length() - 3);
					strWifi = String.format("%s%s%s", left, "...", right);
				}

				this.btnWifi.setText(strWifi);
			} else
				this.btnWifi.setText("启用");
		} else if (NetworkInfo.State.CONNECTING == sWifi) {
			if (bModifyCheck)
				modifyWifiBtn(true, Gravity.CENTER_VERTICAL | Gravity.LEFT);

			this.btnWifi.setText("正在连接...");
		} else if (bWifiEnable) {
			if (bModifyCheck)
				modifyWifiBtn(true, Gravity.CENTER);

			this.btnWifi.setText("启用");
		} else if (NetworkInfo.State.DISCONNECTING == sWifi) {
			if (bModifyCheck)
				modifyWifiBtn(false, Gravity.CENTER);

			this.btnWifi.setText("正在关闭...");
		} else {
			// Inside the 5000 window after a tap to switch on, this branch changes nothing. The
			// button therefore keeps the "connecting" look that the click listener set.
			long nowTime = TimeUtil.getLongDateStamp();

			if (nowTime - ConnectTime > 5000) {
				if (bModifyCheck)
					modifyWifiBtn(false, Gravity.CENTER);

				this.btnWifi.setText("关闭");
			}
		}

		// When mobile data is enabled the button uses the "on" background, with "使用中" if connected
		// and "启用" if not. When it is disabled the button uses the "off" background.
		if (bGprsEnable) {
			if (NetworkInfo.State.CONNECTED == sGprs) {
				this.btnGprs.setText("使用中");
				if (bModifyCheck)
					modifyGprsBtn(true, Gravity.CENTER);
			} else {
				this.btnGprs.setText("启用");
				if (bModifyCheck)
					modifyGprsBtn(true, Gravity.CENTER);
			}
		} else {
			if (bModifyCheck)
				modifyGprsBtn(false, Gravity.CENTER);
			this.btnGprs.setText("关闭");
		}
	}

	/**
	 * Uses setBackground on Jelly Bean and later, and setBackgroundDrawable on older versions. The
	 * lint suppression covers the newer call. Gravity changes only if the matching drawable was
	 * loaded.
	 */
	@SuppressLint("NewApi")
	private void modifyWifiBtn(boolean bOpen, int iGravity) {
		if (bOpen) {
			if (this.drawOn != null) {
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN)
					btnWifi.setBackground(drawOn);
				else
					btnWifi.setBackgroundDrawable(drawOn);

				this.btnWifi.setGravity(iGravity);
			}
		} else {
			if (this.drawOff != null) {
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN)
					btnWifi.setBackground(drawOff);
				else
					btnWifi.setBackgroundDrawable(drawOff);

				this.btnWifi.setGravity(iGravity);
			}
		}
	}

	/**
	 * Same background and gravity switch as modifyWifiBtn, applied to the mobile-data button.
	 */
	@SuppressLint("NewApi")
	private void modifyGprsBtn(boolean bOpen, int iGravity) {
		if (bOpen) {
			if (this.drawOn != null) {
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN)
					btnGprs.setBackground(drawOn);
				else
					btnGprs.setBackgroundDrawable(drawOn);

				this.btnGprs.setGravity(iGravity);
			}
		} else {
			if (this.drawOff != null) {
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN)
					btnGprs.setBackground(drawOff);
				else
					btnGprs.setBackgroundDrawable(drawOff);

				this.btnGprs.setGravity(iGravity);
			}
		}
	}

	/**
	 * Runs from onCreate before res and the drawables are assigned. This works because the
	 * listeners it installs only use them later, when the user or the refresh thread triggers
	 * them.
	 */
	private void InitView() {
		m_spinGprsDate = (Spinner) findViewById(R.id.spin_gprsdate);

		this.btnWifi = (Button) findViewById(R.id.btn_wifi);
		this.btnGprs = (Button) findViewById(R.id.btn_gprs);
		this.btnDayWarning = (Button) findViewById(R.id.btn_dayWarning);
		this.btnGprsAjust = (Button) findViewById(R.id.btn_gprsAjust);
		this.btnGprsAjust.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// A correction needs a plan greater than 0 and a billing day greater than 0 first.
				// Otherwise a dialog explains what is missing and no input box opens.
				Double dmonth = engine.getdGprsMeal();
				if (dmonth <= 0) {
					showDialog("请先设置GPRS月套餐!");
					return;
				}

				Integer iFeeDay = engine.getGprsFeeDay(More.this);

				if (iFeeDay <= 0) {
					showDialog("请先设置GPRS扣款日!");
					return;
				}

				final EditText inputServer = new EditText(More.this);
				inputServer.setFocusable(true);
				inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
				Builder builder = new AlertDialog.Builder(More.this);
				builder.setTitle(getString(R.string.input_gprsajust_title))
						.setIcon(R.drawable.dialog_logo)
						.setView(inputServer)
						.setNegativeButton(
								getString(R.string.intput_dialog_cancel), null);
				builder.setPositiveButton(getString(R.string.input_dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String inputName = inputServer.getText()
										.toString();
								if (inputName != null) {
									long igprsAjust = StringUtils
											.parseInputMB(inputName);
									if (igprsAjust < 0) {
										showDialog("请输入流量数");
										return;
									} else {

										// The button shows the typed value converted to bytes. The
										// stored correction is computed later by StartAjust's
										// thread.
										btnGprsAjust.setText(engine
												.getShowResult(igprsAjust
														* 1024 * 1024));

										StartAjust(igprsAjust);
									}
								}
							}
						});

				builder.show();
				
			}
		});

		// Stores the daily limit in megabytes both in the engine and in
		// ApplicationConstants.dayGprs, and clears bDayWarnTime. A value of 0 is accepted, and
		// onResume shows it as no limit.
		this.btnDayWarning.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText inputServer = new EditText(More.this);
				inputServer.setFocusable(true);
				inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
				Builder builder = new AlertDialog.Builder(More.this);
				builder.setTitle(getString(R.string.input_daywarn_title))
						.setIcon(R.drawable.dialog_logo)
						.setView(inputServer)
						.setNegativeButton(
								getString(R.string.intput_dialog_cancel), null);
				builder.setPositiveButton(getString(R.string.input_dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String inputName = inputServer.getText()
										.toString();
								if (inputName != null) {
									long dayGprs = StringUtils
											.parseInputMB(inputName);
									if (dayGprs < 0) {
										showDialog("请输入流量数");
										return;
									} else {

										String strResult = engine.getShowResult(dayGprs
												* 1024 * 1024);
										btnDayWarning.setText(strResult);

										engine.setDayGprs(More.this, dayGprs);
										ApplicationConstants.dayGprs = dayGprs;
										ApplicationConstants.bDayWarnTime = false;
									}
								}
							}
						});

				builder.show();

			}
		});

		this.btnWifi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switching off resets ConnectTime. Switching on shows "connecting" at once and
				// records the time, which processChecks uses to hold the off state back for a
				// while.
				boolean bWifiEnable = engine.isWiFiEnable(More.this);
				if (bWifiEnable) {
					engine.toggleWiFi(More.this, false);
					ConnectTime = 0;
				} else {
					engine.toggleWiFi(More.this, true);
					modifyWifiBtn(true, Gravity.CENTER_VERTICAL | Gravity.LEFT);
					btnWifi.setText("正在连接...");
					ConnectTime = TimeUtil.getLongDateStamp();
				}

			}
		});

		this.check_ifOnlySaveThisMonth = (CheckBox) this
				.findViewById(R.id.check_ifOnlySaveThisMonth);

		this.check_ifOnlySaveThisMonth
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						engine.setOnlySaveThisMonth(More.this, isChecked);
					}

				});

		this.check_isShowFloat = (CheckBox) this
				.findViewById(R.id.check_isShowFloat);

		this.check_isShowFloat
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						engine.setShowFloat(More.this, isChecked);
						ApplicationConstants.isShowFloat = isChecked;
					}

				});

		this.check_isWarnGprs = (CheckBox) this
				.findViewById(R.id.check_isWarnGprs);

		this.check_isWarnGprs
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						engine.setWarnGprs(More.this, isChecked);
					}

				});

		this.btnGprs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Reads the current state, then asks for the opposite. Only when the toggle
				// reports success is the state read again and saved with setGprsEnable. If it
				// fails, bGprsEnable keeps the old value and the button keeps its old look.
				bGprsEnable = engine.isMobileData(More.this);
				
				if (bGprsEnable) {
					
					if (engine.toggleMobileData(More.this, false)) {
						bGprsEnable = engine.isMobileData(More.this);
						engine.setGprsEnable(More.this, bGprsEnable);
					}
					
					modifyGprsBtn(bGprsEnable, Gravity.CENTER);
				} else {
					if (engine.toggleMobileData(More.this, true)) {
						bGprsEnable = engine.isMobileData(More.this);
						engine.setGprsEnable(More.this, bGprsEnable);
					}
					
					int iGravity;
					if (bGprsEnable)
						iGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
					else
						iGravity = Gravity.CENTER;

					modifyGprsBtn(bGprsEnable, iGravity);
				}
				
			}
		});

		txt_Sim = (TextView) this.findViewById(R.id.txt_sim);

		String strImei = engine.getStrImei();
		// The SIM text field is only set when the engine has an IMEI string.
		if (strImei != null)
			txt_Sim.setText(strImei);

		btnGprsMeal = (Button) this.findViewById(R.id.btn_gprssetting);
		btnGprsMeal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputNewMeal();
			}
		});

		adapterGprs = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dayItems);
		adapterGprs
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapterWifi = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dayItems);
		adapterWifi
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		m_spinGprsDate.setAdapter(adapterGprs);
		// The spinner reports its first selection through this listener, which bInitFeeDay treats
		// as the initial load.
		m_spinGprsDate.setOnItemSelectedListener(new SpinnerGprsSelectedListener());
		m_spinGprsDate.setVisibility(View.VISIBLE);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("keydown", ".................." + keyCode);

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Turns the label into a day number by removing "日", so "15日" gives 15. If setGprsFeeDay
	 * fails, it returns before ApplicationConstants.feeDay changes. On success it clears the
	 * correction (except on the first call), takes the oldest SYSTEMDATA record between the
	 * billing-month start hour and the current hour as the month's starting point, and empties the
	 * monthly history cache.
	 */
	class SpinnerGprsSelectedListener implements
			Spinner.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			String str = adapterGprs.getItem(arg2).replace("日", "");
			feeDay = Integer.parseInt(str);

			if (!engine.setGprsFeeDay(More.this, feeDay)) {
				if (bInitFeeDay)
					showDialog("扣费日期设置失败");

				return;
			}

			if (bInitFeeDay)
				showDialog("扣费日期设置成功");

			ApplicationConstants.feeDay = feeDay;
			long lCurrentHour = 0L;

			Date nowTime = new Date();
			lCurrentHour = TimeUtil.getLongDateStamp(nowTime);

			if (bInitFeeDay)
				clearAjust();

			bInitFeeDay = true;

			ArrayList<NetFlowModel> modelList = engine.selectOldest(ApplicationConstants.SYSTEMDATA,
					TimeUtil.getMonthFeeHourStamp(nowTime, ApplicationConstants.feeDay),
					lCurrentHour);
			if (modelList != null && modelList.size() > 0) {
				trafficStats.setMonthHour(modelList.get(0));
			}

			LRUCache<String, HistoryModel> historyMonthCache = trafficStats.getHistoryMonthCache();
			historyMonthCache.clear();

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	class SpinnerWifiSelectedListener implements
			Spinner.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			String str = adapterWifi.getItem(arg2).replace("日", "");

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Shows a message that cannot be cancelled and whose single OK button only closes it.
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

}
