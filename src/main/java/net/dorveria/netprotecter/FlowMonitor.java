/*
 * Shows the upload and download traffic for a time range held in two text views, both mobile-only
 * and total (mobile plus Wi-Fi). doNewTask reads the range and runs search_result on a new worker
 * thread. search_result subtracts the oldest stored counter record in the range from the newest
 * and keeps the results in the m_* fields. It then posts UPDATE_UI to mHandler, so showResult
 * writes the fields to the views on the UI thread. Other buttons open AppsPages for today, for the
 * billing month or for the chosen range, after resetting the engine's shared app lists; the
 * billing month first needs a fee day from the user.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.dorveria.netprotecter.database.DataSupport;
import net.dorveria.netprotecter.manager.ApplicationConstants;
import net.dorveria.netprotecter.manager.TimeUtil;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.manager.XgTrafficStats;
import net.dorveria.netprotecter.model.GprsItem;
import net.dorveria.netprotecter.model.NetFlowModel;
import net.dorveria.netprotecter.taskmrg.util.StringUtils;

public class FlowMonitor extends Activity {
    public static final String flag = "first";
    public static final String flagname = "nomber1";

    public static boolean isLog = false;

    public static final  String SHUTDOWN="d"; //关闭
   	public static final  String NORMAL="n";	//正常
	public static final  String RX="rx";//下载流量
	public static final  String TX="tx";//上传流量
	public static final  String RXG="rxg";
	public static final  String TXG="txg";
	public static final  String TXT="上传总流量";
	public static final  String RXT="下载总流量";
	public static final  String RX3G="3g下载流量";
	public static final  String TX3G="3g上传流量";
   

    private XgTrafficStats trafficStats;
    private TextView mUp_total;
    private TextView mDown_total;
    private TextView mg_total;
    private TextView mg_up_total;
    private TextView mg_down_total;
    private TextView mliuliang_total;
    private TextView date_start_textview;
    private Button date_start_btn;
    private TextView date_over_textview;//显示的栏里面的内容
    private TextView liuliangzongbiaoti;
    private Button date_over_btn;
    private Button search_btn;
    private Button detail_pages_app;
    private Button btn_tm_appspages;
    private Button btn_td_appspages;
    private Button show_now_button;
    private Button detail_data_app;
    private int id_number_r = 0, id_number_t = 0;
    private GprsItem netItem = null;
    private Thread pXgThread;
    /**
     * Totals of mobile plus Wi-Fi traffic: written by search_result on the worker thread, read by
     * showResult on the UI thread.
     */
    private long m_rx,m_tx;
    /**
     * Mobile-only received and sent traffic for the range, set together with m_rx and m_tx.
     */
    private long m_grx,m_gtx;
    private XgEngine engine = XgEngine.getInstance();
    private DataSupport minsert = new DataSupport(this);
    private Calendar calendar = Calendar.getInstance();
    private Calendar mcalendar = Calendar.getInstance();

    private final int UPDATE_UI = 1;

    /**
     * Period codes passed to AppsPages; the custom-range button passes 0 instead.
     */
    private static int iHOUR = 1 ;
    private static int iDAY = 2;
    private static int iMONTH = 3;

 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flowmonitor);

        // Must be set before any click on the month button, whose handler reads this object's
        // history cache.
        trafficStats = XgTrafficStats.getInstance();
        init();

        XgEngine.addActivity(this);
    }
    
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Recomputes the figures each time the activity comes to the front, using whatever range
        // the text views hold then.
        doNewTask();
        
    }
    
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    public void onStart(){
    	super.onStart();
    }
    public void onStop(){
    	super.onStop();
    }
    public void onDestroy(){
    	super.onDestroy();
    }
    
    //手动输入流量套餐结算日
    private void inputFeeDay() {
		
		EditText dayInput = new EditText(this);
		dayInput.setFocusable(true);
		dayInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.input_gprsfeeday_title)).setIcon(
				R.drawable.dialog_logo).setView(dayInput).setNegativeButton(
				getString(R.string.intput_dialog_cancel), null);
		builder.setPositiveButton(getString(R.string.input_dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String inputText = dayInput.getText().toString();
						if (inputText != null) {
							long feeDay = StringUtils.parseInputMB(inputText);
							// Only days 1 to 31 are kept, so "15" is saved; "0" or "32" shows a
							// message and leaves the stored fee day unchanged.
							if (feeDay <= 0 || feeDay > 31 ) {
								showDialog("请输入合法日期数");
				
							} else {
								// Stored in the shared constant that the month button checks, and
								// also handed to the engine.
								ApplicationConstants.feeDay = (int) feeDay;
								engine.setGprsFeeDay(FlowMonitor.this, ApplicationConstants.feeDay);
								
							}
						}
					}
				});
		builder.show();
	}

    private void init() {
    	mg_down_total = (TextView) findViewById(R.id.g_down_edit);
        mg_up_total = (TextView) findViewById(R.id.g_up_edit);
        mg_total = (TextView) findViewById(R.id.g_total_edit);
        
    	mUp_total = (TextView) findViewById(R.id.total_up_edit);
        mDown_total = (TextView) findViewById(R.id.total_down_edit);
        mliuliang_total = (TextView) findViewById(R.id.liuliang_total_edit);
        liuliangzongbiaoti=(TextView) findViewById(R.id.liuliang_biaoti);
        date_over_btn=(Button) findViewById(R.id.date_over_btn);
        date_start_btn=(Button) findViewById(R.id.date_start_btn);
        search_btn=(Button) findViewById(R.id.search_button);       
        detail_pages_app =(Button) findViewById(R.id.btn_appspages);
        show_now_button=(Button)findViewById(R.id.shownow_button);
        btn_tm_appspages =(Button) findViewById(R.id.btn_tmonth_appspages);
        
        btn_tm_appspages.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			
				// A fee day of zero or below counts as not set, so the user is asked for one and
				// no page opens on this click.
				if(ApplicationConstants.feeDay.intValue() <= 0){
					
					inputFeeDay();
					
				} else if(trafficStats.getHistoryMonthCache().size() <= 0 ){
					showDialog("数据正在生成，请等候1分钟后再试");
				} else{
					Date date = new Date();
					// Start of the current billing period, taken from today's date and the fee
					// day.
					long lFeeTime = TimeUtil.getMonthFeeHourStamp(date,ApplicationConstants.feeDay);
					// Same pattern, with three spaces, as the range text views, so AppsPages gets
					// strings in the format used across this activity.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
										
					ArrayList<HashMap<String,Object>> appItems = engine.getAppItems();
					// The item lists and indexes live in the shared engine; clearing them first
					// lets AppsPages start from empty lists at index 0.
					appItems.clear();
					engine.getItemslist().clear();
					engine.setAppStartIndex(0);
					engine.setAppEndIndex(0);
					AppsPages.startActivity(FlowMonitor.this, sdf.format(lFeeTime), sdf.format(date),true,iMONTH);
	 
				}
			}
        });
        
        btn_td_appspages =(Button) findViewById(R.id.btn_td_appspages);
        
        btn_td_appspages.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
									
				ArrayList<HashMap<String,Object>> appItems = engine.getAppItems();
				appItems.clear();
				engine.getItemslist().clear();
				engine.setAppStartIndex(0);
				engine.setAppEndIndex(0);
				// Today's page runs from the TimeUtil.getTodayHourStamp value to now, flagged with
				// iDAY.
				AppsPages.startActivity(FlowMonitor.this, sdf.format(TimeUtil.getTodayHourStamp(date)), sdf.format(date),true,iDAY);
				
			}
        });

        show_now_button.setOnClickListener(new OnClickListener() {
        	
			public void onClick(View v) {
			
				Date date = new java.util.Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
				// Resets the range to the same default as init, then recomputes.
				date_over_textview.setText(sdf.format(date));
				date_start_textview.setText(sdf.format(TimeUtil.getTodayHourStamp(date)));
				doNewTask();
				// Must follow doNewTask, which sets the range title at once; this replaces it with
				// the current-traffic title.
				liuliangzongbiaoti.setText(FlowMonitor.this.getResources().getString(R.string.now_liuliang_total));
			}
		});

        // Default range: from TimeUtil.getTodayHourStamp of the current time up to now.
        Date date = new java.util.Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
      	date_over_textview=(TextView) findViewById(R.id.date_over);
        date_over_textview.setText(sdf.format(date));
        date_start_textview=(TextView) findViewById(R.id.date_start);
        date_start_textview.setText(sdf.format(TimeUtil.getTodayHourStamp(date)));
        
       
        detail_pages_app.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ArrayList<HashMap<String,Object>> appItems = engine.getAppItems();
				appItems.clear();
				engine.getItemslist().clear();
				engine.setAppStartIndex(0);
				engine.setAppEndIndex(0);
				// A custom range passes the text views' strings as they are, with false and period
				// code 0.
				AppsPages.startActivity(FlowMonitor.this,date_start_textview.getText().toString(),date_over_textview.getText().toString(),false,0);
			}
        });
        
        
 
        date_over_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectdate(date_over_textview);
				
				
			}
        });
        
        date_start_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectdate(date_start_textview); 
			}
        });
        search_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				doNewTask();
			}
        });
    
    }
    /**
     * Built on the UI thread while the activity is constructed, so updateUI runs there even when
     * the message comes from the worker thread.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				updateUI();
				break;
			}
		}
	};
	
	private void updateUI() {
		showResult();
	};
	private void doNewTask(){
		final String startdate,overdate;
        startdate=date_start_textview.getText().toString();
        overdate=date_over_textview.getText().toString();
    	// The title comes from the range text alone and is set before the query runs.
    	liuliangzongbiaoti.setText(startdate+"至"+overdate+"的流量");
         // Each call starts a new thread; search_result reads the text views again from that
         // thread.
         pXgThread = new Thread(new Runnable() {
			public void run() {
				try {
					search_result();
					// Sent only when search_result returns normally; if it throws, the views keep
					// their earlier figures.
					mHandler.sendEmptyMessage(UPDATE_UI);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		pXgThread.start();
	}
	private void showResult() {
		mg_down_total.setText(engine.getShowResult(m_grx));
		mg_up_total.setText(engine.getShowResult(m_gtx));
		
		// Mobile total is received plus sent, e.g. 2000 + 500 shown as the formatted value of
		// 2500.
		long g_total = m_grx+m_gtx;
		mg_total.setText(engine.getShowResult(g_total));
	
		mDown_total.setText(engine.getShowResult(m_rx));
		mUp_total.setText(engine.getShowResult(m_tx));
		
		long z_total = m_rx+m_tx;
		mliuliang_total.setText(engine.getShowResult(z_total));
	}
	
	//流量查询，区间内无流量统计记录时默认为0
	private void search_result() {
		long startdate,overdate;
		long lOverTimeFromData = 0;
		long lStartTimeFromData = 0;
        String date1=date_start_textview.getText().toString();
        String date2=date_over_textview.getText().toString();
        // The end time moves up to the next hour's stamp, so a range ending at 10:25 also takes in
        // records up to 11:00.
        startdate = TimeUtil.getTimeStampFromString(date1);
        overdate = TimeUtil.getNextHourTimeStampFromString(date2);
 
    	    	
        //获取查询区间内最新的流量记录
    	ArrayList<NetFlowModel> modelList = engine.selectNewest(ApplicationConstants.SYSTEMDATA, startdate, overdate);
        long grx = 0, gtx = 0, wrx = 0, wtx = 0;
        if(modelList != null && modelList.size() > 0){
        	// Records hold running counters, so usage in the range is the newest record minus the
        	// oldest, e.g. gprsrx 5000 minus 3000 gives 2000.
        	NetFlowModel model = modelList.get(0);
        	lOverTimeFromData = model.getLtime();
        	grx = model.getGprsrx();
        	gtx = model.getGprstx();
        	wrx = model.getWifirx();
        	wtx = model.getWifitx();
        	
        	//获取查询区间内最旧的流量记录
        	modelList = engine.selectOldest(ApplicationConstants.SYSTEMDATA, startdate, overdate);
        	if(modelList != null && modelList.size() > 0){
        		model = modelList.get(0);
        		lStartTimeFromData = model.getLtime();
        		// If the oldest query returns nothing, lStartTimeFromData stays 0 and the newest
        		// record's raw counters are kept.
        		if(lStartTimeFromData != lOverTimeFromData){
        			grx = grx - model.getGprsrx();
        			gtx = gtx - model.getGprstx();
        			wrx = wrx - model.getWifirx();
        			wtx = wtx - model.getWifitx();
        		}
        	}
        	
        	// The same time on both ends means a single record in the range, which gives no
        	// measured usage, so all four are zero.
        	if(lStartTimeFromData == lOverTimeFromData){
        		grx = 0;
        		gtx = 0;
        		wrx = 0;
        		wtx = 0;
        	}
        	
        	//防止出现负值
        	grx = grx < 0 ? 0 : grx;
        	gtx = gtx < 0 ? 0 : gtx;
        	wrx = wrx < 0 ? 0 : wrx;
        	wtx = wtx < 0 ? 0 : wtx;
        	
        	m_grx = grx;
        	m_gtx = gtx;
        	// Totals add mobile and Wi-Fi, e.g. grx 2000 plus wrx 8000 gives m_rx 10000.
        	m_rx = grx + wrx;
        	m_tx = gtx + wtx;
        	
        } else {
        	// No records in the range: all four figures are zero.
        	m_tx = 0;
        	m_rx = 0;
        	
        	m_gtx = 0;
        	m_grx = 0;
        }
        
       
	}


	//调用时间选择对话框
	private void selectdate(TextView tex) {
		// The picker gets the text view itself, so the chosen time appears there; a null view
		// opens no dialog.
		if(tex != null) {
			new DateTimePickerDialog(  
					FlowMonitor.this).dateTimePicKDialog(tex,0);
					
		}
	}
 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs each key code, then leaves normal handling, such as Back, to the superclass.
		Log.d("keydown", ".................." + keyCode);	
		return super.onKeyDown(keyCode, event);
		
		
	}
	
	  public void showDialog(String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// It cannot be cancelled, so the user must press the single button, which does nothing
			// beyond closing the dialog.
			builder.setMessage(msg)
				   .setCancelable(false)
				   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			           }
			       });		
			AlertDialog alert = builder.create();
			alert.show();
		}
}
