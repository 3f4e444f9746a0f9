package com.norvefen.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import com.arema.apps.R;

/**
 * Single button with the homepage new ui style
 */
public class HomeSingleButton extends SingleButton {
    /**
     * Only the Context constructor exists, so this class can be created from code but not inflated
     * from XML.
     */
    public HomeSingleButton(Context context) {
        super(context);
    }

    // Override layout id
    @Override
    protected void inflateLayout() {
        // The replacement layout must still contain txtMiddle for setParam to work.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(R.layout.d_single_button_home_new_ui, this, true);
    }
}
