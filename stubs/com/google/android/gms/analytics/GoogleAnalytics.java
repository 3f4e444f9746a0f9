// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Play services Analytics): no
// analytics service here. Trackers queue their hits here; dispatching empties the queue.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    final List<Map<String, String>> localHits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    public synchronized void dispatchLocalHits() {
        // Drops the queued hits unsent; the library sends them.
        localHits.clear();
    }
}
