/*
 * Holds the data shown for one app in a list row: its icon, display name and process name,
 * received and sent byte counters for mobile data and Wi-Fi, several time values, whether each
 * network is flowing, and a restricted Wi-Fi SSID. Every member is a plain getter or setter with
 * no checks and no links between fields, so callers must keep the values consistent themselves.
 */
package net.dorveria.netprotecter.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * app列表显示的model 
 *
 */
public class AppListModel implements Serializable
{

    private Drawable appImg;
    private String appName;
    private long lCurrentTime;
    /**
     * The two time counters start at 0 explicitly; lCurrentTime has no initializer but is also 0
     * by Java's default for long fields.
     */
    private long lGprsTime = 0;
    private long lWifiTime = 0;

    // gprs是否耗流量中
    private boolean bGprsFlowing;
    // Wifi是否耗流量中
    private boolean bWifiFlowing;

    public long getlGprsTime()
    {
        return lGprsTime;
    }

    public void setlGprsTime(long lGprsTime)
    {
        this.lGprsTime = lGprsTime;
    }

    public long getlWifiTime()
    {
        return lWifiTime;
    }

    public void setlWifiTime(long lWifiTime)
    {
        this.lWifiTime = lWifiTime;
    }

    // 获取gprs是否在耗流量中
    public Boolean getbGprsFlowing()
    {
        // The field is a primitive boolean, so this Boolean getter autoboxes it and never returns
        // null; isbGprsFlowing returns the same value.
        return bGprsFlowing;
    }

    // 获取WIFI是否在耗流量中
    public Boolean getbWifiFlowing()
    {
        return bWifiFlowing;
    }

    public long getlCurrentTime()
    {
        return lCurrentTime;
    }

    public void setlCurrentTime(long lCurrentTime)
    {
        this.lCurrentTime = lCurrentTime;
    }

    // 应用的图标
    public Drawable getAppImg()
    {
        return appImg;
    }

    public void setAppImg(Drawable appImg)
    {
        this.appImg = appImg;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public Boolean isbGprsFlowing()
    {
        return bGprsFlowing;
    }

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws a
     * NullPointerException rather than storing null.
     */
    public void setbGprsFlowing(Boolean bGprsFlowing)
    {
        this.bGprsFlowing = bGprsFlowing;
    }

    public Boolean isbWifiFlowing()
    {
        return bWifiFlowing;
    }

    /**
     * As with the mobile flag, a null argument throws on unboxing.
     */
    public void setbWifiFlowing(Boolean bWifiFlowing)
    {
        this.bWifiFlowing = bWifiFlowing;
    }

    public long getWifiSeconds()
    {
        return wifiSeconds;
    }

    public void setWifiSeconds(long wifiSeconds)
    {
        this.wifiSeconds = wifiSeconds;
    }

    /**
     * Declared after its accessors, which Java allows; it defaults to 0 until set.
     */
    private long wifiSeconds;
    // 当前Wifi的限制SSID
    private String wifissid = "";

    public String getWifissid()
    {
        return wifissid;
    }

    public void setWifissid(String wifissid)
    {
        this.wifissid = wifissid;
    }

    private String processName;

    public String getProcessName()
    {
        return processName;
    }

    public void setProcessName(String processName)
    {
        this.processName = processName;
    }

    /**
     * Unlike the time counters, these four counters have no explicit initializer and rely on the
     * Java default of 0.
     */
    private long gprsrx;
    private long gprstx;
    private long wifirx;
    private long wifitx;

    public long getGprsrx()
    {
        return gprsrx;
    }

    public void setGprsrx(long gprsrx)
    {
        this.gprsrx = gprsrx;
    }

    public long getGprstx()
    {
        return gprstx;
    }

    public void setGprstx(long gprstx)
    {
        this.gprstx = gprstx;
    }

    public long getWifirx()
    {
        return wifirx;
    }

    public void setWifirx(long wifirx)
    {
        this.wifirx = wifirx;
    }

    public long getWifitx()
    {
        return wifitx;
    }

    public void setWifitx(long wifitx)
    {
        this.wifitx = wifitx;
    }
}
