// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Play services base): the
// stand-in services in stubs/ are always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
