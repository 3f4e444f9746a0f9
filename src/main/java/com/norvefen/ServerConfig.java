package com.norvefen;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvefen.prefs.SecondaryPrefs;
import com.norvefen.util.UrlUtils;

public class ServerConfig {
    /**
     * dapatkan kode aplikasi
     *
     * @return kode
     */
    public static final String getAppCode(@NonNull Context parent) {
        String s = SecondaryPrefs.get(parent, "STR_APP_CODE", String.class);//secondary config
        // Covers both a missing pref (null) and an empty string.
        if (TextUtils.isEmpty(s)) {
            s = "TEAMAPP";//default config
        }
        return s;
    }

    /**
     * dapatkan base url
     *
     * @return base url
     */
    public static final String getBaseUrl(@NonNull Context parent) {
        String s;

        // useLocalServer overrides the stored prefs here, in getBasePort and in
        // getProductImageUrl. Keep the three consistent so the local URL pairs with port 80.
        if (MainApp.useLocalServer == true) {
            s = "http://localhost/";//test server
        } else {
            s = SecondaryPrefs.get(parent, "STR_BASE_URL", String.class);//secondary config
            if (TextUtils.isEmpty(s) == true) {
                s = "https://api.service.example/";//default config
            }
        }

        return s;
    }

    /**
     * dapatkan nomer port untuk base url
     *
     * @return port
     */
    public static final int getBasePort(@NonNull Context parent) {
        int i;

        if (MainApp.useLocalServer == true) {
            i = 80;//test server
        } else {
            Integer is = SecondaryPrefs.get(parent, "INT_BASE_URL_PORT", Integer.class);
            // Only a missing value falls back to 443; a stored 0 or negative port is returned as
            // is.
            if (is != null) {
                i = is.intValue();
            } else {
                i = 443;//default config
            }
        }

        return i;
    }

    /**
     * dapatkan image server url
     *
     * @return image url
     */
    public static final String getProductImageUrl(@NonNull Context parent) {
        String s;

        if (MainApp.useLocalServer == true) {
            s = UrlUtils.joinPath("http://localhost/", "/product_catalog/images/");//test server
        } else {
            s = SecondaryPrefs.get(parent, "STR_PRODUCT_IMAGE_URL", String.class);//secondary config
            if (TextUtils.isEmpty(s) == true) {
                s = UrlUtils.joinPath("http://catalog.service.example/", "/product_catalog/images/");//default config
            }
        }

        return s;
    }

    /**
     * dapatkan base url dengan tambahan port
     *
     * @return base url
     */
    public static final String getBaseUrlWithPort(@NonNull Context parent) {
        // URL and port are resolved separately, each checking useLocalServer. With no prefs set,
        // this joins the default URL with port 443.
        return UrlUtils.appendPort(getBaseUrl(parent), getBasePort(parent));
    }
}
