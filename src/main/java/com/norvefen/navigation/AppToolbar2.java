/*
 * Routes the first segment of a pending deep link on the main screen: tab names switch tabs and
 * pass the rest of the link on to that tab's class, and other names open the sidebar, a screen or
 * a popup. Every collaborator is held by a weak reference, so a toolbar that outlives its activity
 * does nothing rather than keeping it alive. attach must run while the activity exists for the
 * stored route to be consumed.
 */
package com.norvefen.navigation;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvefen.balance.TopupBalance;
import com.norvefen.formgen.FGActivity;
import com.norvefen.home.FullscreenPopupPromo;
import com.norvefen.lib.DualResultCallback;
import com.norvefen.login.Logout;
import com.norvefen.maintab.MainTab;
import com.norvefen.maintab.MainTabController;
import com.norvefen.settings2.BiodataNewUI;
import com.norvefen.share.PromoPopupManager;
import com.norvefen.transfer.BalanceTransfer;
import com.norvefen.ui.tab.TabView2;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.Logger;

import java.lang.ref.WeakReference;

public class AppToolbar2 {

	/**
	 * The activity is looked up only when the route arrives, so if it has been collected the route
	 * is dropped.
	 */
	private DualResultCallback<String, Uri> listener = new DualResultCallback<String, Uri>() {
		@Override
		public void onResult(String route, Uri uri) {
			Activity activity = activityRef.get();
			if (activity != null) {
				route(activity, route, uri);
			}
		}
	};
	@NonNull
	private final WeakReference<Activity> activityRef;
	@NonNull
	private final WeakReference<MainTabController> mainTabRef;
	@NonNull
	private final WeakReference<TabView2> tabSelectorRef;
	@NonNull
	private final WeakReference<FullscreenPopupPromo> homeRef;
	@NonNull
	private final WeakReference<PromoPopupManager> shareRef;

	public AppToolbar2(@NonNull Activity activity, @NonNull MainTabController mainTab,
					   @NonNull TabView2 tabSelector, @NonNull FullscreenPopupPromo home, @NonNull PromoPopupManager share) {
		activityRef = new WeakReference<>(activity);
		mainTabRef = new WeakReference<>(mainTab);
		tabSelectorRef = new WeakReference<>(tabSelector);
		homeRef = new WeakReference<>(home);
		shareRef = new WeakReference<>(share);
	}

	private void openProfile(@NonNull Activity activity) {
		ActivityHelper.openActivityForResult(activity, BiodataNewUI.class, 0);
	}

	private void openTopup(@NonNull Activity activity, @Nullable Uri uri) {
		if (uri != null) {
			// The rest of the link is stored as a route targeted at TopupBalance and is read when
			// navigate is called with a TopupBalance target.
			AppNavigation.setRoute(activity, uri.toString(), TopupBalance.class);
		}
		ActivityHelper.openActivityForResult(activity, TopupBalance.class, 0);
	}

	/**
	 * domain is the lowercased first segment and uri is the rest of the link; an empty domain does
	 * nothing.
	 */
	private void route(@NonNull Activity activity, @NonNull String domain, @Nullable Uri uri) {
		if (!TextUtils.isEmpty(domain)) {
			MainTab targetTab = null;
			switch (domain) {
				case "home":
					targetTab = MainTab.Home;
					break;
				case "news":
					targetTab = MainTab.News;
					break;
				case "products":
					targetTab = MainTab.Products;
					break;
				case "calendar":
					targetTab = MainTab.Calendar;
					break;
				case "search":
					targetTab = MainTab.Search;
					break;
				case "sidebar":
					MainTabController tabCtrl = mainTabRef.get();
					if (tabCtrl != null) {
						tabCtrl.openSidebar();
					}
					return;
				case "topup":
					openTopup(activity, uri);
					return;
				case "profile":
					openProfile(activity);
					return;
				case "transfer":
					openTransfer(activity, uri);
					return;
				case "logout":
					logout();
					return;
				case "form":
					openForm(uri);
					return;
				case "popup":
					openPopup(uri);
					return;
				default:
					Logger.logDebug("AppToolbar", "Unknown main route: " + domain);
					return;
			}

			// Only the tab cases reach this point, so targetTab is set; the remaining path is
			// stored for the tab's class to consume when it calls navigate.
			if (uri != null) {
				AppNavigation.setRoute(activity, uri.toString(), targetTab.targetClass);
			}
			// A tab that is not in TAB_ORDER gives -1, so no tab is switched, although the route
			// stays stored.
			int idx = MainTab.TAB_ORDER.indexOf(targetTab);
			if (idx >= 0) {
				TabView2 tabCtrl = tabSelectorRef.get();
				if (tabCtrl != null) {
					tabCtrl.selectTab(idx, true);
				}
			}
		}
	}

	private void openForm(@Nullable Uri uri) {
		// The first remaining segment names the form, so form/signup opens FGActivity with
		// formName signup.
		if (uri != null && uri.getPathSegments().size() > 0) {
			String route = uri.getPathSegments().get(0);
			FGActivity.FormArgs args = new FGActivity.FormArgs();
			args.formName = route;

			Activity activity = activityRef.get();
			if (activity != null) {
				ActivityHelper.openActivityWithExtraForResult(activity, FGActivity.class, FGActivity.FORM_ARGS_KEY, args, 0);
			}
		}
	}

	private void logout() {
		Activity activity = activityRef.get();
		if (activity != null) {
			ActivityHelper.openActivityWithExtra(activity, Logout.class, Logout.LOGOUT_EXTRA_KEY, new Logout.LogoutExtra());
		}
	}

	private void openTransfer(@NonNull Activity activity, @Nullable Uri uri) {
		if (uri != null) {
			// For example, transfer/0812 leaves 0812 stored for BalanceTransfer, where
			// TransferRouter reads it.
			AppNavigation.setRoute(activity, uri.toString(), BalanceTransfer.class);
		}
		ActivityHelper.openActivityForResult(activity, BalanceTransfer.class, 0);
	}

	private void openPopup(@Nullable Uri uri) {
		if (uri != null && uri.getPathSegments().size() > 0) {
			String popup = uri.getPathSegments().get(0);
			// promo re-checks the fullscreen promo and share fetches the share popup; each is
			// skipped if its object has been collected.
			switch (popup) {
				case "promo":
					FullscreenPopupPromo home = homeRef.get();
					if (home != null) {
						home.checkPopup();
					}
					break;
				case "share":
					PromoPopupManager share = shareRef.get();
					if (share != null) {
						share.fetchPopup();
					}
					break;
				default:
					Logger.logDebug("AppToolbar", "Unknown popup route: " + popup);
					break;
			}
		}
	}

	public void attach() {
		Activity activity = activityRef.get();
		if (activity != null) {
			// The activity is both the context and the target, so only routes with no target, or
			// targeted at this activity's class, are taken.
			AppNavigation.navigate(activity, activity, listener);
		}
	}
}
