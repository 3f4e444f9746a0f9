/*
 * Builds the home screen: three banner pagers, server-driven menu tabs, a four-column grid of
 * service tiles, a balance bar that slides away on scroll, an update prompt and a one-time guide.
 * Loading runs as a chain: lazyLoad or a swipe calls refreshHome, which requests banners. The
 * banner callback then requests the top menu, and that callback requests the grid menu, whose
 * callback loads the balance. Each link starts only after the previous answer arrives, success or
 * not, and only while the fragment is still attached. initViews, run from onActivityCreated, must
 * come first because it creates every request object and view reference the chain uses, and
 * releaseAll undoes the work when the screen is hidden, paused or destroyed.
 */
package com.norvefen.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.api.DetailedCallback;
import com.norvefen.api.PostRequest;
import com.norvefen.api.ResultStatus;
import com.norvefen.balance.AccountBalanceLoader;
import com.norvefen.balance.TopupBalance;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.menugen.MGActivityAny;
import com.norvefen.model.menugen.MGDef;
import com.norvefen.model.restapi.HomeBannerJson;
import com.norvefen.model.restapi.LoginJson;
import com.norvefen.model.restapi.MenuGetJson;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.navigation.HomeRouter;
import com.norvefen.prefs.SecondaryPrefs;
import com.norvefen.qrscan.QRScan2;
import com.norvefen.report.Report_;
import com.norvefen.transfer.BalanceTransfer;
import com.norvefen.ui.SwipeRefresh;
import com.norvefen.ui.tab.LazyFragment;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AmountFormatter;
import com.norvefen.util.ArrayUtils;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.Logger;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

/**
 * Home layout to load banners and main commands for navigating other history
 */
public class HomeFragment extends LazyFragment {

    /**
     * Preference key for the guide. Once the guide's click handler stores true, initTrxGuide keeps
     * the guide hidden on every later start.
     */
    private static final String BOOL_HOME_TRX_GUIDE = "BOOL_HOME_TRX_GUIDE";

    /**
     * Each of these three request objects is created in its init method, used by the matching load
     * method, and cancelled in releaseAll.
     */
    private PostRequest<HomeBannerJson.Response, Void> bannerApi;
    private PostRequest<MenuGetJson.Response, Void> topMenuApi;
    private PostRequest<MenuGetJson.Response, Void> bottomMenuApi;
    private SwipeRefresh refreshLayout;
    /**
     * Created in initViews with this fragment. attach() is called from loadData and again after
     * the grid tiles are built, so anything it does with the tiles can run once they exist.
     */
    private HomeRouter lifecycleHelper;
    /**
     * Looked up in initTrxGuide and possibly null. setTrxGuideVisible is reached only through code
     * paths that run when it was found.
     */
    private View trxGuideLayout;

    // Banner components
    private BannerPager bannerTopPager;
    /**
     * The top and bottom adapters are built with false and the second one with true. initBanners
     * creates them and applyBanners gives them items and attaches them to their pagers.
     */
    private BannerPagerAdapter bannerTopAdapter;

    private BannerPager bannerSecondPager;
    private BannerPagerAdapter bannerSecondAdapter;

    private BannerPager bannerBottomPager;
    private BannerPagerAdapter bannerBottomAdapter;

    // layout bottom pop up
    private RelativeLayout bottomLayout;
    /**
     * Both animations are loaded once in initBottomLayout and reused on each show or hide of the
     * bottom bar.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Starts true because the bottom bar is visible when the layout loads. showBottomBar and
     * hideBottomBar check it, so a slide animation runs only when the state actually changes, not
     * on every scroll step.
     */
    private boolean barVisible = true;
    private AccountBalanceLoader balanceWidget;

    // Scroll view and its event listener reference
    private NestedScrollView scrollView;

    /**
     * Its checkForUpdate is started in lazyLoad, the scroll handler asks it whether an update
     * exists before showing the prompt, and releaseAll cancels it.
     */
    private AppUpdateChecker bottomPopup;

    /**
     * Sliding prompt. It is hidden on downward scroll and shown again on upward scroll when an
     * update is available.
     */
    private UpdatePromptView updatePopup;

