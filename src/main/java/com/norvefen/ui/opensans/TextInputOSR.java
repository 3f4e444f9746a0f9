/*
 * TextInputEditText that applies the OpenSans Regular font asset through FontHelper. Only the
 * constructor for building it in code is provided.
 */
package com.norvefen.ui.opensans;

import android.content.Context;
import android.support.design.widget.TextInputEditText;

import com.norvefen.util.FontHelper;

public class TextInputOSR extends TextInputEditText {

	public TextInputOSR(Context context) {
		super(context);
		FontHelper.applyFont(context, this, "fonts/OpenSans-Regular.ttf");
	}

}
