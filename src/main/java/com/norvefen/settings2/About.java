/*
 * Shows the about screen: title, a fixed version string and underlined links to the bundled
 * privacy policy and terms pages. Each link opens WebViewContainer with a PageData that names a
 * local asset html file and a title from resources. The dimmer view and the toolbar navigation
 * both close the screen. The debug button gets a listener but is then hidden in onCreate, so it
 * cannot be tapped here.
 */
package com.norvefen.settings2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.debug.DebugActivity;
import com.norvefen.ui.web.WebViewContainer;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class About extends Activity {

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener privacyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WebViewContainer.PageData pageData = new WebViewContainer.PageData();
			pageData.title = getString(R.string.privacy_policy);
			pageData.url = "file:///android_asset/html/privacypolicy.html";

			ActivityHelper.openActivityWithExtra(About.this,
					WebViewContainer.class, WebViewContainer.EXTRA_KEY, pageData);
		}
	};

	private View.OnClickListener termsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WebViewContainer.PageData pageData = new WebViewContainer.PageData();
			pageData.title = getString(R.string.terms_and_conditions);
			pageData.url = "file:///android_asset/html/termsandconditions.html";

			ActivityHelper.openActivityWithExtra(About.this,
					WebViewContainer.class, WebViewContainer.EXTRA_KEY, pageData);
		}
	};

	private final View.OnClickListener debugClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityHelper.openActivity(About.this, DebugActivity.class);
		}
	};

	private void setupToolbar(View view)
	{
		Toolbar toolbar = ConversionUtils.castOrNull(Toolbar.class, findViewById(R.id.toolbar));

		if (toolbar != null) {
			toolbar.setNavigationOnClickListener(backClickListener);
		}

		ViewUtils.setTextOrHide(view, R.id.txtTitle, getText(R.string.about_app));
	}

	private void bindAppInfo(View view)
	{
		// The version text is a fixed literal, not read from the package, so it does not follow
		// the build's own version.
		ViewUtils.setText(view, R.id.txtAppVersion, String.format("Version %s", "1.5.0-131"));
		ViewUtils.underline(view, R.id.txtPrivacyPolicy);
		ViewUtils.underline(view, R.id.txtTermsConditions);
	}

	private void hideDebugButton(View view)
	{
		// GONE rather than INVISIBLE, so the hidden button takes no layout space.
		ViewUtils.setVisibility(view, R.id.btnDebug, View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_about2_view);
		AppUtils.lockOrientation(this);

		ViewGroup content = ViewUtils.getContentView(this);
		if (content != null)
		{
			ViewUtils.setClickListener(content, R.id.viewAppDimmer, backClickListener);
			ViewUtils.setClickListener(content, R.id.txtPrivacyPolicy, privacyClickListener);
			ViewUtils.setClickListener(content, R.id.txtTermsConditions, termsClickListener);
			ViewUtils.setClickListener(content, R.id.btnDebug, debugClickListener);

			setupToolbar(content);
			bindAppInfo(content);
			// Runs after the listener is set, so the button stays wired but invisible; without
			// this call it would open DebugActivity.
			hideDebugButton(content);
		}
	}
}
