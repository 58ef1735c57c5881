/*
 * Caches downloaded images on storage and holds the shared per-app traffic lists that feed the app
 * list screen. An image request goes from startLoadImage or startRequestUrl to a
 * DownloadImageThread. That thread builds a per-url instance whose getBitmap reads the cached file
 * or downloads it, then posts the Bitmap to the handler. Traffic data lives in two static lists:
 * itemslist holds AppListModel entries, and appItems holds display maps that getResult builds from
 * them, filtered by bOnlyGprs and bOnlyWifi. buildCachePath must run before any image is fetched,
 * because file names are built from cachePath.
 */
package net.dorveria.netprotecter.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.dorveria.netprotecter.model.AppListModel;
import net.dorveria.netprotecter.model.LRUCache;
import net.dorveria.netprotecter.model.NetFlowModel;
import net.dorveria.netprotecter.taskmrg.util.StringUtils;

/**
 * 
 * 缓存图片及应用流量列表
 *
 */
public class xgCache {

	/**
	 * Lazily created shared instance returned by getInstance; image downloads instead use a
	 * separate instance for each url.
	 */
	private static xgCache instance;
	/**
	 * Folder for cached images, ending in a slash; it stays null until buildCachePath runs.
	 */
	private static String cachePath = null;
	private static xgMutex appMutex = new xgMutex();
	
	/**
	 * Start and end of the reporting window as strings; show_data_onlistviw does nothing while
	 * either is null.
	 */
	public static String strStartTime = null;
	public static String strOverTime = null;
	/**
	 * When set, the list builders drop apps whose mobile rx plus tx is zero or less; bOnlyWifi
	 * does the same for wifi traffic, and both can apply at once.
	 */
	public static boolean bOnlyGprs = false;
	public static boolean bOnlyWifi = false;
	public static int  iSortTypePostion = 0;
	
	static XgEngine engine = XgEngine.getInstance();
	private static XgTrafficStats trafficStats = XgTrafficStats.getInstance();
	/**
	 * Display rows, one map per app that passes the network filter, built from itemslist by the
	 * methods below.
	 */
	static ArrayList<HashMap<String, Object>> appItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Collected traffic models; every rebuild or refresh of appItems reads from this list.
	 */
	static List<AppListModel> itemslist = new ArrayList<AppListModel>();
	String mPhotoUrl;
	/**
	 * Memoized result of cacheFileName, so the path is computed once per instance.
	 */
	String mCacheFileName = null;
	/**
	 * Handoff flag for lock and unlock: true after lock has run, false after unlock has run.
	 */
	private boolean available=false;

	xgCache()
	{
		mPhotoUrl = "";
	}
	xgCache(String photoUrl)
	{
		mPhotoUrl = photoUrl ;
	}
	
	public static xgCache getInstance(){
		if(instance==null){
			instance = new xgCache();
		}
		return instance;
	}
	
	public static List<AppListModel> getItemslist() {
		return itemslist;
	}
	
	public static void setItemslist(List<AppListModel> titemslist) {
		itemslist = titemslist;
	}

	public static ArrayList<HashMap<String, Object>> getAppItems() {
		return appItems;
	}

	public static void setAppItems(ArrayList<HashMap<String, Object>> tappItems) {
		appItems = tappItems;
	}

	/**
	 * Builds the cache file path as cachePath plus the url's hashCode plus its extension, and
	 * returns null when cachePath is empty.
	 */
	private String cacheFileName()
	{
		if (StringUtils.isEmpty(cachePath)) return null;
		
		if (mCacheFileName != null) return mCacheFileName;

		int pos = mPhotoUrl.lastIndexOf(".");
		String fileExt = "";
		if (pos != -1 && mPhotoUrl.indexOf('/', pos) == -1) {
			fileExt = mPhotoUrl.substring(pos);
		}
		// One file per url in the cache folder, named by the url's hash and keeping its extension.
		mCacheFileName = cachePath + mPhotoUrl.hashCode() + fileExt;

		return mCacheFileName;

	}
	
