/*
 * Opens the calendar date screen for a reminder day taken from the launching intent, and first
 * sends the user to logout when no access token is stored.
 */
package com.norvefen.calendar.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvefen.calendar.CalendarDate;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.DateUtils2;

import java.util.Calendar;

@Deprecated
public class NotificationResponder extends Activity {

	public static final String EXTRA_REMINDER_ID = NotificationResponder.class.getName() + 1;

	/**
	 * Pairs the given day of month with the current year and month; MONTH stays zero-based, as
	 * Calendar returns it.
	 */
	private void openDate(int day) {
		Calendar calendar = DateUtils2.getCalendar();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);

		CalendarDate.DateSelection s = new CalendarDate.DateSelection();
		s.day = day;
		s.month = month;
		s.year = year;

		ActivityHelper.openActivityWithExtra(this, CalendarDate.class, CalendarDate.DATE_EXTRA_KEY, s);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.lockOrientation(this);
		String token = LoginJson.Response.getAccessToken(this);
		if (TextUtils.isEmpty(token)) {
			ActivityHelper.logout(this);
		}
		// Without the extra, the default -1 opens nothing and the activity stays open.
		int extra = getIntent().getIntExtra(EXTRA_REMINDER_ID, -1);
		if (extra >= 0) {
			openDate(extra);
		}
	}

}
