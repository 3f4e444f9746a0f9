package com.norvefen;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvefen.api.PostRequest;
import com.norvefen.gcm.GcmBroadcastReceiver;
import com.norvefen.gcm.GcmIntentService;
import com.norvefen.lib.StatusBarNotification;
import com.norvefen.login.Login;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.NewsCommentLikeJson;
import com.norvefen.news.detail.NewsDetails;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 17, J70–J73: push notifications, the notification inbox, events and promotions. */
public class NotificationJobsTest extends AppTest {
    private static final String BUDI = "081234567890", SITI = "085700001111";

    /** Budi, on his own phone, likes Siti's comment on news 1: the server notifies Siti. */
    private void budiLikesSitisComment() {
        LoginJson.Request login = new LoginJson.Request();
        login.app_code = ServerConfig.getAppCode(app);
        login.phone = BUDI;
        login.passcode = "123456";
        final Object[] answer = new Object[1];
        new PostRequest<LoginJson.Response, Void>(app, LoginJson.Response.class).post2(LoginJson.API, login.createParams(), null,
                (status, response, payload, url) -> answer[0] = response);
        await(() -> answer[0] != null);
        NewsCommentLikeJson.Request like = new NewsCommentLikeJson.Request();
        like.access_token = ((LoginJson.Response) answer[0]).access_token;
        like.comment_id = "1";
        answer[0] = null;
        new PostRequest<NewsCommentLikeJson.Response, Void>(app, NewsCommentLikeJson.Response.class).post2(NewsCommentLikeJson.API,
                like.createParams(), null, (status, response, payload, url) -> answer[0] = response);
        await(() -> answer[0] != null);
    }

    private Object call(String path, String... kv) {
        java.util.ArrayList<android.util.Pair<String, String>> ps = new java.util.ArrayList<>();
        ps.add(new android.util.Pair<>("access_token", LoginJson.Response.getAccessToken(app)));
        for (int i = 0; i < kv.length; i += 2) ps.add(new android.util.Pair<>(kv[i], kv[i + 1]));
        final Object[] answer = new Object[1];
        new PostRequest<com.norvefen.model.restapi.RDefault, Void>(app, com.norvefen.model.restapi.RDefault.class).post2(path, ps, null,
                (status, response, payload, url) -> answer[0] = response == null ? status : response);
        await(() -> answer[0] != null);
        return answer[0];
    }

    private static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof android.widget.TextView) b.append('[').append(((android.widget.TextView) v).getText()).append(']');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void explore() {
        login(BUDI, "123456");
        System.out.println(new com.google.gson.Gson().toJson(call("/transaction/prepaid/pay", "product_code", "TSEL10", "syntax", "{\"phone\":\"081299998888\"}", "pin", "123456", "issuer_account_id", "11")));
        System.out.println(new com.google.gson.Gson().toJson(call("/transaction/bill/pay", "merchant_code", "PLN", "custid", "512345678901", "pin", "123456", "issuer_account_id", "11")));
        AppToolbar main = Robolectric.buildActivity(AppToolbar.class).setup().get();
        main.findViewById(com.arema.apps.R.id.btnNotification).performClick();
        com.norvefen.notifgroup.NotificationActivity inbox = next(com.norvefen.notifgroup.NotificationActivity.class);
        for (int k = 0; k < 40; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(50); } catch (Exception e) {} }
        android.widget.ListView list = inbox.findViewById(com.arema.apps.R.id.listNotification);
        System.out.println("INBOX " + texts(list));
        Class<?>[] cls = {com.norvefen.notifgroup.NotificationBeritaActivitiy.class, com.norvefen.notifgroup.NotificationTransaksiActivity.class, com.norvefen.notifgroup.NotificationDigitalActivity.class, com.norvefen.notifgroup.NotificationProductActivity.class};
        for (int i = 0; i < 4; i++) {
            list.performItemClick(null, i, i);
            android.app.Activity a = next((Class<android.app.Activity>) cls[i]);
            for (int k = 0; k < 40; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(50); } catch (Exception e) {} }
            System.out.println("SCREEN " + cls[i].getSimpleName() + " " + texts(a.getWindow().getDecorView()));
        }
    }

    @Test
    public void explore2() {
        login(BUDI, "123456");
        com.norvefen.navigation.AppNavigation.setRoute(app, "home/event", AppToolbar.class);
        Robolectric.buildActivity(AppToolbar.class).setup().get();
        com.norvefen.infoevent.InfoEventActivity ev = next(com.norvefen.infoevent.InfoEventActivity.class);
        for (int k = 0; k < 40; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(50); } catch (Exception e) {} }
        System.out.println("EVENTS " + texts(ev.getWindow().getDecorView()));
        ev.findViewById(com.arema.apps.R.id.buttonBuyTicket).performClick();
        System.out.println("BUY " + shadowOf(app).getNextStartedActivity());
        ev.findViewById(com.arema.apps.R.id.buttonShare).performClick();
        Intent sh = shadowOf(app).getNextStartedActivity();
        System.out.println("SHARE " + sh + " " + sh.getExtras());
        com.norvefen.navigation.AppNavigation.setRoute(app, "home/promo", AppToolbar.class);
        Robolectric.buildActivity(AppToolbar.class).setup().get();
        com.norvefen.infopromo.InfoPromoActivity pr = next(com.norvefen.infopromo.InfoPromoActivity.class);
        for (int k = 0; k < 40; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(50); } catch (Exception e) {} }
        System.out.println("PROMOS " + texts(pr.getWindow().getDecorView()));
        pr.findViewById(com.arema.apps.R.id.btnPromoDetail).performClick();
        com.norvefen.infopromo.PromoDetailActivity pd = next(com.norvefen.infopromo.PromoDetailActivity.class);
        System.out.println("DETAIL " + texts(pd.getWindow().getDecorView()));
    }

    /** J70: after login the app registers for push; the server's push lands as a status-bar notification whose tap follows its route. */
    @Test
    public void pushBecomesNotificationAndTapFollowsRoute() {
        login(SITI, "654321");
        Robolectric.buildActivity(Login.class).setup();
        budiLikesSitisComment();
        List<Map<String, String>> pushes = server.pushes(SITI);
        assertEquals(1, pushes.size());

        // GCM delivers the message to the receiver declared in the manifest.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : pushes.get(0).entrySet()) push.putExtra(e.getKey(), e.getValue());
        app.sendBroadcast(push);
        Intent[] service = new Intent[1];
        await(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        System.out.println("SERVICE " + service[0]+service[0].getExtras());
        Robolectric.buildIntentService(GcmIntentService.class, service[0]).handleIntent();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        System.out.println("N " + shadowOf(shown.get(0)).getContentTitle() + " / " + shadowOf(shown.get(0)).getContentText());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(StatusBarNotification.class, tap).setup();
        next(Main.class);
        Robolectric.buildActivity(AppToolbar.class, new Intent(app, AppToolbar.class)).setup();
        NewsDetails news = next(NewsDetails.class);
    }
}
