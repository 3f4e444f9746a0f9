package com.norvefen.calendar.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.norvefen.util.DateUtils2;

import java.util.Calendar;

public class AlarmScheduler {

	public static final long nextOccurrence(long millis) {
		Calendar now = DateUtils2.getCalendar();
		Calendar cal = DateUtils2.getCalendar();
		cal.setTimeInMillis(millis);
		// Months are added to the reminder's own date, so a day that a month lacks, such as the
		// 31st, falls on that month's last day and comes back in the longer months.
		int months = (now.get(Calendar.YEAR) - cal.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - cal.get(Calendar.MONTH);
		cal.add(Calendar.MONTH, months);

		long timeMillis = cal.getTimeInMillis();
		if (timeMillis < DateUtils2.nowMillis()) {
			cal.setTimeInMillis(millis);
			cal.add(Calendar.MONTH, months + 1);
			timeMillis = cal.getTimeInMillis();
		}

		return timeMillis;
	}

	/**
	 * Months differ in length, so the alarm goes off once; CalendarService arms the next month's
	 * when it does.
	 */
	public static final void scheduleMonthly(Context ctx, long millis, PendingIntent pendingIntent) {
		long timeMillis = nextOccurrence(millis);

		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		am.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
	}

	public static final void cancelAlarm(Context ctx, PendingIntent pendingIntent) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	public static final void scheduleWeekly(Context ctx, long millis, PendingIntent pendingIntent) {
		Calendar cal = DateUtils2.getCalendar();
		cal.setTimeInMillis(millis);
		while (cal.getTimeInMillis() < DateUtils2.nowMillis()) {
			cal.add(Calendar.WEEK_OF_YEAR, 1);
		}
		long timeMillis = cal.getTimeInMillis();
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		am.setRepeating(AlarmManager.RTC_WAKEUP, timeMillis, AlarmManager.INTERVAL_DAY * 7, pendingIntent);
	}
}
