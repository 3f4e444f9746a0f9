// Stand-in for com.google.android.gms.analytics.Tracker (Play services Analytics).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private String screenName;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&cd", screenName);
        synchronized (analytics) {
            // Only kept in memory; the real Tracker sends hits out.
            analytics.localHits.add(hit);
        }
    }
}
