/*
 * Exercises the bill calendar end to end under Robolectric, checking it against the fake server's
 * bills, which the code expects on days 10 and 20. Each test logs the BUDI account in and builds
 * the screens the app would start. Screens started by taps are picked up with next, in the order
 * the app starts them. Helpers walk the view tree to find a laid-out month grid, its day cells and
 * their marks. Results between separately built activities are handed back with receiveResult, and
 * alarms and notifications are read from Robolectric's shadows of the system services.
 */
package com.norvefen;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.account.AccountSelection;
import com.norvefen.calendar.CalendarDate;
import com.norvefen.calendar.CalendarGridFragment;
import com.norvefen.calendar.alarm.CalendarService;
import com.norvefen.formgen.FGActivity;
import com.norvefen.lib.StatusBarNotification;
import com.norvefen.login.Login;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.menugen.MGActivityAddBill;
import com.norvefen.slideshow.Splash;
import com.norvefen.transaction.BillConfirmation;
import com.norvefen.transaction.TransactionResultPage;
import com.norvefen.ui.numpad.PasscodeInput;
import com.norvefen.util.DateUtils2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

import hirondelle.date4j.DateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bill calendar, scheduled bills, bill reminders and adding a bill schedule. */
public class CalendarJobsTest extends AppTest {
    /**
     * Phone number of the account every test logs in as; it is also the key under which the fake
     * server keeps that account's balance.
     */
    private static final String BUDI = "081234567890";

