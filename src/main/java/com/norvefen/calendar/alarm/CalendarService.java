/*
 * Runs when a reminder alarm fires: it reads the message, id, index and monthly time from the
 * intent's extras, re-arms a monthly reminder's next one-shot alarm, then posts the notification
 * while holding a partial wake lock. The id serves as the PendingIntent request code and as the
 * notification id.
 */
package com.norvefen.calendar.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import com.norvefen.lib.StatusBarNotification;

public class CalendarService extends Service {

	/**
	 * Keys are the class name with a digit appended, which keeps them apart from other apps'
	 * extras.
	 */
	public static final String EXTRA_MESSAGE = CalendarService.class.getName() + 1;
	public static final String EXTRA_ID = CalendarService.class.getName() + 2;
	public static final String EXTRA_INDEX = CalendarService.class.getName() + 3;
	public static final String EXTRA_MONTHLY_TIME = CalendarService.class.getName() + 4;

	public static final PendingIntent findPendingIntent(Context context, int id) {
		Intent intent = new Intent(context, CalendarService.class);
		// Extras play no part in PendingIntent matching, so this finds the intent made by
		// createPendingIntent with the same id, or returns null if none exists.
		return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_NO_CREATE);
	}

	/**
	 * monthlyTime is the reminder time of a monthly reminder, or -1 for one that repeats by itself.
	 */
	public static final PendingIntent createPendingIntent(Context context, int id, String message, int index, long monthlyTime) {
		Intent intent = new Intent(context, CalendarService.class);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_INDEX, index);
		intent.putExtra(EXTRA_MONTHLY_TIME, monthlyTime);

		// FLAG_UPDATE_CURRENT puts these extras into any existing PendingIntent with this id.
		return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Takes the same id as showNotification, so it removes that reminder's notification.
	 */
	public static final void cancelNotification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	public void showNotification(int id, String message, int index) {
		String strIndex = String.valueOf(index);
		StatusBarNotification.postNotification(this, id, "Bill reminder", message, "/calendar/calendar/" + strIndex,
				strIndex);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Bundle bundle = intent.getExtras();

		String message = bundle.getString(CalendarService.EXTRA_MESSAGE);
		int id = bundle.getInt(CalendarService.EXTRA_ID);
		int index = bundle.getInt(CalendarService.EXTRA_INDEX);
		// When the extra is absent, the default is -1 and no re-arm happens.
		long monthlyTime = bundle.getLong(CalendarService.EXTRA_MONTHLY_TIME, -1);
		if (monthlyTime >= 0)
			AlarmScheduler.scheduleMonthly(this, monthlyTime, createPendingIntent(this, id, message, index, monthlyTime));
		if (message != null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CalendarService.class.getName());
			wakeLock.acquire();
			showNotification(id, message, index);
			wakeLock.release();
		}
		// With START_NOT_STICKY, the system does not restart the service with a null intent, which
		// the getExtras call above could not handle.
		return Service.START_NOT_STICKY;
	}
}
