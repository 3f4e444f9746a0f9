/*
 * Fetches a menu from the server and shows it page by page in a ViewFlipper. onCreate must build
 * the DialogRequest loader and the PageNavigator before requestMenu runs, because the request uses
 * the loader and the callback renders into the navigator. The GET to /api/menu carries the stored
 * access token and a fixed menu id; on success PageRenderer draws the response data, otherwise the
 * returned message is shown in a dialog.
 */
package com.norvefen.menugen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.ViewFlipper;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.DialogRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.MenuGetJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

public class MGActivityAddBill extends FragmentActivity {
    /**
     * Request code built by ActivityHelper from this class and the tag "1".
     */
    public static final int requestCode = ActivityHelper.classTagKey(MGActivityAddBill.class, "1");
    // services
    private DialogRequest<MenuGetJson.Response, Void> responseLoader;
    // ui
    private PageNavigator navigator;
    // callback
    private DetailedCallback<MenuGetJson.Response, Void> menuCallback = new DetailedCallback<MenuGetJson.Response, Void>() {
        @Override
        public void onResult(@NonNull ResultStatus status, MenuGetJson.Response result, Void payload, String message) {
            // Renders only when the status is Success and the response carries data; any other
            // case, including a null result, shows the message text instead.
            if (status == ResultStatus.Success & result != null && result.data != null) {
                PageRenderer.render(MGActivityAddBill.this.navigator, result.data);
            } else {
                DialogHelper.showMessage(MGActivityAddBill.this, ViewUtils.getContentView(MGActivityAddBill.this), message);
            }
        }
    };

    private void requestMenu() {
        MenuGetJson.Request packet = new MenuGetJson.Request();
        packet.access_token = LoginJson.Response.getAccessToken(this);
        packet.menu_id = "1200_addbill";
        // No payload is passed, so the callback sees null for it and works only from the parsed
        // response.
        this.responseLoader.getRequest("/api/menu", packet.createParams(), null, this.menuCallback, "Getting menu",
                true);
    }

    @Override
    public void onBackPressed() {
        // Pops one page, or finishes the activity when already on the first page.
        this.navigator.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.lockOrientation(this);
        ViewFlipper flip = new ViewFlipper(this);
        setContentView(flip);
        this.responseLoader = new DialogRequest<MenuGetJson.Response, Void>(this, MenuGetJson.Response.class);
        // Partial index 0, so the renderer shows items[0] of the returned menu.
        this.navigator = new PageNavigator(this, flip, PageNavigator.DisplayMode.PartialActivity, 0);
        requestMenu();
    }
}
