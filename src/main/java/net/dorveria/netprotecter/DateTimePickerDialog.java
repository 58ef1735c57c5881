/*
 * Shows a dialog with a date picker and a 24-hour time picker, set from the time already in a
 * TextView. When OK is pressed, it writes the picked time back into that TextView in the same
 * "yyyy-MM-dd   HH:mm" form (three spaces between date and time), so the text parses again when
 * the dialog is next opened.
 */
package net.dorveria.netprotecter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择对话框：按文本框中的时间初始化，确定后把选中的时间写回文本框。
 */
public class DateTimePickerDialog {
	private final Activity activity;

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	public void dateTimePicKDialog(final TextView inputDate, int type) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
		Calendar calendar = Calendar.getInstance();
		try {
			// Text that does not match the pattern, such as an empty field, throws here and the
			// pickers start at the current time instead.
			calendar.setTime(sdf.parse(inputDate.getText().toString()));
		} catch (Exception e) {
			calendar.setTime(new Date());
		}
		View view = activity.getLayoutInflater().inflate(R.layout.datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		new AlertDialog.Builder(activity)
				.setTitle(inputDate.getText())
				.setView(view)
				.setPositiveButton(R.string.input_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Seconds are set to 0, and the pattern shows only minutes, so leftover
						// milliseconds from getInstance never reach the text.
						Calendar picked = Calendar.getInstance();
						picked.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute(), 0);
						inputDate.setText(sdf.format(picked.getTime()));
					}
				})
				.setNegativeButton(R.string.intput_dialog_cancel, null)
				.show();
	}
}
