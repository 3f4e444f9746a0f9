/*
 * Holds one top-up entry: its TopupType, display title and icon resource. type and title are fixed
 * at construction, while iconRes remains public and writable. createDefault returns a
 * bank-transfer entry.
 */
package com.norvefen.topup;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.arema.apps.R;

public class TopupItem {
    public enum TopupType {
        BankTransfer,
        BNIVA,
        Finpay,
        SevenEleven;

        /**
         * values() returns a new array on every call, so it is cached once here for TopupAdapter's
         * view-type count.
         */
        public static final TopupType[] ALL_TYPES = TopupType.values();
    }

    public final @NonNull
    TopupType type;
    public final String title;
    public @DrawableRes int iconRes;


    public TopupItem(@NonNull TopupType type, String title, @DrawableRes int iconRes) {
        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
    }

    @NonNull
    public static TopupItem createDefault() {
        return new TopupItem(TopupType.BankTransfer,
                "Transfer Bank", R.drawable.ic_topup_transfer);
    }

}
