package net.dorveria.netprotecter.manager;

import android.content.Context;

import net.dorveria.netprotecter.model.HistoryModel;
import net.dorveria.netprotecter.model.LRUCache;

public class xgMobileStatsUtil {  
    public boolean isbDeleteAppStats() {
		return bDeleteAppStats;
	}

	public void setbDeleteAppStats(boolean bDeleteAppStats) {
		this.bDeleteAppStats = bDeleteAppStats;
	}

	public boolean isbDeleteSysStats() {
		return bDeleteSysStats;
	}

	public void setbDeleteSysStats(boolean bDeleteSysStats) {
		this.bDeleteSysStats = bDeleteSysStats;
	}

	public boolean isbServiceSuspending() {
		return bServiceSuspending;
	}

	public void setbServiceSuspending(boolean bServiceSuspending) {
		this.bServiceSuspending = bServiceSuspending;
	}

	private boolean bDeleteAppStats = false;
    private boolean bDeleteSysStats = false;
    private boolean bServiceSuspending; //保持流量统计服务中止状态
	XgTrafficStats xgEngine= XgTrafficStats.getInstance();
	XgEngine engine = XgEngine.getInstance();
	
    private static xgMobileStatsUtil instance;  
    public static xgMobileStatsUtil getInstance(){  
            if(instance==null){  
            	instance = new xgMobileStatsUtil();  
            }  
            return instance;  
    }  
  
    public long deleteAppStats()
    {
    	long delNum=0L;
    	delNum = delNum+engine.deleteAppStats();
    	delNum = delNum+engine.deleteDayAppStats();
    	
		xgEngine.clearAppCache();
		LRUCache<String, HistoryModel> historyDayCache = xgEngine.getHistoryDayCache();
		// Per-app history is dropped, but the "all" entry for the whole device is kept in both
		// caches.
		HistoryModel sysItem = historyDayCache.get("all");
		historyDayCache.clear();
		if(sysItem!=null)
			historyDayCache.put("all", sysItem);
		
		LRUCache<String, HistoryModel> historyMonthCache = xgEngine.getHistoryMonthCache();			
		HistoryModel monthSysItem = historyMonthCache.get("all");
		historyMonthCache.clear();
		if(monthSysItem!=null)
			historyMonthCache.put("all", monthSysItem);
		
		return delNum;
    }
    
    public long deleteSysStats(Context context)
    {
    	long delNum=0L;
    	delNum = delNum+engine.deleteSysStats();
    	delNum = delNum+engine.deleteDaySysStats();

    	xgEngine.setTodayHour(null);
    	xgEngine.setMonthHour(null);
		// -1 marks the baselines as unset, so totals start again from the next reading.
		xgEngine.setlPlusMobileRxBytes(-1L);
		xgEngine.setlPlusMobileTxBytes(-1L);
		xgEngine.setlPlusWifiRxBytes(-1L);
		xgEngine.setlPlusWifiTxBytes(-1L);
		xgEngine.clearSysCache();
		
		LRUCache<String, HistoryModel> historyDayCache = xgEngine.getHistoryDayCache();
		historyDayCache.remove("all");
		LRUCache<String, HistoryModel> historyMonthCache = xgEngine.getHistoryMonthCache();			
		historyMonthCache.remove("all");
    	//从配置重新设定流量套餐
		engine.setGprsMeal(engine.getConfigGprsMeal(context));
		double igprsMeal = engine.getdGprsMeal();
		long igprsAjust = engine.getMGprsAjust(context);
		
		ApplicationConstants.monthRemainWithoutAjust = (long) igprsMeal;
		engine.ReComputAjust(context, igprsAjust);
		String strMonth=null;
		// The remaining-quota text is shown only when a plan is configured. Otherwise strMonth
		// stays null.
		if(!engine.getConfigGprsMeal(context).equals(""))
		{
        	// igprsAjust is in MB. It is turned into bytes for display, for example 30 MB × 1024 ×
        	// 1024 = 31457280.
        	strMonth = String.format("本月还剩:%s" ,engine.getShowResult(((long)igprsAjust)*1024*1024));
		}
        //初始化的时候，置为0
        engine.SendNotify(context,0L, 0L,0L,0L,strMonth);
   		return delNum;
    }
}
