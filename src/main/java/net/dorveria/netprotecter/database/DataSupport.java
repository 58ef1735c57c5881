/*
 * Stores per-app network traffic counters in a local SQLite database and reads them back as lists
 * of NetFlowModel. There are two tables with the same columns: netflow holds running records and
 * daydata holds per-day records. Most public methods are synchronized on the helper. Each one
 * locks the mutex taken from XgEngine, opens the database, runs one statement or a small set of
 * them, closes the database and releases the mutex. Queries that read rows copy cursor columns
 * into a new model by position, so they depend on the column order fixed in the CREATE TABLE
 * strings. Many queries keep only rows whose wifissid is the empty string.
 */
package net.dorveria.netprotecter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import net.dorveria.netprotecter.GlobalConstant;
import net.dorveria.netprotecter.manager.ApplicationConstants;
import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.model.NetFlowModel;

/**
 * Doubles as the SQLiteOpenHelper for the "xgdata" file, so onCreate and onUpgrade run inside the
 * first getReadableDatabase or getWritableDatabase call that finds the file missing or at an older
 * version.
 */
public class DataSupport extends SQLiteOpenHelper implements GlobalConstant
{

	private static final String DATABASE_NAME = "xgdata";

	private static final String TABLE_NETFLOW = "netflow";

	private static final String TABLE_DAYDATA = "daydata";

	/**
	 * Raising this number makes the next open run onUpgrade, which drops both tables and their
	 * data.
	 */
	private static final int VERSION = 1;

	/**
	 * Set once in the constructor and used by nearly every method to serialize database access
	 * with other code that shares the same mutex.
	 */
	private XgEngine engine = null;

	/**
	 * The derived table t2 gives each appName its largest ltime. The join keeps the rows sitting
	 * at that time, and the outer filter keeps only empty-SSID rows. An app whose latest row has a
	 * non-empty SSID therefore adds nothing. Two rows that tie at the same maximum ltime both come
	 * back.
	 */
	private static final String SQL_SELECTLASTRECORD =
			"select * from netflow t1,(select max(ltime) as maxtime, appName from netflow group by appName) t2 where t1.ltime=maxtime and t1.appName= t2.appName and t1.wifissid = \"\"";

	/**
	 * Same per-app maximum as above, but narrowed to one bound appName. The GROUP BY still scans
	 * every app, and the extra condition drops all but the requested one.
	 */
	private static final String SQL_SELECTLASTRECORDBYAPPNAME =
			"select * from netflow t1,(select max(ltime) as maxtime, appName from netflow group by appName) t2 where t1.ltime=maxtime and t1.appName= t2.appName and t1.appName=? and t1.wifissid = \"\"";

	/**
	 * Without GROUP BY, the aggregate subquery returns exactly one row: the largest ltime at or
	 * below the bound time for the bound app. If no row qualifies, maxtime is NULL and the join
	 * yields nothing, so callers get an empty list.
	 */
	private static final String SQL_SELECTNEWESTBYTIME =
			"select * from netflow t1,(select max(ltime) as maxtime, appName from netflow where appName = ?  and ltime <=?) t2 where t1.ltime=maxtime and t1.appName= t2.appName and t1.wifissid = \"\"";

	/**
	 * Takes the newest row of one app inside a closed window. For example, with rows at ltime 10,
	 * 20 and 30 and a window of 15 to 30, maxtime is 30 and only that row is returned, provided
	 * its SSID is empty.
	 */
	private static final String SQL_SELECTNEWESTNETFLOWBYTIME =
			"select * from netflow t1,(select max(ltime) as maxtime, appName from netflow where appName = ?  and ltime>=? and ltime <=?) t2 where t1.ltime=maxtime and t1.appName= t2.appName and t1.wifissid = \"\"";

	/**
	 * Mirror of the newest-in-window query, using min(ltime). With rows at 10, 20 and 30 and a
	 * window of 15 to 30, the row at 20 is returned.
	 */
	private static final String SQL_SELECTOLDESTNETFLOWBYTIME =
			"select * from netflow t1,(select min(ltime) as mintime, appName from netflow where appName = ?  and ltime>=? and ltime <=?) t2 where t1.ltime=mintime and t1.appName= t2.appName and t1.wifissid = \"\"";

	/**
	 * No app filter and no GROUP BY. SQLite fills the bare appName column from the row that holds
	 * the minimum, so the result is the earliest row in the window across all apps, plus any other
	 * row of that same app at the same time.
	 */
	private static final String SQL_SELECTOLDESTNETFLOWONLYBYTIME =
			"select * from netflow t1,(select min(ltime) as mintime, appName from netflow where ltime>=? and ltime <=?) t2 where t1.ltime=mintime and t1.appName= t2.appName and t1.wifissid = \"\"";

	private static final String SQL_SELECTNEWESTONLYBYTIME =
			"select * from netflow t1,(select max(ltime) as maxtime, appName from netflow where ltime>=? and ltime <=?) t2 where t1.ltime=maxtime and t1.appName= t2.appName and t1.wifissid = \"\"";

	/**
	 * The only netflow read that takes the SSID as a parameter. Binding "" here gives the same
	 * empty-SSID filter that the other queries spell out literally.
	 */
	private static final String SQL_SELECTNETFLOW =
			"select * from netflow where appName = ? and ltime>=? and ltime<=? and wifissid = ?";

