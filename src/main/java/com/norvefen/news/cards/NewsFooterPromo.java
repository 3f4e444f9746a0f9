/*
 * Drives a promotional footer inside an existing screen layout. It finds the footer container in
 * the given root, fills the title, body and image from a popup item, and slides the footer in or
 * out with animations. bind must run before show, because show reveals the footer only for a bound
 * item whose popup_status is 1, and only while the user has not closed it. Closing stores a flag
 * in default preferences, so later show calls keep the footer hidden. The link button sends the
 * app to the item's popup_link through the toolbar screen.
 */
package com.norvefen.news.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.maintab.AppToolbar;
import com.norvefen.model.restapi.PopupJson;
import com.norvefen.navigation.AppNavigation;
import com.norvefen.prefs.DefaultPrefs;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;
import com.norvefen.util.ViewUtils;

@Deprecated
public class NewsFooterPromo {
    private Context context;
    private ViewGroup container;
    private Animation slideInAnimation, slideOutAnimation;
    private ImageView promoImage;
    private TextView titleText, bodyText;
    /**
     * The last item passed to bind; openLink and show read it, and binding null leaves it
     * unchanged.
     */
    private PopupJson.Item popupItem;

    public NewsFooterPromo(@NonNull Context context, @NonNull View root) {
        this.context = context;
        container = ConversionUtils.castOrThrow(ViewGroup.class, root.findViewById(R.id.layoutFooterPromo));

        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.d_slide_in_full_from_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.d_slide_out_full_to_bottom);

        // Optional views
        promoImage = ConversionUtils.castOrNull(ImageView.class, container.findViewById(R.id.imgPromo));
        titleText = ConversionUtils.castOrNull(TextView.class, container.findViewById(R.id.txtTitle));
        bodyText = ConversionUtils.castOrNull(TextView.class, container.findViewById(R.id.txtBody));

        ViewUtils.setClickListener(container, R.id.btnLink, createLinkListener());
        ViewUtils.setClickListener(container, R.id.btnClose, createCloseListener());
    }

    private View.OnClickListener createCloseListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before hiding so the choice outlives this object; every later show call
                // is skipped while the flag is true.
                DefaultPrefs.put(context, "BOOL_NEWS_FOOTER_CLOSED", true, Boolean.class);
                hide();
            }
        };
    }

    private View.OnClickListener createLinkListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink();
            }
        };
    }

    private void openLink() {
        if (context != null && popupItem != null && popupItem.popup_link != null) {
            // The route is stored first so that it is already set when the toolbar screen is
            // started with clear-top right after.
            AppNavigation.setRoute(context, popupItem.popup_link, AppToolbar.class);
            ActivityHelper.startActivityClearTop(context, AppToolbar.class);
        }
    }

    public void bind(PopupJson.Item popupItem) {
        if (popupItem != null) {
            this.popupItem = popupItem;
            titleText.setText(popupItem.popup_title);
            bodyText.setText(popupItem.popup_desc);

            // The image loads only when the item names one and a server base URL is configured;
            // otherwise the image view keeps its previous content.
            if (context != null && !TextUtils.isEmpty(popupItem.popup_image)) {
                String baseUrlWithPort = ServerConfig.getBaseUrlWithPort(context);
                if (!TextUtils.isEmpty(baseUrlWithPort)) {
                    String photoUrl = UrlUtils.joinPath(baseUrlWithPort, popupItem.popup_image);
                    ImageUtils.loadImageUrl(context, photoUrl, promoImage);
                }
            }
        }
    }

    public void show() {
        // Skipped when the footer is already visible, so the slide-in animation does not replay.
        if (container.getVisibility() != View.VISIBLE) {
            Boolean isClosed = DefaultPrefs.get(context, "BOOL_NEWS_FOOTER_CLOSED", Boolean.class);
            // A missing preference counts as not closed, so on first use the footer appears as
            // soon as an active item is bound.
            if ((isClosed == null || !isClosed) && popupItem != null && popupItem.popup_status == 1) {
                container.startAnimation(slideInAnimation);
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hide() {
        // Guarded like show, so repeated hide calls do not restart the slide-out animation.
        if (container.getVisibility() != View.GONE) {
            container.startAnimation(slideOutAnimation);
            container.setVisibility(View.GONE);
        }
    }
}
