package net.dorveria.netprotecter.manager;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {
	private TimeZone saved;

	@Before
	public void utc() {
		// the code adds whole days of 24 h; a zone without summer time keeps midnights exact
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	/**
	 * c must be a midnight; returns the midnight of the given day, monthsBack months earlier.
	 */
	private static long midnightOf(Calendar c, int monthsBack, int day) {
		Calendar d = (Calendar) c.clone();
		d.add(Calendar.MONTH, -monthsBack);
		d.set(Calendar.DAY_OF_MONTH, day); // lenient: past the month's end rolls into the next
		return d.getTimeInMillis();
	}

	@Test
	public void billingMonthStartsOnTheBillingDayOfThisOrThePreviousMonth() throws Exception {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Milliseconds left until the next midnight.
		long toMidnight = today.getTimeInMillis() + ApplicationConstants.ONEDAYSTAMP
				- System.currentTimeMillis();
		if (toMidnight < 2000) { // the code reads the day from the clock itself
			// Sleeping past midnight keeps now and today on the same date.
			Thread.sleep(toMidnight + 100);
			today.add(Calendar.DAY_OF_MONTH, 1);
		}
		Date now = new Date();
		int day = today.get(Calendar.DAY_OF_MONTH);
		int last = today.getActualMaximum(Calendar.DAY_OF_MONTH);

		// before today: this month; a day below 1 counts as the 1st
		int before = Math.max(1, day - 1);
		assertEquals(midnightOf(today, 0, before), TimeUtil.getMonthFeeHourStamp(now, before));
		// A billing day of 0 gives the 1st of this month.
		assertEquals(midnightOf(today, 0, 1), TimeUtil.getMonthFeeHourStamp(now, 0));
		// on today: today's midnight
		assertEquals(today.getTimeInMillis(), TimeUtil.getMonthFeeHourStamp(now, day));
		// after today: the previous month, except on the month's last day, which clamps to today
		if (day < last) {
			// E.g. on the 15th with billing day 16, the start is midnight of the 16th of the
			// previous month.
			assertEquals(midnightOf(today, 1, day + 1), TimeUtil.getMonthFeeHourStamp(now, day + 1));
		} else {
			// E.g. on 30 April with billing day 31, the start is 30 April itself.
			assertEquals(today.getTimeInMillis(), TimeUtil.getMonthFeeHourStamp(now, 31));
		}
	}
}
