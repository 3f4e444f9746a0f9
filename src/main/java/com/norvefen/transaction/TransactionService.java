/*
 * Foreground service that, when a bound client calls startTransaction, waits 30 seconds and then
 * reports success. The report leaves the foreground, stops the service, posts a "Transaction
 * finished." notification and broadcasts the empty result under RESULT_EXTRA. A static running
 * flag, true from onCreate until onDestroy, lets clients skip starting a second one.
 */
package com.norvefen.transaction;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.ResultStatus;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;

import java.util.ArrayList;

public class TransactionService extends Service {

	public static final String RESULT_EXTRA = TransactionService.class.getName() + "1";


	/**
	 * Static, so it is read without a bound instance; it covers only this process.
	 */
	private static boolean running;

	public static final boolean isRunning() {
		return running;
	}


	public class LocalBinder extends Binder {

		public void startTransaction(@NonNull String url, @Nullable ArrayList<Pair<String, String>> extras) {
			// Neither url nor extras are read; every call schedules the same delayed finish.
			scheduleFinish();
		}

	}

	private DetailedCallback<String, Void> resultCallback = new DetailedCallback<String, Void>() {
		@Override
		public void onResult(@NonNull ResultStatus status, @Nullable String result, @Nullable Void extra, @Nullable String message) {
			stopForeground(true);
			stopSelf();

			// Notification id 146318 is the one LongTransactionTest cancels when it dismisses its
			// dialog.
			AppUtils.showNotification(TransactionService.this, 146318, "Transaction finished.", "", null);

			ActivityHelper.broadcastWithExtra(TransactionService.this, RESULT_EXTRA, "dummyKey", result);
		}
	};

	private final IBinder binder = new LocalBinder();

	// Reports a successful result after a fixed delay
	private void scheduleFinish() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 30 * 1000 milliseconds gives the 30-second wait.
				resultCallback.onResult(ResultStatus.Success, "", null, null);
			}
		}, 30 * 1000);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		running = true;

		Notification notification = AppUtils.buildNotification(this, "Transaction is in progress", ".................", null);
		// Runs in the foreground with an ongoing notification until resultCallback calls
		// stopForeground.
		startForeground(293087, notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
	}

}
