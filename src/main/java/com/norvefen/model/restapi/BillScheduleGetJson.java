/*
 * Caches bill schedule items and turns them into repeating reminders. saveLocal stores the array
 * under PrefKey, then createAlarm schedules at most one alarm per valid item, keyed by its id, and
 * the cancel methods look up that same id. cancelAllAlarm(context) reads the cached array, so it
 * reaches only ids still stored when it runs. getAllItemsAtDate filters an array by the day number
 * in pay_date.
 */
package com.norvefen.model.restapi;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.norvefen.calendar.alarm.AlarmScheduler;
import com.norvefen.calendar.alarm.CalendarService;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.Logger;

import java.util.ArrayList;

public class BillScheduleGetJson {

	public static final transient String PrefKey = BillScheduleGetJson.class.getName().concat("1");
	public static final transient String API = "/transaction/bill/schedule/month";

	public static class Request {
		public String access_token;
		/**
		 * @deprecated createParams always sends "0"
		 */
		public @Deprecated String month;
		/**
		 * @deprecated createParams always sends "0"
		 */
		public @Deprecated String year;

		public ArrayList<Pair<String, String>> createParams() {
			ArrayList<Pair<String, String>> p = new ArrayList<Pair<String, String>>();
			p.add(new Pair<String, String>("access_token", access_token));
			p.add(new Pair<String, String>("month", "0"));
			p.add(new Pair<String, String>("year", "0"));
			return p;
		}
	}

	public static class Item {
		public String billing_interval;
		public String bill_type;
		public int id;
		public String title;
		/**
		 * Date format : yyyy-MM-dd HH:mm
		 */
		public String reminder_time;
		public String pay_date;
		public String issuer_account_id;
		public String billcode;
		public String merchant_code;
		public String custid;
		public String phone;
		public String image;
		public int app_user;
		public static transient final String INTERVAL_WEEKLY = "Weekly";
		public static transient final String INTERVAL_MONTHLY = "Monthly";
	}

	public static final Item[] getLocal(Context context) {
		return DefaultPrefs.get(context, PrefKey, Item[].class);
	}
	
	/**
	 * createAlarm does not cancel alarms of ids absent from the new array.
	 */
	public static final void saveLocal(Context context, Item[] Items) {
		DefaultPrefs.put(context, PrefKey, Items, Item[].class);
		createAlarm(context, Items);
	}
	
	public static final void cancelAllAlarm(Context context, Item[] Items) {
		if (Items != null)
			for (int i = 0; i < Items.length; i++) {
				cancelAlarm(context, Items[i].id);
			}
	}
	
	public static final void cancelAllAlarm(Context context) {
		Item[] Items = getLocal(context);
		cancelAllAlarm(context, Items);
	}

	/**
	 * A non-numeric id such as "abc" is logged and nothing is cancelled.
	 */
	public static final void cancelAlarm(Context context, String id) {
		int itemId = 0;
		try {
			itemId = Integer.parseInt(id);
		} catch (Exception e) {
			Logger.logException(e);
			return;
		}
		cancelAlarm(context, itemId);
	}
	
	/**
	 * Acts only when an intent is found for the id; it then cancels the alarm, the notification
	 * and the intent itself.
	 */
	public static final void cancelAlarm(Context context, int itemId) {
		PendingIntent pi = CalendarService.findPendingIntent(context, itemId);
		if (pi != null) {
			AlarmScheduler.cancelAlarm(context, pi);
			CalendarService.cancelNotification(context, itemId);
			pi.cancel();
		}
	}
	
	public static final void createAlarm(Context context, Item[] Items) {
		if (Items == null)
			return;

		for (int i = 0; i < Items.length; i++) {
			Item Item = Items[i];

			if (TextUtils.isEmpty(Item.reminder_time)
					|| TextUtils.isEmpty(Item.billing_interval))
				continue;

			long time = DateUtils2.parseDateTime(Item.reminder_time, "yyyy-MM-dd HH:mm");

			// Negative times and negative ids are skipped; id 0 is accepted.
			if (!(time >= 0)) {
				continue;
			}
			
			if(Item.id < 0)
				continue;
			
			// Clears a shown notification before rebuilding the reminder.
			CalendarService.cancelNotification(context, Item.id);
			int dueDate = 0;
			try {
				// pay_date must parse to at least 1: "15" gives 15, "0" is skipped, and "" or
				// "15th" is logged and skipped.
				dueDate = Integer.parseInt(Item.pay_date);
			} catch (Exception e) {
				Logger.logException(e);
				continue;
			}

			if (dueDate < 1)
				continue;

			// With title "Water" and pay_date "15" the text reads "Water, due date: 15".
			String title = Item.title + ", due date: " + Item.pay_date;
			// Matching is case-sensitive: "Monthly" schedules monthly and passes the time to the
			// intent, "Weekly" schedules weekly with -1, and any other value builds the intent but
			// schedules nothing.
			boolean monthly = Item.billing_interval.equals(Item.INTERVAL_MONTHLY);
			PendingIntent pi = CalendarService.createPendingIntent(context,
					Item.id, title, dueDate, monthly ? time : -1);

			if (monthly) {
				AlarmScheduler.scheduleMonthly(context, time, pi);
			} else if (Item.billing_interval
					.equals(Item.INTERVAL_WEEKLY)) {
				AlarmScheduler.scheduleWeekly(context, time, pi);
			}
		}
	}

	/**
	 * Returns null for a null array. pay_date "15" or "015" matches 15; an empty pay_date counts
	 * as 0 and is skipped, so a date of 0 or less matches nothing.
	 */
	public static final ArrayList<Item> getAllItemsAtDate(
			Item[] Items, int date) {

		ArrayList<Item> out = null;
		if (Items == null)
			return out;

		out = new ArrayList<Item>(3);

		for (int i = 0; i < Items.length; i++) {
			Item item = Items[i];
			int dueDate = 0;
			if (!TextUtils.isEmpty(item.pay_date)) {
				try {
					dueDate = Integer.parseInt(item.pay_date);
				} catch (NumberFormatException e) {
					Logger.logException(e);
					continue;
				}
			}
			
			if (dueDate <= 0)
				continue;

			if (dueDate == date) {
				out.add(item);
			}
		}

		return out;
	}
}
