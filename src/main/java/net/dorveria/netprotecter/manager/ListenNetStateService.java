/*
 * Background service that watches connectivity changes and tells the shared `XgEngine` when the
 * active network changes or is lost. Each start command registers a receiver, and `onDestroy`
 * unregisters it. Each broadcast first rebuilds the engine's cache map, then compares the active
 * network's type name with `OldNetWorkName`, which persists between broadcasts. The engine's
 * network-update flag is set on a switch between two named networks and on every loss.
 */
package net.dorveria.netprotecter.manager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

public class ListenNetStateService extends Service {

    // 要判断是否有可用网络
    private ConnectivityManager connectivityManager;
    /**
     * Kept between broadcasts: if fetching the active network throws, the previous broadcast's
     * value is checked again.
     */
    private NetworkInfo info;
    /**
     * Empty means no network has been recorded yet, or the last one was lost.
     */
    private String OldNetWorkName = "";
    /**
     * Fetched once, when the service object is constructed.
     */
    private XgEngine engine = XgEngine.getInstance();
 
    @Override
    public void onCreate() {
        super.onCreate(); 
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mReceiver);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

    	// Registration runs on every start command, not once in `onCreate`. Failures are only
    	// logged.
    	try{
		IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
	    }
	    catch (Exception e) {
	    	CFileLog.i("exception ListenNertStateService onStartCommand", e.getLocalizedMessage());
		}
        
 
		// A null intent returns `START_STICKY`; any other intent gets the default result from
		// `Service`.
		if (null == intent) {
			CFileLog.i("xg", "ListenNertStateService if(null==intent)");
			return START_STICKY;
		}
		return super.onStartCommand(intent, flags, startId);
	}
    
 
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {
        	
        try
        {
        	if(null==intent)
        		CFileLog.i("xg", "ListenNertStateService onReceive if(null==intent)");
    		String action = null;
            
            try
    		{
            	action = intent.getAction();            	
            	if(null==action)
            		CFileLog.i("xg", "ListenNertStateService onReceive if(null==action)");
    		}
    		catch(Exception e)
    		{
    			CFileLog.i("exception ListenNetStateService1", e.getMessage());
   			}
            
    		try
    		{
    			if (engine == null)
    				CFileLog.i("exception ListenNetStateService" , "error");
    			// Runs on every broadcast before the action is checked. If it throws, the rest of
    			// the handler still runs.
    			engine.produceCacheMap(ListenNetStateService.this);  
    		}
    		catch(Exception e)
    		{
    			CFileLog.i("exception ListenNetStateService2", e.getMessage());
    		}
    		
            // A null action makes this call throw. The outer catch logs it, and nothing below
            // runs.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {  
            	try
            	{
            		Log.d("mark", "网络状态已经改变");
            	}
            	catch(Exception e)
        		{
        			CFileLog.i("exception ListenNetStateService3", e.getMessage());
        		}
            	
                try
                {
                	connectivityManager = (ConnectivityManager) ListenNetStateService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    info = connectivityManager.getActiveNetworkInfo();
                }
                catch(Exception e)
            	{
            		CFileLog.i("exception ListenNetStateService4", e.getMessage());
            	}
                
                if (info != null && info.isAvailable()) {  
                      // Example: recorded "WIFI", new "MOBILE" sets the flag and records "MOBILE".
                      // On the first broadcast the recorded name is empty, so only the name is
                      // stored.
                      String name = info.getTypeName();      
                      
                      // A null name is logged, then the comparison below throws into the outer
                      // catch, leaving `OldNetWorkName` unchanged.
                      if(null==name)
                    	  CFileLog.i("xg", "ListenNertStateService onReceive if(null==name)");
                      
                      // A change is flagged only when a network name was already recorded;
                      // the current name is recorded every time.
                      if(!name.equals(OldNetWorkName)&&!OldNetWorkName.equals(""))
                      {
                    	  engine.setbNetWorkUpdate(true);
                      }
                      OldNetWorkName = name;
                      
                      try
                      {
                    	  Log.d("mark", "当前网络名称："+name);  
                      }
                      catch(Exception e)
                	  {
                		 CFileLog.i("exception ListenNetStateService5", e.getMessage());
                	  }
                      CFileLog.i("xg", "当前网络名称："+name);
                } else {  
                	try
                	{
                		Log.d("mark", "没有可用网络");
                	}
                	catch(Exception e)
              	  	{
              		 CFileLog.i("exception ListenNetStateService6", e.getMessage());
              	  	}
                	CFileLog.i("xg", "没有可用网络");  
                	CFileLog.i("OldNetWorkName:",OldNetWorkName);
                	
                	try
                	{
                		Log.d("OldNetWorkName:",OldNetWorkName); 
                	}
                	catch(Exception e)
                	{
                		 CFileLog.i("exception ListenNetStateService7", e.getMessage());
                	}
                	
                	// A lost network always sets the flag and clears the recorded name, so the
                	// next available network is stored without setting the flag again.
                	engine.setbNetWorkUpdate(true);
                	OldNetWorkName = "";
                }  
            }  
          }
          catch(Exception e)
          {
        	  CFileLog.i("exception ListenNetStateService7", e.getMessage());
          }
        	
        }
	};
}
