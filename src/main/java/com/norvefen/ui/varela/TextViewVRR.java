/*
 * AppCompatTextView that, in each of its three constructors, lets the platform set it up first and
 * then has FontHelper apply the VarelaRound-Regular font asset, so the typeface is set whether the
 * label is built in code or inflated from XML layouts.
 */
package com.norvefen.ui.varela;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.norvefen.util.FontHelper;

public class TextViewVRR extends AppCompatTextView
{
    public TextViewVRR(Context context)
    {
        super(context);
        FontHelper.applyFont(context, this, "fonts/VarelaRound-Regular.ttf");
    }

    public TextViewVRR(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        FontHelper.applyFont(context, this, "fonts/VarelaRound-Regular.ttf");
    }

    public TextViewVRR(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        FontHelper.applyFont(context, this, "fonts/VarelaRound-Regular.ttf");
    }
}
