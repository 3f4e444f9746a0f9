/*
 * Shows the splash layout with an animated preloader and closes itself one second later; onCreate
 * locks orientation, loads the preloader into its image view, then schedules finish.
 */
package com.norvefen.slideshow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.ViewUtils;

public class Splash extends Activity {

    public static final int requestCode = ActivityHelper.classTagKey(Splash.class, "1");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_splash_view);
        AppUtils.lockOrientation(this);
        ViewGroup root = ViewUtils.getContentView(this);
        // The finish timer is set only inside this branch, so if no content view is found the
        // screen stays open.
        if(root != null) {
            ImageUtils.loadGifIntoViewId(this,
                root,
                R.id.imgLoadingSplash,
                R.drawable.splash_preloader);
            finishAfterDelay();
        }

    }

    private void finishAfterDelay() {
        // A Handler built without arguments posts to the looper of the creating thread, here the
        // main thread, so finish runs on the UI thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000L);
    }

}
