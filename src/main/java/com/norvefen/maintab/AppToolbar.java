package com.norvefen.maintab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.home.FullscreenPopupPromo;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.navigation.AppToolbar2;
import com.norvefen.notifgroup.NotificationActivity;
import com.norvefen.paymentaccount.PaymentConfirmation;
import com.norvefen.paymentaccount.PaymentProcessor;
import com.norvefen.prefs.SecondaryPrefs;
import com.norvefen.share.PromoPopupManager;
import com.norvefen.sidebar.SidebarFragment;
import com.norvefen.ui.tab.TabView2;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ViewUtils;

/**
 * The main screen: the tabs of MainTab.TAB_ORDER in a pager, the sidebar in a drawer, and the
 * in-app routes, which AppToolbar2 follows on every resume.
 */
public class AppToolbar extends AppCompatActivity implements MainTabController {
    private DrawerLayout drawer;
    private TabView2 tabView;
    private AppToolbar2 router;
    // AppToolbar2 holds the popups weakly, so they are kept here.
    private FullscreenPopupPromo fullscreenPromo;
    private PromoPopupManager promoPopup;
    private PaymentProcessor paymentFlow;

    private View.OnClickListener sidebarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSidebar();
        }
    };

    private View.OnClickListener notificationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityHelper.openActivity(AppToolbar.this, NotificationActivity.class);
        }
    };

    private void setupSidebar() {
        FragmentManager fm = getSupportFragmentManager();
        SidebarFragment sidebar = (SidebarFragment) fm.findFragmentById(R.id.layoutSidebar);
        if (sidebar == null) {
            sidebar = new SidebarFragment();
            fm.beginTransaction().add(R.id.layoutSidebar, sidebar).commit();
        }
        sidebar.mainTab = this;
    }

    private void setupTabs(ViewGroup contentView) {
        tabView = new TabView2(contentView, R.id.tabHeader, R.id.tabPager, getSupportFragmentManager());
        for (MainTab tab : MainTab.TAB_ORDER) {
            tabView.addTab(tab.createTab());
        }
        tabView.populate();
    }

    /**
     * Starts the shared checkout for a payment prepared by a form of the home tab.
     */
    public void setPaymentInfo(PaymentConfirmation.PaymentInfo paymentInfo) {
        paymentFlow = new PaymentProcessor(this, paymentInfo);
        paymentFlow.startPayment();
    }

    @Override
    public void openSidebar() {
        drawer.openDrawer(GravityCompat.START);
    }

    @Override
    public void refresh() {
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.d_app_toolbar_view);
        AppUtils.lockOrientation(this);

        ViewGroup contentView = ViewUtils.getContentView(this);
        drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        ViewUtils.setClickListener(contentView, R.id.btnSidebar, sidebarListener);
        ViewUtils.setClickListener(contentView, R.id.btnNotification, notificationListener);
        setupTabs(contentView);
        setupSidebar();

        fullscreenPromo = new FullscreenPopupPromo(this);
        promoPopup = new PromoPopupManager(this);
        promoPopup.restoreState(savedInstanceState);
        router = new AppToolbar2(this, this, tabView, fullscreenPromo, promoPopup);

        if (savedInstanceState == null) {
            fullscreenPromo.checkPopup();
        }
        // The first open of the home screen stands for its intro; the full-screen promo waits
        // for this flag, so it shows from the next open on (or through its route).
        SecondaryPrefs.put(this, "BOOL_HOME_INTRO", true, Boolean.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        promoPopup.resumeShare();
        router.attach();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        promoPopup.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fullscreenPromo.cancel();
        promoPopup.cancelRequests();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checkout's change of payment method comes back here; the tab fragments get theirs
        // through super.
        if (requestCode == PaymentConfirmation.REQUEST_CODE_RESULT && resultCode == RESULT_OK && paymentFlow != null) {
            paymentFlow.setIssuer(ActivityHelper.readExtra(data, PaymentConfirmation.EXTRA_ISSUER, IssuersGetJson.Item.class));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
