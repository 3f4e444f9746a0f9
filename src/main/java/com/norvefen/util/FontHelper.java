/*
 * Loads Typefaces from the app's assets and keeps each one in a single static map keyed by asset
 * path. A path is read from assets only on its first request, and every later caller gets the same
 * instance; getTypeface and applyFont both go through createTypeface.
 */
package com.norvefen.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from assets (e.g. "fonts/OpenSans-Regular.ttf"), each created once and then
 * shared.
 */
public class FontHelper {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static Typeface createTypeface(@NonNull Context context, @NonNull String assetPath) {
        // Lookup and insert happen under one lock, so two threads asking for the same new path
        // never both load it.
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                cache.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    public static Typeface getTypeface(@NonNull Context context, @NonNull String assetPath) {
        return createTypeface(context, assetPath);
    }

    public static void applyFont(@NonNull Context context, @NonNull TextView view, @NonNull String assetPath) {
        view.setTypeface(createTypeface(context, assetPath));
    }
}
