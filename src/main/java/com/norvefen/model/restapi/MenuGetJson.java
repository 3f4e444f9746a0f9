/*
 * Fetches a menu definition by menu_id from the menu endpoint and keeps a copy of an MGDef in
 * preferences. getLocalMenu and saveLocalMenu share one key, so a read returns whatever the last
 * save stored under it.
 */
package com.norvefen.model.restapi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.norvefen.model.menugen.MGDef;
import com.norvefen.prefs.DefaultPrefs;

import java.util.ArrayList;

public class MenuGetJson
{
    /**
     * Menu tree identifiers kept as string constants beside the endpoint path.
     */
    public static final transient String HOME_CURATED_SERVICE_MENUGEN_TREE = "bottom_grid";
    public static final transient String HOME_TRX_MENUGEN_TREE = "test_new_layout";
    public static final transient String TRX_FRAGMENT_MENUGEN_TREE = "transaction";
    public static final transient String OLD_ADDBILL_MENUGEN_TREE = "1200_addbill";
    public static final transient String API = "/api/menu";
    public static class Request
    {
        public String access_token;
        public String menu_id;

        public ArrayList<Pair<String, String>> createParams()
        {
            ArrayList<Pair<String, String>> nvp = new ArrayList<Pair<String, String>>();
            nvp.add(new Pair<String, String>("access_token", access_token));
            nvp.add(new Pair<String, String>("menu_id", menu_id));

            return nvp;
        }
    }
    public static class Response extends RDefault
    {
        public MGDef data;
    }

    /**
     * The key is the fully qualified class name with "1" appended. Changing the suffix makes menus
     * saved earlier unreachable through getLocalMenu.
     */
    private static final transient String PrefKey = MenuGetJson.class.getName() + "1";

    /**
     * May return null, as its annotation states, when no menu can be read under the key.
     */
    @Nullable
    public static MGDef getLocalMenu(@NonNull Context ctx)
    {
        return DefaultPrefs.get(ctx, PrefKey, MGDef.class);
    }

    /**
     * Overwrites any menu stored earlier under the same key.
     */
    public static void saveLocalMenu(Context ctx, MGDef toSave)
    {
        DefaultPrefs.put(ctx, PrefKey, toSave, MGDef.class);
    }
}