    /** Logs in, starts the main screen as Login does and selects its Calendar tab. */
    private AppToolbar calendarTab() {
        login(BUDI, "123456");
        AppToolbar main = Robolectric.buildActivity(AppToolbar.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabHeader)).getChildAt(0)).getChildAt(3).performClick();
        return main;
    }

    /** The day grid of the given month (1-12) once it is laid out. */
    private static GridView monthGrid(View view, int month) {
        // A grid qualifies only if it uses the calendar adapter, its item at position 15 lies in
        // the wanted month and it already has child views. Taking the month from position 15 keeps
        // days of a neighbouring month in the first cells from deciding it.
        if (view instanceof GridView && ((GridView) view).getAdapter() instanceof CalendarGridFragment.CalendarGridAdapter
                && ((DateTime) ((GridView) view).getAdapter().getItem(15)).getMonth() == month && ((GridView) view).getChildCount() > 0) {
            return (GridView) view;
        }
        // Depth-first search through every child; the first qualifying grid found wins, and null
        // means none is laid out yet.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = monthGrid(((ViewGroup) view).getChildAt(i), month);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The cell of this day of the grid's own month, or -1. */
    private static int cell(GridView grid, int day) {
        // Linear scan that skips cells of a neighbouring month with the same day number, so day 20
        // of the previous month shown in the first row is not taken for this month's 20th.
        for (int i = 0; i < grid.getCount(); i++) {
            DateTime date = (DateTime) grid.getAdapter().getItem(i);
            if (date.getDay() == day && date.getMonth() == ((DateTime) grid.getAdapter().getItem(15)).getMonth()) return i;
        }
        return -1;
    }

    private static boolean marked(GridView grid, int day) {
        // A day counts as marked only when its indicator image is VISIBLE.
        return grid.getChildAt(cell(grid, day)).findViewById(R.id.imgCalendarIndicator).getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the Calendar tab, waits for this month's marks and taps the given day, returning the
     * day screen that the tap starts.
     */
    private CalendarDate openDay(int day) {
        View root = calendarTab().getWindow().getDecorView();
        // Calendar months count from 0, while DateTime months count from 1 to 12.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // Today's cell shows no mark, so either scheduled day tells that the marks are in.
        await(() -> monthGrid(root, month) != null && (marked(monthGrid(root, month), 10) || marked(monthGrid(root, month), 20)));
        GridView grid = monthGrid(root, month);
        // The cell view and its position are both needed for the grid's item click listener; the
        // id is not used here.
        grid.performItemClick(grid.getChildAt(cell(grid, day)), cell(grid, day), 0);
        return next(CalendarDate.class);
    }

    @Test
    public void calendarMarksScheduledDaysAndFollowsMonthChange() {
        View root = calendarTab().getWindow().getDecorView();
        // Fixes the day at 20, then moves one month on, so the expected month number and the later
        // "MMMM yyyy" header come from the same date; in December this rolls into January of the
        // next year, which the header's year also shows.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 20);
        next.add(Calendar.MONTH, 1);
        int month = next.get(Calendar.MONTH) + 1;
        // The next month's grid is found in the view tree before any arrow click, so the calendar
        // already lays out the neighbouring month beside the current one.
        await(() -> monthGrid(root, month) != null && marked(monthGrid(root, month), 20));
        GridView grid = monthGrid(root, month);
        assertTrue(marked(grid, 10));
        assertFalse(marked(grid, 15));
        // The click goes to the arrow, while the tap below goes to the grid found before it,
        // checking that the tab now opens days in the next month.
        root.findViewById(R.id.calendar_right_arrow).performClick();
        // The tab now works in the next month: a tapped day opens there.
        grid.performItemClick(grid.getChildAt(cell(grid, 20)), cell(grid, 20), 0);
        CalendarDate date = next(CalendarDate.class);
        assertEquals(DateUtils2.getDateFormat("MMMM yyyy").format(next.getTime()),
                ((TextView) date.findViewById(R.id.txtMonthYear)).getText().toString());
    }

    @Test
    public void aTappedDayOfTheNextMonthOpensInThatMonth() {
        View root = calendarTab().getWindow().getDecorView();
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        await(() -> monthGrid(root, month) != null);
        GridView grid = monthGrid(root, month);
        // The last cell of the grid; when it lies in the next month, the day screen must open in
        // that month, not the current one.
        int last = grid.getCount() - 1;
        DateTime day = (DateTime) grid.getAdapter().getItem(last);
        grid.performItemClick(grid.getChildAt(last), last, 0);
        CalendarDate date = next(CalendarDate.class);
        Calendar shown = Calendar.getInstance();
        // Day 1 of the tapped cell's month, with the month made 0-based, gives the expected
        // header.
        shown.set(day.getYear(), day.getMonth() - 1, 1);
        assertEquals(DateUtils2.getDateFormat("MMMM yyyy").format(shown.getTime()),
                ((TextView) date.findViewById(R.id.txtMonthYear)).getText().toString());
    }

    @Test
    public void deletesScheduledBillAndItsReminder() {
        CalendarDate date = openDay(20);
        ListView list = date.findViewById(R.id.listSchedule);
        assertEquals("Listrik Rumah", ((TextView) list.getChildAt(0).findViewById(R.id.txtHeader)).getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // One armed alarm for each of the two scheduled bill reminders.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The long click is fed to the list's listener directly, which opens the delete
        // confirmation dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        // Deleting the bill also cancels its reminder, leaving only the other bill's alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void paysScheduledBillWithPasscode() {
        CalendarDate date = openDay(20);
        ListView list = date.findViewById(R.id.listSchedule);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AccountSelection accounts = next(AccountSelection.class);
        ListView accountList = accounts.findViewById(R.id.listPaymentMethod);
        await(() -> accountList.getAdapter() != null && accountList.getAdapter().getCount() > 0);
        // Only the position matters to the account list's listener, so no view is passed.
        accountList.performItemClick(null, 0, 0);
        // Separately built activities don't get results from each other, so the chosen account is
        // handed back to the day screen as its result.
        shadowOf(date).receiveResult(accounts.getIntent(), Activity.RESULT_OK, shadowOf(accounts).getResultIntent());
        BillConfirmation confirm = next(BillConfirmation.class);
        // The amount is loaded asynchronously, so the test waits for the total text before
        // confirming.
        await(() -> "Rp 247.500".equals(((TextView) confirm.findViewById(R.id.txtSec3Text)).getText().toString()));
        confirm.findViewById(R.id.btnRight).performClick();
        PasscodeInput passcode = next(PasscodeInput.class);
        // Each numpad key carries its digit as its tag, so the passcode is typed one key at a
        // time.
        for (char c : "123456".toCharArray()) passcode.findViewById(R.id.numpadPasscode).findViewWithTag(String.valueOf(c)).performClick();
        passcode.findViewById(R.id.btnRight).performClick();
        shadowOf(confirm).receiveResult(passcode.getIntent(), Activity.RESULT_OK, shadowOf(passcode).getResultIntent());
        // The balance drops by the bill's total: 500000 - 247500 leaves 252500.
        await(() -> server.balance(BUDI) == 500000 - 247500);
        next(TransactionResultPage.class);
        assertTrue(confirm.isFinishing());
    }

    /** The next started screen, past system intents (such as Login's permission request). */
    private <T extends Activity> T nextScreen(Class<T> cls) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null && intent.getComponent() == null) ;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void reminderNotifiesAndItsTapOpensCalendarTab() throws Exception {
        // The tab is opened only so the reminders get armed, and it is finished before the
        // reminder fires.
        calendarTab().finish();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Arming happens asynchronously, so the test waits for both reminders.
        await(() -> alarms.getScheduledAlarms().size() == 2);
        // A monthly reminder goes off once, on the day and at the time of its reminder_time (the
        // 1st at 08:00), and arms the next one as it goes off.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // An interval of 0 makes it a one-shot alarm; together with day 1 at 8:00 this gives "0 1
        // 8:0".
        assertEquals("0 1 8:0", alarm.interval + " " + at.get(Calendar.DAY_OF_MONTH) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // The alarm goes off: Android drops it and starts the service with the alarm's intent.
        alarm.operation.send();
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        // The service is run with the intent the alarm started, with flags 0 and start id 1.
        Robolectric.buildService(CalendarService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Back to two alarms: the fired one was cancelled above, so the service must have armed
        // the next month's reminder.
        assertEquals(2, alarms.getScheduledAlarms().size());
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // Either bill's reminder may come first, so the text is matched against both.
        assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT).matches("(Listrik|Internet) Rumah, due date: \\d+"));
        reminder.contentIntent.send();
        next(StatusBarNotification.class);
        Main main = next(Main.class);
        Splash splash = next(Splash.class);
        // Advances the main looper clock by five seconds so the splash's delayed work runs before
        // its result is handed to Main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(main).receiveResult(splash.getIntent(), Activity.RESULT_OK, null);
        next(Login.class);
        // Login may first start a permission request, which nextScreen skips.
        AppToolbar tabs = nextScreen(AppToolbar.class);
        // Page 3 is the Calendar tab, so the reminder's tap ends on the calendar.
        await(() -> ((ViewPager) tabs.findViewById(R.id.tabPager)).getCurrentItem() == 3);
    }

    /**
     * Depth-first search for any TextView whose whole text equals the given one.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void addBillMenuListsBillsAndOpensTheirForm() {
        login(BUDI, "123456");
        MGActivityAddBill addBill = Robolectric.buildActivity(MGActivityAddBill.class).setup().get();
        // The first child of the content view holds the menu's pages.
        ViewGroup flipper = (ViewGroup) ((ViewGroup) addBill.findViewById(android.R.id.content)).getChildAt(0);
        // The test waits until there is one page whose second child, the bill list, shows all
        // three rows.
        await(() -> flipper.getChildCount() == 1 && ((ListView) ((ViewGroup) flipper.getChildAt(0)).getChildAt(1)).getChildCount() == 3);
        assertTrue(shows(flipper, "Tambah Tagihan") && shows(flipper, "Internet"));
        ListView bills = (ListView) ((ViewGroup) flipper.getChildAt(0)).getChildAt(1);
        // The first row is the bill whose form is awaited below.
        bills.performItemClick(bills.getChildAt(0), 0, 0);
        // The PLN item routes to its form through the main screen.
        next(AppToolbar.class);
        FGActivity form = next(FGActivity.class);
        await(() -> shows(form.getWindow().getDecorView(), "PLN Pascabayar"));
    }
}
