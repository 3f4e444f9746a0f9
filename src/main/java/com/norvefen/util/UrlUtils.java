/*
 * String helpers for building URLs. joinPath joins a base and a path with a single slash between
 * them, and appendPort adds a non-80 port to a base URL.
 */
package com.norvefen.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class UrlUtils {
    @NonNull
    public static final String joinPath(@Nullable String prefix, @Nullable String suffix)
    {
        String url;

        if (TextUtils.isEmpty(prefix))
        {
            url = "";
        }
        else if (TextUtils.isEmpty(suffix))
        {
            url = prefix;
        }
        else
        {
            if (!prefix.endsWith("/"))
                prefix += "/";
            if (suffix.startsWith("/"))
            {
                if (suffix.length() == 1)
                    return prefix;
                suffix = suffix.substring(1);
            }
            url = prefix + suffix;
        }

        return url;
    }

    @NonNull
    public static final String appendPort(String url, int port)
    {
        String result;

        if (TextUtils.isEmpty(url))
        {
            result = "";
        }
        else if (port != 80)
        {
            if (url.endsWith("/"))
                url = url.substring(0, url.length() - 1);
            result = url + ":" + port + "/";
        }
        else
        {
            result = url;
        }

        return result;
    }

}
