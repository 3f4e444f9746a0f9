/*
 * Runs `GcmRegisterTask` with delayed retries for as long as GCM reports the service as not
 * available. `startRetries` cancels any earlier run, resets the counter and posts the first
 * attempt through a `Handler`. `internalListener` retries through `retryOrFail` when a failure's
 * message is `ERROR_SERVICE_NOT_AVAILABLE`, and forwards every other result to the listener. When
 * the retries run out, a single failure is reported.
 */
package com.norvefen.gcm;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norvefen.api.ResultCallback;
import com.norvefen.api.ResultStatus;
import com.norvefen.util.Logger;

public class RegistrationRetrier {
	
	private Context context;
	/**
	 * A no-argument `Handler` binds to the constructing thread's `Looper`, so this object must be
	 * created on a thread that has one, such as the main thread.
	 */
	private Handler handler;
	private GcmRegisterTask task;
	private ResultCallback<String> listener;
	
	private int maxRetries;
	private long retryDelayMs;
	private int retryCount;
	
	public RegistrationRetrier(Context context, ResultCallback<String> listener) {
		this.context = context;
		handler = new Handler();
		this.listener = listener;
	}
	
	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			task = new GcmRegisterTask(internalListener);
			task.execute(new GcmRegisterTask.RegisterParams(context));
			// The count includes the first attempt. With `maxRetries` 3 and the service never
			// available, attempts 1 and 2 are rescheduled, and after attempt 3 the check 3 < 3
			// fails, so failure is reported after three attempts in total.
			retryCount++;
		}
	};
	
	private ResultCallback<String> internalListener = new ResultCallback<String>(){
		@Override
		public void onResult(ResultStatus status, String registrationId, String errorMessage) {
			// Only this one error is retried; success and all other failures are forwarded at
			// once.
			if (status == ResultStatus.Fail) {
				if (GoogleCloudMessaging.ERROR_SERVICE_NOT_AVAILABLE.equals(errorMessage)) {
					retryOrFail();
					return;
				}
			}
			
			if (listener != null){
				listener.onResult(status, registrationId, errorMessage);
			}
		}
	};
	
	private void retryOrFail(){
		if (retryCount < maxRetries){
			handler.postDelayed(retryRunnable, retryDelayMs);
			
		} else {
			// failed after all attempts
			if (listener != null){
				Logger.logDebug("GCM", "GCM retry to google failed");
				
				listener.onResult(ResultStatus.Fail, null, "GCM retry to google failed");
			}
			
		}
	}
	
	private void startRegistration(){
		retryCount = 0;
		handler.post(retryRunnable);
	}
	
	private void scheduleRetries(int maxRetries, long retryDelayMs){
		// Clears any attempt scheduled by an earlier call before the counters are reset.
		cancel();
		
		// With zero or a negative count, no attempt runs and the listener is never called.
		if (maxRetries > 0){
			this.maxRetries = maxRetries;
			this.retryDelayMs = retryDelayMs;
			startRegistration();
		}
	}
	
	public void cancel(){
		handler.removeCallbacks(retryRunnable);
		
		if (task != null){
			// A cancelled `AsyncTask` skips `onPostExecute`, so the listener hears nothing from
			// that attempt.
			task.cancel(true);
		}
	}

	public void startRetries(int maxRetries, long retryIntervalMs) {
		scheduleRetries(maxRetries, retryIntervalMs);
	}

}
