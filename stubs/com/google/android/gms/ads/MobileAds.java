// Stand-in for com.google.android.gms.ads.MobileAds (Play services Mobile Ads): no ad service
// here, it only keeps the app id it was initialized with.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationId;

    public static synchronized void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
