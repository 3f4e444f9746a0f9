package com.norvefen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.calendar.CalendarGridFragment;
import com.norvefen.maintab.AppToolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Issue 15, J55–J58: the bill calendar, scheduled bills, reminders and adding a schedule. */
public class CalendarJobsTest extends AppTest {

    private static void grids(View view, List<GridView> out) {
        if (view instanceof GridView && ((GridView) view).getAdapter() instanceof CalendarGridFragment.CalendarGridAdapter) out.add((GridView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) grids(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void explore() {
        login("081234567890", "123456");
        AppToolbar main = Robolectric.buildActivity(AppToolbar.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabHeader)).getChildAt(0)).getChildAt(3).performClick();
        for (int k = 0; k < 10; k++) { await(() -> true); try { Thread.sleep(200); } catch (Exception e) {} }
        List<GridView> gs = new ArrayList<>();
        grids(main.getWindow().getDecorView(), gs);
        System.out.println("GRIDS " + gs.size());
        for (GridView g : gs) {
            StringBuilder b = new StringBuilder("GRID " + g.isShown() + " children=" + g.getChildCount() + ":");
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                b.append(" ").append(((TextView) c.findViewById(R.id.txtCalendarDate)).getText())
                 .append(c.findViewById(R.id.imgCalendarIndicator).getVisibility() == View.VISIBLE ? "*" : "");
            }
            System.out.println(b);
        }
        System.out.println("YEAR " + ((TextView) main.findViewById(R.id.txtCalendarYear)).getText());
    }

