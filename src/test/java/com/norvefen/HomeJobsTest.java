/*
 * Exercises the home dashboard on the main tab screen: balance, menu tabs, curated tiles, bottom
 * actions, banners, the prepaid and bill forms inside the home pager with their confirmation
 * sheets, the menu generator's stored menu and the update prompt. openHome logs in and waits for
 * the balance text as the sign that home data has arrived. The helpers find views by their visible
 * text, tap them and drain the main looper, then read which screen was opened from the shadow
 * application's queue of started intents. Sheets are looked up by fragment tag and count as open
 * only once their dialog exists.
 */
package com.norvefen;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.balance.TopupBalance;
import com.norvefen.formgen.FGActivity;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.menugen.MGActivityAny;
import com.norvefen.menugen.MenuGenerator;
import com.norvefen.model.restapi.MenuGetJson;
import com.norvefen.news.detail.NewsDetails;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.qrscan.QRScan2;
import com.norvefen.report.Report_;
import com.norvefen.transfer.BalanceTransfer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home dashboard, its menus and the update check. */
public class HomeJobsTest extends AppTest {
    private static final String BUDI = "081234567890";

    /** Logs in and opens the main tab screen; the home tab loads until the balance shows. */
    private AppToolbar openHome() {
        login(BUDI, "123456");
        AppToolbar main = Robolectric.buildActivity(AppToolbar.class).setup().get();
        TextView balance = main.findViewById(R.id.txtSaldoBottomHome);
        // An empty balance means the home data has not arrived; every test built on openHome
        // relies on it having loaded.
        await(() -> balance.length() > 0);
        return main;
    }