	/**
	 * Returns the decoded image for mPhotoUrl, or null. A missing file is downloaded first, and
	 * each failed decode triggers another download. tryCounter starts at 1 and the loop stops once
	 * it drops below 0, so at most two decodes are attempted.
	 */
	Bitmap getBitmap() {
		File cacheFile = new File(cacheFileName());
		Bitmap bm = null;
		int tryCounter = 1;

		if( ! cacheFile.exists() )
		{
			downloadPhotoFile();
		}
		

		do {
			
			try {
				// A failed download that left no file lands in the FileNotFoundException branch;
				// bm stays null and the next download is tried.
				FileInputStream fs = new FileInputStream(cacheFile);
				bm = BitmapFactory.decodeStream(fs);
				fs.close();
				
			} catch (FileNotFoundException e) {
				Log.e("Ufood", "Fail to find cached file: " + mPhotoUrl);
				e.printStackTrace();
			}catch (IOException e) {
				Log.e("Ufood", "Fail to open cached file: " + mPhotoUrl);
				e.printStackTrace();
			}
			
			if (bm == null) downloadPhotoFile();
		} while (--tryCounter >= 0 && bm == null); 

		

		return bm;
	}
	
	/**
	 * Streams the url's content into the cache file in 8196-byte chunks and returns false if any
	 * IO step throws. A partly written file can remain, in which case getBitmap fails to decode it
	 * and downloads again.
	 */
	boolean downloadPhotoFile() {
		Log.i("Ufood", "Try to download file: " + cacheFileName());
		File cacheFile = new File(cacheFileName());
		boolean result = true;
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			URL url = new URL(mPhotoUrl);
			URLConnection  conn = url.openConnection();
			conn.connect();
			is = conn.getInputStream();
			
			fos = new FileOutputStream(cacheFile);
			
			byte[] buffer = new byte[8196];
			int  readBytes = 0;
			// read returns -1 only at end of stream, and each write uses the count just read, so
			// exactly the received bytes are copied.
			while( -1 != (readBytes = is.read(buffer)))
			{
				fos.write(buffer, 0, readBytes);
			}
			
			fos.flush();
			
		} catch (IOException e) {
			Log.e("Ufood", "Fail to download photo: " + mPhotoUrl);
			result = false;
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		
		return result;
		
	}
	
	/**
	 * 
	 * 建立缓存路径
	 * 
	 */
	static void buildCachePath(Activity activity)
	{
		// The result of getSDPath decides the location: external storage when it is non-empty,
		// otherwise the activity's internal cache folder, in both cases under "/.Ufood/cache/".
		cachePath = XgEngine.getSDPath();
		
		if( StringUtils.isNotEmpty(cachePath) )
		{
			cachePath = cachePath + "/.Ufood/cache/" ;
		}else
		{
			//nosdcard, use internal file
			cachePath = activity.getCacheDir() + "/.Ufood/cache/" ;
		}
		
		File f = new File(cachePath);
		//make dirs
		f.mkdirs();
	}
	
	/**
	 * Starts one download thread per call. The handler's own url and message code decide what is
	 * fetched and which what value the result Message carries. A null handler or url is logged and
	 * ignored.
	 */
	public static void startRequestUrl(ImageLoadHandler handler)
	{
		if( handler == null || handler.mUrl == null)
		{
			Log.e("Ufood", "PhotoCache.startRequestUrl parameter is null");
			return ;
		}
		
		new DownloadImageThread(handler.mUrl, handler, handler.mMsgWhat).start();
	}
	
	/**
	 * Shows the image at url in imageView once it has downloaded, through a CommonImageHandler
	 * that uses message code 0.
	 */
	public static void startLoadImage(String url, ImageView imageView)
	{
		startRequestUrl(new CommonImageHandler(url, imageView));
	}
	