	private static final String SQL_SELECTDAYDATA =
			"select * from daydata where appName = ? and ltime>=? and ltime<=? and wifissid = \"\"";

	private static final String SQL_SELECTBYTIME =
			"select * from netflow where ltime>=? and ltime<=? and wifissid = \"\"";

	/**
	 * Column positions here (0 id, 1 ltime, 2 dtime, 3 appName, 4 to 7 traffic counters, 8
	 * wifiSeconds, 9 wifissid, 10 wifiid, 11 strflow, 12 lGprsTime, 13 lWifiTime) are the indexes
	 * every reader uses with getLong and getString. A type name such as long gives the column
	 * numeric affinity in SQLite, so times bound as strings still compare as numbers.
	 */
	private static final String SQL_CREATENETFLOW =
			"create table netflow (id integer primary key autoincrement,ltime long not null,dtime datetime not null,appName text,gprsrx long,gprstx long,wifirx long,wifitx long,wifiSeconds long,wifissid text,wifiid text,strflow text,lGprsTime long,lWifiTime long)";

	/**
	 * Kept identical to the netflow layout so that the same position-based reading code works for
	 * both tables.
	 */
	private static final String SQL_CREATEDAYDATA =
			"create table daydata (id integer primary key autoincrement,ltime long not null,dtime datetime not null,appName text,gprsrx long,gprstx long,wifirx long,wifitx long,wifiSeconds long,wifissid text,wifiid text,strflow text,lGprsTime long,lWifiTime long)";

	private static final String TAG = "xgDATA";

	public DataSupport(Context context)
	{
		// Passing a null CursorFactory uses the default cursor. The database file is not opened
		// until the first get*Database call.
		super(context, DATABASE_NAME, null, VERSION);
		engine = XgEngine.getInstance();
		Log.i(TAG, "support>>>>>>>>start");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Both tables are created in the same callback, so a fresh database always has both or
		// neither.
		db.execSQL(SQL_CREATENETFLOW);
		db.execSQL(SQL_CREATEDAYDATA);
		Log.i(TAG, "onCreate>>>>>>>>>>>start");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Every version change wipes both tables and rebuilds them empty through onCreate; no rows
		// are carried over.
		String sql = "DROP TABLE IF EXISTS  " + TABLE_NETFLOW;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS  " + TABLE_DAYDATA;
		db.execSQL(sql);
		onCreate(db);
		Log.i(TAG, "onupgrade>>>>>>>>>start");
	}

	/**
	 * Drops both tables on demand. Nothing in this class recreates them afterwards: onCreate runs
	 * only for a new database file, and onUpgrade only when VERSION rises.
	 */
	public synchronized void DropTable()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "DROP TABLE IF EXISTS " + TABLE_NETFLOW;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + TABLE_DAYDATA;
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 查询当前的数据
	 */
	public synchronized ArrayList<NetFlowModel> selectNewest()
	{
		// The engine mutex is taken before the database is opened and is released on each return
		// path below, including the early return when the query fails.
		engine.getMutex().lock();
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = SQL_SELECTLASTRECORD;
		Cursor nowcursor = null;
		try
		{
			// An empty argument array matches the query, which has no placeholders.
			nowcursor = db.rawQuery(sql, new String[] {});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			// Callers must tell null, meaning the query threw, apart from an empty list, meaning
			// no matching rows.
			return null;
		}
		Log.i(TAG, "selectNow>>>>>>>>>>uppstart");
		ArrayList<NetFlowModel> list = new ArrayList<NetFlowModel>();
		// moveToFirst returns false on an empty result, which skips the loop and returns an empty
		// list.
		if (nowcursor != null && nowcursor.moveToFirst())
		{
			do
			{
				NetFlowModel model = new NetFlowModel();
				// With the joined query, select * lists t1's fourteen columns first and t2's
				// maxtime and appName after them, so indexes 1 to 13 still point at netflow
				// columns.
				model.setLtime(nowcursor.getLong(1));
				model.setProcessName(nowcursor.getString(3));
				model.setGprsrx(nowcursor.getLong(4));
				model.setGprstx(nowcursor.getLong(5));
				model.setWifirx(nowcursor.getLong(6));
				model.setWifitx(nowcursor.getLong(7));
				model.setWifiSeconds(nowcursor.getLong(8));
				model.setWifissid(nowcursor.getString(9));
				// Indexes 10 (wifiid) and 11 (strflow) are skipped, so those fields stay at
				// whatever NetFlowModel sets by default.
				model.setlGprsTime(nowcursor.getLong(12));
				model.setlWifiTime(nowcursor.getLong(13));
				list.add(model);
			}
			while (nowcursor.moveToNext());
		}
		if (nowcursor != null)
			nowcursor.close();
		// Closing the helper's database means the next get*Database call opens the file again.
		db.close();
		engine.getMutex().unlock();
		return list;
	}

