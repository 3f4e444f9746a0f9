/*
 * Keeps a map from keys to activity class names in a PrefsStore named "mgmap" and launches
 * whatever class is stored for a key. store and fetch go through one lazily created PrefsStore
 * shared by all calls; launch looks up the class name, starts it with an Intent, and passes the
 * product code as an extra whose key is that class name.
 */
package com.norvefen.menugen;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvefen.prefs.PrefsStore;
import com.norvefen.transaction.BankTransfer;
import com.norvefen.util.Logger;

public class MenuNavigator {
    // service
    private static PrefsStore service;

    public static final synchronized <T> T fetch(Context context, String key, Class<T> classOfT) {
        return MenuNavigator.getService(context).get(key, classOfT);
    }

    public static final void showTransfer(Context context) {
        // Registers BankTransfer under the key "showTransfer" so launch(context, "showTransfer",
        // code) starts it.
        MenuNavigator.store(context, "showTransfer", BankTransfer.class.getName(), String.class);
    }

    public static final synchronized <T> void store(Context context, String key, T value, Class<T> classOfT) {
        MenuNavigator.getService(context).put(key, value, classOfT);
    }

    public static final synchronized boolean launch(Context context, String key, String productCode) {
        boolean okay = false;
        String clazz = MenuNavigator.fetch(context, key, String.class);
        // An unknown key or empty entry returns false without trying to start anything.
        if (!TextUtils.isEmpty(clazz)) {
            try {
                Class<?> target = Class.forName(clazz);
                Intent intent = new Intent(context, target);
                // The started activity reads the product code under its own class name.
                intent.putExtra(clazz, productCode);
                context.startActivity(intent);
                okay = true;
            } catch (Exception error) {
                Logger.logException(error);
                okay = false;
            }
        }
        return okay;
    }

    private static final PrefsStore getService(Context context) {
        if (MenuNavigator.service == null) {
            MenuNavigator.service = new PrefsStore(context, "mgmap");
        }
        return MenuNavigator.service;
    }
}
