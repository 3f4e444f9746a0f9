/*
 * Tests the main tab screen's routing, sidebar and popups. openHub logs in, grants the storage
 * permissions, builds Login, then builds AppToolbar from the intent Login actually started and
 * keeps its controller in hub. route stores a route and cycles hub through pause and resume so the
 * screen handles it. Results are read from the pager's current item, the fragment list, the shadow
 * application's started-intent queue, stored prefs and the shown dialogs. openHub must run before
 * route or page, since both use hub.
 */
package com.norvefen;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.home.HomeFragment;
import com.norvefen.login.Login;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.transfer.BalanceTransfer;
import com.norvefen.ui.ImagePopupDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tab screen, its routes, the sidebar and the home popups. */
public class MainTabJobsTest extends AppTest {
    private static final String BUDI = "081234567890";
    /**
     * Null until openHub runs; the popup test reassigns it to the reopened main screen.
     */
    private ActivityController<AppToolbar> hub;

    /** Logs in as Budi; Login finds the session and opens the main tab screen. */
    private AppToolbar openHub() {
        login(BUDI, "123456");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(Login.class).setup();
        // The main screen is built from the intent Login started, so any extras Login put on it
        // are kept.
        hub = Robolectric.buildActivity(AppToolbar.class, started(AppToolbar.class)).setup();
        return hub.get();
    }

    /** The next intent the app starts for this activity class, without building it. */
    private Intent started(Class<?> cls) {
        Intent[] i = new Intent[1];
        // Each poll removes one started intent, so intents for other classes are thrown away until
        // one for cls arrives; anything started before it is lost to later checks.
        await(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null && i[0].getComponent() != null
                && cls.getName().equals(i[0].getComponent().getClassName()));
        return i[0];
    }

    /** Stores a route as its callers do and brings the main screen back to the front. */
    private void route(String route) {
        AppNavigation.setRoute(app, route, AppToolbar.class);
        // Pausing then resuming makes the screen handle the newly stored route, as it would on
        // returning to the front.
        hub.pause().resume();
    }

    private int page() {
        // The main pager's current item is the tab being shown.
        return ((ViewPager) hub.get().findViewById(R.id.tabPager)).getCurrentItem();
    }

