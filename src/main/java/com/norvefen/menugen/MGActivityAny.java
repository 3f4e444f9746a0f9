/*
 * Shows a whole menu passed directly in the launch extra instead of loading one. onCreate reads
 * MenuArgs under launchKey, creates a PageNavigator in full mode, and PageRenderer builds the root
 * page from args.menu. Back presses pop pages through the navigator until the first page, then
 * finish the activity.
 */
package com.norvefen.menugen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ViewFlipper;

import com.norvefen.api.DialogRequest;
import com.norvefen.model.menugen.MGDef;
import com.norvefen.model.restapi.MenuGetJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;

public class MGActivityAny extends Activity {
    public static final String launchKey = MGActivityAny.class.getName() + 1;

    // data
    private MenuArgs args;

    // services
    private DialogRequest<MenuGetJson.Response, Void> responseLoader;

    // ui
    private PageNavigator navigator;

    @Override
    public void onBackPressed() {
        this.navigator.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.lockOrientation(this);
        ViewFlipper flip = new ViewFlipper(this);
        setContentView(flip);
        this.args = ActivityHelper.getExtra(this, launchKey, MenuArgs.class);
        this.responseLoader = new DialogRequest<MenuGetJson.Response, Void>(this, MenuGetJson.Response.class);
        // FullActivity mode renders the menu itself, so the partial index 0 plays no part here.
        this.navigator = new PageNavigator(this, flip, PageNavigator.DisplayMode.FullActivity, 0);
        PageRenderer.render(this.navigator, this.args.menu);
    }

    /**
     * Extra payload; the caller puts the menu to show in it.
     */
    public static class MenuArgs {
        public MGDef menu;
    }
}
