/*
 * Each call writes to logcat and may also append a timestamped line to a file on the SD card,
 * opening and closing the file on every call.
 */
package net.dorveria.netprotecter.manager;

import android.util.Log;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.dorveria.netprotecter.GlobalConstant;

/**
 * 日志：写到 logcat，开启 GlobalConstant.isLog 且有 SD 卡时同时追加到 SD 卡根目录的日志文件。
 */
public class CFileLog {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		String sdPath = XgEngine.getSDPath();
		// A null SD path stands for no card and skips the file even when logging is on.
		if (!GlobalConstant.isLog || null == sdPath) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			FileWriter writer = new FileWriter(sdPath + "/" + ApplicationConstants.APP_LOG, true);
			writer.write(time + " " + tag + ": " + msg + "\n");
			writer.close();
		} catch (Exception e) {
			// A failed file write is reported to logcat only and is never thrown to the caller.
			Log.i(tag, "CFileLog write failed: " + e.getMessage());
		}
	}
}