	 /**
	  * Recomputes traffic for the single non-system app whose process name matches
	  * objectProcessName. The window runs from strStartTime to the hour after strOverTime, and the
	  * result updates or adds that app's AppListModel in itemslist.
	  */
	 private void show_data_onlistviw(Context context,String objectProcessName){
			if(null==strStartTime || null==strOverTime ) return ;
			
			if(engine.getPackageManager(context)==null)  return ;

			long lStartTime = TimeUtil.getTimeStampFromString(strStartTime);
			long lOverTime  = TimeUtil.getNextHourTimeStampFromString(strOverTime);

			long lStartTimeFromData = 0L;

			LRUCache<String,NetFlowModel> flowCache = trafficStats.getFlowCache();
			
			List<PackageInfo> packs = engine.getPackageList(context);
			if(packs==null)
			{ 
				 Log.v("w", "找不到任务");
			}
			else {
				for (int i = 0; i < packs.size(); i++) {
					PackageInfo packageInfo = packs.get(i);
					// Preinstalled apps and their updates are skipped, so only user-installed
					// packages can match.
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
						continue;
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
						continue;
					String processName = packageInfo.applicationInfo.processName;
					if(processName.equals(objectProcessName)){
						
						long grx = 0;
						long gtx = 0;
						long wrx = 0;
						long wtx = 0;
						boolean bAdd=false;
						
						//只处理目标进程
						ArrayList<NetFlowModel> modelList =	engine.selectNewest(packageInfo.applicationInfo.processName,lStartTime, lOverTime);
						// Traffic in the window is the newest record minus the oldest: mobile rx
						// of 5000 at the newest and 3000 at the oldest gives 2000. When both
						// records share a timestamp, the window holds one sample and all four
						// counts are zeroed.
						if (modelList!=null && modelList.size()>0)
						{
							NetFlowModel newestModel = modelList.get(0);
							long lOverTimeFromData = newestModel.getLtime();
							grx = newestModel.getGprsrx();
							gtx = newestModel.getGprstx();
							wrx = newestModel.getWifirx();
							wtx = newestModel.getWifitx();
							
							modelList	= engine.selectOldest(packageInfo.applicationInfo.processName,lStartTime, lOverTime);
							if(modelList!=null && modelList.size()>0)
							{
								NetFlowModel oldestModel = modelList.get(0);
								lStartTimeFromData = oldestModel.getLtime();
								//两条记录时间相同时流量为0
								if(lStartTimeFromData!=lOverTimeFromData)
								{
									grx -= oldestModel.getGprsrx();
									gtx -= oldestModel.getGprstx();
									wrx -= oldestModel.getWifirx();
									wtx -= oldestModel.getWifitx();
								}
							}
							if(lStartTimeFromData==lOverTimeFromData) 
							{
								grx = 0;
								gtx = 0;
								wrx = 0;
								wtx = 0;
							}
							//负值置0
							if(grx<0) grx =0;
							if(gtx<0) gtx =0;
							if(wrx<0) wrx =0;
							if(wtx<0) wtx =0;
							
							// An existing model for the process is reused, which keeps its
							// position in the list; only a new one is appended.
							AppListModel model = engine.searchAppList(itemslist, objectProcessName);
							if(model==null)
							{
								model = new AppListModel();
								bAdd = true;
							}
							model.setAppImg(packageInfo.applicationInfo
									.loadIcon(engine.getPackageManager(context)));
							model.setAppName(
									packageInfo.applicationInfo.loadLabel(
											engine.getPackageManager(
													context))
											.toString());
							model.setGprsrx(grx);
							model.setGprstx(gtx);
							model.setWifirx(wrx);
							model.setWifitx(wtx);
							model.setProcessName(processName);
							
							// Live state from the flow cache, when present, overrides the flags
							// and times taken from the newest record.
							NetFlowModel cacheModel = flowCache.get(processName);
							if (newestModel != null){
								model.setbGprsFlowing(false);
								model.setbWifiFlowing(false);
								model.setlGprsTime(newestModel.getlGprsTime());
								model.setlWifiTime(newestModel.getlWifiTime());
							} 
							if (cacheModel != null)
							{
								model.setbGprsFlowing(cacheModel.isbGprsFlowing());
								model.setbWifiFlowing(cacheModel.isbWifiFlowing());
								model.setlGprsTime(cacheModel.getlGprsTime());
								model.setlWifiTime(cacheModel.getlWifiTime());
							}
							if (bAdd)itemslist.add(model);
							// Stops at the first matching package, so only one model is touched
							// per call.
							break;
						}else{
							// With no records in the window, the app is still listed, with zero
							// traffic and both flowing flags off.
							grx = 0;
							gtx = 0;
							wrx = 0;
							wtx = 0;
							
							AppListModel model = engine.searchAppList(itemslist, objectProcessName);
							if(model==null)
							{
								model = new AppListModel();
								bAdd = true;
							}
							model.setAppImg(packageInfo.applicationInfo
									.loadIcon(engine.getPackageManager(context)));
							model.setAppName(
									packageInfo.applicationInfo.loadLabel(
											engine.getPackageManager(
													context))
											.toString());
							model.setGprsrx(grx);
							model.setGprstx(gtx);
							model.setWifirx(wrx);
							model.setWifitx(wtx);
							model.setProcessName(processName);
							
							model.setbGprsFlowing(false);
							model.setbWifiFlowing(false);
							
							if (bAdd)itemslist.add(model);
							break;
						}
						
					}	
			    }	
			}
		}
	
