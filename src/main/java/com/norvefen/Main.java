/*
 * Starts a splash screen for a result and, whenever it returns, opens the login screen for a
 * result. A login result of OK opens login again, and a canceled login finishes this activity. The
 * startup chain is skipped when this instance was launched from the launcher but is not the root
 * of its task.
 */
package com.norvefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.norvefen.login.Login;
import com.norvefen.slideshow.Splash;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.Logger;

import io.fabric.sdk.android.Fabric;

public class Main extends Activity {
	/**
	 * Result codes other than canceled or OK fall through with no action, so Main stays open
	 * without showing another screen.
	 */
	private void handleLoginResult(int resultCode) {
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			finish();
			break;

		case Activity.RESULT_OK:
			launchLogin();
			break;
		}
	}

	@SuppressWarnings("SimplifiableIfStatement")
	private boolean checkTaskRoot() {
		// Only a launcher MAIN intent on a non-root instance is rejected, and returning false
		// stops onCreate from locking orientation and opening the splash.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
				Logger.logDebug("Main", "Main Activity is not root. Shutting down.");
				finish();
				return false;
			}
		}

		return true;
	}

	private void launchSplash() {
		ActivityHelper.openActivityForResult(this, Splash.class, Splash.requestCode);
	}

	private void onSplashFinished() {
		launchLogin();
	}

	private void launchLogin() {
		ActivityHelper.openActivityForResult(this, Login.class, Login.loginRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The splash resultCode is ignored, so any return from Splash leads to login.
		if (requestCode == Splash.requestCode) {
			onSplashFinished();
		} else if (requestCode == Login.loginRequestCode) {
			handleLoginResult(resultCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());

		if (checkTaskRoot()) {
			AppUtils.lockOrientation(this);
			//startup
			launchSplash();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.logDebug("Main", "onNewIntent() called");
	}
}
