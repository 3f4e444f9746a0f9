/*
 * Subclass of PreRegPhoneActivity that binds its views and click handlers through
 * OnViewChangedNotifier. onCreate makes this instance's notifier current while registering itself
 * and running super.onCreate, then restores the previous notifier and sets the layout. Each
 * setContentView override notifies the listener, and onViewChanged then assigns the email and
 * phone fields and routes the continue and back buttons to submit and goBack. It calls setUp last.
 */
package com.norvefen.registration2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.arema.apps.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhoneEmailInput_
		extends com.norvefen.registration2.PreRegPhoneActivity
		implements OnViewChangedListener {

	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(
				viewHelper);

		// Registration happens while viewHelper is the current notifier, so this activity is
		// attached to its own helper rather than to an outer one.
		restoreSavedState(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousViewHelper);
		setContentView(R.layout.d_reg_phone_email);
	}

	private void restoreSavedState(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here only on SDK versions below 5; on newer versions this falls
		// straight through to the default handling.
		if (SdkVersionHelper.getSdkInt() < 5
				&& keyCode
				== KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			onBackPressed();
		}

		return super.onKeyDown(keyCode,
				event);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The notification follows inflation, so the finder passed to onViewChanged can already
		// find the layout's views.
		viewHelper.notifyViewChanged(this::findViewById);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewHelper.notifyViewChanged(this::findViewById);
	}

	@Override
	public void setContentView(
			View view,
			ViewGroup.LayoutParams params) {

		super.setContentView(view,
				params);

		viewHelper.notifyViewChanged(this::findViewById);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		// Direct casts: a missing view leaves the field null, and a view of another type throws
		// ClassCastException.
		emailField = ((EditText) finder.findViewById(R.id.email_et));
		phoneField = ((EditText) finder.findViewById(R.id.phone_et));
		View view_submit = finder.findViewById(R.id.continue_btn);
		if (view_submit != null) {

			view_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					PhoneEmailInput_.this.submit();
				}
			});

		}

		View view_goBack = finder.findViewById(R.id.btnBack);
		if (view_goBack != null) {

			view_goBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					PhoneEmailInput_.this.goBack();
				}
			});

		}

		// Runs after the fields and listeners are assigned, so setUp can rely on them.
		setUp();
	}

}
