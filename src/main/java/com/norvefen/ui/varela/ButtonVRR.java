/*
 * Button that, in each of its three constructors, lets the platform set it up first and then has
 * FontHelper apply the VarelaRound-Regular font asset, so the typeface is set whether the view is
 * built in code or inflated from XML.
 */
package com.norvefen.ui.varela;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.norvefen.util.FontHelper;

public class ButtonVRR extends Button
{
    public ButtonVRR(Context context)
    {
        super(context);
        FontHelper.applyFont(context, this, "fonts/VarelaRound-Regular.ttf");
    }

    public ButtonVRR(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        FontHelper.applyFont(context, this, "fonts/VarelaRound-Regular.ttf");
    }

    public ButtonVRR(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        FontHelper.applyFont(context, this, "fonts/VarelaRound-Regular.ttf");
    }
}
