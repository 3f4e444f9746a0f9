/*
 * Obtains a GCM registration id off the main thread and hands it to a `ResultCallback`.
 * `doInBackground` calls `registerInBackground`, which returns a `RegisterResult` with `Success`
 * and the id, or `Fail` and a message. `onPostExecute` then passes that result to the listener on
 * the UI thread through `deliverResult`.
 */
package com.norvefen.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.arema.apps.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norvefen.api.ResultCallback;
import com.norvefen.api.ResultStatus;
import com.norvefen.util.Logger;

public class GcmRegisterTask extends AsyncTask<GcmRegisterTask.RegisterParams, Void, GcmRegisterTask.RegisterResult> {

	/**
	 * Wraps the context because `AsyncTask` takes its inputs as varargs of one type.
	 */
	public static class RegisterParams {
		public Context context;
		
		RegisterParams(Context context){
			this.context = context;
		}
	}
	
	/**
	 * Carries either a registration id or an error message from the worker thread to
	 * `onPostExecute`.
	 */
	public static class RegisterResult {
		public ResultStatus status;
		public String registrationId;
		public String errorMessage;
		
		RegisterResult(ResultStatus status, String registrationId, String errorMessage){
			this.status = status;
			this.registrationId = registrationId;
			this.errorMessage = errorMessage;
		}
	}
	
	/**
	 * May be null, in which case the result is dropped.
	 */
	private ResultCallback<String> listener;
	
	/********************************************************************************************
	 * Constructors
	 ********************************************************************************************/
	
	public GcmRegisterTask(ResultCallback<String> listener) {
		
		this.listener = listener;
	}
	
	/********************************************************************************************
	 * Asynctask callbacks
	 ********************************************************************************************/

	@Override
	protected RegisterResult doInBackground(RegisterParams... params) {
		return registerInBackground(params);
	}
	
	@Override
	protected void onPostExecute(RegisterResult result) {
		deliverResult(result);
	}
	
	/********************************************************************************************
	 * Worker
	 ********************************************************************************************/

	protected RegisterResult registerInBackground(RegisterParams... params) {
		
		// Only the first parameter is read, so `execute` must be given at least one.
		Context context = params[0].context;
		
		try{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
	        if (gcm == null){
	        	Logger.logDebug("GCM", "GCM.getInstance() return null");
	        	return new RegisterResult(ResultStatus.Fail, null, "GCM.getInstance() return null");
	        }
	        
	        // register to google
        	String registrationId = gcm.register(context.getString(R.string.gcm_project_id));
        	// Reaching this log means `register` returned without throwing; the id was not checked
        	// for emptiness.
        	Logger.logDebug("GCM", "GCM registered at google server, regid=" + registrationId);
        	
        	return new RegisterResult(ResultStatus.Success, registrationId, null);
	        
		}catch(Exception ex){
			Logger.logException(ex);
			// The exception message becomes `errorMessage`. `RegistrationRetrier` compares it with
			// `ERROR_SERVICE_NOT_AVAILABLE` to decide whether to retry.
			return new RegisterResult(ResultStatus.Fail, null, ex.getMessage());
		}
	}

	protected void deliverResult(RegisterResult result) {
		// The base `onPostExecute` does nothing in `AsyncTask`, so this call has no effect on
		// delivery.
		super.onPostExecute(result);
		
		if (listener != null){
			listener.onResult(result.status, result.registrationId, result.errorMessage);
		}
	}

}
