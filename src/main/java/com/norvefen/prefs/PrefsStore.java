/*
 * Typed key-value storage over one SharedPreferences file, with an in-memory cache in front.
 * Strings, Booleans, Integers and Uris use native or string entries, and any other class is stored
 * as Gson JSON. Writes update the cache at once and are saved to disk asynchronously by apply.
 */
package com.norvefen.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.norvefen.util.Logger;

import java.util.HashMap;

public class PrefsStore {
    private final SharedPreferences prefs;
    /**
     * Holds values already read or written; a cached object is returned as it is, so changing it
     * affects later reads without being saved.
     */
    private final HashMap<String, Object> cache;

    public PrefsStore(@NonNull Context ctx, @NonNull String sharedPrefsName) {
        prefs = ctx.getSharedPreferences(sharedPrefsName, 0);
        cache = new HashMap<>();
    }

    // This method assumes T is the same type as cls / clazz
    @SuppressWarnings("unchecked")
    @Nullable
    public final synchronized <T> T get(@NonNull String key, @NonNull Class<T> cls) {
        T out = null;
        Object result = cache.get(key);

        // The file is read only on a cache miss for a key it contains; an absent key returns null,
        // not a type default.
        if (result == null && prefs.contains(key)) {
            if (cls == String.class) {
                result = prefs.getString(key, null);
            } else if (cls == Boolean.class) {
                result = prefs.getBoolean(key, false);
            } else if (cls == Integer.class) {
                result = prefs.getInt(key, 0);
            } else if (cls == Uri.class) {
                String uriString = prefs.getString(key, null);
                if (uriString != null) {
                    result = Uri.parse(uriString);
                }
            } else {
                String jsonStr = prefs.getString(key, null);
                if (jsonStr != null) {
                    try {
                        // Malformed JSON is logged, and the key then reads as null.
                        result = new Gson().fromJson(jsonStr, cls);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }

            if (result != null) {
                cache.put(key, result);
            }
        }

        if (result != null) {
            // cls.cast throws ClassCastException if the cached value has another class, for
            // example a value put as Integer and read as String.
            out = cls.cast(result);
        }

        return out;
    }

    public final synchronized void clear() {
        cache.clear();
        SharedPreferences.Editor ed = prefs.edit();
        ed.clear();
        ed.apply();
    }

    public final synchronized <T> void put(@NonNull String key, @Nullable T value, @NonNull Class<T> cls) {
        cache.put(key, value);

        SharedPreferences.Editor ed = prefs.edit();
        if (cls == String.class) {
            ed.putString(key, (String) value);
        } else if (cls == Boolean.class) {
            // A null Boolean or Integer is saved as false or 0; the cached null makes the next get
            // read the file again and return that default.
            boolean boolValue = false;
            if (value != null) {
                boolValue = (boolean) value;
            }
            ed.putBoolean(key, boolValue);
        } else if (cls == Integer.class) {
            int intValue = 0;
            if (value != null) {
                intValue = (int) value;
            }
            ed.putInt(key, intValue);
        } else if (cls == Uri.class) {
            String uriStr = null;
            if (value != null) {
                uriStr = value.toString();
            }
            // putString with null removes the key from SharedPreferences, so a null String, Uri or
            // object reads back as null.
            ed.putString(key, uriStr);
        } else {
            String jsonStr = null;
            if (value != null) {
                jsonStr = new Gson().toJson(value);
            }
            ed.putString(key, jsonStr);
        }
        ed.apply();

    }
}
