/*
 * Exercises push notifications, the notification inbox and the event and promotion screens against
 * the fake server under Robolectric. budiLikesSitisComment calls the server's API directly as the
 * BUDI account, so that the server records a notification for SITI. The tests then log in through
 * the app, follow the screens each step starts with next, and compare what they show with the
 * fixture data. Routes set through AppNavigation, or carried by a notification, decide which
 * screen the main screen opens next.
 */
package com.norvefen;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.api.PostRequest;
import com.norvefen.gcm.GcmIntentService;
import com.norvefen.infoevent.InfoEventActivity;
import com.norvefen.infopromo.InfoPromoActivity;
import com.norvefen.infopromo.PromoDetailActivity;
import com.norvefen.lib.StatusBarNotification;
import com.norvefen.login.Login;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NewsCommentLikeJson;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.news.detail.NewsDetails;
import com.norvefen.notifgroup.NotificationActivity;
import com.norvefen.notifgroup.NotificationBeritaActivitiy;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.util.PermissionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications, the notification inbox, events and promotions. */
public class NotificationJobsTest extends AppTest {
    /**
     * Phone numbers of the two accounts: one likes the comment, the other owns it and receives the
     * notification.
     */
    private static final String BUDI = "081234567890", SITI = "085700001111";

    /** Budi, on his own phone, likes Siti's comment on news 1: the server notifies Siti. */
    private void budiLikesSitisComment() {
        // Logs in through the API rather than the UI, because only the access token is needed for
        // the like.
        LoginJson.Request login = new LoginJson.Request();
        login.app_code = ServerConfig.getAppCode(app);
        login.phone = BUDI;
        login.passcode = "123456";
        // A one-element array lets the callback lambda store the response while the test waits for
        // it.
        final Object[] answer = new Object[1];
        new PostRequest<LoginJson.Response, Void>(app, LoginJson.Response.class).post2(LoginJson.API, login.createParams(), null,
                (status, response, payload, url) -> answer[0] = response);
        await(() -> answer[0] != null);
        NewsCommentLikeJson.Request like = new NewsCommentLikeJson.Request();
        like.access_token = ((LoginJson.Response) answer[0]).access_token;
        like.comment_id = "1";
        // Cleared so the next await waits for the like's response instead of seeing the stored
        // login response.
        answer[0] = null;
        new PostRequest<NewsCommentLikeJson.Response, Void>(app, NewsCommentLikeJson.Response.class).post2(NewsCommentLikeJson.API,
                like.createParams(), null, (status, response, payload, url) -> answer[0] = response);
        await(() -> answer[0] != null);
    }

    /** Logs Budi in and opens the main screen, which follows the route as a banner or link sets it. */
    private void openRoute(String route) {
        login(BUDI, "123456");
        // The route is stored before the main screen is built, so the main screen follows it on
        // creation.
        AppNavigation.setRoute(app, route, AppToolbar.class);
        Robolectric.buildActivity(AppToolbar.class).setup();
    }

    private void assertNews1(NewsDetails news) {
        TextView title = news.findViewById(R.id.txtNewsTitle);
        // The title is filled in asynchronously, so the test waits for any text first.
        await(() -> title.length() > 0);
        assertEquals("Arema FC menang 2-1 atas Garuda", title.getText().toString());
    }

