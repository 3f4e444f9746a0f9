/*
 * Gives process-wide access to one PrefsStore over the cprefs preference file, created lazily from
 * the first context passed in.
 */
package com.norvefen.prefs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DefaultPrefs {
    private static PrefsStore store;

    @NonNull
    private static PrefsStore getStore(@NonNull Context ctx) {
        // This method is not synchronized itself, but it is only called from the synchronized
        // methods, which lock the class.
        if (store == null) {
            store = new PrefsStore(ctx, "cprefs");
        }
        return store;
    }

    @Nullable
    public final synchronized static <T> T get(@NonNull Context ctx, @NonNull String key, @NonNull Class<T> cls) {
        return getStore(ctx).get(key, cls);
    }

    /**
     * Wipes every key in cprefs, including any pending route kept by AppNavigation.
     */
    public synchronized static final void clear(@NonNull Context ctx) {
        PrefsStore store = getStore(ctx);
        store.clear();
    }

    public final synchronized static <T> void put(@NonNull Context ctx, @NonNull String key, @Nullable T value, @NonNull Class<T> tClazz) {
        PrefsStore store = getStore(ctx);
        store.put(key, value, tClazz);

    }
}
