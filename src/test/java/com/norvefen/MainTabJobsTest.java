package com.norvefen;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.arema.apps.R;
import com.norvefen.login.Login;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.navigation.AppNavigation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J10-J12: the main tab screen, its routes, the sidebar and the home popups. */
public class MainTabJobsTest extends AppTest {
    private ActivityController<AppToolbar> hub;

    private AppToolbar openHub() {
        login("081234567890", "123456");
        Robolectric.buildActivity(Login.class).setup();
        Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        hub = Robolectric.buildActivity(AppToolbar.class, i[0]).setup();
        return hub.get();
    }

    private void route(String r) {
        AppNavigation.setRoute(app, r, AppToolbar.class);
        hub.pause().resume();
        for (int k = 0; k < 60; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(50); } catch (Exception e) {} }
        android.app.Dialog dl = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("  drawer=" + ((android.support.v4.widget.DrawerLayout) hub.get().findViewById(R.id.drawerLayout)).isDrawerOpen(android.view.Gravity.START) + " dialog=" + (dl == null ? null : dl.getClass() + " " + dl.isShowing()) + " msg=" + shownMessage(hub.get()));
        StringBuilder b = new StringBuilder();
        for (Intent n; (n = shadowOf(app).getNextStartedActivity()) != null; ) b.append(n).append(n.getExtras()).append(' ');
        System.out.println("ROUTE " + r + " -> page " + ((ViewPager) hub.get().findViewById(R.id.tabPager)).getCurrentItem() + " started " + b);
    }

    @Test
    public void exploreSub() {
        AppToolbar main = openHub();
        for (String r : new String[]{"topup/50000", "transfer/085700001111"}) {
            AppNavigation.setRoute(app, r, AppToolbar.class);
            hub.pause().resume();
            Intent[] i = new Intent[1];
            await(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null && i[0].getComponent() != null);
            Activity a = Robolectric.buildActivity((Class<Activity>) (Class) (i[0].getComponent().getClassName().endsWith("TopupBalance") ? com.norvefen.balance.TopupBalance.class : com.norvefen.transfer.BalanceTransfer.class), i[0]).setup().get();
            for (int k = 0; k < 40; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(50); } catch (Exception e) {} }
            android.view.View v1 = a.findViewById(R.id.inputBalance), v2 = a.findViewById(R.id.editPhone);
            System.out.println("SUB " + r + " " + a + " bal=" + (v1 == null ? null : ((android.widget.TextView) v1).getText()) + " phone=" + (v2 == null ? null : ((android.widget.TextView) v2).getText()));
        }
        for (String r : new String[]{"products/promo", "products/wishlist", "/products/all"}) {
            route(r);
            android.view.View pp = main.findViewById(R.id.tabContentProducts);
            System.out.println("PROD " + r + " inner=" + ((ViewPager) pp).getCurrentItem());
        }
    }

    @Test
    public void exploreSidebar() {
        AppToolbar main = openHub();
        route("sidebar");
        android.support.v4.widget.DrawerLayout dr = main.findViewById(R.id.drawerLayout);
        for (int k = 0; k < 40 && !dr.isDrawerOpen(android.view.Gravity.START); k++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); dr.computeScroll(); }
        System.out.println("OPEN " + dr.isDrawerOpen(android.view.Gravity.START));
        android.widget.ListView lv = main.findViewById(R.id.listSidebar);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View v = lv.getAdapter().getView(i, null, lv);
            StringBuilder b = new StringBuilder();
            for (int id : new int[]{R.id.txtTitle, R.id.txtSubTitle}) { android.view.View t = v.findViewById(id); if (t != null) b.append(((android.widget.TextView) t).getText()).append(" | "); }
            System.out.println("ITEM " + i + " " + b);
            lv.performItemClick(v, i, i);
            route("");
        }
    }

    public void explorePopup() {
        ShadowLog.stream = System.out;
        AppToolbar main = openHub();
        for (int k = 0; k < 100; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(50); } catch (Exception e) {} }
        System.out.println("FRAGS " + main.getSupportFragmentManager().getFragments() + " last=" + com.norvefen.prefs.SecondaryPrefs.get(app, "LONG_LAST_FS_POPUP_DISPLAYED", Long.class));
        route("popup/promo");
        System.out.println("FRAGS2 " + main.getSupportFragmentManager().getFragments());
        route("popup/promo");
        System.out.println("FRAGS3 " + main.getSupportFragmentManager().getFragments());
        route("popup/share");
        android.app.Dialog dl = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("SHARE " + ((android.widget.TextView) dl.findViewById(R.id.txtPopupTitle)).getText());
        dl.findViewById(R.id.btnPopupShare).performClick();
        route("");
        System.out.println("MSG " + shownMessage(main));
    }

    public void explore() {
        ShadowLog.stream = System.out;
        AppToolbar main = openHub();
        route("");
        for (String r : new String[]{"news", "products", "calendar", "search", "home", "home/qr", "home/promo", "home/event", "home/leaderboard", "home/account", "home/ticket", "home/coming-soon",
                "news/1", "products/promo", "products/wishlist", "products/item/SYL-BIRU", "sidebar", "topup", "topup/50000", "profile", "transfer/085700001111", "logout", "form/tiket", "popup/promo", "popup/share", "http://example.com/x", "webtopay://pay?x=", "nowhere"}) {
            route(r);
        }
    }
}
