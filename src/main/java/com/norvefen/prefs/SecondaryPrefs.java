/*
 * Offers the same lazily created, process-wide PrefsStore access as DefaultPrefs, but over a
 * separate kprefs file and without a clear method, so its keys survive DefaultPrefs.clear.
 */
package com.norvefen.prefs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SecondaryPrefs {
    private static PrefsStore store;

    @NonNull
    private static PrefsStore getStore(@NonNull Context ctx) {
        // The first context passed in fixes the store, and later contexts are ignored.
        if (store == null) {
            store = new PrefsStore(ctx, "kprefs");
        }
        return store;
    }

    @Nullable
    public final synchronized static <T> T get(@NonNull Context ctx, @NonNull String key, @NonNull Class<T> cls) {
        return getStore(ctx).get(key, cls);
    }

    public final synchronized static <T> void put(@NonNull Context ctx, @NonNull String key, @Nullable T value, @NonNull Class<T> tClazz) {
        getStore(ctx).put(key, value, tClazz);
    }
}
