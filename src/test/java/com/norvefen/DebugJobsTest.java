package com.norvefen;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.debug.DebugActivity;
import com.norvefen.debug.LogcatActivity;
import com.norvefen.login.Login;
import com.norvefen.maintenance.UnderMaintenance;
import com.norvefen.menugen.MGActivity;
import com.norvefen.menugen.MenuGenerator;
import com.norvefen.model.restapi.MenuGetJson;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class DebugJobsTest extends AppTest {
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (!v.isShown()) return "";
        if (v instanceof TextView) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private void idle() {
        for (int k = 0; k < 30; k++) { shadowOf(Looper.getMainLooper()).idle(); try { Thread.sleep(50); } catch (Exception e) {} }
    }

    @Test
    public void explore() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        idle();
        for (Intent n; (n = shadowOf(app).getNextStartedActivity()) != null; ) System.out.println("Q " + n);
        login.findViewById(R.id.btnDebug).performClick();
        DebugActivity debug = next(DebugActivity.class);
        System.out.println("DEBUG " + texts(debug.getWindow().getDecorView()));
        int[] buttons = {R.id.btnViewLog, R.id.btnStatusBarNotify, R.id.btnLongTrxTest, R.id.btnTestLoadingCancelable, R.id.btnTestPasscodeInput,
                R.id.btnTestCongrats, R.id.btnTestSnackbar, R.id.btnTestInsufficientBalance, R.id.btnTestTrxOK, R.id.btnDummyLogin};
        for (int b : buttons) {
            try {
                debug.findViewById(b).performClick();
                idle();
                System.out.println("BTN " + app.getResources().getResourceEntryName(b) + " msg=" + shownMessage(debug));
                for (Intent n; (n = shadowOf(app).getNextStartedActivity()) != null; ) System.out.println("  Q " + n + " " + n.getExtras());
            } catch (Throwable t) {
                System.out.println("BTN " + app.getResources().getResourceEntryName(b) + " threw " + t);
            }
        }
        LogcatActivity log = Robolectric.buildActivity(LogcatActivity.class).setup().get();
        System.out.println("LOG " + texts(log.getWindow().getDecorView()));
        UnderMaintenance m = Robolectric.buildActivity(UnderMaintenance.class).setup().get();
        System.out.println("MAINT " + texts(m.getWindow().getDecorView()));
        login("081234567890", "123456");
        MenuGenerator.start(app);
        await(() -> MenuGetJson.getLocalMenu(app) != null);
        MGActivity.IndexArgs args = new MGActivity.IndexArgs();
        args.index = 1;
        MGActivity mg = Robolectric.buildActivity(MGActivity.class, new Intent(app, MGActivity.class).putExtra(MGActivity.launchKey, new com.google.gson.Gson().toJson(args))).setup().get();
        idle();
        System.out.println("MG " + texts(mg.getWindow().getDecorView()));
    }
}
