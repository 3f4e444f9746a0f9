/*
 * Registers this device for push messages on the app's own server. `register` returns early unless
 * Play services, a network and an access token are present and the stored registration is stale.
 * It then starts `RegistrationRetrier`, which fetches a GCM id and passes it to `gcmIdCallback`.
 * That callback posts the id to "/push/register". Only when the server answers "OK" does
 * `pushCallback` save the id together with the app and OS versions, so later `register` calls
 * return early.
 */
package com.norvefen.gcm;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultCallback;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.PushRegisterJson;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.util.AppUtils;
import com.norvefen.util.Logger;

public class PushRegistrar {

	private Context context;
	private PostRequest<PushRegisterJson.Response, Void> pushClient;
	private RegistrationRetrier retrier;
	/**
	 * Holds the id sent by the most recent post so `pushCallback` can store it; a newer post
	 * overwrites it.
	 */
	private String pendingRegistrationId;
	
	public PushRegistrar(@NonNull Context context) {
		this.context = context;
		
		pushClient = new PostRequest<PushRegisterJson.Response, Void>(context, PushRegisterJson.Response.class);
		// `gcmIdCallback` is an instance field initializer, which runs before this constructor
		// body, so it is already non-null here.
		retrier = new RegistrationRetrier(this.context, gcmIdCallback); 
	}
	
	private void storeRegistration(String registrationId) {
	    DefaultPrefs.put(context, "STR_GCM_REGID", registrationId, String.class);
	    // The app version 12 and SDK level are saved next to the id so `isRegistrationCurrent` can
	    // detect an upgrade of either one.
	    DefaultPrefs.put(context, "STR_GCM_REG_APPVER", Integer.valueOf(12), Integer.class);
	    DefaultPrefs.put(context, "STR_GCM_REG_OSVER", Integer.valueOf(Build.VERSION.SDK_INT), Integer.class);
	}
	
	private void retryRegistration(int maxRetries, long retryDelayMs) {
		retrier.startRetries(maxRetries, retryDelayMs);
	}

	private ResultCallback<String> gcmIdCallback = new ResultCallback<String>() {
		@Override
		public void onResult(@NonNull ResultStatus status, String registrationId, String errorMessage) {
			// A failed GCM registration is neither logged nor retried here; the retrier already
			// handled retries.
			if (status == ResultStatus.Success){
				if (!TextUtils.isEmpty(registrationId)) {
					// The server call is asynchronous, so the id is stored only once the
					// server accepts it.
					sendPushRegistration(registrationId);
				
				} else {
					Logger.logDebug("GCM", "GCM could already unregistered");
				}
			}
		}
	};
	
	private DetailedCallback<PushRegisterJson.Response, Void> pushCallback = new DetailedCallback<PushRegisterJson.Response, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status,
				PushRegisterJson.Response response, Void extra, String statusMessage) {
			
	        if (status == ResultStatus.Success && response != null && "OK".equals(response.status)) {
				Logger.logDebug("GCM", "Push registered on own server");
				if (!TextUtils.isEmpty(pendingRegistrationId)) {
					// Storing only after an "OK" reply means a failed post leaves the registration
					// stale, and the next `register` call tries again.
					storeRegistration(pendingRegistrationId);
				}
			
			} else {
				if (status == ResultStatus.Success){
					// When the transport succeeded but the server did not answer "OK", the
					// server's message is logged instead of the transport one.
					statusMessage = (response != null) ? response.message : null;
				}
				Logger.logDebug("GCM", "Error register push on own server: " + statusMessage);
			}
		}
	};
	
	private void sendPushRegistration(String deviceToken){
        PushRegisterJson.Request request = new PushRegisterJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        request.device_token = deviceToken;
        // Set before posting, because `pushCallback` reads this field rather than the request.
        pendingRegistrationId = deviceToken;

        pushClient.post2("/push/register", request.createParams(), null, pushCallback);
	}
	
    private boolean canRegisterPush() {
    	return  AppUtils.isNetworkAvailable(context)
    			&& !TextUtils.isEmpty(LoginJson.Response.getAccessToken(context));
    }
    
    /**
     * For example, an id stored under SDK 21 is not current on SDK 23, so `register` fetches and
     * sends a new one.
     */
    private boolean isRegistrationCurrent() {
    	String currentRegId = DefaultPrefs.get(context, "STR_GCM_REGID", String.class);
    	Integer currentAppVer = DefaultPrefs.get(context, "STR_GCM_REG_APPVER", Integer.class);
    	Integer currentOsVer = DefaultPrefs.get(context, "STR_GCM_REG_OSVER", Integer.class);
    	
    	// The null checks come first, so unboxing for the `==` comparisons cannot throw.
    	return !TextUtils.isEmpty(currentRegId) 
    			&& (currentAppVer != null) 
    			&& (currentOsVer != null)
    			&& currentAppVer == 12
    			&& currentOsVer == Build.VERSION.SDK_INT;
    }

    /**
     * Stops both the server post and any pending or running GCM attempt.
     */
    public void cancel(){
    	pushClient.cancel();
    	retrier.cancel();
    }
    
    public void register(int maxRetries, long retryDelay){
    	
    	// Every early return is silent: no callback or log tells the caller that nothing was
    	// started.
    	if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS){
			return;
		} else {
			if (!canRegisterPush() || isRegistrationCurrent()){
				return;
			}
		}
    	
    	retryRegistration(maxRetries, retryDelay);
    }

}
