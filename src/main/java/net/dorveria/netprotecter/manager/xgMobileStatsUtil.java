/*
 * Deletes stored traffic statistics through XgEngine and resets the matching in-memory state in
 * XgTrafficStats. One method covers per-app data and the other device-wide data, and each returns
 * the sum of the counts reported by the engine's two delete calls. App deletion keeps the
 * SYSTEMDATA entries of the day and month history caches, while system deletion removes only those
 * entries, so neither clears the other's cached history.
 */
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
	XgTrafficStats trafficStats= XgTrafficStats.getInstance();
	XgEngine engine = XgEngine.getInstance();
	
    private static xgMobileStatsUtil instance;  
    /**
     * Created on the first call and reused afterwards.
     */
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
    	
		trafficStats.clearAppCache();
		// The SYSTEMDATA entry is read before the clear and put back after it, so only per-app
		// history leaves the day cache; the month cache below is handled the same way.
		LRUCache<String, HistoryModel> historyDayCache = trafficStats.getHistoryDayCache();
		HistoryModel sysItem = historyDayCache.get(ApplicationConstants.SYSTEMDATA);
		historyDayCache.clear();
		if(sysItem!=null)
			historyDayCache.put(ApplicationConstants.SYSTEMDATA, sysItem);
		
		LRUCache<String, HistoryModel> historyMonthCache = trafficStats.getHistoryMonthCache();			
		HistoryModel monthSysItem = historyMonthCache.get(ApplicationConstants.SYSTEMDATA);
		historyMonthCache.clear();
		if(monthSysItem!=null)
			historyMonthCache.put(ApplicationConstants.SYSTEMDATA, monthSysItem);
		
		return delNum;
    }
    
    public long deleteSysStats(Context context)
    {
    	long delNum=0L;
    	delNum = delNum+engine.deleteSysStats();
    	delNum = delNum+engine.deleteDaySysStats();

    	trafficStats.setTodayHour(null);
    	trafficStats.setMonthHour(null);
		trafficStats.setlPlusMobileRxBytes(-1L);
		trafficStats.setlPlusMobileTxBytes(-1L);
		trafficStats.setlPlusWifiRxBytes(-1L);
		trafficStats.setlPlusWifiTxBytes(-1L);
		trafficStats.clearSysCache();
		
		LRUCache<String, HistoryModel> historyDayCache = trafficStats.getHistoryDayCache();
		// Only the SYSTEMDATA entry is removed, which leaves per-app history in both caches
		// untouched.
		historyDayCache.remove(ApplicationConstants.SYSTEMDATA);
		LRUCache<String, HistoryModel> historyMonthCache = trafficStats.getHistoryMonthCache();			
		historyMonthCache.remove(ApplicationConstants.SYSTEMDATA);
    	//从配置重新设定流量套餐
		engine.setGprsMeal(engine.getConfigGprsMeal(context));
		double igprsMeal = engine.getdGprsMeal();
		long igprsAjust = engine.getMGprsAjust(context);
		
		ApplicationConstants.monthRemainWithoutAjust = (long) igprsMeal;
		engine.ReComputAjust(context, igprsAjust);
		String strMonth=null;
		// The remaining-month text is built only when a plan is configured; otherwise strMonth
		// stays null. igprsAjust is multiplied by 1024*1024 before formatting, so 100 becomes
		// 104857600.
		if(!engine.getConfigGprsMeal(context).equals(""))
		{
        	strMonth = String.format("本月还剩:%s" ,engine.getShowResult(igprsAjust*1024*1024));
		}
        //初始化的时候，置为0
        engine.SendNotify(context,0L, 0L,0L,0L,strMonth);
   		return delNum;
    }
}
