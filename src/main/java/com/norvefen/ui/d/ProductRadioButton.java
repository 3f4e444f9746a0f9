/*
 * Creates a radio button that shows only its text over a selector background. An empty
 * StateListDrawable replaces the check mark, padding is removed, the text is centred, and the text
 * colour, font and 18sp size are fixed in code.
 */
package com.norvefen.ui.d;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.RadioButton;

import com.arema.apps.R;
import com.norvefen.util.FontHelper;

/**
 * A radio button styled with the product radio selector.
 */
public class ProductRadioButton extends RadioButton {
    public ProductRadioButton(Context context) {
        super(context);
        initStyle(context);
    }

    private void initStyle(Context context) {
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
        setButtonDrawable(new StateListDrawable());
        setBackgroundResource(R.drawable.d_product_radio_selector);
        setTextColor(getResources().getColorStateList(R.color.d_radio_color_size_selector));

        // Apply the custom font
        FontHelper.applyFont(context, this, "fonts/Roboto-Light.ttf");
        setTextSize(18);
    }
}
