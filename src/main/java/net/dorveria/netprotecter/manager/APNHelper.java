/*
 * Reads and changes mobile APN entries through the telephony carriers content provider and its
 * `preferapn` entry for the preferred APN. `query` turns carrier rows into `APN` objects;
 * `getApnList` and `getValidApnList` call it with different selections. `getCurrentAPN` matches
 * that list against the id that `getCurrentApnId` reads from `preferapn`, and `setCurrentAPN`
 * writes a new preferred id. `openAPN` rewrites the first carrier row whose apn or type
 * `APNMatchTools.matchAPN` maps to a non-empty string.
 */
package net.dorveria.netprotecter.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class APNHelper
{    			
	private ContentResolver m_ContentResolver;
	private Context m_context;
	public static final Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private static APNHelper instance = null;	
	public static final Uri APN_URI = Uri.parse("content://telephony/carriers");
	
	/**
	 * Creates one shared instance on first use and keeps the context from that first call.
	 * Contexts passed on later calls are ignored.
	 */
	public static APNHelper getInstance(Context ctx)
	{
		if(instance == null)
			instance = new APNHelper(ctx);
		return instance;
	}
	
	
	 
	/**
	 * A null context is rejected here, so the resolver fetched below is always present for the
	 * queries that use it.
	 */
	public APNHelper(Context ctx)
	{
		if(ctx == null)     	
			 throw new NullPointerException("m_context");
		m_context = ctx;
		m_ContentResolver = m_context.getContentResolver();
	}
	
	 
	@SuppressWarnings("unused")
	private List<APN> getAPNList() {
		String TAG = "Main.getAPNList()";
		String[] projection = { "_id,apn,type,current" };
		Cursor cr =m_context.getContentResolver().query(APN_URI,      
		                projection, 
		                 null   , 
		                 null   , 
		                 null);
		List<APN> apns=new ArrayList<APN>();
		while (cr != null && cr.moveToNext()) {
			Log.d(TAG, cr.getString(cr.getColumnIndex("_id")) + "  "
					+ cr.getString(cr.getColumnIndex("apn")) + "  "
					+ cr.getString(cr.getColumnIndex("type")) + "  "
					+ cr.getString(cr.getColumnIndex("current")));
			
			APN apn=new APN();
			apn._id = cr.getString(cr.getColumnIndex("_id"));
			apn.apn = cr.getString(cr.getColumnIndex("apn"));
			apn.type = cr.getString(cr.getColumnIndex("type"));
			apns.add(apn);
		}
		if (cr != null)
			cr.close();		
		return apns;
	}

	
	/**
	 * Updates at most one row, matched by `_id`. When the update throws, the loop goes on to the
	 * next matching entry; the first update that succeeds ends the loop.
	 */
	public void openAPN() {
		List<APN> apns=getAPNList();
		for(APN apn:apns)
		{
			ContentValues cv=new ContentValues();
			// Only a field that matchAPN maps is written, so an entry matched by one field keeps
			// the other as it is.
			if ((!"".equals(APNMatchTools.matchAPN(apn.apn)))||(!"".equals(APNMatchTools.matchAPN(apn.type)))){
				if (!"".equals(APNMatchTools.matchAPN(apn.apn)))
					cv.put("apn",APNMatchTools.matchAPN(apn.apn));
				if (!"".equals(APNMatchTools.matchAPN(apn.type)))
					cv.put("type", APNMatchTools.matchAPN(apn.type));
				try {
					m_context.getContentResolver().update(APN_URI, cv, "_id=?", new String[]{apn._id});
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				break;				
			}
		}
	}
	
    /**
     * Returns the `_id` of the first `preferapn` row. It returns null when there is no row, the
     * cursor is null or the query throws; the finally block closes the cursor on every path.
     */
    public  String getCurrentApnId() {
        Cursor cur = null;
        try {
            cur = m_ContentResolver.query(CURRENT_APN_URI, null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                String id = cur.getString(cur.getColumnIndex("_id"));
                cur.close();
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }
    
    
    /**
     * Returns null when no listed APN has the preferred id, or when the query failed.
     */
    public APN getCurrentAPN()
    {
    	List<APN> lst = this.getApnList();
    	String id=this.getCurrentApnId();
    	APN tmp=null;
    	if (lst == null)
    		return null;
    	// If `getCurrentApnId` returned null, `equals` never matches, so the method returns null.
    	for(APN apn : lst){
    		if(apn._id.equals(id)){
    			tmp=apn;
    			break;
    		}
    	}   	  	
    	return tmp;
    }
    
    /**
     * True only means the update call did not throw. It does not show that a row changed.
     */
    public  boolean setCurrentAPN(String _Id) {
        try {            
            ContentValues values = new ContentValues();
            values.put("apn_id", _Id);
            m_ContentResolver.update(CURRENT_APN_URI, values, null, null);            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public  List<APN> getApnList() {    	
    	return query(null);
    }
        
    /**
     * Passes the selection `current=1` to the provider, so only rows with that column value come
     * back.
     */
    public  List<APN> getValidApnList(){
    	return query("current=1");    	
    }
    
    /**
     * The selection string goes to the provider unchanged; null selects every row. Every column is
     * read by name. The result is an empty list when nothing matches, but null when the query or
     * any column read throws, so callers must tell null apart from empty.
     */
    public List<APN> query(String query){
    	List<APN> lst = new ArrayList<APN>();
        Cursor cur = null;
        try {
            cur = m_ContentResolver.query(APN_URI, null, query, null, null);
            while (cur != null && cur.moveToNext()) { 
                APN apn=new APN();	            	            	
            	apn.name=cur.getString(cur.getColumnIndex("name"));
            	apn.numeric=cur.getString(cur.getColumnIndex("numeric"));
            	apn._id = cur.getString(cur.getColumnIndex("_id"));
            	apn.mcc = cur.getString(cur.getColumnIndex("mcc"));	            	
            	apn.mnc = cur.getString(cur.getColumnIndex("mnc"));
            	apn.apn = cur.getString(cur.getColumnIndex("apn"));
            	apn.user = cur.getString(cur.getColumnIndex("user"));
            	apn.server = cur.getString(cur.getColumnIndex("server"));
            	apn.password = cur.getString(cur.getColumnIndex("password"));
            	apn.proxy = cur.getString(cur.getColumnIndex("proxy"));
            	apn.port = cur.getString(cur.getColumnIndex("port"));
            	apn.mmsproxy = cur.getString(cur.getColumnIndex("mmsproxy"));
            	apn.mmsport = cur.getString(cur.getColumnIndex("mmsport"));
            	apn.mmsc = cur.getString(cur.getColumnIndex("mmsc"));
            	apn.authtype = cur.getString(cur.getColumnIndex("authtype"));
            	apn.type = cur.getString(cur.getColumnIndex("type"));
            	apn.current = cur.getString(cur.getColumnIndex("current"));
            	lst.add(apn);            		            	
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return lst;    	
    }       
    
	/**
	 * Inner (non-static) class, so each instance needs an enclosing `APNHelper`. All values stay
	 * strings exactly as the provider returned them.
	 */
	public class APN
	{
		public String name;  
	    public String _id;
	    public String apn;
	    public String type;
	    public String numeric;	
	    public String mcc;	    
	    public String mnc;
	    public String user;
	    public String server;
	    public String password;
	    public String proxy;
	    public String port;
	    public String mmsproxy;
	    public String mmsport;
	    public String mmsc;
	    public String authtype;
	    public String current;
	    
	    public APN(){	    	
	    }
	    
	   /**
	    * Parameters come in a different order from the field declarations: name, numeric, then
	    * `_id`.
	    */
	   public APN(String _name,String _numeric,String __id,String _mcc,String _mnc,String _apn,String _user,String _server,String _password,String _proxy,String _port,String _mmsproxy,String
	    		_mmsport,String _mmsc,String _authtype,String _type,String _current){
		   name=_name;
		   numeric=_numeric;
		   _id=__id;
		   mcc=_mcc;
		   mnc=_mnc;
		   apn=_apn;
		   user=_user;
		   server=_server;
		   password=_password;
		   proxy=_proxy;
		   port=_port;
		   mmsproxy=_mmsproxy;
		   mmsport=_mmsport;
		   mmsc=_mmsc;
		   authtype=_authtype;
		   type=_type;
		   current=_current;
	   }
	    
		/**
		 * Prints all seventeen fields as name=value pairs, in the constructor's parameter order.
		 */
		@Override
		public String toString()
		{
			return String.format("name=%s,numeric=%s,_id=%s,mcc=%s,mnc=%s,apn=%s,user=%s,server=%s,password=%s,proxy=%s,port=%s,mmsproxy=%s,mmsport=%s,mmsc=%s, authtype=%s,type=%s,current=%s,",
					name,numeric,_id,mcc,mnc,apn,user,server,password,proxy,port,mmsproxy,mmsport,mmsc,authtype,type,current);
		}

	} 
}
