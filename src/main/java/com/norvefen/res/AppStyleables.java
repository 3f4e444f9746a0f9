/*
 * Exposes the generated R.styleable attribute arrays as constants in one nested holder class, for
 * custom views to pass to obtainStyledAttributes. Each field holds the same array reference as its
 * R.styleable counterpart, so the generated index constants still line up with it. Neither class
 * can be instantiated, because both constructors are private and every member is static.
 */
package com.norvefen.res;

import com.arema.apps.R;

/**
 * Attribute arrays of the app's custom views, passed to obtainStyledAttributes. Each is the
 * declare-styleable of the same name in res/values/attrs.xml, whose attributes stand in the
 * order of the indices that its view reads.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    /**
     * Holds the arrays of all twelve views, not only the toolbar's. Callers reach each one as
     * AppStyleables.PageToolbarStyleable followed by the styleable name.
     */
    public static final class PageToolbarStyleable {

        public static final int[] NumPad = R.styleable.NumPad;
        public static final int[] BigListItem = R.styleable.BigListItem;
        public static final int[] LIImageLRTextRightC = R.styleable.LIImageLRTextRightC;
        public static final int[] LITextDate = R.styleable.LITextDate;
        public static final int[] LITextInput = R.styleable.LITextInput;
        public static final int[] LITextDropdown = R.styleable.LITextDropdown;
        public static final int[] CircleProgress = R.styleable.CircleProgress;
        public static final int[] PageToolbar = R.styleable.PageToolbar;
        public static final int[] CategoryIconButton = R.styleable.CategoryIconButton;
        public static final int[] LeftRightButtons = R.styleable.LeftRightButtons;
        public static final int[] SingleButton = R.styleable.SingleButton;
        public static final int[] BankCard = R.styleable.BankCard;

        private PageToolbarStyleable() {
        }
    }
}
