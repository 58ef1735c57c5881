/*
 * Links a process name to an app name together with a uid and the time the link was last modified.
 * Fields are plain values with no defaults set: the strings start as null and the longs start as
 * 0.
 */
package net.dorveria.netprotecter.model;

import java.io.Serializable;

/**
 * 进程名到包名的映射信息，包含进程更新的时间
 * 
 *
 */
public class XgProcessInfo implements Serializable{

	
	private long lModifyTime;
	
	/**
	 * Null until setStrProgressName is called, so callers that use it as a key must set it first.
	 */
	private String strProgressName;
	
	private String strAppName;
	
	private long lUid;
	
	public long getlModifyTime() {
		return lModifyTime;
	}
	public void setlModifyTime(long lModifyTime) {
		this.lModifyTime = lModifyTime;
	}
	
	public String getStrProgressName() {
		return strProgressName;
	}
	public void setStrProgressName(String strProgressName) {
		this.strProgressName = strProgressName;
	}
	public String getStrAppName() {
		return strAppName;
	}
	public void setStrAppName(String strAppName) {
		this.strAppName = strAppName;
	}
	public void setlUid(long lUid) {
		this.lUid = lUid;
	}
	public long getlUid() {
		return lUid;
	}
	
}
