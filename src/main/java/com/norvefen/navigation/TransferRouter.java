/*
 * Consumes a route stored for BalanceTransfer and passes its first path segment to setPhone when
 * that segment is all digits.
 */
package com.norvefen.navigation;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvefen.lib.DualResultCallback;
import com.norvefen.transfer.BalanceTransfer;

import java.lang.ref.WeakReference;

public class TransferRouter {

	private DualResultCallback<String, Uri> listener = new DualResultCallback<String, Uri>() {
		@Override
		public void onResult(String route, Uri uri) {
			applyAmount(route);
		}
	};
	@NonNull
	private final WeakReference<BalanceTransfer> transferRef;

	public TransferRouter(@NonNull BalanceTransfer transfer) {
		transferRef = new WeakReference<>(transfer);
	}

	private void applyAmount(@NonNull String customAmt) {
		if (!TextUtils.isEmpty(customAmt)) {
			// Empty strings are rejected first because isDigitsOnly returns true for them; 0812 is
			// applied, while 08a2 is ignored.
			if (TextUtils.isDigitsOnly(customAmt)) {
				BalanceTransfer transfer = transferRef.get();
				if (transfer != null) {
					transfer.setPhone(customAmt);
				}
			}
		}
	}

	public void attach() {
		Activity activity = transferRef.get();
		if (activity != null) {
			// The activity is both context and target, so routes stored for BalanceTransfer are
			// taken here.
			AppNavigation.navigate(activity, activity, listener);
		}
	}
}
