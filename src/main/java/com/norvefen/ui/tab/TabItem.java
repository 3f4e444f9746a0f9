/*
 * An immutable description of one tab: its title, a pair of icons for selected and normal states,
 * the LazyFragment class to create and one optional string argument. createFragment turns it into
 * a new fragment instance on every call.
 */
package com.norvefen.ui.tab;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvefen.util.Logger;

public class TabItem {
    @DrawableRes
    public final int selectedIconRes;
    @DrawableRes
    public final int iconRes;
    public final CharSequence title;
    public final Class<? extends LazyFragment> fragmentClass;
    public final String argKey;
    public final String argValue;

    public TabItem(@NonNull CharSequence title, @NonNull Class<? extends LazyFragment> fragmentClass) {
        // Icon ids of 0 mean no icon; the tab builders show an icon only when both ids are above
        // 0.
        this(title, 0, 0, fragmentClass, null, null);
    }

    public TabItem(@Nullable CharSequence title, @DrawableRes int selectedIconRes, @DrawableRes int iconRes, @NonNull Class<? extends LazyFragment> fragmentClass) {
        this(title, selectedIconRes, iconRes, fragmentClass, null, null);
    }

    public TabItem(@Nullable CharSequence title, @DrawableRes int selectedIconRes, @DrawableRes int iconRes, @NonNull Class<? extends LazyFragment> fragmentClass, @Nullable String argKey, @Nullable String argValue) {
        this.selectedIconRes = selectedIconRes;
        this.iconRes = iconRes;
        this.fragmentClass = fragmentClass;
        this.argKey = argKey;
        this.argValue = argValue;
        // A null title becomes an empty string, which the tab builders treat as having no label.
        this.title = title == null ? "" : title;
    }

    public LazyFragment createFragment() {
        if (fragmentClass != null) {
            try {
                // Reflection needs a public no-argument constructor; any failure is logged and
                // null is returned instead.
                LazyFragment fragment = fragmentClass.newInstance();
                // An arguments bundle is set only when both key and value are non-empty; otherwise
                // the fragment gets none.
                if (!TextUtils.isEmpty(argKey) && !TextUtils.isEmpty(argValue)) {
                    final Bundle args = new Bundle();
                    args.putString(argKey, argValue);
                    fragment.setArguments(args);
                }
                return fragment;
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        return null;
    }
}
