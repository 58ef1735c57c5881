/*
 * Keeps the history values shown on an app screen: received and sent byte counts for mobile data
 * and Wi-Fi, whether each network is flowing, and a time value for each. Unlike the list model,
 * the flowing flags use primitive boolean accessors, so no boxing or null handling is involved.
 */
package net.dorveria.netprotecter.model;

import java.io.Serializable;

/**
 * app界面的历史纪录类 
 * 
 */
public class HistoryModel implements Serializable
{

	/**
	 * All four counters and both time values start at 0; the two flags default to false.
	 */
	private long gprsrx = 0;
	private long gprstx = 0;
	private long wifirx = 0;
	private long wifitx = 0;
	private boolean bGprsFlowing;
	private boolean bWifiFlowing;
	private long lGprsTime = 0;
	private long lWifiTime = 0;

	public long getGprsrx() {
		return gprsrx;
	}

	public void setGprsrx(long gprsrx) {
		this.gprsrx = gprsrx;
	}

	public long getGprstx() {
		return gprstx;
	}

	public void setGprstx(long gprstx) {
		this.gprstx = gprstx;
	}

	public long getWifirx() {
		return wifirx;
	}

	public void setWifirx(long wifirx) {
		this.wifirx = wifirx;
	}

	public long getWifitx() {
		return wifitx;
	}

	public void setWifitx(long wifitx) {
		this.wifitx = wifitx;
	}

	public boolean isbGprsFlowing() {
		return bGprsFlowing;
	}

	public void setbGprsFlowing(boolean bGprsFlowing) {
		this.bGprsFlowing = bGprsFlowing;
	}

	public boolean isbWifiFlowing() {
		return bWifiFlowing;
	}

	public void setbWifiFlowing(boolean bWifiFlowing) {
		this.bWifiFlowing = bWifiFlowing;
	}

	public long getlGprsTime() {
		return lGprsTime;
	}

	public void setlGprsTime(long lGprsTime) {
		this.lGprsTime = lGprsTime;
	}

	public long getlWifiTime() {
		return lWifiTime;
	}

	public void setlWifiTime(long lWifiTime) {
		this.lWifiTime = lWifiTime;
	}

}
