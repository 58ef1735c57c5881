/*
 * Shows today's and this month's mobile-data and Wi-Fi traffic, plus how much of a user-set data
 * plan remains, and offers buttons to clear statistics, clear cache, set the plan, open history,
 * share and comment. A worker thread started in onResume repeatedly calls computResult, which
 * subtracts day and month baseline snapshots from the cached system counters into the m_* totals.
 * It then posts UPDATE_UI to mHandler, which calls refreshResult on the UI thread to format those
 * totals. Both methods lock the activity, and onStop clears bRunning and joins the thread. The
 * plan entered in inputNewMeal is saved through the engine and read back by refreshResult.
 */
package net.dorveria.netprotecter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.dorveria.netprotecter.chart.customChart;
import net.dorveria.netprotecter.manager.ApplicationConstants;
import net.dorveria.netprotecter.manager.CacheClearHelper;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.manager.XgTrafficStats;
import net.dorveria.netprotecter.model.NetFlowModel;
import net.dorveria.netprotecter.taskmrg.util.StringUtils;

public class HomeActivity extends Activity {

    /**
     * Shared singletons: engine formats values and stores the plan, and trafficStats supplies the
     * cached counters and baselines.
     */
    private XgEngine engine;
    private XgTrafficStats trafficStats;

    private static final String TAG = "xgDATA";
    