    /** The app registers for push after login; the server's push becomes a notification whose tap follows its route. */
    @Test
    public void pushFromServerBecomesNotificationAndTapFollowsRoute() {
        shadowOf(app).grantPermissions(PermissionUtil.STORAGE_PERMISSIONS); // Login asks for them once
        login(SITI, "654321");
        // With the session from login, Login goes straight on to the main screen.
        Robolectric.buildActivity(Login.class).setup();
        next(AppToolbar.class); // the session opens the main screen and registers for push
        // Push registration is asynchronous; the test waits until the server has stored a device
        // token for the account.
        await(() -> !server.deviceToken(SITI).isEmpty());
        // The token the app saved locally must be the one the server holds.
        assertEquals(DefaultPrefs.get(app, "STR_GCM_REGID", String.class), server.deviceToken(SITI));
        budiLikesSitisComment();
        List<Map<String, String>> pushes = server.pushes(SITI);
        // Exactly one push, for the single like.
        assertEquals(1, pushes.size());

        // GCM delivers the message to the receiver declared in the manifest.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Each field of the recorded push becomes a string extra, as a delivered push would carry
        // it.
        for (Map.Entry<String, String> e : pushes.get(0).entrySet()) push.putExtra(e.getKey(), e.getValue());
        app.sendBroadcast(push);
        Intent[] service = new Intent[1];
        // The receiver hands the message to a service, whose start intent is awaited here and then
        // run directly.
        await(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        Robolectric.buildIntentService(GcmIntentService.class, service[0]).handleIntent();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(shadowOf(shown.get(0)).getContentTitle().toString().endsWith(" - Suka komentar"));
        assertEquals("Budi Santoso menyukai komentar Anda", shadowOf(shown.get(0)).getContentText());

        // The tap checks the session, keeps the route and restarts the app, whose main screen follows it.
        Robolectric.buildActivity(StatusBarNotification.class, shadowOf(shown.get(0).contentIntent).getSavedIntent()).setup();
        Intent[] started = new Intent[1];
        // The first screen the tap starts must be Main, the app's restart.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Main.class.getName(), started[0].getComponent().getClassName());
        // Login is built directly to carry the restart on to the main screen and the route's news
        // screen.
        Robolectric.buildActivity(Login.class).setup();
        next(AppToolbar.class);
        assertNews1(next(NewsDetails.class));
    }

    /** The toolbar bell opens the inbox; its counts and the messages screen list what the server recorded. */
    @Test
    public void inboxCountsAndListsWhatHappened() {
        budiLikesSitisComment();
        login(SITI, "654321");
        Robolectric.buildActivity(AppToolbar.class).setup().get().findViewById(R.id.btnNotification).performClick();
        NotificationActivity inbox = next(NotificationActivity.class);
        ListView categories = inbox.findViewById(R.id.listNotification);
        // Counts load asynchronously, so the test waits for the message category's count before
        // checking the whole list.
        await(() -> texts(categories).contains("[Pesan][1]"));
        // Only the message category has an entry; the other three show empty counts.
        assertEquals("[Pesan][1][Prepaid][][Pembayaran][][Merchandise][]", texts(categories));

        categories.performItemClick(null, 0, 0);
        NotificationBeritaActivitiy messages = next(NotificationBeritaActivitiy.class);
        ListView list = messages.findViewById(R.id.listNotification);
        // One row, for the single like.
        await(() -> list.getChildCount() == 1);
        assertTrue(texts(list).startsWith("[Suka komentar   : Budi Santoso menyukai komentar Anda]"));
        list.performItemClick(null, 0, 0);
        next(AppToolbar.class);
        assertNews1(next(NewsDetails.class));
    }

    /** The home/event route lists the server's events; buy opens the organiser's site, share shares the text. */
    @Test
    public void eventsListBuyAndShare() {
        openRoute("home/event");
        InfoEventActivity events = next(InfoEventActivity.class);
        ListView list = events.findViewById(R.id.listInfoEvent);
        await(() -> list.getChildCount() == 1);
        assertTrue(texts(list).startsWith("[Nonton Bareng Arema FC vs Elang][Sabtu 10 Agu 2030, 18:00 "));
        SwipeRefreshLayout swipe = events.findViewById(R.id.swiperefresh);   // pulled down: the list is loaded anew
        swipe.setRefreshing(true);
        // setRefreshing(true) does not call the refresh listener, so the listener is read from the
        // layout's field and called by hand.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        await(() -> !swipe.isRefreshing());
        // Reloading replaces the list rather than appending to it, so there is still one event.
        assertEquals(1, list.getAdapter().getCount());
        events.findViewById(R.id.buttonBuyTicket).performClick();
        assertEquals("http://example.com/nobar", shadowOf(app).getNextStartedActivity().getDataString());
        events.findViewById(R.id.buttonShare).performClick();
        // The share goes through a chooser, whose EXTRA_INTENT holds the actual share intent.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Nobar bersama suporter.", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The home/promo route lists the running promotions only; the detail shows the chosen one. */
    @Test
    public void promotionsListAndDetail() {
        openRoute("home/promo");
        InfoPromoActivity promos = next(InfoPromoActivity.class);
        ListView list = promos.findViewById(R.id.listview);
        await(() -> list.getChildCount() > 0);
        // The whole list is a single promotion's row, so promotions that are not running are left
        // out.
        assertEquals("[Diskon\nKopi 20%][2030-12-31][Lihat Detail]", texts(list));
        promos.findViewById(R.id.btnPromoDetail).performClick();
        PromoDetailActivity detail = next(PromoDetailActivity.class);
        // The detail shows the chosen promotion's title, terms, end date, address and its link
        // text with its route.
        assertEquals("[Diskon\nKopi 20%][Tunjukkan aplikasi di kasir.][2030-12-31][Jl. Semeru 12 Klojen Malang]"
                + "[Klik disini untuk selengkapnya\nhome/qr]", texts(detail.getWindow().getDecorView()));
    }
}
