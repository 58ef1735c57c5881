package net.dorveria.netprotecter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, doing only the host's part: it builds MainActivity, creates the
 * services that it asked for, and for each tab clicks its radio button and builds the tab's
 * activity from the tab's Intent. It prints what each tab shows and writes target/screens/TAB.png.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// setup runs create, start and resume. The loop then creates each service the activity
		// started, until none is left.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started;
		while ((started = shadowOf(main.getApplication()).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(started
					.getComponent().getClassName());
			System.out.println("service started: " + cls.getSimpleName());
			// startCommand(0, 1) passes no flags and start id 1.
			Robolectric.buildService(cls, started).create().startCommand(0, 1);
		}
		// Gives the services' background threads time to post results before the tabs are built.
		run(3000);
		int[] radios = { R.id.radio_home, R.id.radio_monitor, R.id.radio_firewall, R.id.radio_more };
		TabHost tabHost = main.getTabHost();
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int radio : radios) {
			// The click only switches the TabHost. The tab's activity is not started, so it is
			// built from the spec's Intent below.
			main.findViewById(radio).performClick();
			String tag = tabHost.getCurrentTabTag();
			Intent content = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(content
					.getComponent().getClassName());
			Activity tab = Robolectric.buildActivity(cls, content).setup().get();
			run(2500);
			View root = tab.getWindow().getDecorView();
			System.out.println("== " + tag + " (" + cls.getSimpleName() + ")");
			print(root);
			// A fixed 480x800 layout gives every screenshot the same size. The NATIVE graphics
			// mode makes draw produce real pixels.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The tab tag is used as the file name, so tags must be valid file names.
			FileOutputStream out = new FileOutputStream(new File(dir, tag + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	/** Lets the app's background threads run in real time while the main looper handles their posts. */
	private static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			// idle runs everything posted so far, and the sleep lets the worker threads move on in
			// real time.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
