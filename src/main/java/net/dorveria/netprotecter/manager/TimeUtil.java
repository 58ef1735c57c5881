/*
 * Static helpers that convert between millisecond timestamps and date strings using
 * SimpleDateFormat in the default time zone. Most methods truncate a time by formatting it with a
 * coarser pattern and parsing the text back, which yields the start of its hour, day or month. A
 * parse failure prints the stack trace and returns 0.
 */
package net.dorveria.netprotecter.manager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeUtil {

	/**
	 * One hour is 3,600,000 ms.
	 */
	private static long lHOURSTAMP = 3600 *1000;
	/**
	 * 86,400,000 ms, which is still below the int limit, so the int multiplication does not
	 * overflow.
	 */
	private static long lDAYSTAMP = 24 * 3600 *1000;
	
	public static final long getLongDateStamp()
	{
	    return new Date().getTime();
	}
	public static final long getLongDateStamp(Date date)
	{
	    return date.getTime();
	}
	public static final String getLongDateStamp(long lTime)
	{
		Date date = new Date(lTime);
	    // The three spaces between the date and the time must match in any string that is parsed
	    // back with these patterns.
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");    
	    return sDateFormat.format(date);
	}
	/**
	 * Example: 14:37:10 formats as "...   14", parses back as 14:00:00, and the method returns
	 * 15:00:00.
	 */
	public static final long getNextHourStamp()
	{
	    Date date = new Date();
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH");    
	    String strDate = sDateFormat.format(date);  
	    Date newDate;
		try {
			newDate = sDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	    return newDate.getTime() + lHOURSTAMP;
	}
	/**
	 * The input needs at least minutes; parse(String) ignores trailing text such as seconds.
	 */
	public static final long getTimeStampFromString(String strDate)
	{
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm");  
	    Date newDate;
		try {
			newDate = sDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	    return newDate.getTime();
	}
	/**
	 * The input is read only to the hour, and the method returns the start of the following hour.
	 */
	public static final long getNextHourTimeStampFromString(String strDate)
	{
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH");  
	    Date newDate;
		try {
			newDate = sDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	    return newDate.getTime() + lHOURSTAMP;
	}
	public static final long getDateStampFromString(String strDate)
	{
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
	    Date newDate;
		try {
			newDate = sDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	    return newDate.getTime();
	}
	public static final long getNextHourStamp(Date date)
	{
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH");    
	    String strDate = sDateFormat.format(date);  
	    Date newDate;
		try {
			newDate = sDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	    return newDate.getTime() + lHOURSTAMP;
	}
	/**
	 * Returns midnight at the start of the date's day.
	 */
	public static final long getTodayHourStamp(Date date)
	{
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");    
	    String strDate = sDateFormat.format(date);  
	    Date newDate;
		try {
			newDate = sDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	    return newDate.getTime();
	}
	/**
	 * Returns midnight of the date's day minus ApplicationConstants.ONEDAYSTAMP.
	 */
	public static final long getYesterDayHourStamp(Date date)
	{
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");    
	    String strDate = sDateFormat.format(date);  
	    Date newDate;
		try {
			newDate = sDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	    return newDate.getTime() - ApplicationConstants.ONEDAYSTAMP;
	}
	
	/**
	 * Example: day 5 gives the 1st of the month at 00:00 plus 4 × 86,400,000 ms, which is the 5th
	 * at 00:00. A null day throws on unboxing.
	 */
	public static final long getMonthHourStamp(Date date, Integer day)
	{
		if(day < 1)
			day = 1;
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");    
	    String strDate = sDateFormat.format(date);  
	    Date newDate;
		try {
			newDate = sDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	    return newDate.getTime() + (day - 1) * lDAYSTAMP;
	}
	
	/**
	 * Picks the start of the monthly billing day relative to date; bNewMonth is true when date is
	 * the last day of its month.
	 */
	public static final long getMonthFeeHourStamp(Date date, Integer day)
	{
		if(day < 1)
			day = 1;

        Date tomorroy = new Date(date.getTime() + ApplicationConstants.ONEDAYSTAMP);
        long lday = day;
		boolean bNewMonth = false;

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
        String strDate = sDateFormat.format(date);

        String strNextDate = sDateFormat.format(tomorroy);

	    if(!strDate.equals(strNextDate))
        {
            bNewMonth = true;
        }

        // The day of the month comes from the current system clock, not from date.
        int cday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // On the last day of a month that is shorter than the billing day, the billing day is
        // clamped to today; for example, day 31 in a 30-day month gives the 30th.
        if((day >= cday) && bNewMonth)
        {
            lday = cday;
        }
        else if(day > cday)
        {
            lday = day;
            // Stepping back cday + 1 days from today lands in the previous month, so a billing day
            // that is still ahead (for example, day 15 while today is the 10th) resolves to last
            // month's 15th.
            Date lastDate = new Date(date.getTime() - (cday + 1) * ApplicationConstants.ONEDAYSTAMP);

            strDate = sDateFormat.format(lastDate);
        }
        else if(day == cday)
        {
            lday = cday;
        }
        else
        {
            lday = day;
        }

	    Date newDate;
		try {
			newDate = sDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	    // Adds lday - 1 days to the start of the chosen month.
	    return newDate.getTime() + (lday - 1) * lDAYSTAMP;
		
	}

}
