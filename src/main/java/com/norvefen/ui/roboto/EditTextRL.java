/*
 * An EditText that, in each of its three constructors, lets the platform constructor run first and
 * then passes itself and the Roboto Light asset path to FontHelper.applyFont.
 */
package com.norvefen.ui.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.norvefen.util.FontHelper;

@SuppressWarnings("NullableProblems")
public class EditTextRL extends EditText {

    public EditTextRL(Context context) {
        super(context);
        // Runs after super, so the font is set on a fully built view whose XML attributes have
        // already been read.
        FontHelper.applyFont(context, this, "fonts/Roboto-Light.ttf");
    }

    public EditTextRL(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyFont(context, this, "fonts/Roboto-Light.ttf");
    }

    public EditTextRL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontHelper.applyFont(context, this, "fonts/Roboto-Light.ttf");
    }
}