    private com.norvefen.calendar.CalendarDate openDay(int day) {
        login("081234567890", "123456");
        AppToolbar main = Robolectric.buildActivity(AppToolbar.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabHeader)).getChildAt(0)).getChildAt(3).performClick();
        int month = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
        final GridView[] grid = new GridView[1];
        await(() -> {
            List<GridView> gs = new ArrayList<>();
            grids(main.getWindow().getDecorView(), gs);
            for (GridView g : gs) if (((hirondelle.date4j.DateTime) g.getAdapter().getItem(15)).getMonth() == month && g.getChildCount() > 0) grid[0] = g;
            return grid[0] != null && grid[0].getChildAt(20).findViewById(R.id.imgCalendarIndicator).getVisibility() == View.VISIBLE || grid[0] != null && grid[0].getChildAt(25).findViewById(R.id.imgCalendarIndicator).getVisibility() == View.VISIBLE;
        });
        for (int i = 0; i < grid[0].getCount(); i++) {
            hirondelle.date4j.DateTime d = (hirondelle.date4j.DateTime) grid[0].getAdapter().getItem(i);
            if (d.getMonth() == month && d.getDay() == day) { grid[0].performItemClick(grid[0].getChildAt(i), i, i); break; }
        }
        return next(com.norvefen.calendar.CalendarDate.class);
    }

    @Test
    public void exploreDelete() {
        com.norvefen.calendar.CalendarDate date = openDay(20);
        android.widget.ListView list = date.findViewById(R.id.listSchedule);
        System.out.println("DAY " + ((TextView) date.findViewById(R.id.txtDate)).getText() + " " + ((TextView) date.findViewById(R.id.txtMonthYear)).getText() + " items=" + list.getAdapter().getCount());
        org.robolectric.shadows.ShadowAlarmManager am = org.robolectric.Shadows.shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        System.out.println("ALARMS " + am.getScheduledAlarms().size());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        System.out.println("ALARMS " + am.getScheduledAlarms().size());
    }

    @Test
    public void explorePay() {
        com.norvefen.calendar.CalendarDate date = openDay(20);
        android.widget.ListView list = date.findViewById(R.id.listSchedule);
        list.performItemClick(list.getChildAt(0), 0, 0);
        com.norvefen.account.AccountSelection acc = next(com.norvefen.account.AccountSelection.class);
        android.widget.ListView accounts = acc.findViewById(R.id.listPaymentMethod);
        await(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 0);
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) System.out.println("ACC " + i + " " + accounts.getAdapter().getItem(i));
        accounts.performItemClick(null, 0, 0);
        org.robolectric.Shadows.shadowOf(date).receiveResult(acc.getIntent(), android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(acc).getResultIntent());
        com.norvefen.transaction.BillConfirmation conf = next(com.norvefen.transaction.BillConfirmation.class);
        for (int k = 0; k < 10; k++) { await(() -> true); try { Thread.sleep(200); } catch (Exception e) {} }
        System.out.println("CONF " + ((TextView) conf.findViewById(R.id.txtSec1Text)).getText() + " / " + ((TextView) conf.findViewById(R.id.txtSec3Text)).getText());
        conf.findViewById(R.id.btnRight).performClick();
        com.norvefen.ui.numpad.PasscodeInput passcode = next(com.norvefen.ui.numpad.PasscodeInput.class);
        for (char c : System.getProperty("pin", "123456").toCharArray()) passcode.findViewById(R.id.numpadPasscode).findViewWithTag(String.valueOf(c)).performClick();
        passcode.findViewById(R.id.btnRight).performClick();
        org.robolectric.Shadows.shadowOf(conf).receiveResult(passcode.getIntent(), android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(passcode).getResultIntent());
        for (int k = 0; k < 10; k++) { await(() -> true); try { Thread.sleep(200); } catch (Exception e) {} }
        System.out.println("BAL " + server.balance("081234567890") + " msg=" + shownMessage(conf) + " NEXT " + org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exploreReminder() throws Exception {
        login("081234567890", "123456");
        AppToolbar main = Robolectric.buildActivity(AppToolbar.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabHeader)).getChildAt(0)).getChildAt(3).performClick();
        org.robolectric.shadows.ShadowAlarmManager am = org.robolectric.Shadows.shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        await(() -> am.getScheduledAlarms().size() == 2);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) System.out.println("ALARM " + new java.util.Date(a.triggerAtTime) + " every " + a.interval / 86400000L);
        main.finish();
        am.getScheduledAlarms().get(0).operation.send();
        android.content.Intent service = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
        System.out.println("SERVICE " + service);
        Robolectric.buildService(com.norvefen.calendar.alarm.CalendarService.class, service).create().startCommand(0, 1);
        org.robolectric.shadows.ShadowNotificationManager nm = org.robolectric.Shadows.shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        android.app.Notification n = nm.getAllNotifications().get(0);
        System.out.println("NOTIF " + n.extras);
        n.contentIntent.send();
        next(com.norvefen.lib.StatusBarNotification.class);
        Main m = next(Main.class);
        com.norvefen.slideshow.Splash splash = next(com.norvefen.slideshow.Splash.class);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        org.robolectric.Shadows.shadowOf(m).receiveResult(splash.getIntent(), android.app.Activity.RESULT_OK, null);
        next(com.norvefen.login.Login.class);
        for (int k = 0; k < 10; k++) { await(() -> true); try { Thread.sleep(200); } catch (Exception e) {} }
        android.content.Intent it = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        AppToolbar again = next(AppToolbar.class);
        for (int k = 0; k < 10; k++) { await(() -> true); try { Thread.sleep(200); } catch (Exception e) {} }
        System.out.println("TAB " + ((android.support.v4.view.ViewPager) again.findViewById(R.id.tabPager)).getCurrentItem());
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView && v.isShown()) b.append(" [").append(((TextView) v).getText()).append("]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    @Test
    public void exploreAddBill() {
        login("081234567890", "123456");
        com.norvefen.menugen.MGActivityAddBill add = Robolectric.buildActivity(com.norvefen.menugen.MGActivityAddBill.class).setup().get();
        for (int k = 0; k < 10; k++) { await(() -> true); try { Thread.sleep(200); } catch (Exception e) {} }
        StringBuilder b = new StringBuilder(); texts(add.getWindow().getDecorView(), b);
        System.out.println("ADDBILL " + b + " msg=" + shownMessage(add) + " next=" + org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
        android.widget.ListView l = find(add.getWindow().getDecorView());
        l.performItemClick(l.getChildAt(0), 0, 0);
        for (int k = 0; k < 3; k++) { await(() -> true); try { Thread.sleep(200); } catch (Exception e) {} }
        android.content.Intent i = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        System.out.println("NEXT " + i + " route=" + com.norvefen.prefs.DefaultPrefs.get(app, "STR_ROUTE", String.class));
        Robolectric.buildActivity(AppToolbar.class, i).setup();
        com.norvefen.formgen.FGActivity f = next(com.norvefen.formgen.FGActivity.class);
        for (int k = 0; k < 5; k++) { await(() -> true); try { Thread.sleep(200); } catch (Exception e) {} }
        b = new StringBuilder(); texts(f.getWindow().getDecorView(), b); System.out.println("FORM " + b);
    }
    private static android.widget.ListView find(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { android.widget.ListView x = find(((ViewGroup) v).getChildAt(i)); if (x != null) return x; }
        return null;
    }
}
