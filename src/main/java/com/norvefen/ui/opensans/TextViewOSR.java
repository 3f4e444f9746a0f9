/*
 * Text view that applies the OpenSans Regular font asset through FontHelper in each of its three
 * constructors. It therefore gets this font whether it is built in code or inflated from XML, with
 * or without a default style.
 */
package com.norvefen.ui.opensans;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvefen.util.FontHelper;

public class TextViewOSR extends TextView {

	public TextViewOSR(Context context) {
		super(context);
		FontHelper.applyFont(context, this, "fonts/OpenSans-Regular.ttf");
	}

	public TextViewOSR(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontHelper.applyFont(context, this, "fonts/OpenSans-Regular.ttf");
	}

	public TextViewOSR(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontHelper.applyFont(context, this, "fonts/OpenSans-Regular.ttf");
	}

}
