/*
 * Records whether Wi-Fi, mobile data, or both are selected, plus a Wi-Fi SSID; a new item has both
 * flags false and an empty SSID.
 */
package net.dorveria.netprotecter.model;

import java.io.Serializable;

public class GprsItem implements Serializable {
	private boolean isWifi,isGprs;
	private String WifiSSID;
	
	public GprsItem() {
		super();
		this.isWifi = false;
		this.isGprs = false;
		this.WifiSSID = "";
	}
	public boolean isGprs() {
		return isGprs;
	}

	public void setGprs(boolean isGprs) {
		this.isGprs = isGprs;
	}

	public boolean isWifi() {
		return isWifi;
	}

	public void setWifi(boolean isWifi) {
		this.isWifi = isWifi;
	}

	public String getWifiSSID() {
		return WifiSSID;
	}

	public void setWifiSSID(String wifiSSID) {
		WifiSSID = wifiSSID;
	}
	
	/**
	 * Overwrites all three fields from other through its getters, so a null argument throws; the
	 * SSID string is shared, not duplicated.
	 */
	public void CopyFrom( GprsItem other ){
		this.isWifi  = other.isWifi();
		this.isGprs  = other.isGprs();
		this.WifiSSID  = other.getWifiSSID();
	}

}
