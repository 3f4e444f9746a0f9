// Stand-in for com.facebook.FacebookSdk (Facebook SDK 4.x), which is not served here: it keeps the app context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // Null before sdkInitialize; the SDK throws there.
        return applicationContext;
    }
}
