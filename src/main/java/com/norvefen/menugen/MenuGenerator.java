package com.norvefen.menugen;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.MenuGetJson;

/**
 * Started with the app: registers the MenuNavigator screen keys and, for a logged-in user,
 * refreshes the locally stored menu (the home transaction tree) from /api/menu.
 */
public class MenuGenerator {

    public static void start(@NonNull final Application app) {
        MenuNavigator.showTransfer(app);

        String token = LoginJson.Response.getAccessToken(app);
        if (TextUtils.isEmpty(token)) return;

        MenuGetJson.Request request = new MenuGetJson.Request();
        request.access_token = token;
        request.menu_id = MenuGetJson.HOME_TRX_MENUGEN_TREE;
        new PostRequest<MenuGetJson.Response, Void>(app, MenuGetJson.Response.class).post2(
                MenuGetJson.API, request.createParams(), null,
                new DetailedCallback<MenuGetJson.Response, Void>() {
                    @Override
                    public void onResult(@NonNull ResultStatus status, @Nullable MenuGetJson.Response response,
                                         @Nullable Void payload, @Nullable String message) {
                        if (status == ResultStatus.Success && response != null
                                && "OK".equals(response.status) && response.data != null) {
                            MenuGetJson.saveLocalMenu(app, response.data);
                        }
                    }
                });
    }
}
