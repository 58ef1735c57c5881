/*
 * Drives the flow monitor screen through Robolectric against a database reset before each test.
 * Rows are written through XgEngine.insertNow with chosen timestamps, and then the screen is
 * started. A range is set either through its date and time picker dialogs or by writing the two
 * range fields directly, and then the search button is pressed. The figures do not appear at once,
 * so waitForFigures polls the six figure fields and runs the main looper between reads. Each
 * expected figure is the difference between the newest and oldest "all" rows inside the range.
 */
package net.dorveria.netprotecter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import net.dorveria.netprotecter.manager.XgEngine;
import net.dorveria.netprotecter.model.NetFlowModel;

@RunWith(RobolectricTestRunner.class)
public class FlowMonitorTest {
	/**
	 * Three spaces sit between date and time, matching the text the pickers write into the range
	 * fields, so the parsed row times line up with what the screen shows.
	 */
	private static final SimpleDateFormat FMT = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
	/**
	 * These are the six figure fields in the order every waitForFigures call lists them: mobile
	 * down, up and total, then all-network down, up and total.
	 */
	private static final int[] FIGURES = { R.id.g_down_edit, R.id.g_up_edit, R.id.g_total_edit,
			R.id.total_down_edit, R.id.total_up_edit, R.id.liuliang_total_edit };
	private final XgEngine engine = XgEngine.getInstance();

	@Before
	public void freshDatabase() {
		engine.InitDataSupport(RuntimeEnvironment.getApplication());
	}

	@Test
	public void rangeTotalsAreNewestMinusOldestRowOfThePickedRange() throws Exception {
		insert("all", "2020-03-05   09:00", 0, 0, 0, 0); // before the range
		insert("all", "2020-03-05   10:00", 1000, 2000, 5000, 100); // oldest in range
		insert("all", "2020-03-05   12:00", 1500, 2500, 6000, 200);
		// This is another app's row inside the range. Its large values appear in no expected
		// figure, so only "all" rows count.
		insert("com.other", "2020-03-05   13:00", 90000, 90000, 90000, 90000);
		// the end 14:30 is rounded up to 15:00, so this row is still in the range
		insert("all", "2020-03-05   15:00", 1000 + 2048, 2000 + 5120, 5000 + 10240, 100 + 512);
		insert("all", "2020-03-05   16:00", 9000000, 9000000, 9000000, 9000000); // after it

		FlowMonitor monitor = Robolectric.buildActivity(FlowMonitor.class).setup().get();
		waitForFigures(monitor, "0B", "0B", "0B", "0B", "0B", "0B"); // today has no rows

		// the picker dialogs set the range: OK writes "yyyy-MM-dd   HH:mm" back
		pick(monitor, R.id.date_start_btn, 2020, 2, 5, 10, 0);
		pick(monitor, R.id.date_over_btn, 2020, 2, 5, 14, 30);
		assertEquals("2020-03-05   10:00", text(monitor, R.id.date_start));
		assertEquals("2020-03-05   14:30", text(monitor, R.id.date_over));
		monitor.findViewById(R.id.search_button).performClick();
		// mobile: down 2048, up 5120; all networks: down 2048+10240, up 5120+512
		waitForFigures(monitor, "2.0K", "5.0K", "7.0K", "12.0K", "5.5K", "17.5K");

		// "now" goes back to today's range under today's title
		monitor.findViewById(R.id.shownow_button).performClick();
		assertEquals(monitor.getString(R.string.now_liuliang_total), text(monitor, R.id.liuliang_biaoti));
		waitForFigures(monitor, "0B", "0B", "0B", "0B", "0B", "0B");
	}

	@Test
	public void noRowsOrASingleRowInTheRangeShowZeros() throws Exception {
		FlowMonitor monitor = Robolectric.buildActivity(FlowMonitor.class).setup().get();
		waitForFigures(monitor, "0B", "0B", "0B", "0B", "0B", "0B");

		// With a single row in range, the newest and oldest rows are the same row, so every
		// difference is zero.
		insert("all", "2020-03-05   12:00", 3000, 3000, 3000, 3000);
		((TextView) monitor.findViewById(R.id.date_start)).setText("2020-03-05   10:00");
		((TextView) monitor.findViewById(R.id.date_over)).setText("2020-03-05   14:30");
		((TextView) monitor.findViewById(R.id.g_down_edit)).setText("");
		monitor.findViewById(R.id.search_button).performClick();
		waitForFigures(monitor, "0B", "0B", "0B", "0B", "0B", "0B");
	}

	private static void pick(FlowMonitor monitor, int button, int year, int month, int day,
			int hour, int minute) {
		monitor.findViewById(button).performClick();
		// The click opens the picker as an AlertDialog, and the latest one shown gives access to
		// its date and time pickers.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(year, month, day);
		TimePicker time = picker.findViewById(R.id.timepicker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what OK posted to the main looper, so the range text is written before the caller
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(FlowMonitor monitor, int id) {
		return ((TextView) monitor.findViewById(id)).getText().toString();
	}

	private void insert(String app, String time, long grx, long gtx, long wrx, long wtx)
			throws Exception {
		NetFlowModel row = new NetFlowModel();
		row.setProcessName(app);
		row.setGprsrx(grx);
		row.setGprstx(gtx);
		row.setWifirx(wrx);
		row.setWifitx(wtx);
		// insertNow takes the row's timestamp separately; here it is the parsed local time in
		// milliseconds.
		engine.insertNow(row, FMT.parse(time).getTime());
	}

	/** Runs the main looper until the six figures read as expected or 5 s pass. */
	private static void waitForFigures(FlowMonitor monitor, String... expected) throws Exception {
		String[] shown = new String[FIGURES.length];
		// There are at most 100 rounds of 50 ms, about five seconds, and the looper is idled each
		// round so posted updates land.
		for (int tries = 0; tries < 100; tries++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < FIGURES.length; i++) {
				shown[i] = text(monitor, FIGURES[i]);
			}
			if (java.util.Arrays.equals(expected, shown)) {
				break;
			}
		}
		// Comparing the joined strings makes a failure show all six figures at once instead of
		// only the first mismatch.
		assertEquals(String.join(",", expected), String.join(",", shown));
	}
}