    /** The shown view holding this text, or the first shown one of the class when text is null. */
    private static <T extends View> T shown(View root, Class<T> cls, String text) {
        // A hidden subtree is skipped as a whole, so views on a pager page or layout that is not
        // shown never match.
        if (!root.isShown()) return null;
        // The text must equal the whole displayed string. With null text, the first shown view of
        // the class in depth-first order wins, such as the first EditText on a form page.
        if (cls.isInstance(root) && (text == null || root instanceof TextView && text.equals(((TextView) root).getText().toString())))
            return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The home tab's transaction page (0 Pulsa, 1 Tagihan) once its form has arrived. */
    private View menuPage(AppToolbar main, int index) {
        ViewPager pager = main.findViewById(R.id.viewPagerMenu);
        // false jumps straight to the page without a smooth scroll, so the current page is settled
        // at once.
        pager.setCurrentItem(index, false);
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // The current page is the child whose left edge equals the pager's scroll offset;
                // child order need not follow page order. The page also has to show an EditText,
                // meaning its form has arrived.
                if (page.getLeft() == pager.getScrollX() && shown(page, EditText.class, null) != null) return true;
            }
            return false;
        });
        // The loop has no bound because the await above has already found such a child.
        for (int i = 0; ; i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
    }

    private void tap(View root, String text) {
        View label = shown(root, TextView.class, text);
        // The missing text becomes the failure message.
        assertNotNull(text, label);
        (label.isClickable() ? label : (View) label.getParent()).performClick();
        // Idling the main looper runs the work the click queued, so a started screen or shown
        // sheet is visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment sheet(AppToolbar main, String tag) {
        // Null until a sheet with this tag has been added.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String startedClass() {
        // getNextStartedActivity removes the oldest started intent, so reading it right after each
        // tap pairs the tap with the screen it opened.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void dashboardShowsBannersMenusBalanceAndOpensItsScreens() {
        AppToolbar main = openHome();
        assertEquals("Rp 500.000", ((TextView) main.findViewById(R.id.txtSaldoBottomHome)).getText().toString());
        View home = main.findViewById(R.id.scrollViewHome);
        assertNotNull(shown(home, TextView.class, "Tagihan"));   // a top menu tab
        assertNotNull(shown(main.findViewById(R.id.gridCuratedService), TextView.class, "Tiket"));

        tap(home, "Scan QR");
        assertEquals(QRScan2.class.getName(), startedClass());
        tap(home, "Laporan");
        assertEquals(Report_.class.getName(), startedClass());
        tap(home, "Transfer");
        assertEquals(BalanceTransfer.class.getName(), startedClass());
        tap(main.findViewById(R.id.layoutHomeBottom), "Isi Saldo");
        assertEquals(TopupBalance.class.getName(), startedClass());

        // The first slide banner follows its route to the news item.
        main.findViewById(R.id.bannerTop).findViewWithTag("news/1").performClick();
        // The banner's route first reopens the main screen, which then opens the article, so the
        // two next calls follow that order.
        next(AppToolbar.class);
        next(NewsDetails.class);
    }

    @Test
    public void prepaidFromHomeTabOpensCheckout() {
        AppToolbar main = openHome();
        View page = menuPage(main, 0);
        shown(page, EditText.class, null).setText("081298765432");
        // The label's parent is the clickable button, not the label itself.
        View buy = (View) shown(page, TextView.class, "Beli").getParent();
        // A height of zero would mean the button was never laid out, making the click meaningless.
        assertTrue(buy.getHeight() > 0);
        buy.performClick();
        // The sheet is added asynchronously, and its dialog exists only once the sheet is shown,
        // so both are awaited.
        await(() -> sheet(main, "confirm promo") != null && sheet(main, "confirm promo").getDialog() != null);
        // TSEL10 of the server's catalogue is Rp 10.500.
        assertNotNull(shown(sheet(main, "confirm promo").getDialog().getWindow().getDecorView(), TextView.class, "Rp 10.500"));
    }

    @Test
    public void emptyCustomerNumberIsRefused() {
        AppToolbar main = openHome();
        View page = menuPage(main, 1);
        tap(page, "Cek Tagihan");
        // The number field sits two parents below its TextInputLayout, which holds the error for
        // the empty input; no confirm sheet is opened.
        assertNotNull(((TextInputLayout) shown(page, EditText.class, null).getParent().getParent()).getError());
        assertNull(sheet(main, "confirm"));
    }

    @Test
    public void billFromHomeTabConfirmsThenOpensCheckout() {
        AppToolbar main = openHome();
        View page = menuPage(main, 1);
        assertNotNull(shown(page, TextView.class, "Masukkan ID pelanggan PLN"));
        shown(page, EditText.class, null).setText("512345678901");
        tap(page, "Cek Tagihan");
        // The bill lookup answers asynchronously with a confirm sheet showing the customer's name
        // and the amount due.
        await(() -> sheet(main, "confirm") != null && sheet(main, "confirm").getDialog() != null);
        View confirm = sheet(main, "confirm").getDialog().getWindow().getDecorView();
        assertNotNull(shown(confirm, TextView.class, "BUDI SANTOSO"));
        assertNotNull(shown(confirm, TextView.class, "Rp 247.500"));
        // Proceeding leads to the checkout sheet, which shows the same amount of Rp 247.500.
        confirm.findViewById(R.id.btnProceed).performClick();
        await(() -> sheet(main, "confirm promo") != null && sheet(main, "confirm promo").getDialog() != null);
        assertNotNull(shown(sheet(main, "confirm promo").getDialog().getWindow().getDecorView(), TextView.class, "Rp 247.500"));
    }

    @Test
    public void menuGeneratorStoresTheHomeMenu() {
        login(BUDI, "123456");
        MenuGenerator.start(app);   // as MainApp starts it
        // The stored menu stays null until the generator has fetched and saved it.
        await(() -> MenuGetJson.getLocalMenu(app) != null);
        // The second item of the stored menu is the Tagihan entry.
        assertEquals("Tagihan", MenuGetJson.getLocalMenu(app).items[1].title);
    }

    @Test
    public void curatedTilesOpenSubmenuOrForm() {
        AppToolbar main = openHome();
        View grid = main.findViewById(R.id.gridCuratedService);
        tap(grid, "Tagihan");
        MGActivityAny submenu = next(MGActivityAny.class);
        ListView list = shown(submenu.getWindow().getDecorView(), ListView.class, null);
        // The Tagihan tile opens a submenu listing three entries.
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);   // PLN, a leaf form
        // Choosing a leaf entry reopens the main screen first, which then opens the form.
        next(AppToolbar.class);
        FGActivity form = next(FGActivity.class);
        await(() -> shown(form.getWindow().getDecorView(), TextView.class, "PLN Pascabayar") != null);

        tap(grid, "Pulsa");   // a leaf tile follows form/pulsa
        next(AppToolbar.class);
        next(FGActivity.class);
    }

    /** Opens home (the tab's first load checks for an update), then scrolls down and back up. */
    private boolean updatePromptAfterScroll() {
        AppToolbar main = openHome();
        // The checker stores the time of a check it got an answer to.
        await(() -> DefaultPrefs.get(app, "LONG_LAST_UPDATE_CHECK", Long.class) != null);
        NestedScrollView scroll = main.findViewById(R.id.scrollViewHome);
        // Android tells the scroll listeners on the next drawn frame; here the test does.
        scroll.scrollTo(0, 200);
        // The dispatch method is called by reflection, so the scroll listeners see the scroll down
        // before the scroll back up.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        scroll.scrollTo(0, 0);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // The prompt counts only when its layout is shown after the down-and-up scroll.
        return main.findViewById(R.id.layoutUpdatePopup).isShown();
    }

    @Test
    public void newerVersionShowsUpdatePrompt() {
        assertTrue(updatePromptAfterScroll());   // the server announces 1.5.1-135, the app is 1.5.0-131
    }

    @Test
    public void sameVersionShowsNoUpdatePrompt() {
        // The announced version now equals the app's own, each part given as a separate string.
        server.publishAppVersion("1", "5", "0", "131");
        assertFalse(updatePromptAfterScroll());
    }
}
