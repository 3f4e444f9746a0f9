/*
 * Shows one promotion in full, read as a PromoDetailArgs from the intent extra stored under
 * EXTRA_PROMO_KEY. onCreate binds the views, makes the dismiss button finish the screen, and then
 * fills the image, title, body, due date, link and merchant address. When the extra or its promo
 * is absent, the views keep their layout state. The link and address rows are hidden when their
 * text is null or empty.
 */
package com.norvefen.infopromo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.arema.apps.R;
import com.norvefen.ServerConfig;
import com.norvefen.model.restapi.PromotionsJson;
import com.norvefen.ui.opensans.TextViewOSB;
import com.norvefen.ui.opensans.TextViewOSL;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.UrlUtils;

public class PromoDetailActivity extends Activity {
    /**
     * Carries the promotion passed in; PromoItem.openDetail fills it and hands it to
     * ActivityHelper under EXTRA_PROMO_KEY.
     */
    public static class PromoDetailArgs {
        public PromotionsJson.Item promo;
    }

    /**
     * The class name with "1" appended; sender and receiver both read this constant, so they use
     * the same extra key.
     */
    public static final String EXTRA_PROMO_KEY = PromoDetailActivity.class.getName() + "1";
    private ImageView promoImage;
    private ImageView dismissButton;
    private TextViewOSB titleText;
    private TextViewOSL bodyText;
    private TextViewOSL dueDateText;
    private TextViewOSL addressText;
    private TextViewOSL linkText;

    private void bindViews() {
        promoImage = (ImageView)findViewById(R.id.imagePromoDetail);
        dismissButton = (ImageView)findViewById(R.id.buttonDismiss);
        titleText = (TextViewOSB)findViewById(R.id.textTitle);
        bodyText = (TextViewOSL)findViewById(R.id.textBody);
        dueDateText = (TextViewOSL)findViewById(R.id.textPromoDueDate);
        addressText = (TextViewOSL)findViewById(R.id.textMerchantAddress);
        linkText = (TextViewOSL)findViewById(R.id.textPromoLink);
    }

    private String[] splitTitle(String title) {
        // Splits at the first space only, giving at most two parts: "Big Sale Today" gives "Big"
        // and "Sale Today". A null title stays null.
        return title == null ? null : title.split(" ", 2);
    }

    private void setDismissListener() {
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showPromo() {
        PromoDetailArgs args = ActivityHelper.getExtra(this, EXTRA_PROMO_KEY, PromoDetailArgs.class);

        if (args != null && args.promo != null) {
            PromotionsJson.Item promo = args.promo;
            // Cleared first; an image is loaded only when both the image path and the server base
            // URL are non-empty.
            promoImage.setImageDrawable(null);
            if (!TextUtils.isEmpty(promo.promo_image)) {
                String serverUrl = ServerConfig.getBaseUrlWithPort(this);
                if (!TextUtils.isEmpty(serverUrl)) {
                    String imgUrl = UrlUtils.joinPath(serverUrl, promo.promo_image);
                    ImageUtils.loadImageUrl(this, imgUrl, promoImage);
                }
            }

            String[] sepTitle = splitTitle(promo.promo_title);

            // A title containing a space is broken after its first word onto two lines; a one-word
            // title gives a single part and is shown as it is.
            if (sepTitle != null && sepTitle.length == 2) {
                String spanTitle = sepTitle[0] + "\n" + sepTitle[1];
                titleText.setText(spanTitle);
            } else
                titleText.setText(promo.promo_title);

            bodyText.setText(promo.promo_desc);
            dueDateText.setText(promo.promo_duedate);

            if (promo.promo_link == null || TextUtils.isEmpty(promo.promo_link)) {
                linkText.setVisibility(View.GONE);
            } else {
                // The link is shown under a fixed prompt line.
                String msg = "Klik disini untuk selengkapnya";
                linkText.setText(msg + "\n" + promo.promo_link);
            }

            if (promo.merchant_address == null || TextUtils.isEmpty(promo.merchant_address))
                addressText.setVisibility(View.GONE);
            else {
                // Joins the address, district and city with single spaces; only the address itself
                // is checked for null or emptiness.
                String addr = promo.merchant_address + " " + promo.merchant_district + " " + promo.merchant_city;
                addressText.setText(addr);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_promo_detail_activity_view);
        bindViews();
        setDismissListener();
        showPromo();
    }

}
