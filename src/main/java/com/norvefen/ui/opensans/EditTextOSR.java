/*
 * AppCompat text entry field that applies the OpenSans Regular font asset through FontHelper in
 * all three constructors. It gets this font whether it is built in code or inflated from XML, with
 * or without a default style.
 */
package com.norvefen.ui.opensans;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.norvefen.util.FontHelper;

public class EditTextOSR extends AppCompatEditText {

	public EditTextOSR(Context context) {
		super(context);
		FontHelper.applyFont(context, this, "fonts/OpenSans-Regular.ttf");
	}

	public EditTextOSR(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontHelper.applyFont(context, this, "fonts/OpenSans-Regular.ttf");
	}

	public EditTextOSR(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontHelper.applyFont(context, this, "fonts/OpenSans-Regular.ttf");
	}

}
