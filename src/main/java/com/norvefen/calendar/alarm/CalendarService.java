/*
 * Service that an alarm PendingIntent starts in order to post a reminder notification; the static
 * helpers build, find and cancel those intents and notifications, all keyed by the same reminder
 * id.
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

	public static final String EXTRA_MESSAGE = CalendarService.class.getName() + 1;
	public static final String EXTRA_ID = CalendarService.class.getName() + 2;
	public static final String EXTRA_INDEX = CalendarService.class.getName() + 3;

	/**
	 * FLAG_NO_CREATE returns null when no PendingIntent with this request code exists, so the
	 * result shows whether a reminder is registered; extras play no part in the match.
	 */
	public static final PendingIntent findPendingIntent(Context context, int id) {
		Intent intent = new Intent(context, CalendarService.class);
		return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_NO_CREATE);
	}

	public static final PendingIntent createPendingIntent(Context context, int id, String message, int index) {
		Intent intent = new Intent(context, CalendarService.class);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_INDEX, index);

		// The id is the request code, so each reminder gets its own PendingIntent;
		// FLAG_UPDATE_CURRENT replaces the extras of one that already exists.
		return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static final void cancelNotification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	public void showNotification(int id, String message, int index) {
		String strIndex = String.valueOf(index);
		// The path ends with the index, so index 4 gives /calendar/calendar/4.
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
		// An intent without a message posts nothing; the partial wake lock keeps the CPU awake
		// only while the notification is posted.
		if (message != null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CalendarService.class.getName());
			wakeLock.acquire();
			showNotification(id, message, index);
			wakeLock.release();
		}
		return Service.START_NOT_STICKY;
	}
}
