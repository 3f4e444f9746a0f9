/*
 * Application that runs file setup and installs the crash handler on every start, then performs
 * the rest of the setup only when StartupCheck allows it. It also keeps one lazily created
 * Analytics tracker that trackScreen uses for screen-view hits.
 */
package com.norvefen;

import android.support.multidex.MultiDexApplication;

import com.arema.apps.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norvefen.lib.CrashReportHandler;
import com.norvefen.menugen.MenuGenerator;
import com.norvefen.util.AppUtils;
import com.norvefen.util.FileUtils;

import io.fabric.sdk.android.Fabric;

public class MainApp extends MultiDexApplication {
	/**
	 * When true, ServerConfig returns localhost URLs and port 80 instead of stored or default
	 * server values.
	 */
	public static boolean useLocalServer = false;

	private Tracker tracker;

	/**
	 * Synchronized, so concurrent first calls still create only one tracker.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.app_tracker);
		}

		return tracker;
	}

	public void trackScreen(String screenName) {
		Tracker t = getTracker();
		t.setScreenName(screenName);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// Sends queued hits right away rather than waiting for the next scheduled dispatch.
		GoogleAnalytics.getInstance(this).dispatchLocalHits();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// These two steps come before the StartupCheck gate, so they run even when startup is
		// refused; the new handler is given the previous default handler.
		FileUtils.init(this);

		//set global exception handler
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(Thread.getDefaultUncaughtExceptionHandler()));
		// As shown, isAllowed always returns true, so every setup step below runs.
		if (StartupCheck.isAllowed(this)) {
			AppUtils.useIndonesianLocale();

			//init ServiceHelper
			AppFactory.createServiceHelper().init(this);

			//initialize Facebook SDK
			FacebookSdk.sdkInitialize(this.getApplicationContext());

			//initialize Crashlytics SDK
			CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().disabled(false).build();
			Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());

			// initialize MobileAds, called only once.
			MobileAds.initialize(this.getApplicationContext(), "YOUR_ADMOB_APP_ID");

			//start menugen
			MenuGenerator.start(this);
		}
	}
}
