// Stand-in for io.fabric.sdk.android.Fabric (Fabric/Crashlytics): no crash-report service here.
// The first call keeps its kits, as the real one does; later calls return that instance.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /**
     * Ignores context; stores kits without starting them, unlike real Fabric.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(Arrays.asList(kits));
        }
        return singleton;
    }
}