	/**
	 * Turns a model into a display map. The mobile and wifi strings each show download, upload and
	 * their sum, formatted by engine.getShowResult. Returns null for a null model.
	 */
	private static HashMap<String,Object> getResult(AppListModel model)
	{
		HashMap<String,Object> items=null;

		if(model==null)return items;
		
		items = new HashMap<String, Object>();
		
		long grx = model.getGprsrx();
		long gtx = model.getGprstx();
		long wrx = model.getWifirx();
		long wtx = model.getWifitx();
		
		items.put("appsimage", model.getAppImg());
		items.put("appsname", model.getAppName());
		items.put("isbGprsFlowing", model.isbGprsFlowing());
		items.put("lGprsTime", model.getlGprsTime());
		items.put("isbWifiFlowing", model.isbWifiFlowing());
		items.put("lWifiTime", model.getlWifiTime());
		String strRx = engine.getShowResult(grx);
		String strTx = engine.getShowResult(gtx);
		String strTotal = engine.getShowResult(grx+gtx);
		items.put("2g/3g", "2g/3g:"+"下载:"+strRx+",上传:"+strTx+",总共:"+strTotal);
		strRx = engine.getShowResult(wrx);
		strTx = engine.getShowResult(wtx);
		strTotal = engine.getShowResult(wrx+wtx);
		items.put("wifi", "wifi:"+"下载:"+strRx+",上传:"+strTx+",总共:"+strTotal);
		
		items.put("longappname", model.getProcessName());

		return items;
	}
	
	/**
	 * Rebuilds appItems from itemslist through the network filter. appItems is cleared first and i
	 * rises by one for each passing model, so i is never below the list size at the check below.
	 * Every passing model is therefore appended, and the update branch is not reached here.
	 */
	public static void reCreateItemsList()
	{
		//itemslist是统计到的列表，appItems是处理后用于显示的列表
		
		//列表为空则退出
		if(itemslist.size()==0 ) return ;
		
		appItems.clear();
		AppListModel model;
		int i = -1;
	
		Iterator<AppListModel> it = itemslist.iterator();
		
		while ( it.hasNext() )
        {
			
            model = it.next();
          
        	//按所选网络类型过滤无流量的程序
        	if(   (bOnlyGprs && (model.getGprsrx()+model.getGprstx())<=0)
        		||(bOnlyWifi && (model.getWifirx()+model.getWifitx())<=0) //wifi也是如此
        	)
        	{
        		continue;
        	}
			// i counts only the models that pass the filter, so it is the index in appItems.
			i++;
        
            HashMap<String,Object> newItem=null;
            newItem = getResult(model);

			if(i>=appItems.size())
			{
				if(newItem!=null)
				{
					appItems.add(newItem);
				}

				continue;
			}
			
			//先获取旧的值
	    	HashMap<String,Object> subitem = appItems.get(i);
			
			if(   subitem!=null
				&newItem!=null
				)
			{
				//更新速率显示
				subitem.put("lGprsTime", newItem.get("lGprsTime"));
				subitem.put("lWifiTime", newItem.get("lWifiTime"));
				subitem.put("2g/3g", newItem.get("2g/3g"));
				subitem.put("wifi", newItem.get("wifi"));
				subitem.put("isbGprsFlowing", newItem.get("isbGprsFlowing"));
				subitem.put("isbWifiFlowing", newItem.get("isbWifiFlowing"));
			}
        }
		
       
	}
	
	/**
	 * Refreshes appItems in place without clearing it. The map at each passing model's position
	 * gets new times, traffic text and flowing flags but keeps its image, name and process name.
	 * Positions past the current end are appended, and rows beyond the number of passing models
	 * are left as they are.
	 */
	public static  void showItemsList()
	{
		//itemslist是统计到的列表，appItems是处理后用于显示的列表
		
		//列表为空则退出
		if(itemslist.size()==0 ) return ;
		
		AppListModel model;
		int i = -1;
	
		Iterator<AppListModel> it = itemslist.iterator();
		
		while ( it.hasNext() )
        {
			
            model = it.next();
       
        	//按所选网络类型过滤无流量的程序
        	if(   (bOnlyGprs && (model.getGprsrx()+model.getGprstx())<=0)
        		||(bOnlyWifi && (model.getWifirx()+model.getWifitx())<=0) //wifi也是如此
        	)
        	{
        		continue;
        	}
			i++;
            
            HashMap<String,Object> newItem=null;
            newItem = getResult(model);
            
			if(i>=appItems.size())
			{
				if(newItem!=null)
				{
					appItems.add(newItem);
				}

				continue;
			}
			//先获取旧的值
	    	HashMap<String,Object> subitem = appItems.get(i);
	    
			if(   subitem!=null
				&newItem!=null
				)
			{
				//更新速率显示
				subitem.put("lGprsTime", newItem.get("lGprsTime"));
				subitem.put("lWifiTime", newItem.get("lWifiTime"));
				subitem.put("2g/3g", newItem.get("2g/3g"));
				subitem.put("wifi", newItem.get("wifi"));
				subitem.put("isbGprsFlowing", newItem.get("isbGprsFlowing"));
				subitem.put("isbWifiFlowing", newItem.get("isbWifiFlowing"));
			}
        }
		
       
	}
	
	
/**
 * Waits until available is true, then clears it and wakes any waiters; lock does the reverse. The
 * two calls must alternate, each blocking until the other has run, and an interrupt just resumes
 * the wait.
 */
public synchronized void unlock()
	   {
	       while (available==false)
	         try
	         {
	           wait();
	         }
	        catch (InterruptedException e)
	         {
	         }  
	       available = false;
	       notifyAll();
	   }
 
       
/**
 * A second lock with no unlock in between blocks here until unlock clears the flag.
 */
public synchronized void lock()
	   {
	       while (available==true)
	         try
	         {
	           wait();
	         }
	       catch (InterruptedException e)
	        {
	        }
	       available= true;
	       notifyAll();
	   }
	
