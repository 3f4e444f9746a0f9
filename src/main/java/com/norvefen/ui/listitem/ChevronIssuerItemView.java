/*
 * Issuer list row that inflates a chevron layout into itself and then fills the inherited view
 * fields from it. The constructor registers the row as a listener on its own notifier. When
 * onFinishInflate runs, it inflates the layout and calls notifyViewChanged, which leads to
 * onViewChanged. That looks up the child views and attaches click handlers that forward to the
 * base class's icon and wrapper handlers.
 */
package com.norvefen.ui.listitem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChevronIssuerItemView extends IssuerItemView
		implements OnViewChangedListener {
	private boolean inflated = false;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

	private void init() {

		// Swap in this instance's notifier so that the static register call attaches the listener
		// to it and not to whichever notifier is current; the swap back afterwards leaves the
		// global notifier as it was.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier);

		OnViewChangedNotifier.registerOnViewChangedListener(this);

		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public ChevronIssuerItemView(Context context) {
		super(context);
		init();
	}

	public static IssuerItemView create(Context context) {
		ChevronIssuerItemView instance = new ChevronIssuerItemView(context);
		// A view built in code is not inflated from XML, so onFinishInflate is called here by
		// hand; without it, the child layout is never added and every view field stays null.
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		subtitleIcon = (ImageView) hasViews.findViewById(R.id.imageSubtitle);
		subtitleView = (TextView) hasViews.findViewById(R.id.textSubtitle);
		iconView = (ImageView) hasViews.findViewById(R.id.imageIcon);
		titleView = (TextView) hasViews.findViewById(R.id.textTitle);
		extraSubtitleView = (TextView) hasViews
				.findViewById(R.id.textSubtitleExtra);
		// A layout without one of these ids leaves that click unbound instead of throwing.
		if (subtitleIcon != null)
			subtitleIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onIconClicked();
				}
			});
		View wrapper = hasViews.findViewById(R.id.issuer_wrapper);
		if (wrapper != null) {
			wrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onWrapperClicked();
				}
			});
		}
	}

	@Override
	public void onFinishInflate() {
		// The flag makes a second onFinishInflate call skip inflation, so the child layout is
		// never added twice.
		if (!inflated) {
			inflated = true;

			inflate(getContext(), R.layout.d_big_list_item_chevron_icon, this);

			// Binding Views
			onViewChangedNotifier.notifyViewChanged(this::findViewById);
		}

		super.onFinishInflate();
	}

}
