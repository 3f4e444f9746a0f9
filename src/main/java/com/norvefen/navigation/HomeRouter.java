/*
 * Acts on a pending deep link inside the home fragment: the first path segment picks a screen to
 * open, the ticket menu or a coming-soon dialog, and the rest of the link is ignored. The fragment
 * is held weakly and checked again when the callback runs.
 */
package com.norvefen.navigation;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.norvefen.home.HomeFragment;
import com.norvefen.infoevent.InfoEventActivity;
import com.norvefen.infopromo.InfoPromoActivity;
import com.norvefen.lib.DualResultCallback;
import com.norvefen.leaderboard.LeaderBoardActivity;
import com.norvefen.paymentaccount.PaymentAccount;
import com.norvefen.qrscan.QRScan2;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.Logger;

import java.lang.ref.WeakReference;

public class HomeRouter {

	private DualResultCallback<String, Uri> listener = new DualResultCallback<String, Uri>() {
		@Override
		public void onResult(String route, Uri uri) {
			// Only the head segment is used; the uri is dropped.
			Fragment frag = fragmentRef.get();
			if (frag != null) {
				route(frag, route);
			}
		}
	};
	@NonNull
	private final WeakReference<Fragment> fragmentRef;

	public HomeRouter(@NonNull Fragment fragment) {
		fragmentRef = new WeakReference<>(fragment);
	}

	/**
	 * Only a HomeFragment can perform the ticket action; any other fragment does nothing.
	 */
	private void openTicket(@NonNull Fragment fragment) {
		HomeFragment homeFragment = ConversionUtils.castOrNull(HomeFragment.class, fragment);
		if (homeFragment != null) {
			homeFragment.performFirstMenuClick();
		}
	}

	/**
	 * Each screen is opened through the fragment with request code 0.
	 */
	private void route(@NonNull Fragment fragment, @NonNull String domain) {
		if (!TextUtils.isEmpty(domain)) {
			switch (domain) {
				case "qr":
					ActivityHelper.openActivityFromFragmentForResult(fragment, QRScan2.class, 0);
					break;
				case "sponsor":
					// no action for this route
					break;
				case "ticket":
					openTicket(fragment);
					break;
				case "promo":
					ActivityHelper.openActivityFromFragmentForResult(fragment, InfoPromoActivity.class, 0);
					break;
				case "event":
					ActivityHelper.openActivityFromFragmentForResult(fragment, InfoEventActivity.class, 0);
					break;
				case "leaderboard":
					ActivityHelper.openActivityFromFragmentForResult(fragment, LeaderBoardActivity.class, 0);
					break;
				case "coming-soon":
					showComingSoon(fragment);
					break;
				case "account":
					ActivityHelper.openActivityFromFragmentForResult(fragment, PaymentAccount.class, 0);
					break;
				default:
					// Unknown names are logged and ignored; by this point AppNavigation has
					// already cleared the route.
					Logger.logDebug("Home", "Unknown home route: " + domain);
					break;
			}
		}
	}

	private void showComingSoon(@NonNull Fragment frag) {
		// A fragment that is not attached to an activity gets null here, and no dialog is shown.
		FragmentActivity activity = frag.getActivity();
		if (activity != null) {
			DialogHelper.showMessage(activity, "Layanan belum tersedia, nantikan layanan ini pada update aplikasi selanjutnya", 255);
		}
	}

	public void attach() {
		Fragment fragment = fragmentRef.get();
		if (fragment != null) {
			// The fragment, not its activity, is the target, so only untargeted routes or routes
			// stored for the fragment's class are consumed here.
			AppNavigation.navigate(fragment.getActivity(), fragment, listener);
		}
	}
}
