/*
 * Each of this TextView's constructors, whether reached from code or from XML inflation, finishes
 * by passing the view and the Roboto Light asset path to FontHelper.applyFont, after the platform
 * constructor has applied any attributes and style.
 */
package com.norvefen.ui.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvefen.util.FontHelper;

/**
 * Custom TextView dengan Font Roboto Light
 */
@SuppressWarnings("unused")
public class TextViewRL extends TextView {

    public TextViewRL(Context context) {
        super(context);
        FontHelper.applyFont(context, this, "fonts/Roboto-Light.ttf");
    }

    public TextViewRL(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyFont(context, this, "fonts/Roboto-Light.ttf");
    }

    public TextViewRL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontHelper.applyFont(context, this, "fonts/Roboto-Light.ttf");
    }

}