    /*
    Other components
     */
    private TabLayout tabLayout;
    /**
     * Created in initTabs. Its menu comes from the local cache in loadMenus and from the server
     * answer in applyMenuTabs.
     */
    private MenuPagerAdapter menuPagerAdapter;
    private GridLayout curatedGrid;
    private ImageView curatedLoading;

    /**
     * First link of the load chain. A failed request, an empty body and a body whose status is not
     * "OK" all count as errors. The menus are requested in every case, so a banner error does not
     * stop the tabs and grid from loading. With no activity the fragment is detached, nothing is
     * shown and the chain ends here.
     */
    private DetailedCallback<HomeBannerJson.Response, Void> bannerCallback =
            new DetailedCallback<HomeBannerJson.Response, Void>() {
                @Override
                public void onResult(@NonNull ResultStatus status,
                                     @Nullable HomeBannerJson.Response result,
                                     @Nullable Void input, @Nullable String message) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        if (status != ResultStatus.Success || result == null ||
                                !"OK".equals(result.status)) {
                            DialogHelper.showError(activity, getView(), message);
                        } else {
                            applyBanners(result);
                        }
                        loadMenus(activity);
                    }
                }
            };

    /**
     * Second link. It ends the refresh spinner once the top menu answers and then starts the grid
     * request. An error leaves the tabs with whatever menu loadMenus already set.
     */
    private DetailedCallback<MenuGetJson.Response, Void> topMenuCallback =
            new DetailedCallback<MenuGetJson.Response, Void>() {
                @Override
                public void onResult(@NonNull ResultStatus status,
                                     @Nullable MenuGetJson.Response result,
                                     @Nullable Void input, @Nullable String message) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        if (status != ResultStatus.Success || result == null ||
                                !"OK".equals(result.status)) {
                            DialogHelper.showError(activity, getView(), message);
                        } else {
                            applyMenuTabs(result);
                        }

                        // refreshLayout stays null when the layout has no swipe view, since
                        // initSwipeRefresh only configures it if found.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        loadBottomMenu(activity);
                    }
                }
            };

    /**
     * Last menu link. On success it rebuilds the grid. In every attached case it clears the
     * spinner and starts the balance load.
     */
    private DetailedCallback<MenuGetJson.Response, Void> bottomMenuCallback =
              new DetailedCallback<MenuGetJson.Response, Void>() {
                  @Override
                  public void onResult(@NonNull ResultStatus status,
                                       @Nullable MenuGetJson.Response result,
                                       @Nullable Void input, @Nullable String message) {
                      Activity activity = getActivity();
                      if (activity != null) {
                          if (status != ResultStatus.Success || result == null ||
                                  !"OK".equals(result.status)) {
                              DialogHelper.showError(activity, getView(), message);
                          } else {
                              populateCuratedGrid(activity, result);
                              // A ticket route that came before the tiles is followed now.
                              lifecycleHelper.attach();
                          }

                          // This undoes what loadBottomMenu hid, whether or not the request
                          // succeeded. On failure the grid shows whatever tiles it had before.
                          curatedGrid.setVisibility(View.VISIBLE);
                          curatedLoading.setVisibility(View.GONE);

                          if (refreshLayout != null) {
                              refreshLayout.setRefreshing(false);
                          }

                          // Balance comes last, so it is fetched only after both menu requests
                          // have answered.
                          loadBalance();
                      }
                  }
              };

    /**
     * Selection is shown only by the tab's custom view switching between bold and normal text. The
     * adapter does the styling and reselecting a tab changes nothing.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener =
            new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    View customView = tab.getCustomView();
                    menuPagerAdapter.setTabSelected(customView, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    View customView = tab.getCustomView();
                    menuPagerAdapter.setTabSelected(customView, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // do nothing
                }
            };

    /**
     * Installed as the update prompt's closeCallback in initUpdatePopup. When the prompt invokes
     * it, the store page opens.
     */
    private SingleResultCallback<Void> updateCallback =
            new SingleResultCallback<Void>() {
                @Override
                public void onResult(@Nullable Void result) {
                    openPlayStore();
                }
            };

    /**
     * Starts the scanner for a result. onActivityResult reloads the balance when this request code
     * returns RESULT_OK.
     */
    private View.OnClickListener scanQrClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityHelper.openActivityFromFragmentForResult(HomeFragment.this, QRScan2.class, QRScan2.REQUEST_CODE_CAMERA);
                }
            };

    private View.OnClickListener topupClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityHelper.openActivityFromFragmentForResult(HomeFragment.this, TopupBalance.class, TopupBalance.screenCode);
                }
            };

    /**
     * The report and transfer screens open without waiting for a result, unlike the scanner and
     * top-up screens.
     */
    private View.OnClickListener reportClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityHelper.openActivityFromFragment(HomeFragment.this, Report_.class);
                }
            };

    private View.OnClickListener transferClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityHelper.openActivityFromFragment(HomeFragment.this, BalanceTransfer.class);
                }
            };

    /**
     * The wallet button opens no screen. It only shows the not-available message.
     */
    private View.OnClickListener walletClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        showNotAvailable(activity);
                    }
                }
            };

    /**
     * Runs when the balance loader answers. The view may already be gone, so the check is needed
     * before writing the formatted amount.
     */
    private SingleResultCallback<String> balanceCallback =
            new SingleResultCallback<String>() {
                @Override
                public void onResult(@Nullable String result) {
                    if (getView() != null) {
                        ViewUtils.setText(getView(), R.id.txtSaldoBottomHome, AmountFormatter.format(result));

                        // Set the status as selected to activate the marquee effect
                        ConversionUtils.castOrThrow(TextView.class,
                                getView().findViewById(R.id.txtSaldoBottomHome)).setSelected(true);
                    }
                }
            };

    /**
     * Scroll handler, added in onResume and removed in onPause. A change counts only when the
     * offset moved at least 50 since the last counted position. For example, from 0 to 30 nothing
     * happens. At 60 it is downward, so the bar and prompt hide and the stored position becomes
     * 60. Back at 20 the gap is 40, so nothing happens. At 5 the gap is 55 upward, so the bar
     * shows and the prompt appears if an update exists.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                // Kept in the listener instance between calls. Because the same instance is
                // re-added on resume, the last counted position survives a pause.
                int lastScrollY = 0;
                @Override
                public void onScrollChanged() {
                    int yPos = scrollView.getScrollY();
                    if (Math.abs(yPos - lastScrollY) >= 50) {
                        if (yPos > lastScrollY) {
                            hideBottomBar();

                            updatePopup.hide();
                        } else {
                            showBottomBar();

                            if (bottomPopup.isUpdateAvailable()) {
                                updatePopup.show();
                            }
                        }
                        lastScrollY = yPos;
                    }
                }
            };

    /**
     * Shared by the guide's OK and close buttons. Either one stores the dismissal permanently
     * before hiding the guide.
     */
    private View.OnClickListener trxGuideClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        SecondaryPrefs.put(activity, BOOL_HOME_TRX_GUIDE, true, Boolean.class);
                        setTrxGuideVisible(false);
                    }
                }
            };

    /**
     * Grid tiles carry their MGDef as the view tag, set in populateCuratedGrid. A view without
     * such a tag is ignored. A menu with child items opens another menu-generator screen with that
     * menu as its argument. A leaf menu goes to openMenuForm.
     */
    private View.OnClickListener menuItemClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    MGDef menu = ConversionUtils.castOrNull(MGDef.class, v.getTag());

                    if (activity != null && menu != null) {
                        if (menu.items != null) {
                            // Calling other menu generator activity
                            MGActivityAny.MenuArgs args = new MGActivityAny.MenuArgs();
                            args.menu = menu;
                            ActivityHelper.openActivityWithExtra(activity, MGActivityAny.class,
                                    MGActivityAny.launchKey, args);
                        } else {
                            openMenuForm(activity, menu);
                        }
                    }
                }
            };

    /**
     * Acts only on a non-empty action whose menu_type is empty or "form". Any other type does
     * nothing. The route is built from a builder with no scheme or host, so an action of
     * "pay/bill" gives the path "/form/pay/bill". appendEncodedPath leaves the action unescaped,
     * so any slashes in it stay path separators. The route is stored for AppToolbar before that
     * activity starts, so it can be read there.
     */
    private void openMenuForm(Activity activity, MGDef menu) {
        if (!TextUtils.isEmpty(menu.action) && (TextUtils.isEmpty(menu.menu_type) ||
                menu.menu_type.equals("form"))) {
            String menuRoute = menu.action;

            Uri.Builder builder = new Uri.Builder();
            builder.appendPath("form").appendEncodedPath(menuRoute);
            AppNavigation.setRoute(activity, builder.toString(), AppToolbar.class);
            ActivityHelper.startActivityClearTop(activity, AppToolbar.class);

        }
    }

    /**
     * Puts all three pagers into their loading state. applyBanners clears it on success, and the
     * request's answer goes to bannerCallback.
     */
    private void loadBanners(Context context) {
        bannerTopPager.updateLoadingState(true);
        bannerSecondPager.updateLoadingState(true);
        bannerBottomPager.updateLoadingState(true);

        HomeBannerJson.Request request = new HomeBannerJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);

        bannerApi.post2("/api/banners", request.createParams(), null, bannerCallback);
    }

    /**
     * Only finds the views and builds the adapters. The adapters are attached to the pagers later
     * in applyBanners, once items exist. The three max heights are fixed per pager.
     */
    private void initBanners(Context context, View view) {
        bannerApi = new PostRequest<>(context, HomeBannerJson.Response.class);
        bannerTopPager = ConversionUtils.castOrThrow(BannerPager.class,
                view.findViewById(R.id.bannerTop));
        bannerSecondPager = ConversionUtils.castOrThrow(BannerPager.class,
                view.findViewById(R.id.bannerSecond));
        bannerBottomPager = ConversionUtils.castOrThrow(BannerPager.class,
                view.findViewById(R.id.bannerBottom));

        bannerTopAdapter = new BannerPagerAdapter(context, false);

        bannerSecondAdapter = new BannerPagerAdapter(context, true);

        bannerBottomAdapter = new BannerPagerAdapter(context, false);

        bannerTopPager.setMaxHeight(160);
        bannerSecondPager.setMaxHeight(96);
        bannerBottomPager.setMaxHeight(180);
    }

    /**
     * Rebuilds the tile grid from the server menu. A null or empty answer returns before
     * removeAllViews, so existing tiles stay. The row count is a ceiling division: 10 items give
     * 10/4 = 2 plus 1 for the remainder, so 3 rows and 12 slots. The loop then stops at 10 because
     * there are fewer items than slots. Since the slots are never fewer than the items, every item
     * gets a tile.
     */
    private void populateCuratedGrid(@NonNull Context context,
                                     @Nullable MenuGetJson.Response response) {
        if (response == null || response.data == null || response.data.items == null ||
                response.data.items.length < 1) {
            return;
        }

        MGDef[] rootMenus = response.data.items;

        // Clearing first keeps a refresh from adding a second set of tiles.
        curatedGrid.removeAllViews();
        curatedGrid.setColumnCount(4);


        int numRows = rootMenus.length / 4;
        if (rootMenus.length % 4 > 0) {
            numRows++;
        }

        int itemIndex = 0;
        int maxItems = rootMenus.length;
        int maxVisibleItems = numRows * 4;
        while (itemIndex < maxVisibleItems && itemIndex < maxItems) {

            final MGDef item = rootMenus[itemIndex];

            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.d_home_curated_service_item, curatedGrid, false);

            PercentRelativeLayout layoutRoot = ConversionUtils.castOrNull(
                    PercentRelativeLayout.class, itemView.findViewById(R.id.layoutRoot));
            if (layoutRoot != null) {
                layoutRoot.setTag(item);
                layoutRoot.setOnClickListener(menuItemClickListener);
            }

            ImageView imageView = ConversionUtils.castOrNull(
                    ImageView.class, itemView.findViewById(R.id.image));
            if (imageView != null) {
                // Tile image paths are joined onto the configured server base URL before loading.
                ImageUtils.loadImageUrl(context,
                        UrlUtils.joinPath(ServerConfig.getBaseUrlWithPort(context), item.image),
                        imageView);
            }

            TextView textView = ConversionUtils.castOrNull(
                    TextView.class, itemView.findViewById(R.id.text));
            if (textView != null) {
                textView.setText(item.title);
            }

            curatedGrid.addView(itemView);

            itemIndex++;
        }

    }

    /**
     * A swipe passes true because the swipe gesture already shows the spinner. lazyLoad passes
     * false so the spinner is turned on here. Either way the chain starts with the banner request.
     */
    private void refreshHome(Context context, boolean isSilentRefresh) {
        if (!isSilentRefresh) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        }
        loadBanners(context);
    }

    /**
     * Initialize the top menu tabs with the menu pager adapter.
     */
    private void initTabs(final FragmentActivity activity, View container) {
        topMenuApi = new PostRequest<>(activity, MenuGetJson.Response.class);
        tabLayout = ConversionUtils.castOrThrow(TabLayout.class, container.findViewById(R.id.tabs));
        ViewPager viewPagerMenu = ConversionUtils.castOrThrow(ViewPager.class,
                container.findViewById(R.id.viewPagerMenu));
        menuPagerAdapter = new MenuPagerAdapter(activity, activity.getSupportFragmentManager());
        viewPagerMenu.setAdapter(menuPagerAdapter);
        // Keeps one page on each side alive. Pages outside that range are destroyed and later
        // rebuilt through getItem.
        viewPagerMenu.setOffscreenPageLimit(1);

        // The tabs are generated from the adapter's count and page titles and are rebuilt when the
        // adapter's data changes. For this reason applyMenuTabs sets custom views again after each
        // menu change.
        tabLayout.setupWithViewPager(viewPagerMenu);
        viewPagerMenu.setCurrentItem(0);
        // Added after setupWithViewPager, so it also receives the selection changes TabLayout
        // makes when the user switches tabs.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    private void bindButtons(final View container) {
        ViewUtils.setClickListener(container, R.id.btnScanQR, scanQrClickListener);
        ViewUtils.setClickListener(container, R.id.btnLaporan, reportClickListener);
        ViewUtils.setClickListener(container, R.id.btnTransferSaldo, transferClickListener);
        ViewUtils.setClickListener(container, R.id.btnDompetAkun, walletClickListener);
    }

    /**
     * slides fill the top pager, extras the second and statics the bottom. In each, the loading
     * state is cleared before the adapter is set, and auto-scroll starts only after that.
     */
    private void applyBanners(HomeBannerJson.Response response) {
        bannerTopAdapter.setItems(ArrayUtils.toArrayList(response.slides));
        bannerTopPager.updateLoadingState(false);
        bannerTopPager.setAdapter(bannerTopAdapter);
        bannerTopPager.startAutoScroll();

        bannerSecondAdapter.setItems(ArrayUtils.toArrayList(response.extras));
        bannerSecondPager.updateLoadingState(false);
        bannerSecondPager.setAdapter(bannerSecondAdapter);
        bannerSecondPager.startAutoScroll();

        bannerBottomAdapter.setItems(ArrayUtils.toArrayList(response.statics));
        bannerBottomPager.updateLoadingState(false);
        bannerBottomPager.setAdapter(bannerBottomAdapter);
        bannerBottomPager.startAutoScroll();
    }

    /**
     * After setMenu the tabs have been rebuilt from the new titles, so each tab gets a fresh
     * custom view. The first tab is styled bold to match the initial selection, since the listener
     * only reacts to later changes. Null data keeps the previous menu and tabs.
     */
    private void applyMenuTabs(MenuGetJson.Response response) {
        if (response.data != null) {
            menuPagerAdapter.setMenu(response.data);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(menuPagerAdapter.createTabView());
                    if (i == 0) {
                        menuPagerAdapter.setTabSelected(tab.getCustomView(), true);
                    }
                }
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE so the hidden guide takes no space in the layout.
     */
    private void setTrxGuideVisible(boolean visible) {
        if (visible) {
            trxGuideLayout.setVisibility(View.VISIBLE);
        } else {
            trxGuideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any cached menu is shown first, so tabs appear before the server answers. The request always
     * goes out afterwards, and topMenuCallback replaces the menu on success.
     */
    private void loadMenus(Context context) {
        MGDef menu = MenuGetJson.getLocalMenu(context);
        if (menu != null) {
            menuPagerAdapter.setMenu(menu);
        }

        MenuGetJson.Request request = new MenuGetJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        request.menu_id = "test_new_layout";
        topMenuApi.post2("/api/menu", request.createParams(), null, topMenuCallback);
    }

    /**
     * A missing or false stored value shows the guide. Only a stored true hides it.
     */
    private void initTrxGuide(Context context, View view) {
        trxGuideLayout = view.findViewById(R.id.layoutTrxGuide);
        if (trxGuideLayout != null) {
            Boolean value = SecondaryPrefs.get(context, BOOL_HOME_TRX_GUIDE, Boolean.class);
            boolean guideDismissed = value != null && value;
            if (guideDismissed) {
                setTrxGuideVisible(false);
            } else {
                setTrxGuideVisible(true);
            }

            ViewUtils.setClickListener(trxGuideLayout, R.id.btnTrxGuideOK,
                    trxGuideClickListener);
            ViewUtils.setClickListener(trxGuideLayout, R.id.btnTrxGuideClose,
                    trxGuideClickListener);
        }
    }

    /**
     * The request is sent before the grid is hidden. Because the callback comes later, the grid is
     * hidden while waiting. INVISIBLE keeps the grid's space so the page does not jump, and
     * bottomMenuCallback makes it visible again.
     */
    private void loadBottomMenu(Context context) {
        final MenuGetJson.Request request = new MenuGetJson.Request();
        request.access_token = LoginJson.Response.getAccessToken(context);
        request.menu_id = "bottom_grid";

        bottomMenuApi.post2("/api/menu", request.createParams(), null, bottomMenuCallback);

        // Show loading indicator only
        curatedGrid.setVisibility(View.INVISIBLE);
        curatedLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the grid request object and the grid and spinner views that loadBottomMenu and
     * bottomMenuCallback toggle.
     */
    private void initCuratedGrid(Context context, View view) {
        bottomMenuApi = new PostRequest<>(context, MenuGetJson.Response.class);
        curatedGrid = ConversionUtils.castOrThrow(
                GridLayout.class, view.findViewById(R.id.gridCuratedService));
        curatedLoading = ConversionUtils.castOrThrow(
                ImageView.class, view.findViewById(R.id.imgCuratedServiceLoading));
    }

    private void showNotAvailable(Context context) {
        DialogHelper.showMessage(context,
                "Layanan belum tersedia, nantikan layanan ini pada update aplikasi selanjutnya", 255);
    }

    /**
     * Finds the scroll view the scroll listener reads and the bar it slides, loads both animations
     * and creates the balance loader for this view.
     */
    private void initBottomLayout(Context context, View view) {
        scrollView = ConversionUtils.castOrThrow(NestedScrollView.class,
                view.findViewById(R.id.scrollViewHome));
        bottomLayout = ConversionUtils.castOrThrow(RelativeLayout.class, view.findViewById(R.id.layoutHomeBottom));
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.d_slide_in_full_from_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.d_slide_out_full_to_bottom);
        balanceWidget = new AccountBalanceLoader(context, view);

        ViewUtils.setClickListener(view, R.id.btnIsiSaldo, topupClickListener);
    }

    /**
     * Builds the update prompt over its layout with the same slide animations as the bottom bar.
     * closeCallback must be assigned before setup.
     */
    private void initUpdatePopup(Context context, View view) {
        bottomPopup = new AppUpdateChecker(context);
        RelativeLayout layoutUpdatePopup = ConversionUtils.castOrThrow(RelativeLayout.class,
                view.findViewById(R.id.layoutUpdatePopup));
        updatePopup = new UpdatePromptView(layoutUpdatePopup, R.anim.d_slide_in_full_from_bottom,
                R.anim.d_slide_out_full_to_bottom);
        updatePopup.closeCallback = updateCallback;
        updatePopup.setup();
    }

    /**
     * The cast runs before the null check. A missing swipe view leaves refreshLayout null, and
     * every use checks for that.
     */
    private void initSwipeRefresh(final Context context, View view) {
        refreshLayout = (SwipeRefresh) view.findViewById(R.id.swipeRefreshHome);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshHome(context, true);
                }
            });
        }
    }

    /**
     * Returns early when the fragment has no activity or view, leaving every field null. Otherwise
     * the HomeRouter is created first and each init step then fills the fields that the load chain
     * and listeners rely on.
     */
    private void initViews() {
        View container = getView();
        FragmentActivity activity = getActivity();
        if (activity == null || container == null)
            return;
        lifecycleHelper = new HomeRouter(this);

        // Initialize banners
        initBanners(activity, container);

        bindButtons(container);

        initTabs(activity, container);

        initTrxGuide(activity, container);

        initCuratedGrid(activity, container);

        initBottomLayout(activity, container);

        initUpdatePopup(activity, container);

        initSwipeRefresh(activity, container);
    }

    /**
     * Stops the chain by cancelling all three requests, the update check and any balance load,
     * then clears the spinner, hides the keyboard and stops banner auto-scroll. It runs from
     * onHidden, onPause and onDestroy, so the same objects can be cancelled more than once in a
     * row.
     */
    private void releaseAll() {
        bannerApi.cancel();
        topMenuApi.cancel();
        bottomMenuApi.cancel();

        bottomPopup.cancel();
        if (balanceWidget != null) {
            balanceWidget.cancel();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }


        resetStatus();
        bannerTopPager.stopAutoScroll();
        bannerSecondPager.stopAutoScroll();
        bannerBottomPager.stopAutoScroll();
    }

    /**
     * Hide the soft keyboard for this view
     */
    private void resetStatus() {
        // Needs both the activity and the view. With either one missing, the keyboard is left as
        // it is.
        Activity activity = getActivity();
        View container = getView();

        if (activity == null || container == null)
            return;

        AppUtils.hideKeyboard(activity, container);
    }

    /**
     * Reached at the end of the load chain and after a successful scan. The formatted amount
     * arrives in balanceCallback.
     */
    private void loadBalance() {
        balanceWidget.start(balanceCallback);
    }

    /**
     * The visibility is set right after the animation starts, so the bar is shown for the
     * slide-in.
     */
    private void showBottomBar() {
        if (barVisible == false) {
            bottomLayout.startAnimation(slideInAnimation);
            bottomLayout.setVisibility(View.VISIBLE);
            barVisible = true;
        }
    }

    /**
     * Setting GONE right after starting the slide-out still lets the animation play on the view.
     */
    private void hideBottomBar() {
        if (barVisible == true) {
            bottomLayout.startAnimation(slideOutAnimation);
            bottomLayout.setVisibility(View.GONE);
            barVisible = false;
        }
    }

    /**
     * Open the app page on the Play Store, falling back to the browser
     */
    private void openPlayStore() {
        // Tries the store app's market: link first. If no activity handles it, the same details
        // page opens over https.
        String packageName = "com.arema.apps";
        packageName = packageName.replace(".debug", "");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Called when the tab is shown. It starts the update check and a non-silent refresh, which
     * begins the banner, menu, grid and balance chain.
     */
    @Override
    public void lazyLoad() {
        Logger.logDebug("Home", "OnSelected");
        super.lazyLoad();
        bottomPopup.checkForUpdate();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            refreshHome(activity, false);
        }
    }

    /**
     * Hiding the tab stops all pending loads, just as pausing does.
     */
    @Override
    public void onHidden() {
        releaseAll();
    }

    /**
     * Delegates to the router. bottomMenuCallback calls attach() again once the tiles exist.
     */
    @Override
    public void loadData() {
        lifecycleHelper.attach();
    }

    /**
     * onCreateView has already inflated the layout by now, so getView() in initViews finds the
     * views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    /**
     * Only the scanner's request code is handled, and only RESULT_OK reloads the balance.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When QR scan (camera) returns OK, refresh the balance
        if (requestCode == QRScan2.REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                loadBalance();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_home_view, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAll();
    }

    /**
     * The scroll listener comes off here and goes back on in onResume. This pairing keeps one
     * registration at a time and stops scroll handling while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseAll();
        if (scrollView != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scrollView != null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * Opens the first grid tile as if it were tapped. While the grid is still empty the route is
     * kept until the tiles arrive; a tile without a clickable root does nothing.
     */
    public void performFirstMenuClick() {
        View clickableMenu = curatedGrid.getChildAt(0);
        if (clickableMenu == null) {
            // With no tiles yet, the route is stored against this fragment. The router's attach
            // call after the grid loads then follows it.
            AppNavigation.setRoute(getActivity(), "ticket", HomeFragment.class);
        } else {
            PercentRelativeLayout layoutRoot = ConversionUtils.castOrNull(
                    PercentRelativeLayout.class, clickableMenu.findViewById(R.id.layoutRoot));
            if (layoutRoot != null) {
                layoutRoot.performClick();
            }
        }
    }
}
