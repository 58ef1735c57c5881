/*
 * Holds process-wide traffic state: mobile and Wi-Fi byte counters, the current month and today
 * NetFlowModel snapshots, and three LRU caches keyed by string, each limited to 512 entries. The
 * counters and snapshots are plain fields without locking. Cache reads, clears and replacement
 * take cacheMutex.
 */
package net.dorveria.netprotecter.manager;

import net.dorveria.netprotecter.model.HistoryModel;
import net.dorveria.netprotecter.model.LRUCache;
import net.dorveria.netprotecter.model.NetFlowModel;

public class XgTrafficStats {

	private static XgTrafficStats instance;  

	private long lPlusMobileRxBytes = 0;
	private long lPlusMobileTxBytes = 0;
	
	private long lPlusWifiRxBytes = 0;
	private long lPlusWifiTxBytes = 0;
	
	private xgMutex cacheMutex = new xgMutex();

	NetFlowModel monthHour = null;
	NetFlowModel todayHour = null;
	
	LRUCache<String, NetFlowModel> flowCache = new LRUCache<String, NetFlowModel>(512);
	LRUCache<String, HistoryModel> historyDayCache = new LRUCache<String, HistoryModel>(512);
	LRUCache<String, HistoryModel> historyMonthCache = new LRUCache<String, HistoryModel>(512);
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized XgTrafficStats getInstance(){  
		if(instance == null){  
			instance = new XgTrafficStats();  
		}  
		return instance; 
	}
	
	public long getlPlusMobileRxBytes() {
		return lPlusMobileRxBytes;
	}
	public void setlPlusMobileRxBytes(long lPlusMobileRxBytes) {
		this.lPlusMobileRxBytes = lPlusMobileRxBytes;
	}
	public long getlPlusMobileTxBytes() {
		return lPlusMobileTxBytes;
	}
	public void setlPlusMobileTxBytes(long lPlusMobileTxBytes) {
		this.lPlusMobileTxBytes = lPlusMobileTxBytes;
	}
	public long getlPlusWifiRxBytes() {
		return lPlusWifiRxBytes;
	}
	public void setlPlusWifiRxBytes(long lPlusWifiRxBytes) {
		this.lPlusWifiRxBytes = lPlusWifiRxBytes;
	}
	public long getlPlusWifiTxBytes() {
		return lPlusWifiTxBytes;
	}
	public void setlPlusWifiTxBytes(long lPlusWifiTxBytes) {
		this.lPlusWifiTxBytes = lPlusWifiTxBytes;
	}
	
	public NetFlowModel getMonthHour() {
		return monthHour;
	}
	
	public void setMonthHour(NetFlowModel monthHour) {
		this.monthHour = monthHour;
	}
	public NetFlowModel getTodayHour() {
		return todayHour;
	}
	public void setTodayHour(NetFlowModel todayHour) {
        CFileLog.i("xg", "setTodayHour");
		this.todayHour = todayHour;
	}	
	/**
	 * The lock covers only the read of the field; the caller works with the returned cache after
	 * the lock has been released.
	 */
	public LRUCache<String, NetFlowModel> getFlowCache() {
		try
		{
			cacheMutex.lock();
			return flowCache;
		}
		finally
		{
			cacheMutex.unlock();
		}
	}
	public LRUCache<String, HistoryModel> getHistoryDayCache() {
		try
		{
			cacheMutex.lock();
			return historyDayCache;
		}
		finally
		{
			cacheMutex.unlock();
		}
	}
	public LRUCache<String, HistoryModel> getHistoryMonthCache() {
		try
		{
			cacheMutex.lock();
			return historyMonthCache;
		}
		finally
		{
			cacheMutex.unlock();
		}
	}
	
	/**
	 * The SYSTEMDATA entry is fetched, the cache is cleared, and the entry is put back, all under
	 * one lock, so other locked operations never see it missing.
	 */
	public void clearAppCache(){
		cacheMutex.lock();
		NetFlowModel systemModel = flowCache.get(ApplicationConstants.SYSTEMDATA);
		flowCache.clear();
		if(systemModel != null){
			flowCache.put(ApplicationConstants.SYSTEMDATA, systemModel);
		}
		cacheMutex.unlock();
	}
	
	/**
	 * Removes only the SYSTEMDATA entry and keeps every per-app entry.
	 */
	public void clearSysCache(){
		cacheMutex.lock();
		flowCache.remove(ApplicationConstants.SYSTEMDATA);
		cacheMutex.unlock();
	}
	
	/**
	 * Swaps in a new cache under the lock; references already returned by getFlowCache still point
	 * to the old cache.
	 */
	public void setFlowCache(LRUCache<String, NetFlowModel> flowCache) {
		
		cacheMutex.lock();
		{
		this.flowCache = flowCache;
		}
		cacheMutex.unlock();
	}

}
