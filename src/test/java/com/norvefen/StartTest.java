/*
 * Checks the cold start. MainApp must be the application, with CrashReportHandler as the default
 * uncaught-exception handler. Main, launched as from the launcher, opens Splash. Once the splash
 * finishes and its result is handed to Main, Login comes up with its view switch showing.
 */
package com.norvefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norvefen.lib.CrashReportHandler;
import com.norvefen.login.Login;
import com.norvefen.slideshow.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program starts as Android starts it, through the splash to the login form. */
public class StartTest extends AppTest {
    @Test
    public void startsThroughSplashToLogin() {
        assertTrue(app instanceof MainApp);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Splash splash = next(Splash.class);
        // Five seconds of looper time lets the splash's delayed steps run; it must be finishing by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        shadowOf(main.get()).receiveResult(splash.getIntent(), Activity.RESULT_OK, null);
        Login login = next(Login.class);
        assertTrue(login.findViewById(com.arema.apps.R.id.btnLoginViewSwitch).isShown());
    }
}