    private TextView txt_TodayGprs;
    private TextView txt_TodayWifi;
    private TextView txt_MonthGprs;
    private TextView txt_MonthWifi;
    private Button   btn_ClearAll;
    private Button   btn_ClearMem;
    private Button   btn_ClearApps;
    private Button   btn_Remain;
    private Button btn_checkHistory;
    private Button btn_Share;
    private Button btn_Comment;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        engine = XgEngine.getInstance();
        trafficStats = XgTrafficStats.getInstance();
        // init must follow setContentView, because findViewById only finds views once the layout
        // is set.
        init();
        XgEngine.addActivity(this);
    }
	@Override
	public void onStart()
	{
		super.onStart();
	}
	private void init()
    {
        txt_TodayGprs = (TextView)findViewById(R.id.txt_today_gprs);
        txt_TodayWifi = (TextView)findViewById(R.id.txt_today_wifi);
        txt_MonthGprs = (TextView)findViewById(R.id.txt_month_gprs);
        txt_MonthWifi = (TextView)findViewById(R.id.txt_month_wifi);
        btn_ClearAll  = (Button)findViewById(R.id.btn_clearAll);
        btn_ClearMem  = (Button)findViewById(R.id.btn_clearMem);
        btn_ClearApps  = (Button)findViewById(R.id.btn_clearFireWall);
        
        btn_ClearApps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirms before clearing, and the dialog can only be closed with one of its two
				// buttons.
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		        builder.setMessage("您确定要清楚应用统计数据吗?")
		        			.setCancelable(false)
		        			.setPositiveButton("是,我要清空", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		                // The application-statistics prompt passes false here, while the
		                // system-statistics prompt below passes true.
		                engine.deleteAll(false);
		            }
		        }).setNegativeButton("否，我还不想清空", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
        });
        
        btn_ClearMem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears at once with no confirmation, unlike the two statistics buttons.
				CacheClearHelper.clearCache(HomeActivity.this);
			}
        });
        
        btn_ClearAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		        builder.setMessage("您确定要清楚系统统计数据吗?")
		        			.setCancelable(false)
		        			.setPositiveButton("是,我要清空", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		                engine.deleteAll(true);
		            }
		        }).setNegativeButton("否，我还不想清空", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
        });
        
        btn_Remain = (Button)findViewById(R.id.btn_remain);
        btn_Remain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                 inputNewMeal();
			}
        });
        btn_checkHistory = (Button)findViewById(R.id.btn_checkhistory);
        btn_checkHistory.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// Opens history for the same SYSTEMDATA key that computResult reads from the flow
    			// cache.
    			customChart.startActivity(HomeActivity.this, "系统", ApplicationConstants.SYSTEMDATA);
    		}
        });
        btn_Share=(Button)findViewById(R.id.goShare);
        btn_Comment=(Button)findViewById(R.id.goComment);
        btn_Share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				engine.goShare(HomeActivity.this, "我发现这个安卓应用很给力,能准确得查看每个应用程序每时每刻的流量信息,在安卓市场或豌豆莱，百度应用，联通沃，360应用市场等应用市场上搜索有卓流量专家.");
			}
		});
        btn_Comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				engine.goComment(HomeActivity.this);
			}
		});
    }
    /**
     * Runs on the UI thread through mHandler. It reads the m_* totals written by the worker
     * thread, and holds the same lock as computResult, so it never sees them half computed.
     */
    private synchronized void refreshResult()
    {
        // Shows whatever computResult last stored, which is zero after any of its early returns.
        txt_TodayGprs.setText(engine.getShowResult(m_todayGprs));
        txt_TodayWifi.setText(engine.getShowResult(m_todayWifi));
        txt_MonthGprs.setText(engine.getShowResult(m_monthGprs));
        txt_MonthWifi.setText(engine.getShowResult(m_monthWifi));
        String strGprsMeal = engine.getConfigGprsMeal(this);
        
        // An empty or missing plan resets the shared remaining value and flag, so nothing treats
        // stale numbers as a current balance.
        if ((strGprsMeal == null) || strGprsMeal.trim().equals(""))
        {
               btn_Remain.setText(getString(R.string.unsetgprsmeal));
               ApplicationConstants.monthRemainWithoutAjust = 0x00;
               ApplicationConstants.isGetMonthRemain        = false;
        }else if(ApplicationConstants.isGetMonthRemain)
        {
        	//根据当前状态设置信息.
        	ApplicationConstants.monthRemainWithoutAjust = (long)(engine.getdGprsMeal() - m_monthGprs);
            // Remaining equals plan minus month usage plus the engine's adjustment. For example,
            // plan 1000, used 300 and adjust -50 gives 650, shown as remaining; used 1200 and
            // adjust 0 gives -200. This branch runs only after computResult has found a month
            // baseline.
            long lGprsRemain = ApplicationConstants.monthRemainWithoutAjust + engine.getlGprsAjust();
            if (lGprsRemain >= 0x00)
            {
           	 btn_Remain.setText("还剩"+engine.getShowResult(lGprsRemain));
            }else
            {
           	 // Negated so getShowResult gets a positive amount, and the label switches from
           	 // remaining to exceeded.
           	 lGprsRemain = -lGprsRemain;
           	 btn_Remain.setText("超出"+engine.getShowResult(lGprsRemain));
            }
        }
    }
    /**增加套餐**/
    public void inputNewMeal()
    {
       final EditText inputServer = new EditText(this);
       inputServer.setFocusable(true);
       // A number-only keyboard, though parseInputMB still decides what counts as valid.
       inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setTitle(getString(R.string.input_newmeal_title))
               .setIcon(R.drawable.dialog_logo)
               .setView(inputServer)
               .setNegativeButton(getString(R.string.intput_dialog_cancel), null);
       builder.setPositiveButton(getString(R.string.input_dialog_ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String inputName = inputServer.getText().toString();
                    if (inputName != null) {
                    	// A negative result is treated as invalid input, zero clears the plan, and
                    	// anything larger sets it in megabytes.
                    	long totalvalue = StringUtils.parseInputMB(inputName);
                    	if (totalvalue < 0)
                    	{
                    		showDialog("请输入流量数");
                    	}else if (0 == totalvalue)
                    	{
                    		// Stores an empty string, which refreshResult reads as no plan set.
                    		engine.setConfigGprsMeal(HomeActivity.this, "");
                    		engine.setGprsMeal("0M");
        					btn_Remain.setText(getString(R.string.unsetgprsmeal));
                    	}else {
                    		String strValue;
                    		// Whole gigabytes are stored in G units, so 2048 becomes "2G" and 1024
                    		// becomes "1G", while 1500 stays "1500M" and 512 stays "512M".
                    		if (totalvalue >= 1024 && totalvalue % 1024 == 0)
                    		{
                    			strValue = String.valueOf(totalvalue / 1024);
                    			strValue = strValue + "G";
                    		}else
                    		{
                    			strValue = String.valueOf(totalvalue);
                    			strValue = strValue + "M";
                    		}
                    		// Saves the plan both in config and in the engine's in-memory plan.
                    		// The button shows the plan text until a refresh with month data
                    		// replaces it.
                    		engine.setConfigGprsMeal(HomeActivity.this, strValue);
                    		engine.setGprsMeal(strValue);
        					btn_Remain.setText(strValue);
                    	}
                    }    
                }
            });

        builder.show();
    }
    
	private void updateUI() {
	    refreshResult();
	}
	private final int UPDATE_UI = 1;
    /**
     * Created during construction on the main thread, so handleMessage runs there. This is the
     * only path by which the worker's results reach the views.
     */
    private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case UPDATE_UI:
        {
            updateUI();
            break;
        }
        }
    }
	};
	private Thread pXgThread;
	
	/**
	 * Zeroes all four totals first, so every early return leaves zeros for refreshResult to show.
	 * If there is no cached system entry, it returns without touching isGetMonthRemain.
	 */
	private synchronized boolean computResult()
	{
		m_monthWifi = 0x00;
		m_monthGprs = 0x00;
		m_todayWifi = 0x00;
		m_todayGprs = 0x00;
		boolean bHaveDataBack = true; 
		NetFlowModel cacheModel = trafficStats.getFlowCache().get(ApplicationConstants.SYSTEMDATA);
		if (cacheModel == null)
		{
			return false;
		}else
		{
			NetFlowModel dayModel = trafficStats.getTodayHour();
			if (dayModel == null)
			{
				ApplicationConstants.isGetMonthRemain = false;
				return false;
			}else
			{
		     	long lGprsRx = cacheModel.getGprsrx();
		        long lGprsTx = cacheModel.getGprstx();
		        long lWifiRx = cacheModel.getWifirx();
		        long lWifiTx = cacheModel.getWifitx();
				// Today's usage is the current cumulative counters minus the day snapshot: cache
				// 5000 and snapshot 3000 give 2000. A negative result, where the counters fell
				// below the snapshot, is clamped to zero below.
				m_todayGprs = (lGprsRx + lGprsTx) - (dayModel.getGprsrx() + dayModel.getGprstx());
		        m_todayWifi = (lWifiRx + lWifiTx) - (dayModel.getWifirx() + dayModel.getWifitx());
		        m_todayGprs = (m_todayGprs >= 0)? m_todayGprs:0x00;
		        m_todayWifi = (m_todayWifi >= 0)? m_todayWifi:0x00;
				NetFlowModel monthModel = trafficStats.getMonthHour();
				if (monthModel == null)
				{
					// Clearing the flag stops refreshResult from recomputing the remaining plan
					// from month totals that stayed zero.
					ApplicationConstants.isGetMonthRemain = false;
					return false;
				}else
				{
					// Month usage uses the same subtraction against the month snapshot, with the
					// same clamp to zero.
					m_monthGprs = (lGprsRx + lGprsTx) - (monthModel.getGprsrx() + monthModel.getGprstx());
			        m_monthWifi = (lWifiRx + lWifiTx) - (monthModel.getWifirx() + monthModel.getWifitx());
			        m_monthGprs = (m_monthGprs >= 0)? m_monthGprs:0x00;
			        m_monthWifi = (m_monthWifi >= 0)? m_monthWifi:0x00;
			        ApplicationConstants.isGetMonthRemain = true;
			        return bHaveDataBack;
				}
			}
		}			 
	}
	
	/**
	 * Volatile because the UI thread writes it in onResume and onStop while the worker reads it on
	 * each loop.
	 */
	private volatile boolean   bRunning=true;
	private long m_rx;
	private long m_tx;
	private long m_grx;
	private long m_gtx;
	/**
	 * These totals are written only inside computResult and read only in refreshResult, both under
	 * the activity's lock.
	 */
	private long m_todayWifi;
	private long m_todayGprs;
	private long m_monthWifi;
	private long m_monthGprs;
	/**
	 * Starts the polling thread; onResume calls it only when none is running. onStop clears
	 * bRunning and joins the thread, so at most one thread is live at a time.
	 */
	private void doNewTask()
	{
		pXgThread = new Thread(new Runnable(){
			@Override
			public void run() {
		        boolean     bDataBack=false;
		        long lWaitTime = 1000;
				while(bRunning){
					// While the app is in the background, nothing is computed or posted, but the
					// loop still sleeps and keeps checking bRunning.
					if(!XgEngine.isApplicationBroughtToBackground(HomeActivity.this)){	
						   bDataBack = computResult();
						   if (!bDataBack)
						   {
				              // When data is missing, the thread polls every two seconds instead
				              // of every second.
				              lWaitTime = 1000 * 2;
						   }else
						   {
							    lWaitTime = 1000;  
						   }
						   mHandler.sendEmptyMessage(UPDATE_UI);
					}
						try {
							// An interrupt is only logged and the loop goes on, so clearing
							// bRunning is the only way to end the thread.
							Thread.sleep(lWaitTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				  }
				  Log.i(TAG, "More Thread exiting");
			}
		});
		pXgThread.start();
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }
    @Override
    public void onStop(){
        // After bRunning is cleared, join waits for the worker to finish its current sleep, up to
        // about two seconds. No computation then runs after the activity stops.
        bRunning=false;
        if(pXgThread != null){
            try {
                pXgThread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These analytics session calls are paired here and in onPause.
        MobclickAgent.onResume(this); 
        // Set back to true because onStop cleared it, or a new thread would exit at once.
        bRunning=true;
        // On the first resume pXgThread is null. After onStop's join the old thread is dead, so
        // one new thread is started.
        if (pXgThread == null || !pXgThread.isAlive())
            doNewTask();
    }
    @Override
    public void onPause() {
        super.onPause();
         
        MobclickAgent.onPause(this);
    }
     
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("keydown",".................."+keyCode);
        return super.onKeyDown(keyCode, event);
    }
    public static boolean isLog = false;//关闭log
	/**
	 * A simple message box that can only be closed with its button. The listener does nothing,
	 * since clicking an AlertDialog button dismisses it.
	 */
	public void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
		        			.setCancelable(false)
		        			.setPositiveButton("确定",
		        					
		        					new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            }
		        });
        AlertDialog alert = builder.create();
        alert.show();
	}
}
