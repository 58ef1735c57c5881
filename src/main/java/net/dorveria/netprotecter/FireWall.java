package net.dorveria.netprotecter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.dorveria.netprotecter.firewall.Api;
import net.dorveria.netprotecter.manager.XgEngine;

/**
 * 防火墙 tab: every app with network permission, with a Wi-Fi and a 2G/3G box each (checked means
 * blocked). The list is read on a worker thread; apply saves the choices and runs the rules.
 */
public class FireWall extends Activity {

	private final int UPDATE_UI = 1;

	private ListView listview;
	private Button btn_Apply;
	private Thread pXgThread;
	// the list the ListView shows now, so a resume with the same list keeps the scroll position
	private List<Api.FireWallApp> shownApps;

	/**
	 * Runs on the main thread, so the worker's list reaches the ListView only through here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				showApps((List<Api.FireWallApp>) msg.obj);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firewall);
		listview = (ListView) findViewById(R.id.listview);
		btn_Apply = (Button) findViewById(R.id.btn_apply);
		btn_Apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving comes first because applyRules reads the choices from the preferences,
				// not from the list.
				Api.saveRules(FireWall.this);
				Api.applyRules(FireWall.this);
			}
		});
		XgEngine.addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// PackageBroadcast sets Api.applications to null when apps come or go: read them again.
		List<Api.FireWallApp> apps = Api.applications;
		if (apps != null) {
			if (apps != shownApps) {
				showApps(apps);
			}
		} else if (pXgThread == null || !pXgThread.isAlive()) {
			doNewTask();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void doNewTask() {
		pXgThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// getApps also fills Api.applications. A failure is only logged, so the next
					// resume sees null and tries again.
					List<Api.FireWallApp> apps = Api.getApps(getApplicationContext());
					mHandler.sendMessage(mHandler.obtainMessage(UPDATE_UI, apps));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		pXgThread.start();
	}

	private void showApps(List<Api.FireWallApp> apps) {
		shownApps = apps;
		// A new adapter resets the scroll position, which is why onResume skips this for the list
		// already shown.
		listview.setAdapter(new AppAdapter(apps));
	}

	private class AppAdapter extends ArrayAdapter<Api.FireWallApp> {
		private final LayoutInflater inflater = LayoutInflater.from(FireWall.this);

		/** Writes a ticked or cleared box into the app held in the box's tag. */
		private final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Api.FireWallApp app = (Api.FireWallApp) buttonView.getTag();
				// Ignores a change on a box that has no app in its tag yet.
				if (app == null) {
					return;
				}
				if (buttonView.getId() == R.id.itemcheck_wifi) {
					app.blockWifi = isChecked;
				} else {
					app.block3g = isChecked;
				}
			}
		};

		AppAdapter(List<Api.FireWallApp> apps) {
			super(FireWall.this, R.layout.listitem, apps);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Listeners are attached only when a row is inflated. Reused rows keep them, and the
			// tag decides which app they write to.
			if (row == null) {
				row = inflater.inflate(R.layout.listitem, parent, false);
				((CheckBox) row.findViewById(R.id.itemcheck_wifi))
						.setOnCheckedChangeListener(checkListener);
				((CheckBox) row.findViewById(R.id.itemcheck_3g))
						.setOnCheckedChangeListener(checkListener);
			}
			Api.FireWallApp app = getItem(position);
			((ImageView) row.findViewById(R.id.itemicon)).setImageDrawable(app.icon);
			((TextView) row.findViewById(R.id.itemtext)).setText(app.name);
			// The tag is set before the state, so a reused row writes only into its new app.
			CheckBox checkWifi = (CheckBox) row.findViewById(R.id.itemcheck_wifi);
			checkWifi.setTag(app);
			checkWifi.setChecked(app.blockWifi);
			CheckBox check3g = (CheckBox) row.findViewById(R.id.itemcheck_3g);
			check3g.setTag(app);
			check3g.setChecked(app.block3g);
			return row;
		}
	}
}
