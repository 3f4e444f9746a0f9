/*
 * Describes one sidebar row and what a click on it does. The factories fill in the common cases:
 * groups with no icon or action, activity rows with an arrow, and URL rows without one. open tries
 * the target activity first, then a non-empty URL, then the custom action, and does nothing when
 * all three are absent.
 */
package com.norvefen.sidebar;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norvefen.lib.SingleResultCallback;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.util.ActivityHelper;

public class SidebarItem {
    public enum ItemType {
        Header,
        Group,
        Item;

        /**
         * The adapter uses this array's length as its view type count and each ordinal as a view
         * type, so reordering the constants changes the row type numbers.
         */
        public static final ItemType all[] = ItemType.values();
    }

    public final ItemType type;
    public final String title;
    public final int iconRes;
    public final Class<? extends Activity> targetActivity;
    public final String url;
    public final SingleResultCallback<Activity> customAction;
    public final boolean showArrow;
    /**
     * When true, SidebarFragment refreshes its main tab controller after the click.
     */
    public final boolean closeOnClick;

    public SidebarItem(ItemType type, String title, int iconRes,
                       Class<? extends Activity> targetActivity,
                       String url,
                       SingleResultCallback<Activity> customAction,
                       boolean showArrow, boolean closeOnClick) {
        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
        this.targetActivity = targetActivity;
        this.url = url;
        this.customAction = customAction;
        this.showArrow = showArrow;
        this.closeOnClick = closeOnClick;
    }

    public static SidebarItem ofGroup(String title) {
        return new SidebarItem(ItemType.Group, title, 0, null, null, null, false, false);
    }

    public static SidebarItem ofActivity(String title, int iconRes, Class<? extends Activity> targetActivity) {
        return new SidebarItem(ItemType.Item, title, iconRes, targetActivity, null, null, true, false);
    }

    public static SidebarItem ofUrl(String title, int iconRes, String url) {
        return new SidebarItem(ItemType.Item, title, iconRes, null, url, null, false, false);
    }

    /**
     * Only the first target present is used, so an item with both an activity and a URL never
     * opens the URL.
     */
    public void open(Activity activity) {
        if (targetActivity != null) {
            activity.startActivity(new Intent(activity, targetActivity));
        } else if (!TextUtils.isEmpty(url)) {
            AppNavigation.setRoute(activity, url, AppToolbar.class);
            ActivityHelper.startActivityClearTop(activity, AppToolbar.class);
        } else if (customAction != null) {
            customAction.onResult(activity);
        }
    }
}
