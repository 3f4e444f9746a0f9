/*
 * Handles GCM intents delivered through the wakeful broadcast receiver. Send errors and
 * server-side deletions are only logged. Data messages are turned into a status-bar notification
 * built from their category, route, subject and message extras. Intents with empty extras are
 * skipped, and the wake lock is released after handling.
 */
package com.norvefen.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norvefen.lib.StatusBarNotification;
import com.norvefen.util.Logger;

public class GcmIntentService extends IntentService {
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		// Tells send errors, deleted-message notices and data messages apart; other types fall
		// through and are ignored.
		String messageType = gcm.getMessageType(intent);

		// An intent with no extras carries nothing to log or show, but it still reaches the
		// wake-lock release below.
		if (!extras.isEmpty()){
			String extrasStr = extras.toString();
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Logger.logDebug("GCMHandler", "Send Error: " + extrasStr);
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Logger.logDebug("GCMHandler", "Deleted message on server: " + extrasStr);
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Logger.logDebug("GCMHandler", "Received GCM message: " + extrasStr);
				
				// Any missing key yields null here, and `showNotification` and `postNotification`
				// receive those nulls unchanged.
				String category = extras.getString("category_id");
				String route = extras.getString("route");
				String title = extras.getString("subject");
				String message = extras.getString("message");
				
				showNotification(category, route, title, message);
			}
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * The notification id is the hash of category followed by route. Messages with the same pair
	 * therefore share an id, which lets a newer notification replace an older one. For example,
	 * category "1" with route "23" gives the same id as category "12" with route "3". When both
	 * are empty the id is 0.
	 */
	public void showNotification(String category, String route, String title, String message){
		
		int notifId = 0;
		
		StringBuilder entityIds = new StringBuilder();
		if (!TextUtils.isEmpty(category)) entityIds.append(category);
		if (!TextUtils.isEmpty(route)) entityIds.append(route);
		
		if(entityIds.length() > 0){
			notifId = entityIds.toString().hashCode();
		}
		
		StatusBarNotification.postNotification(this, notifId, title, message, route, category);
	}
}
