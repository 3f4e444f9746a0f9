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
        for (char c : "123456".toCharArray()) passcode.findViewById(R.id.numpadPasscode).findViewWithTag(String.valueOf(c)).performClick();
        passcode.findViewById(R.id.btnRight).performClick();
        org.robolectric.Shadows.shadowOf(conf).receiveResult(passcode.getIntent(), android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(passcode).getResultIntent());
        for (int k = 0; k < 10; k++) { await(() -> true); try { Thread.sleep(200); } catch (Exception e) {} }
        System.out.println("BAL " + server.balance("081234567890") + " msg=" + shownMessage(conf) + " NEXT " + org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
    }
}