	/**
	 * Rebuilds appItems in itemslist's own order with the same network filter. Unlike
	 * reCreateItemsList, it appends each passing map directly, with no index matching.
	 */
	public void sortItemsList()
	{
		//itemslist是统计到的列表，appItems是处理后用于显示的列表
		
		//列表为空则退出
		if(itemslist.size()==0 ) return ;
		appItems.clear();
		
		for (AppListModel aModel : itemslist) {

			// 按所选网络类型过滤无流量的程序
			if ((bOnlyGprs && (aModel.getGprsrx() + aModel.getGprstx()) <= 0)
				||(bOnlyWifi && (aModel.getWifirx() + aModel.getWifitx()) <= 0) 
			// wifi也是如此
			) {
				continue;
			}
			
			HashMap<String, Object> aitem = getResult(aModel);
			if (aitem != null)
				appItems.add(aitem);
		}
		
		
	}
	
	/**
	 * Holds the text and image views of one list row.
	 */
	public static class Datalist {

		public TextView mnametextv;
		public ImageView mimage;
		public TextView mrxtextv,mtxtextv;
		public TextView mgprstime;
		public TextView mwifitime;
		
	}

	/**
	 * Runs one image fetch off the calling thread and posts the Bitmap as msg.obj with msgWhat. On
	 * failure it only logs, so the handler receives no message.
	 */
	private static class DownloadImageThread extends Thread {
		Bitmap photoBitmap ;
		Handler mHandler;
		String mUrl;
		int mMsgWhat;
		
		DownloadImageThread( String photoUrl, Handler handler, int msgWhat )
		{
			mHandler = handler;
			mUrl = photoUrl;
			mMsgWhat = msgWhat;
		}
		@Override
		public void run() {
			// A fresh instance per request keeps each url's memoized file name separate.
			xgCache photoCache = new xgCache(mUrl);
			photoBitmap = photoCache.getBitmap();
			
			if( photoBitmap != null )
			{
				Message msg = new Message();
				msg.what = mMsgWhat;
				msg.obj = photoBitmap;
				mHandler.sendMessage(msg);
			}else
			{
				Log.e("Ufood", "download image fail: "+ mUrl );
			}
			

		}
	}
	
 /**
  * Sets the fetched Bitmap on its ImageView. It is built with message code 0 and reacts only to
  * what 0 carrying a non-null object.
  */
 static class CommonImageHandler extends ImageLoadHandler
 {
	 CommonImageHandler( String url, ImageView imageView )
	{
		 super(url, 0);
		 mImageView = imageView;
	}
   			 ImageView  mImageView;
	 public void handleMessage(Message msg) 
	{

		 if (msg.what == 0 && msg.obj!=null) 
		{
			 Bitmap bitmap = (Bitmap)msg.obj;
			mImageView.setImageBitmap(bitmap);
		}
		 super.handleMessage(msg);
	}
 }
 /**
  * Base handler carrying the url and message code that startRequestUrl reads.
  */
 public static class ImageLoadHandler extends Handler
 {
	 int mMsgWhat;
	 String mUrl;
	 
	protected ImageLoadHandler(String url, int msgWhat )
	 {
		 mMsgWhat = msgWhat;
		 mUrl =url;
	 }

 }

 /**
  * Handler carrying a process name and a message code.
  */
 public static class appLoadHandler extends Handler
 {
	 int mMsgWhat;
	 String mProcessName;
	 
	protected appLoadHandler(String processName, int msgWhat )
	 {
		 mMsgWhat = msgWhat;
		 mProcessName = processName;
	 }

 }


}
