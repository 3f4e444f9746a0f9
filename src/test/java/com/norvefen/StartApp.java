/*
 * Drives the app from a launcher start inside Robolectric. Main is built from a MAIN/LAUNCHER
 * intent. Each screen the app starts after that is built in turn, and its visible texts are
 * printed as a SCREEN line. start keeps one screen variable across the loop, so the finish check
 * always looks at the last screen built. activityClass turns a started intent into its class, and
 * print walks the view tree through collect.
 */
package com.norvefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvefen.login.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program (README: `mvn -B test -Dtest=StartApp`): the backend stand-in, then the app from its
 * launcher as Android would, printing each screen it reaches. With -Dphone and -Dpasscode it also logs in.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        print(main.get());
        Activity screen = main.get();
        // At most six further screens are followed, and an intent without a component also uses up
        // one of the six rounds.
        for (int i = 0; i < 6; i++) {
            Intent next = null;
            // Waits up to 50 rounds for a started intent. Each round moves the main looper clock
            // 200 ms, so a screen gets up to 10 s of app time.
            for (int wait = 0; next == null && wait < 50; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                next = shadowOf(app).getNextStartedActivity();
                // A screen that finished without opening another returns its result to Main.
                if (next == null && screen.isFinishing() && screen != main.get()) {
                    shadowOf(main.get()).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
                }
                // A real 50 ms pause through await lets work on other threads move on before the
                // next round of looper time.
                if (next == null) await(() -> { Thread.sleep(50); return true; });
            }
            if (next == null) break;
            // An implicit intent names no component, so there is no activity class to build; it is
            // only printed and the current screen stays.
            if (next.getComponent() == null) {
                System.out.println("INTENT " + next);
                continue;
            }
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            print(screen);
            String phone = System.getProperty("phone"), passcode = System.getProperty("passcode");
            // Runs only when both system properties are given. The view switch is clicked first so
            // that the phone and passcode fields are the ones showing.
            if (screen instanceof Login && phone != null && passcode != null) {
                screen.findViewById(com.arema.apps.R.id.btnLoginViewSwitch).performClick();
                ((TextView) screen.findViewById(com.arema.apps.R.id.inputPhone)).setText(phone);
                ((TextView) screen.findViewById(com.arema.apps.R.id.inputPasscode)).setText(passcode);
                screen.findViewById(com.arema.apps.R.id.btnLogin).performClick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The cast is unchecked, and a class that can't be found becomes an AssertionError
            // that fails the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + activity.getClass().getName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor isn't visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        // Buttons and edit fields are TextViews too, so their labels and typed text are printed in
        // tree order as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
