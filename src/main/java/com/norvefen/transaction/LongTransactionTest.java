/*
 * Runs a transaction through TransactionService while a loading dialog is shown. It registers for
 * the service's RESULT_EXTRA broadcast, starts the service, binds once to hand over the
 * transaction id and extras, then unbinds at once. When the broadcast arrives, or the screen is
 * destroyed, the dialog is dismissed and the service's finished notification is cleared.
 */
package com.norvefen.transaction;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;

import com.norvefen.ui.dialog.LoadingDialog;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;

import java.util.ArrayList;

public class LongTransactionTest extends Activity {

	private LoadingDialog progressDialog;
	private String transactionId;
	private ArrayList<Pair<String, String>> extras;

	/**
	 * When the service is already running it is neither started nor bound again, so no new
	 * transaction begins, yet the dialog is still shown.
	 */
	private void startTransactionService() {
		if (!TransactionService.isRunning()) {
			startService(new Intent(this, TransactionService.class));

			bindService(new Intent(this, TransactionService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		}

		progressDialog.show();
	}

	private void dismissProgress() {
		progressDialog.dismiss();

		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// 146318 is the id TransactionService uses for its "Transaction finished." notification.
		notificationManager.cancel(146318);
	}

	private void onTransactionFinished() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDialog = new LoadingDialog(this, false, null);
		// Registered before the service is started, so the finish broadcast has a receiver from
		// the start.
		ActivityHelper.registerReceiver2(this, finishReceiver, TransactionService.RESULT_EXTRA);

		// The service receives an empty id and no extras.
		transactionId = "";
		extras = null;

		startTransactionService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityHelper.unregisterReceiver2(this, finishReceiver);

		dismissProgress();
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissProgress();
			onTransactionFinished();
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			TransactionService.LocalBinder binder = ConversionUtils.castOrNull(TransactionService.LocalBinder.class, service);
			if (binder != null)
				binder.startTransaction(transactionId, extras);
			// Unbinding right after the hand-over leaves the service running, since it was also
			// started with startService.
			unbindService(serviceConnection);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

}
