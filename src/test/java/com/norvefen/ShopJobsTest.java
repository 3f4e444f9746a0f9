/*
 * Exercises the shop under Robolectric: the product catalogue tab, a product page's wishlist and
 * share buttons, and buying a product paid from the wallet. Each test logs in and builds the main
 * screen through mainScreen, optionally with a saved route that opens a product or a tab on start.
 * Product grids are found by searching the view tree for a GridView whose adapter has a given
 * type, and asynchronous loading is awaited before asserting. Purchases start from buyNow, which
 * reaches ShippingDetails after the city list has loaded, and checks rely on the test server's
 * balance and points.
 */
package com.norvefen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.product.ProductConfirm;
import com.norvefen.product.ProductDetails;
import com.norvefen.product.ProductWishlistAdapter;
import com.norvefen.product.ShippingDetails;
import com.norvefen.share.FbShareHandler;
import com.norvefen.transaction.TransactionResultPage2;
import com.norvefen.ui.dialog.PaymentConfirmDialog;
import com.norvefen.ui.dialog.PinInputDialog;
import com.norvefen.ui.listitem.LITextInput;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Products tab, the product page with its wishlist and share, buying merchandise. */
public class ShopJobsTest extends AppTest {

    /** Logs in and starts the main screen as Login does, with a route saved as its sources save it. */
    private ActivityController<AppToolbar> mainController;

    private AppToolbar mainScreen(String route) {
        login("081234567890", "123456");
        if (route != null) AppNavigation.setRoute(app, route, AppToolbar.class);
        // The controller is kept so a test can pause and resume the same main screen, making it
        // read a newly saved route.
        return (mainController = Robolectric.buildActivity(AppToolbar.class).setup()).get();
    }

    /** The product grid of the page whose adapter has this type. */
    private static GridView grid(View view, Class<?> adapterType) {
        // Depth-first search through the view tree: returns the first GridView whose adapter is an
        // instance of the type, or null when none is attached yet, which the await loops allow
        // for.
        if (view instanceof GridView && adapterType.isInstance(((GridView) view).getAdapter())) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = grid(((ViewGroup) view).getChildAt(i), adapterType);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    @Test
    public void productsTabShowsCatalogWithServerImages() {
        AppToolbar main = mainScreen(null);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabHeader)).getChildAt(0)).getChildAt(2).performClick();
        // The grid, its first cell and that cell's image all load asynchronously, so the test
        // waits until the first image has a drawable.
        await(() -> {
            GridView all = grid(main.getWindow().getDecorView(), com.norvefen.product.ProductAdapter.class);
            return all != null && all.getChildCount() > 0 && ((ImageView) all.getChildAt(0).findViewById(R.id.imgFeed)).getDrawable() != null;
        });
        GridView all = grid(main.getWindow().getDecorView(), com.norvefen.product.ProductAdapter.class);
        // The adapter count covers every catalogue product, whether or not its cell has been laid
        // out.
        assertEquals(3, all.getAdapter().getCount());
        assertEquals("Jersey Home 2024", ((TextView) all.getChildAt(0).findViewById(R.id.txtFeedTitle)).getText().toString());
    }

    @Test
    public void productPageAddsToWishlistSharesAndRemovesFromWishlistTab() {
        // Starting on this route opens the product page for that item directly.
        AppToolbar main = mainScreen("products/item/JRS-HOME-24");
        ProductDetails details = next(ProductDetails.class);
        assertEquals("Jersey Home 2024", ((TextView) details.findViewById(R.id.txtFeedTitle)).getText().toString());
        details.findViewById(R.id.btnWishlist).performClick();
        await(() -> "Produk ditambahkan ke wishlist".equals(shownMessage(details)));

        details.findViewById(R.id.btnShare).performClick();
        String shared = next(FbShareHandler.class).getIntent().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Rp 280.000\n") && !shared.endsWith(":"));   // share_text reads on after the price
        // Sharing earns points asynchronously, and the test waits until this account's total
        // reaches 40.
        await(() -> server.points("081234567890") == 40);

        // The sidebar's wishlist route selects the Wishlist tab, which lists the product.
        AppNavigation.setRoute(app, "/products/wishlist", AppToolbar.class);
        // Pausing and resuming makes the main screen apply the route just saved.
        mainController.pause().resume();
        await(() -> {
            GridView w = grid(main.getWindow().getDecorView(), ProductWishlistAdapter.class);
            // Both the adapter and the laid-out grid must hold one entry before child 0 can be
            // clicked.
            return w != null && w.getAdapter().getCount() == 1 && w.getChildCount() == 1;
        });
        GridView wishlist = grid(main.getWindow().getDecorView(), ProductWishlistAdapter.class);
        wishlist.performItemClick(wishlist.getChildAt(0), 0, 0);
        ProductDetails saved = next(ProductDetails.class);
        saved.findViewById(R.id.btnWishlist).performClick();
        // The first dialog confirms removal; the second closes the removal message, after which
        // the page finishes.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> "Produk dihapus dari wishlist".equals(shownMessage(saved)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The same grid found earlier is checked, so its adapter must refresh in place to reach 0.
        await(() -> saved.isFinishing() && wishlist.getAdapter().getCount() == 0);
    }

    private ShippingDetails buyNow() {
        mainScreen("products/item/JRS-HOME-24");
        ProductDetails details = next(ProductDetails.class);
        details.findViewById(R.id.btnBuyNow).performClick();
        ShippingDetails shipping = next(ShippingDetails.class);
        // The city list loads asynchronously; Next needs a selected city.
        await(() -> ((Spinner) shipping.findViewById(R.id.ddlCity)).getSelectedItem() != null);
        return shipping;
    }

    @Test
    public void buysMerchandiseWithWallet() {
        ShippingDetails shipping = buyNow();
        assertEquals("Jl. Ijen 10", ((EditText) shipping.findViewById(R.id.inputAddress)).getText().toString());
        shipping.findViewById(R.id.btnNext).performClick();
        ProductConfirm confirm = next(ProductConfirm.class);
        assertEquals("Malang", ((TextView) confirm.findViewById(R.id.txtCity)).getText().toString());
        confirm.findViewById(R.id.btnProceed).performClick();
        FragmentManager fm = confirm.getSupportFragmentManager();
        // Each payment step appears as a dialog fragment found by its tag, added after a delay,
        // hence the waits.
        await(() -> fm.findFragmentByTag("confirm promo") != null);
        ((PaymentConfirmDialog) fm.findFragmentByTag("confirm promo")).getDialog().findViewById(R.id.btnProceed).performClick();
        await(() -> fm.findFragmentByTag("PIN Input") != null);
        View pin = ((PinInputDialog) fm.findFragmentByTag("PIN Input")).getView();
        ((LITextInput) pin.findViewById(R.id.itemPinInput)).getEditText().setText("123456");
        pin.findViewById(R.id.btnProceed).performClick();
        TransactionResultPage2 result = next(TransactionResultPage2.class);
        // Jersey 350.000 less 20%, plus JNE to Malang 9.000.
        assertEquals(500000 - 280000 - 9000, server.balance("081234567890"));
        assertEquals("Rp 289.000", ((TextView) result.findViewById(R.id.textTotal)).getText().toString());
    }

    @Test
    public void emptyAddressIsRefused() {
        ShippingDetails shipping = buyNow();
        EditText address = shipping.findViewById(R.id.inputAddress);
        // An emptied address is refused by the form: it gets a field error and no screen opens.
        address.setText("");
        shipping.findViewById(R.id.btnNext).performClick();
        assertNotNull(address.getError());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