    @Test
    public void opensOnHomeAndFollowsEachRoute() {
        AppToolbar main = openHub();
        assertEquals(0, page());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment));
        String[] tabs = {"news", "products", "calendar", "search", "home"};
        for (int i = 0; i < tabs.length; i++) {
            route(tabs[i]);
            // Each tab route moves the pager one step further, and home wraps back: news (i 0)
            // expects page 1, while home (i 4) expects 5 % 5 = 0.
            int expected = (i + 1) % tabs.length;
            await(() -> page() == expected);
        }
        // Each of these routes opens its own screen instead of a tab. started discards other
        // intents until the expected class appears, so the pairs are checked in order.
        Object[][] screens = {
                {"home/promo", com.norvefen.infopromo.InfoPromoActivity.class},
                {"news/1", com.norvefen.news.detail.NewsDetails.class},
                {"products/item/SYL-BIRU", com.norvefen.product.ProductDetails.class},
                {"topup", com.norvefen.balance.TopupBalance.class},
                {"profile", com.norvefen.settings2.BiodataNewUI.class},
                {"logout", com.norvefen.login.Logout.class},
                {"form/tiket", com.norvefen.formgen.FGActivity.class},
                {"http://example.com/info", com.norvefen.ui.web.WebViewContainer.class},
                {"webtopay://pay.example/?token=", com.norvefen.webtopay.WebToPayActivity.class},
                {"transfer/085700001111", BalanceTransfer.class}};
        // After the loop, last holds the transfer intent, the one whose sub-route carries a phone
        // number.
        Intent last = null;
        for (Object[] s : screens) {
            route((String) s[0]);
            last = started((Class<?>) s[1]);
        }
        // The sub-route carries on into the screen it opened: the transfer form gets the phone.
        BalanceTransfer transfer = Robolectric.buildActivity(BalanceTransfer.class, last).setup().get();
        await(() -> "085700001111".equals(((TextView) transfer.findViewById(R.id.editPhone)).getText().toString()));
    }

    @Test
    public void unknownRouteLeavesTheScreenAsItIs() {
        openHub();
        route("news");
        await(() -> page() == 1);
        route("nowhere/at/all");
        // Draining the looper gives the main screen a chance to react before the checks that it
        // did nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, page());
        assertNull(shadowOf(app).getNextStartedActivity());
        // An unknown route is not left stored, so it will not be tried again on a later resume.
        assertNull(DefaultPrefs.get(app, "STR_ROUTE", String.class));
    }

    @Test
    public void sidebarShowsNameAndBalanceAndOpensItsItems() {
        // The sidebar route is stored before openHub, so the drawer is already open when the
        // screen first appears.
        AppNavigation.setRoute(app, "sidebar", AppToolbar.class);
        AppToolbar main = openHub();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView list = main.findViewById(R.id.listSidebar);
        // The list has loaded once it holds 12 rows and row 0's title and subtitle include the
        // balance.
        await(() -> list.getCount() == 12 && text(list, 0).contains("Rp 500.000"));
        assertEquals("Budi Santoso", text(list, 2));
        StringBuilder opened = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // A fresh row view from the adapter is passed, with i used as both position and id.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            // Rows that start no screen add nothing to the record.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Each opened screen is recorded by its simple class name; when the main screen is
            // reopened, the stored route is added after a colon to show where it was sent.
            if (next != null) opened.append(next.getComponent().getShortClassName().replaceAll(".*\\.", ""))
                    .append(next.getComponent().getClassName().equals(AppToolbar.class.getName()) ? ":" + DefaultPrefs.get(app, "STR_ROUTE", String.class) : "").append(' ');
        }
        // The help row sends the main screen to the link held in the help_link string, and the
        // wishlist row to /products/wishlist.
        assertEquals("TopupBalance BiodataNewUI AppToolbar:/products/wishlist Referral ContactUsHelper "
                + "AppToolbar:" + app.getString(R.string.help_link) + " About Settings ", opened.toString());
        // Exit asks before logging out.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        TextView sub = v.findViewById(R.id.txtSubTitle);
        // Rows without a subtitle view give only the title; otherwise title and subtitle are
        // joined by a space.
        return ((TextView) v.findViewById(R.id.txtTitle)).getText() + (sub == null ? "" : " " + sub.getText());
    }

    @Test
    public void fullscreenPromoShowsAndFollowsItsLink() {
        AppToolbar main = openHub();
        // The first open stands for the home intro: no promo yet.
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ImagePopupDialog));
        // The popup route makes the main screen add the full-screen promo dialog, which is awaited
        // below.
        route("popup/promo");
        Fragment[] popup = new Fragment[1];
        await(() -> (popup[0] = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImagePopupDialog).findFirst().orElse(null)) != null);
        // Tapping the image follows the popup's link.
        popup[0].getView().findViewById(R.id.imgPopupFS).performClick();
        // Its link (form/tiket from the server's popup) is followed by the main screen it reopens.
        hub = Robolectric.buildActivity(AppToolbar.class, started(AppToolbar.class)).setup();
        Intent form = started(com.norvefen.formgen.FGActivity.class);
        // The form intent's extras mention the tiket form by its formName field.
        assertTrue(form.getExtras().toString().contains("\"formName\":\"tiket\""));
    }

    @Test
    public void sharePopupReportsTheShareToTheServer() {
        AppToolbar main = openHub();
        // Points are read before the share so the increase can be checked.
        long points = server.points(BUDI);
        route("popup/share");
        Dialog[] shown = new Dialog[1];
        // Of all dialogs shown so far, only a showing one with a popup title view is taken, which
        // leaves out earlier or closed dialogs.
        await(() -> (shown[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.txtPopupTitle) != null).findFirst().orElse(null)) != null);
        Dialog dialog = shown[0];
        assertEquals("Dukung Tim", ((TextView) dialog.findViewById(R.id.txtPopupTitle)).getText().toString());
        dialog.findViewById(R.id.btnPopupShare).performClick();
        // The share button starts a send intent instead of posting at once.
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        // Back from the share: the server is told and credits the points.
        hub.pause().resume();
        // The server's credit is 10 points for the share.
        await(() -> server.points(BUDI) == points + 10);
        await(() -> String.valueOf(shownMessage(main)).contains("+10 poin"));
    }
}
