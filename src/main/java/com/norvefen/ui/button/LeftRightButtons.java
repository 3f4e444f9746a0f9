/*
 * Shows a pair of left and right text buttons inflated from a layout, with the texts and
 * optionally the layout chosen through XML attributes. In the layout editor it adds a plain dark
 * grey 48dp bar instead, so view stays null and setTexts does nothing. Otherwise view holds the
 * result of inflate, which with attachToRoot true is this layout itself, and setTexts finds the
 * two text views through it.
 */
package com.norvefen.ui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.arema.apps.R;
import com.norvefen.res.AppStyleables;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class LeftRightButtons extends LinearLayout {

    private View view;

    public LeftRightButtons(final Context context) {
        super(context);
        // isInEditMode is true only inside layout tools, and there the real layout is not
        // inflated.
        if (isInEditMode())
            addPlaceholder();
        else {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.d_left_right_buttons, this, true);
        }
    }

    public LeftRightButtons(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode())
            addPlaceholder();
        else
            initFromAttr(context, attrs);
    }

    private void addPlaceholder() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ph = new LinearLayout(getContext());
        ph.setMinimumHeight(ConversionUtils.dpToPx(getResources(), 48));
        ph.setBackgroundColor(Color.DKGRAY);
        addView(ph, params);
    }

    private void initFromAttr(Context context, AttributeSet attrs) {
        final TypedArray t = context.obtainStyledAttributes(attrs, AppStyleables.PageToolbarStyleable.LeftRightButtons);
        final String leftText = t.getString(R.styleable.LeftRightButtons_leftRightButtonsLeftText),
                rightText = t.getString(R.styleable.LeftRightButtons_leftRightButtonsRightText);
        // A missing layout attribute gives 0, which falls back to the default layout. Only a
        // positive resource id is inflated.
        final int resourceId = t.getResourceId(R.styleable.LeftRightButtons_leftRightButtonsLayout, 0);
        t.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        if (resourceId > 0)
            view = inflater.inflate(resourceId, this, true);
        else
            view = inflater.inflate(R.layout.d_left_right_buttons, this, true);

        setTexts(leftText, rightText);
    }

    public void setTexts(String leftText, String rightText) {
        // view is null in edit mode, so the texts are skipped there rather than failing.
        if (view != null) {
            ViewUtils.setText(view, R.id.txtLeft, leftText);
            ViewUtils.setText(view, R.id.txtRight, rightText);
        }
    }
}