	/**
	 * 查询当前的数据
	 */
	public synchronized ArrayList<NetFlowModel> selectNewest(String appName)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = SQL_SELECTLASTRECORDBYAPPNAME;
		Cursor nowcursor = null;
		try
		{
			// appName is bound rather than concatenated, so any text can be passed. An app with no
			// empty-SSID row at its latest time yields an empty list.
			nowcursor = db.rawQuery(sql, new String[] { appName });
		}
		catch (Exception e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return null;
		}
		Log.i(TAG, "selectNow>>>>>>>>>>uppstart");
		ArrayList<NetFlowModel> list = new ArrayList<NetFlowModel>();
		if (nowcursor != null && nowcursor.moveToFirst())
		{
			do
			{
				NetFlowModel model = new NetFlowModel();
				model.setLtime(nowcursor.getLong(1));
				model.setProcessName(nowcursor.getString(3));
				model.setGprsrx(nowcursor.getLong(4));
				model.setGprstx(nowcursor.getLong(5));
				model.setWifirx(nowcursor.getLong(6));
				model.setWifitx(nowcursor.getLong(7));
				model.setWifiSeconds(nowcursor.getLong(8));
				model.setWifissid(nowcursor.getString(9));
				model.setlGprsTime(nowcursor.getLong(12));
				model.setlWifiTime(nowcursor.getLong(13));
				list.add(model);
			}
			while (nowcursor.moveToNext());
		}
		if (nowcursor != null)
			nowcursor.close();
		db.close();
		engine.getMutex().unlock();
		return list;
	}

	/**
	 * 查询最早的数据
	 */
	public synchronized ArrayList<NetFlowModel> selectOldest(long startTime,
			long endTime)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = SQL_SELECTOLDESTNETFLOWONLYBYTIME;
		Cursor nowcursor = null;
		try
		{
			// Both bounds are inclusive. A start greater than the end gives NULL for mintime and
			// therefore an empty list.
			nowcursor = db.rawQuery(
					sql,
					new String[] { Long.toString(startTime),
							Long.toString(endTime) });
			Log.i(TAG, "selectNewest>>>>>>>>>>uppstart");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return null;
		}
		ArrayList<NetFlowModel> list = new ArrayList<NetFlowModel>();
		if (nowcursor != null && nowcursor.moveToFirst())
		{
			do
			{
				NetFlowModel model = new NetFlowModel();
				model.setLtime(nowcursor.getLong(1));
				model.setProcessName(nowcursor.getString(3));
				model.setGprsrx(nowcursor.getLong(4));
				model.setGprstx(nowcursor.getLong(5));
				model.setWifirx(nowcursor.getLong(6));
				model.setWifitx(nowcursor.getLong(7));
				model.setWifiSeconds(nowcursor.getLong(8));
				model.setWifissid(nowcursor.getString(9));
				model.setlGprsTime(nowcursor.getLong(12));
				model.setlWifiTime(nowcursor.getLong(13));
				list.add(model);
			}
			while (nowcursor.moveToNext());
		}
		if (nowcursor != null)
			nowcursor.close();
		db.close();
		engine.getMutex().unlock();
		return list;
	}

	/**
	 * 查询最早的数据
	 */
	public synchronized ArrayList<NetFlowModel> selectOldest(String appName,
			long startTime, long endTime)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = SQL_SELECTOLDESTNETFLOWBYTIME;
		Cursor nowcursor = null;
		try
		{
			// Bind order follows the placeholders in the SQL: the app first, then the start and
			// end of the window.
			nowcursor = db.rawQuery(
					sql,
					new String[] { appName, Long.toString(startTime),
							Long.toString(endTime) });
			Log.i(TAG, "selectNewest>>>>>>>>>>uppstart");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return null;
		}
		ArrayList<NetFlowModel> list = new ArrayList<NetFlowModel>();
		if (nowcursor != null && nowcursor.moveToFirst())
		{
			do
			{
				NetFlowModel model = new NetFlowModel();
				model.setLtime(nowcursor.getLong(1));
				model.setProcessName(nowcursor.getString(3));
				model.setGprsrx(nowcursor.getLong(4));
				model.setGprstx(nowcursor.getLong(5));
				model.setWifirx(nowcursor.getLong(6));
				model.setWifitx(nowcursor.getLong(7));
				model.setWifiSeconds(nowcursor.getLong(8));
				model.setWifissid(nowcursor.getString(9));

				model.setlGprsTime(nowcursor.getLong(12));
				model.setlWifiTime(nowcursor.getLong(13));
				list.add(model);
			}
			while (nowcursor.moveToNext());
		}
		if (nowcursor != null)
			nowcursor.close();
		db.close();
		engine.getMutex().unlock();
		return list;
	}

	/**
	 * 查询当前的数据
	 */
	public synchronized ArrayList<NetFlowModel> selectNewest(String appName,
			long endTime)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = SQL_SELECTNEWESTBYTIME;
		Cursor nowcursor = null;
		try
		{
			// There is no lower bound, so this finds the latest empty-SSID row of the app at or
			// before endTime, however old it is.
			nowcursor = db.rawQuery(sql,
					new String[] { appName, Long.toString(endTime) });
			Log.i(TAG, "selectNewest>>>>>>>>>>uppstart");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return null;
		}
		ArrayList<NetFlowModel> list = new ArrayList<NetFlowModel>();
		if (nowcursor != null && nowcursor.moveToFirst())
		{
			do
			{
				NetFlowModel model = new NetFlowModel();
				model.setLtime(nowcursor.getLong(1));
				model.setProcessName(nowcursor.getString(3));
				model.setGprsrx(nowcursor.getLong(4));
				model.setGprstx(nowcursor.getLong(5));
				model.setWifirx(nowcursor.getLong(6));
				model.setWifitx(nowcursor.getLong(7));
				model.setWifiSeconds(nowcursor.getLong(8));
				model.setWifissid(nowcursor.getString(9));
				model.setlGprsTime(nowcursor.getLong(12));
				model.setlWifiTime(nowcursor.getLong(13));
				list.add(model);
			}
			while (nowcursor.moveToNext());
		}
		if (nowcursor != null)
			nowcursor.close();
		db.close();
		engine.getMutex().unlock();
		return list;
	}

	/**
	 * 查询当前的数据
	 */
	public synchronized ArrayList<NetFlowModel> selectNewest(String appName,
			long startTime, long endTime)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = SQL_SELECTNEWESTNETFLOWBYTIME;
		Cursor nowcursor = null;
		try
		{
			// Returns at most the rows tied at the newest time in the window. For example, a
			// window of 100 to 200 with rows at 150 and 180 returns the row at 180.
			nowcursor = db.rawQuery(
					sql,
					new String[] { appName, Long.toString(startTime),
							Long.toString(endTime) });
			Log.i(TAG, "selectNewest>>>>>>>>>>uppstart");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return null;
		}
		ArrayList<NetFlowModel> list = new ArrayList<NetFlowModel>();
		if (nowcursor != null && nowcursor.moveToFirst())
		{
			do
			{
				NetFlowModel model = new NetFlowModel();
				model.setLtime(nowcursor.getLong(1));
				model.setProcessName(nowcursor.getString(3));
				model.setGprsrx(nowcursor.getLong(4));
				model.setGprstx(nowcursor.getLong(5));
				model.setWifirx(nowcursor.getLong(6));
				model.setWifitx(nowcursor.getLong(7));
				model.setWifiSeconds(nowcursor.getLong(8));
				model.setWifissid(nowcursor.getString(9));
				model.setlGprsTime(nowcursor.getLong(12));
				model.setlWifiTime(nowcursor.getLong(13));
				list.add(model);
			}
			while (nowcursor.moveToNext());
		}
		if (nowcursor != null)
			nowcursor.close();
		db.close();
		engine.getMutex().unlock();
		return list;
	}

	/**
	 * 查询流量数据
	 */
	public synchronized ArrayList<NetFlowModel> selectNow(String wifiSsid,
			String appName, long startTime, long endTime)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = SQL_SELECTNETFLOW;
		Cursor nowcursor = null;
		try
		{
			// Unlike the other netflow reads, this one returns every matching row in the window,
			// not only the newest or oldest. The fourth argument matches wifissid exactly.
			nowcursor = db.rawQuery(
					sql,
					new String[] { appName, Long.toString(startTime),
							Long.toString(endTime), wifiSsid });
			Log.i(TAG, "selectNow>>>>>>>>>>uppstart");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return null;
		}
		ArrayList<NetFlowModel> list = new ArrayList<NetFlowModel>();
		if (nowcursor != null && nowcursor.moveToFirst())
		{
			do
			{
				NetFlowModel model = new NetFlowModel();
				model.setLtime(nowcursor.getLong(1));
				model.setProcessName(nowcursor.getString(3));
				model.setGprsrx(nowcursor.getLong(4));
				model.setGprstx(nowcursor.getLong(5));
				model.setWifirx(nowcursor.getLong(6));
				model.setWifitx(nowcursor.getLong(7));
				model.setWifiSeconds(nowcursor.getLong(8));
				model.setWifissid(nowcursor.getString(9));
				model.setlGprsTime(nowcursor.getLong(12));
				model.setlWifiTime(nowcursor.getLong(13));
				list.add(model);
			}
			while (nowcursor.moveToNext());
		}
		if (nowcursor != null)
			nowcursor.close();
		db.close();
		engine.getMutex().unlock();
		return list;
	}

	/**
	 * 查询流量数据
	 */
	public synchronized ArrayList<NetFlowModel> selectNow(String appName,
			long startTime, long endTime)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = SQL_SELECTNETFLOW;
		Cursor nowcursor = null;
		try
		{
			// Same query as the four-argument overload with the SSID fixed to "", so it lists only
			// rows stored with an empty SSID.
			nowcursor = db.rawQuery(
					sql,
					new String[] { appName, Long.toString(startTime),
							Long.toString(endTime), "" });
			Log.i(TAG, "selectNow>>>>>>>>>>uppstart");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return null;
		}
		ArrayList<NetFlowModel> list = new ArrayList<NetFlowModel>();
		if (nowcursor != null && nowcursor.moveToFirst())
		{
			do
			{
				NetFlowModel model = new NetFlowModel();
				model.setLtime(nowcursor.getLong(1));
				model.setProcessName(nowcursor.getString(3));
				model.setGprsrx(nowcursor.getLong(4));
				model.setGprstx(nowcursor.getLong(5));
				model.setWifirx(nowcursor.getLong(6));
				model.setWifitx(nowcursor.getLong(7));
				model.setWifiSeconds(nowcursor.getLong(8));
				model.setWifissid(nowcursor.getString(9));
				model.setlGprsTime(nowcursor.getLong(12));
				model.setlWifiTime(nowcursor.getLong(13));
				list.add(model);
			}
			while (nowcursor.moveToNext());
		}
		if (nowcursor != null)
			nowcursor.close();
		db.close();
		engine.getMutex().unlock();
		return list;
	}

	/**
	 * 根据时间查询流量数据
	 * 
	 * @param startTime
	 * @param endTime
	 * @return 始终为 null
	 */
	public synchronized ArrayList<NetFlowModel> selectNow(long startTime,
			long endTime)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = SQL_SELECTBYTIME;
		try
		{
			db.rawQuery(
					sql,
					new String[] { Long.toString(startTime),
							Long.toString(endTime) });
			Log.i(TAG, "selectNow>>>>>>>>>>uppstart");
		}
		finally
		{
			db.close();
			engine.getMutex().unlock();
		}
		return null;
	}

	public synchronized ArrayList<NetFlowModel> selectDayData(String appName,
			long startTime, long endTime)
	{
		// Reads the daily table with the same column positions as netflow. Only empty-SSID rows in
		// the inclusive window are returned.
		engine.getMutex().lock();
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = SQL_SELECTDAYDATA;
		Cursor nowcursor = null;
		try
		{
			nowcursor = db.rawQuery(
					sql,
					new String[] { appName, Long.toString(startTime),
							Long.toString(endTime) });
			Log.i(TAG, "selectDayData>>>>>>>>>>uppstart");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return null;
		}
		ArrayList<NetFlowModel> list = new ArrayList<NetFlowModel>();
		if (nowcursor != null && nowcursor.moveToFirst())
		{
			do
			{
				NetFlowModel model = new NetFlowModel();
				model.setLtime(nowcursor.getLong(1));
				model.setProcessName(nowcursor.getString(3));
				model.setGprsrx(nowcursor.getLong(4));
				model.setGprstx(nowcursor.getLong(5));
				model.setWifirx(nowcursor.getLong(6));
				model.setWifitx(nowcursor.getLong(7));
				model.setWifiSeconds(nowcursor.getLong(8));
				model.setWifissid(nowcursor.getString(9));
				model.setlGprsTime(nowcursor.getLong(12));
				model.setlWifiTime(nowcursor.getLong(13));
				list.add(model);
			}
			while (nowcursor.moveToNext());
		}
		if (nowcursor != null)
			nowcursor.close();
		db.close();
		engine.getMutex().unlock();
		return list;
	}

	/**
	 * 将每天的数据录入日表
	 * 
	 * @param model
	 * @param lTime
	 */
	public synchronized void insertDayData(NetFlowModel model, long lTime)
	{
		// No catch block here: a failing insert propagates to the caller after the finally block
		// has closed the database and released the mutex.
		engine.getMutex().lock();
		SQLiteDatabase db = this.getWritableDatabase();
		// dtime is filled by SQLite's datetime('now'), which is a UTC timestamp. ltime comes from
		// the lTime argument, not from the model. The wifiid and strflow columns are not listed,
		// so they stay NULL.
		String insertstr =
				"insert into daydata"
						+ "(dtime,ltime,appName,gprsrx,gprstx,wifirx,wifitx,wifiSeconds,wifissid,lGprsTime,lWifiTime) values"
						+ "(datetime('now'),?,?,?,?,?,?,?,?,?,?) ";
		try
		{
			// Counters are bound as decimal strings and converted back to numbers by the columns'
			// numeric affinity. The last two values are passed as boxed numbers.
			db.execSQL(
					insertstr,
					new Object[] { Long.toString(lTime), model.getProcessName(),
							Long.toString(model.getGprsrx()),
							Long.toString(model.getGprstx()),
							Long.toString(model.getWifirx()),
							Long.toString(model.getWifitx()),
							Long.toString(model.getWifiSeconds()),
							model.getWifissid(), model.getlGprsTime(),
							model.getlWifiTime() });
		}
		finally
		{
			db.close();
			engine.getMutex().unlock();
		}
		Log.i(TAG, "insertNow>>>>>>>>>>insertNow");
	}

	/**
	 * 插入netflow表，当前记录
	 * 
	 * @param model
	 * @param lTime
	 */
	public synchronized void insertNow(NetFlowModel model, long lTime)
	{
		// The mutex is released only after the finally block, so it stays held while the database
		// is closed.
		engine.getMutex().lock();

		SQLiteDatabase db = this.getWritableDatabase();
		String insertstr =
				"insert into netflow"
						+ "(dtime,ltime,appName,gprsrx,gprstx,wifirx,wifitx,wifiSeconds,wifissid,lGprsTime,lWifiTime) values"
						+ "(datetime('now'),?,?,?,?,?,?,?,?,?,?) ";
		try
		{
			// Any exception is caught and printed, so callers get no signal that the row was not
			// written.
			db.execSQL(
					insertstr,
					new Object[] { Long.toString(lTime),
							model.getProcessName(),
							Long.toString(model.getGprsrx()),
							Long.toString(model.getGprstx()),
							Long.toString(model.getWifirx()),
							Long.toString(model.getWifitx()),
							Long.toString(model.getWifiSeconds()),
							model.getWifissid(), model.getlGprsTime(),
							model.getlWifiTime() });
		}
		catch (Exception e)
		{
			// Swallowing the exception still lets control reach the finally close and the unlock
			// below.
			e.printStackTrace();
		}
		finally
		{
			db.close();
		}
		Log.i(TAG, "insertNow>>>>>>>>>>insertNow");
		engine.getMutex().unlock();
	}

	/**
	 * 构造累加更新语句，但不执行，始终返回 true
	 */
	public synchronized boolean updateNowx(NetFlowModel model, String appName,
			long startTime, long endTime)
	{
	 
		engine.getMutex().lock();

		SQLiteDatabase db = this.getWritableDatabase();
		String s = "update netflow set dtime=datetime('now')," +
				"gprsrx=gprsrx+" + model.getGprsrx() + "," +
				"gprstx=gprstx+" + model.getGprstx() + "," +
 
				"wifirx=wifirx+" + model.getWifirx() + "," +
				"wifitx=wifitx+" + model.getWifitx() +
				" where appName=? and ltime>=? and ltime<=?";
					
		ContentValues values = new ContentValues();
		Log.i(TAG, "insertNow>>>>>>>>>>updateNow");
		db.close();
		engine.getMutex().unlock();
		return true;
	}

	/**
	 * 更新netflow表的数据
	 * 
	 * @param model
	 * @param appName
	 * @param startTime
	 * @param endTime
	 */
	public synchronized int updateNow(NetFlowModel model, String appName,
			long startTime, long endTime)
	{
		// Stays 0 if the update throws, so a return of 0 can mean either no matching row or a
		// failed statement.
		int rRet = 0;
		engine.getMutex().lock();

		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// These are absolute values that overwrite the stored counters, unlike the Wi-Fi and
			// mobile update methods below, which add to them. dtime is not refreshed here.
			ContentValues values = new ContentValues();
			values.put("wifirx", model.getWifirx());
			values.put("wifitx", model.getWifitx());
			values.put("gprsrx", model.getGprsrx());
			values.put("gprstx", model.getGprstx());
			values.put("wifiSeconds", model.getWifiSeconds());
			values.put("wifissid", model.getWifissid());
			values.put("lGprsTime", model.getlGprsTime());
			values.put("lWifiTime", model.getlWifiTime());

			 // Matches rows of the app in the inclusive window whose wifissid equals the model's
			 // own SSID. Rows recorded under another SSID are left untouched. Returns the number
			 // of rows changed.
			 rRet = db.update(
							TABLE_NETFLOW,
							values,
							"appName=? and ltime>=? and ltime<=? and wifissid=?",
							new String[] { appName, Long.toString(startTime),
									Long.toString(endTime),model.getWifissid() });
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return rRet;
		}
		Log.i(TAG, "insertNow>>>>>>>>>>updateNow");
		db.close();
		engine.getMutex().unlock();
		return rRet;
	}

	/**
	 * Adds the model's Wi-Fi receive and send amounts to every netflow row of the app in the
	 * window, whatever its SSID, and stamps dtime with the current UTC time. Returns false only
	 * when SQLite raises SQLException.
	 */
	public synchronized boolean updateWifiNowx(NetFlowModel model,
			String appName, long startTime, long endTime)
	{
		engine.getMutex().lock();

		SQLiteDatabase db = this.getWritableDatabase();
		// The increments are written into the SQL text from long values, so they are always
		// numeric literals. For example, a stored wifirx of 500 plus a model wifirx of 120 becomes
		// 620.
		String updatestr =
						"update netflow set dtime=datetime('now')," +
								"wifirx=wifirx+" + model.getWifirx() + "," +
								"wifitx=wifitx+" + model.getWifitx() +
								" where appName=? and ltime>=? and ltime<=?";
	
		try
		{
			// startTime and endTime are bound as Long objects, in the same order as the three
			// placeholders.
			db.execSQL(updatestr,new Object[]{appName,startTime,endTime});
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return false;
		}
		Log.i(TAG, "insertNow>>>>>>>>>>updateNow");
		db.close();
		engine.getMutex().unlock();
		return true;
	}

	/**
	 * Synchronized like the other methods, so the helper's lock is always taken before the engine
	 * mutex.
	 */
	public synchronized boolean updateGprsNowx(NetFlowModel model,
			String appName, long startTime, long endTime)
	{
		// Lock order matches the rest of the class: the synchronized monitor first, then the
		// engine mutex, then the database.
		engine.getMutex().lock();

		SQLiteDatabase db = this.getWritableDatabase();
		// Same adding update as the Wi-Fi version, applied to the mobile counters gprsrx and
		// gprstx. For example, a stored gprstx of 40 plus a model gprstx of 10 becomes 50.
		String updatestr =
						"update netflow set dtime=datetime('now')," +
								"gprsrx=gprsrx+" + model.getGprsrx() + "," +
								"gprstx=gprstx+" + model.getGprstx() +
								 " where appName=? and ltime>=? and ltime<=?";
	
		try
		{
			db.execSQL(updatestr,new Object[]{appName,startTime,endTime});
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return false;
		}
		Log.i(TAG, "insertNow>>>>>>>>>>updateNow");
		db.close();
		engine.getMutex().unlock();
		return true;
	}

	/**
	 * For each of the four counters in turn, this counts the apps other than SYSTEMDATA that have
	 * a row at or above lFlow. If there are any, it subtracts lFlow from every row of each such
	 * app and subtracts count times lFlow from the SYSTEMDATA rows. For example, with lFlow 100
	 * and three qualifying apps, each of their rows drops by 100 and each SYSTEMDATA row drops by
	 * 300.
	 */
	public synchronized void updatePatchData(long lFlow)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = getWritableDatabase();
		// All four passes run in one transaction, so either every subtraction is committed or,
		// after an exception, none of them is.
		db.beginTransaction();
		try
		{
			// lFlow is a long, so concatenating it only ever inserts a numeric literal. The
			// SYSTEMDATA name is bound as a parameter.
			String selectSql =
					"select count(appName) as counttime from  (select distinct appName from netflow where gprsrx >="
							+ lFlow + " and appName <> ? group by appName) t";
			Cursor nowcursor = db.rawQuery(selectSql, new String[] { ApplicationConstants.SYSTEMDATA });
			// The count is reset from the cursor in each pass, so a pass that finds no qualifying
			// app leaves the other passes' results unchanged.
			long count = 0;
			if (nowcursor.moveToFirst())
			{
				count = nowcursor.getLong(0);
				if (count > 0)
				{
					String updateSql =
							"update netflow set gprsrx = gprsrx-" + lFlow
									+ " where appName IN (select distinct appName from netflow where gprsrx >="
									+ lFlow + " group by appName)";
					db.execSQL(updateSql);
					updateSql =
							"update netflow set gprsrx = gprsrx-" + count
									* lFlow + " where appName = ?";
					db.execSQL(updateSql, new Object[] { ApplicationConstants.SYSTEMDATA });
				}
			}
			nowcursor.close();

			selectSql =
					"select count(appName) as counttime from  (select distinct appName from netflow where gprstx >="
							+ lFlow + " and appName <> ? group by appName) t";
			nowcursor = db.rawQuery(selectSql, new String[] { ApplicationConstants.SYSTEMDATA });
			if (nowcursor.moveToFirst())
			{
				count = nowcursor.getLong(0);
				if (count > 0)
				{
					String updateSql =
							"update netflow set gprstx = gprstx-" + lFlow
									+ " where appName IN (select distinct appName from netflow where gprstx >="
									+ lFlow + " group by appName)";
					db.execSQL(updateSql);
					updateSql =
							"update netflow set gprstx = gprstx-" + count
									* lFlow + " where appName = ?";
					db.execSQL(updateSql, new Object[] { ApplicationConstants.SYSTEMDATA });
				}
			}
			nowcursor.close();

			selectSql =
					"select count(appName) as counttime from  (select distinct appName from netflow where wifirx >="
							+ lFlow + " and appName <> ? group by appName) t";
			nowcursor = db.rawQuery(selectSql, new String[] { ApplicationConstants.SYSTEMDATA });
			if (nowcursor.moveToFirst())
			{
				count = nowcursor.getLong(0);
				if (count > 0)
				{
					String updateSql =
							"update netflow set wifirx = wifirx-" + lFlow
									+ " where appName IN (select distinct appName from netflow where wifirx >="
									+ lFlow + " group by appName)";
					db.execSQL(updateSql);
					updateSql =
							"update netflow set wifirx = wifirx-" + count
									* lFlow + " where appName = ?";
					db.execSQL(updateSql, new Object[] { ApplicationConstants.SYSTEMDATA });
				}
			}
			nowcursor.close();

			selectSql =
					"select count(appName) as counttime from  (select distinct appName from netflow where wifitx >="
							+ lFlow + " and appName <> ? group by appName) t";
			nowcursor = db.rawQuery(selectSql, new String[] { ApplicationConstants.SYSTEMDATA });
			if (nowcursor.moveToFirst())
			{
				count = nowcursor.getLong(0);
				if (count > 0)
				{
					String updateSql =
							"update netflow set wifitx = wifitx-" + lFlow
									+ " where appName IN (select distinct appName from netflow where wifitx >="
									+ lFlow + " group by appName)";
					db.execSQL(updateSql);
					updateSql =
							"update netflow set wifitx = wifitx-" + count
									* lFlow + " where appName = ?";
					db.execSQL(updateSql, new Object[] { ApplicationConstants.SYSTEMDATA });
				}
			}
			nowcursor.close();
			// Reached only when all four passes finish. Without this call, endTransaction rolls
			// back.
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// Any exception stops the remaining counters from being processed, and endTransaction
			// below then rolls back whatever ran.
			e.printStackTrace();
		}
		// Runs after the catch as well, so the transaction always ends and the mutex is always
		// released, whether the work committed or rolled back.
		db.endTransaction();
		db.close();
		engine.getMutex().unlock();
	}

	/**
	 * 删除数据
	 */
	public synchronized long deleteNow(String appName, long startTime,
			long endTime)
	{
		// The finally block releases the database and the mutex, but exceptions from delete still
		// reach the caller. The return value is the number of rows removed.
		engine.getMutex().lock();
		SQLiteDatabase db = this.getWritableDatabase();
		long lRet = 0;
		try
		{
			lRet =
					db.delete(TABLE_NETFLOW,
							"appName = ? and ltime >= ? and ltime <= ?",
							new String[] { appName, Long.toString(startTime),
									Long.toString(endTime) });
		}
		finally
		{
			db.close();
			engine.getMutex().unlock();
		}
		return lRet;
	}

	/**
	 * 删除数据
	 */
	public synchronized long deleteNow(String appName, long startTime)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getWritableDatabase();
		long lRet = 0;
		try
		{
			// Open-ended: removes every row of the app from startTime onward, with no upper bound.
			lRet =
					db.delete(TABLE_NETFLOW, "appName = ? and ltime >= ?",
							new String[] { appName, Long.toString(startTime) });
		}
		finally
		{
			db.close();
			engine.getMutex().unlock();
		}
		return lRet;
	}

	/**
	 * 删除数据
	 */
	public synchronized long deleteNow(long endTime)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getWritableDatabase();
		long lRet = 0;
		try
		{
			// Removes every app's rows at or before endTime, including SYSTEMDATA, and returns the
			// number of rows removed.
			lRet =
					db.delete(TABLE_NETFLOW, "ltime <= ?",
							new String[] { Long.toString(endTime) });
		}
		finally
		{
			db.close();
			engine.getMutex().unlock();
		}
		return lRet;
	}

	/**
	 * 删除日表数据
	 */
	public synchronized long deleteDayData(long endTime)
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getWritableDatabase();
		long lRet = 0;
		try
		{
			// Same cut-off rule as deleteNow(long) but for the daily table; netflow is untouched.
			lRet =
					db.delete(TABLE_DAYDATA, "ltime <= ?",
							new String[] { Long.toString(endTime) });
		}
		finally
		{
			db.close();
			engine.getMutex().unlock();
		}
		return lRet;
	}

	/**
	 * 删除所有数据
	 */
	public synchronized long deleteAll()
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getWritableDatabase();
		long lRet = 0;
		try
		{
			// A null where clause makes SQLiteDatabase.delete remove every row and still report
			// how many were removed.
			lRet = db.delete(TABLE_NETFLOW, null, new String[] {});
		}
		finally
		{
			db.close();
			engine.getMutex().unlock();
		}
		return lRet;
	}

	/**
	 * 删除应用统计数据
	 */
	public synchronized long deleteAppStats()
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getWritableDatabase();
		long lRet = 0;
		try
		{
			// Keeps the SYSTEMDATA rows and removes all other apps' rows from netflow.
			lRet =
					db.delete(TABLE_NETFLOW, "appName <>?",
							new String[] { ApplicationConstants.SYSTEMDATA });
		}
		finally
		{
			db.close();
			engine.getMutex().unlock();
		}
		return lRet;
	}

	/**
	 * Removes only the SYSTEMDATA rows from netflow. Exceptions are caught, so a failure returns 0
	 * and the cleanup still runs.
	 */
	public synchronized long deleteSysStats()
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getWritableDatabase();
		long lRet = 0;
		try
		{
			// Uses the same SYSTEMDATA name as deleteAppStats, so calling both in turn empties the
			// table.
			lRet =
					db.delete(TABLE_NETFLOW, "appName=?",
							new String[] { ApplicationConstants.SYSTEMDATA });
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		db.close();
		engine.getMutex().unlock();
		return lRet;
	}

	/**
	 * Daily-table counterpart of deleteAppStats: SYSTEMDATA rows stay and all other apps' rows are
	 * removed.
	 */
	public synchronized long deleteDayAppStats()
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getWritableDatabase();
		long lRet = 0;
		try
		{
			lRet =
					db.delete(TABLE_DAYDATA, "appName <>?",
							new String[] { ApplicationConstants.SYSTEMDATA });
		}
		finally
		{
			db.close();
			engine.getMutex().unlock();
		}
		return lRet;
	}

	/**
	 * Daily-table counterpart of deleteSysStats, with the same behaviour of returning 0 when an
	 * exception is caught.
	 */
	public synchronized long deleteDaySysStats()
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getWritableDatabase();
		long lRet = 0;
		try
		{
			lRet =
					db.delete(TABLE_DAYDATA, "appName=?",
							new String[] { ApplicationConstants.SYSTEMDATA });
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		db.close();
		engine.getMutex().unlock();
		return lRet;
	}

	public synchronized long deleteAllDayData()
	{
		engine.getMutex().lock();
		SQLiteDatabase db = this.getWritableDatabase();
		long lRet = 0;
		try
		{
			// Removes every daydata row; netflow is left as it is.
			lRet = db.delete(TABLE_DAYDATA, null, new String[] {});
		}
		finally
		{
			db.close();
			engine.getMutex().unlock();
		}
		return lRet;
	}

	/**
	 * 根据类型查询当前数据
	 */
	public Cursor selectNow(String type)
	{
		// The cursor is handed to the caller, who owns closing it. The database and the mutex are
		// left open here, unless the query fails: then both are released and null is returned.
		engine.getMutex().lock();
		SQLiteDatabase db = this.getReadableDatabase();
		// Picks the single row with the largest id among rows of the given type, so it returns at
		// most one row.
		String sql =
				"select * from "
						+ "liuliangtable"
						+ " where id in (select max(id) from "
						+ "liuliangtable" + " where type = ?)";
		Cursor nowcursor = null;
		try
		{
			nowcursor = db.rawQuery(sql, new String[] { type });
		}
		catch (Exception e)
		{
			e.printStackTrace();
			db.close();
			engine.getMutex().unlock();
			return null;
		}
		Log.i(TAG, "selectNow>>>>>>>>>>uppstart");
		// On this path the mutex stays locked and the database stays open after return.
		return nowcursor;
	}

}
