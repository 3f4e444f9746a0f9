/*
 * Maps payment issuers to a logo drawable and a display label. A REST issuer item is first
 * classified into an IssuerType by keywords found in its description, and a switch on that type
 * then picks the resource or text. The Item-taking helpers only chain parseIssuer into getLogoRes
 * or getLabel, so an unrecognised description ends as logo 0 or a null label.
 */
package com.norvefen.account.external;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.arema.apps.R;
import com.norvefen.model.restapi.IssuersGetJson;

import java.util.Locale;

public class IssuerMapper {

    @DrawableRes
    public static int getLogoRes(@Nullable IssuerType issuer) {
        // Stays 0 when issuer is null; all four IssuerType constants are covered by the switch
        // below.
        int result = 0;

        if (issuer != null) {
            switch (issuer) {
                case CimbNiaga:
                    result = R.drawable.ic_mastervisa_logo;
                    break;
                case CimbClicks:
                    result = R.drawable.ic_cimb_combo_logo;
                    break;
                case BcaKlikPay:
                    result = R.drawable.ic_bca_klikpay_logo;
                    break;
                case MandiriClickpay:
                    result = R.drawable.ic_mandiri_clickpay_logo;
                    break;
            }
        }

        return result;
    }

    @Nullable
    public static IssuerType parseIssuer(@NonNull IssuersGetJson.Item item) {
        IssuerType result = null;

        // Keywords are tested in order against the lowercased description, and the first match
        // wins. For example, "CIMB Niaga Click" yields CimbNiaga, not CimbClicks, because "niaga"
        // is checked before "click". Locale.ENGLISH keeps lowercasing independent of the device
        // locale.
        if (!TextUtils.isEmpty(item.description)) {
            if (item.description.toLowerCase(Locale.ENGLISH).contains("niaga")) {
                result = IssuerType.CimbNiaga;
            } else if (item.description.toLowerCase(Locale.ENGLISH).contains("bca")) {
                result = IssuerType.BcaKlikPay;
            } else if (item.description.toLowerCase(Locale.ENGLISH).contains("mandiri")) {
                result = IssuerType.MandiriClickpay;
            } else if (item.description.toLowerCase(Locale.ENGLISH).contains("click")) {
                result = IssuerType.CimbClicks;
            }
        }

        // Null when the description is null or empty, or contains none of the four keywords.
        return result;
    }

    @DrawableRes
    public static int getLogoResFor(@NonNull IssuersGetJson.Item item) {
        // An item whose description matches no keyword parses to null, which getLogoRes turns into
        // 0.
        return getLogoRes(parseIssuer(item));
    }

    public static String getLabel(@Nullable IssuerType issuer) {
        // Only CimbNiaga and CimbClicks have labels; BcaKlikPay, MandiriClickpay and null all
        // yield null, so callers must cope with a null label.
        String result = null;

        if (issuer != null) {
            switch (issuer) {
                case CimbNiaga:
                    result = "Kartu Kredit / Debit";
                    break;
                case CimbClicks:
                    result = "Online Banking";
                    break;
            }
        }

        return result;
    }

    /**
     * Same chaining as getLogoResFor, so an unrecognised item gives a null label.
     */
    public static String getLabelFor(@NonNull IssuersGetJson.Item item) {
        return getLabel(parseIssuer(item));
    }
}
