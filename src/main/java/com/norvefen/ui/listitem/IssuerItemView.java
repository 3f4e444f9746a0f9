/*
 * Row view that shows one issuer: its name as the title, its description as the subtitle, optional
 * extra text and a logo loaded from the server. A subclass must fill the protected view fields
 * before setItem or setExtraInfo is called, because refreshViews uses them. Clicks are forwarded
 * to the listener given to setOnIssuerSelected.
 */
package com.norvefen.ui.listitem;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.model.restapi.IssuersGetJson;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

public class IssuerItemView extends LinearLayout {

	// The issuer item displayed by this view
	private IssuersGetJson.Item item;
	private String extraText;
	private boolean showExtra;
	// Referenced views
	protected ImageView subtitleIcon;
	protected TextView subtitleView, extraSubtitleView, titleView;
	protected ImageView iconView;

	// Listener
	IssuerSelectedListener listener;

	public interface IssuerSelectedListener {
		void onIssuerSelected(IssuersGetJson.Item item);

		void onDetailsRequested();
	}

	public IssuerItemView(Context context) {
		super(context);
	}

	/**
	 * Assumes setOnIssuerSelected was called before any click arrives.
	 */
	void onIconClicked() {
		listener.onDetailsRequested();
	}

	void onWrapperClicked() {
		listener.onIssuerSelected(item);
	}

	/**
	 * Runs from both setters, so item must already be set when setExtraInfo is called. The view
	 * fields must be bound as well.
	 */
	private void refreshViews() {

		setClickable(true);

		// Set Title
		ViewUtils.setTextIfNotNull(this.titleView, item.name);

		// Set Subtitle
		ViewUtils.setTextOrHideView(this.subtitleView, item.description);

		// With extra info shown, the icon keeps its own colours and the extra views are made
		// visible. Otherwise the icon is tinted with the primary colour.
		if (showExtra) {
			this.iconView.clearColorFilter();
			this.subtitleIcon.setVisibility(VISIBLE);
			this.extraSubtitleView.setVisibility(VISIBLE);
			ViewUtils.setTextIfNotNull(this.extraSubtitleView, extraText);
		} else {
			this.iconView.setColorFilter(
					ContextCompat.getColor(getContext(), R.color.primary_color));
		}

		// The logo URL is the server base URL, then "/images/public/", then the logo path. When
		// the joined base is empty, no image is requested. The placeholder drawable fills
		// imageIcon until the load finishes.
		if (item.logo != null) {
			String imageBaseUrl = UrlUtils.joinPath(
					ServerConfig.getBaseUrlWithPort(getContext()),
					"/images/public/");
			if (!TextUtils.isEmpty(imageBaseUrl)) {
				String imageUrl = UrlUtils.joinPath(imageBaseUrl, item.logo);
				ImageUtils.loadImageUrlIntoViewIdWithPlaceholder(getContext(),
						imageUrl, this, R.id.imageIcon,
						R.drawable.ic_other_payment_option);
			}
		}
	}

	public void setExtraInfo(String extraText, boolean showExtra) {
		this.extraText = extraText;
		this.showExtra = showExtra;
		refreshViews();
	}

	public void setItem(IssuersGetJson.Item item) {
		this.item = item;
		refreshViews();
	}

	public void setOnIssuerSelected(IssuerSelectedListener listener) {
		this.listener = listener;
	}
}
