/*
 * Holds one traffic record: a numeric time and a date, process and app names, received and sent
 * byte counts for mobile data and Wi-Fi, Wi-Fi seconds, per-network time values, two extra
 * counters, flowing flags, a current time and an SSID. Apart from plain accessors, the only logic
 * is CopyFromOther, which overwrites this record's state with another's field by field.
 */
package net.dorveria.netprotecter.model;

import java.io.Serializable;
import java.sql.Date;

/**
 * 流量记录
 * 
 */
public class NetFlowModel implements Serializable
{

    private long ltime = 0;

    /**
     * The only field without an initializer, so it is null until setDtime or CopyFromOther assigns
     * it.
     */
    private Date dtime;

    private String processName = "";

    private String appName = "";

    private long gprsrx = 0;

    private long gprstx = 0;

    private long wifirx = 0;

    private long wifitx = 0;

    private long wifiSeconds = 0;

    private long lGprsTime = 0;

    private long lWifiTime = 0;

    /**
     * Copied by CopyFromOther like every other field; no arithmetic on it happens in this class.
     */
    private long lRPlus = 0;

    private long lTPlus = 0;

    /**
     * Boxed Boolean fields, unlike AppListModel's primitives: the setters accept null and store
     * it, so isbGprsFlowing and isbWifiFlowing can return null, and callers that unbox the result
     * must handle that.
     */
    private Boolean bGprsFlowing = false;

    private Boolean bWifiFlowing = false;

    private long lCurrentTime = 0;

    /**
     * Defaults to an empty string, not null, like the two name fields.
     */
    private String wifissid = "";
    
	public long getlRPlus() {
		return lRPlus;
	}

	public void setlRPlus(long lRPlus) {
		this.lRPlus = lRPlus;
	}

	public long getlTPlus() {
		return lTPlus;
	}

	public void setlTPlus(long lTPlus) {
		this.lTPlus = lTPlus;
	}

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

    public long getlCurrentTime()
    {
        return lCurrentTime;
    }

    // 复制另外一个NetFlowModel的信息
    public void CopyFromOther(NetFlowModel newModel)
    {
        // A null argument is ignored and leaves this record unchanged instead of throwing.
        if (newModel != null)
        {
            // Copies all 17 fields one by one; a new field must get its own line here or it will
            // keep its old value after a copy. The strings, the Date and the Boolean objects are
            // copied by reference, so both records then point at the same Date instance, which is
            // mutable.
            this.ltime = newModel.getLtime();
            this.dtime = newModel.getDtime();
            this.processName = newModel.getProcessName();
            this.appName = newModel.getAppName();
            this.gprsrx = newModel.getGprsrx();
            this.gprstx = newModel.getGprstx();
            this.wifirx = newModel.getWifirx();
            this.wifitx = newModel.getWifitx();
            this.wifiSeconds = newModel.getWifiSeconds();
            this.wifissid = newModel.getWifissid();
            this.lGprsTime = newModel.getlGprsTime();
            this.lWifiTime = newModel.getlWifiTime();
            this.bGprsFlowing = newModel.isbGprsFlowing();
            this.bWifiFlowing = newModel.isbWifiFlowing();
            this.lCurrentTime = newModel.getlCurrentTime();
            this.lRPlus = newModel.getlRPlus();
            this.lTPlus = newModel.getlTPlus();
        }
    }

    public void setlCurrentTime(long lCurrentTime)
    {
        this.lCurrentTime = lCurrentTime;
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

    public void setbGprsFlowing(Boolean bGprsFlowing)
    {
        this.bGprsFlowing = bGprsFlowing;
    }

    public Boolean isbWifiFlowing()
    {
        return bWifiFlowing;
    }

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

    public String getWifissid()
    {
        return wifissid;
    }

    public void setWifissid(String wifissid)
    {
        this.wifissid = wifissid;
    }

    public long getLtime()
    {
        return ltime;
    }

    public void setLtime(long ltime)
    {
        this.ltime = ltime;
    }

    public Date getDtime()
    {
        return dtime;
    }

    public void setDtime(Date dtime)
    {
        this.dtime = dtime;
    }

    public String getProcessName()
    {
        return processName;
    }

    public void setProcessName(String processName)
    {
        this.processName = processName;
    }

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
