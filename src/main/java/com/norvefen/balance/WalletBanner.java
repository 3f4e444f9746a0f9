package com.norvefen.balance;

import android.support.annotation.DrawableRes;

/**
 * One page of the wallet tutorial: a GIF image with its placeholder and the caption below it.
 */
public class WalletBanner {
    public final @DrawableRes int image;
    public final String text;
    public final @DrawableRes int placeholder;

    public WalletBanner(@DrawableRes int image, String text, @DrawableRes int placeholder) {
        this.image = image;
        this.text = text;
        this.placeholder = placeholder;
    }
}
