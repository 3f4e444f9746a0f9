/*
 * Displays a row with an optional left image, left and right texts, an optional right arrow and a
 * bottom divider, all set through setContent. setContent is fed from XML attributes or called
 * directly. Each optional part's visibility is derived from its argument, so a later setContent
 * call re-applies every part. A static helper finds the row by id under a parent view and attaches
 * a click listener to its right-hand button.
 */
package com.norvefen.ui.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.arema.apps.R;
import com.norvefen.res.AppStyleables;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

/**
 * List item with left image, left and right text and an optional right arrow
 */
public class LIImageLRTextRightC extends FrameLayout {
    private View view;

    public LIImageLRTextRightC(Context context) {
        super(context);
        initView();
    }

    public LIImageLRTextRightC(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
        setParamFromAttr(attrs);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.d_litem_lrtext_rightc_view, this, true);
    }

    /**
     * Nothing happens when the id does not resolve to this class or the layout has no btnRight.
     * Otherwise the button gets the listener and a transparent selector background.
     */
    @SuppressWarnings("unused")
    public static final void setRightClickListener(final View opener, final @IdRes int resId, final OnClickListener listener) {
        LIImageLRTextRightC li = ConversionUtils.castOrNull(LIImageLRTextRightC.class, opener.findViewById(resId));
        if (li != null && li.view != null) {
            View btnRight = ConversionUtils.castOrNull(View.class, li.view.findViewById(R.id.btnRight));
            if (btnRight != null) {
                btnRight.setOnClickListener(listener);
                btnRight.setBackgroundResource(R.drawable.d_transparent_selector);
            }
        }
    }

    private void setParamFromAttr(AttributeSet attrs) {
        final TypedArray t = getContext().obtainStyledAttributes(attrs, AppStyleables.PageToolbarStyleable.LIImageLRTextRightC);

        final Drawable img = t.getDrawable(R.styleable.LIImageLRTextRightC_liImageTextImage);
        final String leftText = t.getString(R.styleable.LIImageLRTextRightC_liImageTextLeftText);
        final String rightText = t.getString(R.styleable.LIImageLRTextRightC_liImageTextRightText);
        final ColorStateList textColor = t.getColorStateList(R.styleable.LIImageLRTextRightC_liImageTextTextColor);
        // By default the arrow is hidden and the divider is shown.
        final boolean isArrowVisible = t.getBoolean(R.styleable.LIImageLRTextRightC_liImageTextArrowVisible, false);
        boolean showDivider = t.getBoolean(R.styleable.LIImageLRTextRightC_liImageTextShowDivider, true);
        t.recycle();

        setContent(img, leftText, rightText, textColor, isArrowVisible, showDivider);
    }

    public void setContent(Drawable img, String leftText, String rightText, ColorStateList textColor, boolean isImageVisible, boolean showDivider) {
        if (view != null) {
            ViewUtils.setImageDrawable(view, R.id.imgLeft, img);
            // A null drawable hides the image with GONE, so it takes no space in the row.
            ViewUtils.setVisibility(view, R.id.imgLeft, img != null ? View.VISIBLE : View.GONE);
            ViewUtils.setText(view, R.id.txtLeft, leftText);
            ViewUtils.setText(view, R.id.txtRight, rightText);
            // isImageVisible controls the right arrow, not the left image.
            ViewUtils.setVisibility(view, R.id.imgRightArrow, isImageVisible ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(view, R.id.viewDividerBottom, showDivider ? View.VISIBLE : View.GONE);
            if (textColor != null) {
                // Only the colour for the default state is applied, and only to the right text.
                // The left text keeps whatever colour the layout gives it.
                ViewUtils.setTextColor(view, R.id.txtRight, textColor.getDefaultColor());
            }
        }
    }
}
