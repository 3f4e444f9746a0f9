/*
 * EditText that, in each of its three constructors, lets the platform set it up first and then has
 * FontHelper apply the VarelaRound-Regular font asset, so the typeface is set whether the field is
 * built in code or inflated from XML.
 */
package com.norvefen.ui.varela;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.norvefen.util.FontHelper;

public class EditTextVRR extends EditText
{
    public EditTextVRR(Context context)
    {
        super(context);
        FontHelper.applyFont(context, this, "fonts/VarelaRound-Regular.ttf");
    }

    public EditTextVRR(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        FontHelper.applyFont(context, this, "fonts/VarelaRound-Regular.ttf");
    }

    public EditTextVRR(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        FontHelper.applyFont(context, this, "fonts/VarelaRound-Regular.ttf");
    }
}
