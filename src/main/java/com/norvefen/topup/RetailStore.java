/*
 * Immutable value object for one payment store. The constructor sets the logo resource, title and
 * code once, and callers read them directly as public final fields.
 */
package com.norvefen.topup;

import android.support.annotation.DrawableRes;

/**
 * A retail store where a payment can be made: its logo, its display name and its short key.
 */
public class RetailStore {
    public final @DrawableRes int iconRes;
    public final String title;
    public final String code;

    public RetailStore(@DrawableRes int iconRes, String title, String code) {
        this.iconRes = iconRes;
        this.title = title;
        this.code = code;
    }
}
