/*
 * Shows the signed-in user's referral code and lets the user copy it or share a message built
 * around it. onCreate inflates the layout, wires the share, copy and toolbar listeners, and
 * creates the profile loader. onResume starts a profile load only while no code is known, and
 * profileCallback stores the code in referralCode and shows it. Every share button formats its
 * text from that field when clicked, and onPause cancels any pending load.
 */
package com.norvefen.referral;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.arema.apps.R;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.login.LoginHelper;
import com.norvefen.model.restapi.ProfileGetJson;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ShareUtils;
import com.norvefen.util.ViewUtils;

public class Referral extends Activity {
	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Bound to the shareFacebook view in initViews; hands the title, share text and store link to
	 * ShareUtils.shareLink.
	 */
	private View.OnClickListener shareReferralListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareUtils.shareLink(Referral.this,
					getString(R.string.referral_title),
					buildShareText(),
					Uri.parse(getString(R.string.playstore_link)),
					null,
					false);
		}
	};

	private View.OnClickListener shareWhatsappListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareUtils.shareToWhatsApp(Referral.this,
					buildShareText(), null, new SingleResultCallback<Boolean>() {
						@Override
						public void onResult(Boolean result) {
							ShareUtils.reportSharePoint(Referral.this);
						}
					});
		}
	};

	private View.OnClickListener shareOtherListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareUtils.shareText(Referral.this, buildShareText());
		}
	};

	private View.OnClickListener copyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Only the bare code goes to the clipboard, labelled with the referral_id string, not
			// the full share text.
			ClipData clip = ClipData.newPlainText(getString(R.string.referral_id), referralCode);
			clipboard.setPrimaryClip(clip);

			Toast.makeText(Referral.this, getString(R.string.referral_copy_success), Toast.LENGTH_SHORT).show();
		}
	};

	private TextView descriptionView;
	private TextView referralCodeView;
	/**
	 * Stays null until profileCallback fills it; onResume treats null as "not loaded yet", so once
	 * a code arrives, later resumes skip the profile request.
	 */
	private String referralCode;

	private LoginHelper profileLoader;

	/**
	 * Stores the code in the field that the copy and share listeners read, and shows it in
	 * referralCodeView.
	 */
	private SingleResultCallback<ProfileGetJson.Response> profileCallback = new SingleResultCallback<ProfileGetJson.Response>() {
		@Override
		public void onResult(ProfileGetJson.Response result) {
			referralCode = result.referal_code;
			referralCodeView.setText(result.referal_code);
		}
	};

	/**
	 * Does nothing when the content view cannot be found. Otherwise it binds the four click
	 * listeners and fills the description with the app name formatted into referral_description.
	 */
	private void initViews() {
		View contentView = ViewUtils.getContentView(Referral.this);
		if(contentView != null) {
			ViewUtils.setClickListener(contentView, R.id.shareFacebook, shareReferralListener);
			ViewUtils.setClickListener(contentView, R.id.shareWhatsapp, shareWhatsappListener);
			ViewUtils.setClickListener(contentView, R.id.shareOther, shareOtherListener);
			ViewUtils.setClickListener(contentView, R.id.textCopy, copyListener);

			descriptionView = ConversionUtils.castOrNull(TextView.class, contentView.findViewById(R.id.txtDescription));
			referralCodeView = ConversionUtils.castOrNull(TextView.class, contentView.findViewById(R.id.textReferralCode));

			descriptionView.setText(getString(R.string.referral_description, getString(R.string.app_name)));
		}
	}

	private void initToolbar() {
		View contentView = ViewUtils.getContentView(Referral.this);
		if(contentView != null) {
			// The toolbar is looked up on the activity rather than on contentView; the close
			// listener is attached only when the view exists and is a Toolbar.
			final Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));
			if (toolbar != null) {
				toolbar.setNavigationOnClickListener(closeListener);
			}

			ViewUtils.setTextResourceById(contentView, R.id.txtTitle, R.string.profile_undang_teman);
		}
	}

	/**
	 * Built fresh on each click, so it uses whatever code has arrived by then.
	 */
	private String buildShareText() {
		return getString(R.string.referral_share_text, referralCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_referal_view);
		AppUtils.lockOrientation(this);

		initViews();
		initToolbar();

		// Created here because onResume, which always follows onCreate, uses it to start the load.
		profileLoader = new LoginHelper(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (referralCode == null) {
			profileLoader.loadProfile(this, profileCallback);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here stops profileCallback from touching views after the screen leaves the
		// foreground. The load is restarted in onResume while no code has arrived yet.
		profileLoader.cancel();
	}
}
