/*
 * Maps a carrier APN name, after NameUtil.removeSuffix and lowercasing, to one of eight known
 * names, and returns "" for null or any other name.
 */
package net.dorveria.netprotecter.manager;

/**
 * 识别运营商 APN 名称。
 */
public final class APNMatchTools {

	private static final String[] APNS = { "cmnet", "cmwap", "uninet", "uniwap", "3gnet", "3gwap",
			"ctnet", "ctwap" };

	/** 去掉后缀后若是已知的 APN，返回其小写名称，否则返回 ""。 */
	public static String matchAPN(String currentName) {
		if (currentName == null) {
			return "";
		}
		String name = NameUtil.removeSuffix(currentName).toLowerCase();
		for (String apn : APNS) {
			if (apn.equals(name)) {
				return apn;
			}
		}
		return "";
	}
}
