/*
 * Shows one branch of the locally stored menu in a ViewFlipper, starting from the item index
 * passed in the launch extra. onCreate reads IndexArgs under launchKey, builds a PageNavigator in
 * partial mode with that index, and hands the stored MGDef to PageRenderer, which renders
 * items[index]. Back presses go to the navigator when one exists, so pages are popped before the
 * activity closes.
 */
package com.norvefen.menugen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ViewFlipper;

import com.norvefen.model.menugen.MGDef;
import com.norvefen.model.restapi.MenuGetJson;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;

public class MGActivity extends Activity {
    /**
     * The extra key is the class name with "1" appended, for example
     * "com.norvefen.menugen.MGActivity1".
     */
    public static final String launchKey = MGActivity.class.getName() + 1;

    // ui
    private PageNavigator navigator;

    @Override
    public void onBackPressed() {
        // Without launch args no navigator is built, so the default back behavior is the only way
        // out.
        if (this.navigator == null) {
            super.onBackPressed();
            return;
        }
        this.navigator.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.lockOrientation(this);
        ViewFlipper flip = new ViewFlipper(this);
        setContentView(flip);
        IndexArgs args = ActivityHelper.getExtra(this, launchKey, IndexArgs.class);
        if (args != null) {
            this.navigator = new PageNavigator(this, flip, PageNavigator.DisplayMode.PartialActivity, args.index);
            MGDef store = MenuGetJson.getLocalMenu(this);
            // With no menu stored locally, the flipper stays empty.
            if (store != null) {
                PageRenderer.render(this.navigator, store);
            }
        }
    }

    /**
     * Extra payload read in onCreate; PageNavigator fills index from a tapped item's __idxParent
     * in Fragment mode.
     */
    public static class IndexArgs {
        public int index;
    }
}
