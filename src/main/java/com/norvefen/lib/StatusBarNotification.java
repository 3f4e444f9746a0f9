/*
 * Posts app notifications and serves as the activity their taps open. postNotification stores a
 * route and an optional payload as intent extras behind a PendingIntent. When the notification is
 * tapped, onCreate starts a login check through LoginHelper if the route is non-empty.
 * profileCallback then either saves the payload and route for Main or opens Main plainly.
 * loginManager is created in onCreate and released in onPause.
 */
package com.norvefen.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.arema.apps.R;
import com.norvefen.Main;
import com.norvefen.login.LoginHelper;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.Logger;

/**
 * This activity is used as intermediary of notification.
 */
public class StatusBarNotification extends Activity {
	private LoginHelper loginManager;
	/**
	 * Keys are the class name plus a suffix, which keeps them distinct from extras that other
	 * classes add.
	 */
	private static final String EXTRA_ROUTE_KEY = StatusBarNotification.class.getName() + "1";
	private static final String EXTRA_PAYLOAD_KEY = StatusBarNotification.class.getName() + "2";

	private SingleResultCallback<ProfileGetJson.Response> profileCallback = 
			new SingleResultCallback<ProfileGetJson.Response>() {
		@Override
		public void onResult(ProfileGetJson.Response result) {
			if (result != null) {
				// Only a non-null profile lets the notification's route be followed.
				openRouteFromIntent();
			} else {
				// Don't redirect when profile is invalid
				ActivityHelper.replaceActivity(StatusBarNotification.this, Main.class);
			}
		}
	};
	
	private void openRouteFromIntent() {
		// The payload is saved in preferences under a fixed key before routing; it is null when
		// the notification was posted without one.
		DefaultPrefs.put(this, "STR_NOTIFICATION_PAYLOAD", getIntent().getStringExtra(EXTRA_PAYLOAD_KEY), String.class);
		AppNavigation.setRoute(this, getIntent().getStringExtra(EXTRA_ROUTE_KEY), AppToolbar.class);
		
		ActivityHelper.replaceActivity(this, Main.class);
	}

	public static void postNotification(Context context, int notifyId, String line1, String line2, String route, String payload) {
		// A null route becomes "", so onCreate later sees it as empty and starts no login check.
		if (route == null) {
			route = "";
		}
		
		Intent intent = new Intent(context, StatusBarNotification.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(EXTRA_ROUTE_KEY, route);
		if (payload != null) {
			intent.putExtra(EXTRA_PAYLOAD_KEY, payload);
		}
		
		// For example, line1 "Promo" is shown as the app name, then " - ", then "Promo".
		String titlePrefix = context.getString(R.string.app_name) + " - ";
		line1 = titlePrefix + line1;

		// notifyId doubles as the request code, so notifications with different IDs keep separate
		// PendingIntents. FLAG_UPDATE_CURRENT makes a repost under the same ID replace the stored
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AppUtils.showNotification(context, notifyId, line1, line2, pendingIntent);

		Logger.logDebug("StatusBarNotification", "Posted status bar notification: notificationID=" + notifyId + ", line1=" + line1 + ", line2=" + line2
				+ ", route=" + route + ", payload=" + payload);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String route = getIntent().getStringExtra(EXTRA_ROUTE_KEY);

		Logger.logDebug("StatusBarNotification", "Handled status bar notification. Route=" + route);

		loginManager = new LoginHelper(this);

		if (!TextUtils.isEmpty(route)) {
			loginManager.ensureLoggedIn(this, profileCallback);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// SINGLE_TOP delivers repeat taps here instead of to a new instance, so the stored intent
		// is replaced and later getIntent calls read the newest route and payload.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		loginManager.release();
	}
}
