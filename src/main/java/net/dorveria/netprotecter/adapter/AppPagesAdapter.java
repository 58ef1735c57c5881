/*
 * Binds a list of per-app maps to rows of the showitems layout, each row showing an icon, a name,
 * the 3g and wifi figures and the last connect time on each network. The list passed in is kept by
 * reference and read on every call, so getCount and getDataCount both follow its current size.
 * getView replaces the base class's footer-row logic entirely, so this adapter never shows a
 * "more" row. Each row's background tells which network the app is using right now.
 */
package net.dorveria.netprotecter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.dorveria.netprotecter.R;
import net.dorveria.netprotecter.manager.ApplicationConstants;
import net.dorveria.netprotecter.manager.TimeUtil;
import net.dorveria.netprotecter.manager.XgEngine;

public class AppPagesAdapter extends ListBaseAdapter {
	private Context context;

	/**
	 * Each map must hold every key read in getView; a missing time or flag key fails when it is
	 * unboxed.
	 */
	private ArrayList<HashMap<String, Object>> item;

	public AppPagesAdapter(Context context,
			ArrayList<HashMap<String, Object>> item) {
		this.context = context;
		this.item = item;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return item.size();
	}

	@Override
	public Object getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public long getDataCount() {

		return item.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Datalist data = null;

		try {
			// A recycled view is reused only when its id is AppsView; any other view, such as a
			// footer row from the base class, is replaced by a fresh inflation.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.showitems, null);
			} else if (convertView.getId() != R.id.AppsView) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.showitems, null);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// A failed inflation leaves convertView null, and null is then returned as the row.
		if (null == convertView) {
			convertView = null;
		} else if (position >= item.size()) {
			XgEngine.getInstance().showDialog(context,
					"Index out of position in adapter");
			convertView = null;
		} else {
			data = new Datalist();
			data.mimage = (ImageView) convertView
					.findViewById(R.id.showitum_image);
			data.mnametextv = (TextView) convertView
					.findViewById(R.id.showitem_appname);
			data.mrxtextv = (TextView) convertView
					.findViewById(R.id.showitem_rxdata);
			data.mtxtextv = (TextView) convertView
					.findViewById(R.id.showitem_txdata);
            data.mgprstime =(TextView) convertView
            		.findViewById(R.id.showitem_gprstime);
            data.mwifitime =(TextView) convertView
            		.findViewById(R.id.showitem_wifitime);
            	
			// The "3g" value is shown in the rx text view and the "wifi" value in the tx text
			// view.
			String sImgKey = "appsimage";
			String sNameKey = "appsname";
			String sRxKey = "3g";
			String sTxKey = "wifi";
			Long lGprsTime = (Long) item.get(position).get("lGprsTime");
			Long lWifiTime = (Long) item.get(position).get("lWifiTime");
			data.mimage.setImageDrawable((Drawable) (item.get(position)
					.get(sImgKey)));
			data.mnametextv.setText(item.get(position).get(sNameKey).toString());
			String str3G=item.get(position).get(sRxKey).toString();
			String strWifi=item.get(position).get(sTxKey).toString();
		    // A time of zero or less means no recorded connection, so the label is shown with no
		    // date after it.
		    if(lGprsTime>0)
		    {
		    	data.mgprstime.setText("3g最后联网时间:"+TimeUtil.getLongDateStamp(lGprsTime));
		    }
		    else
		    {
		    	data.mgprstime.setText("3g最后联网时间:");
		    }
		    if(lWifiTime>0)
		    { 
		    	data.mwifitime.setText("wifi最后联网时间:"+TimeUtil.getLongDateStamp(lWifiTime));
		    }
		    else
		    {
		    	data.mwifitime.setText("wifi最后联网时间:");	
		    }
			data.mrxtextv.setText(str3G);
			data.mtxtextv.setText(strWifi);
            boolean isbGprsFlowing=(Boolean)item.get(position).get("isbGprsFlowing");
            boolean isbWifiFlowing=(Boolean) item.get(position).get("isbWifiFlowing");
            // GPRS activity takes precedence over wifi: a row flowing on both gets the GPRS color,
            // and a row flowing on neither is light gray.
            if(isbGprsFlowing)
            {   
            	convertView.setBackgroundColor(ApplicationConstants.GPRSCOLOR);
            }else if(isbWifiFlowing)
            {
            	convertView.setBackgroundColor(ApplicationConstants.WIFICOLOR);
            }
            else
            {
            	convertView.setBackgroundColor(Color.LTGRAY);
            }
		}
		return convertView;
	}

	/**
	 * Groups the row's view lookups; a new one is built on each getView call.
	 */
	private class Datalist {
		public ImageView mimage;
		public TextView mnametextv;
		public TextView mrxtextv;
		public TextView mtxtextv;
		public TextView mgprstime;
		public TextView mwifitime;
	}

}
