/*
 * Lays out a label with a dropdown spinner on the right, inflated from a layout. The label and
 * divider come from XML attributes or setLabel, and setAdapter fills the spinner. Static helpers
 * find the item by id under a parent view to reach the spinner or to read or change its selection.
 * Each of them returns null or does nothing when the id does not resolve to this class.
 */
package com.norvefen.ui.listitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.arema.apps.R;
import com.norvefen.res.AppStyleables;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

/**
 * List item for text with right-aligned dropdown
 */
public class LITextDropdown extends FrameLayout {
    private View view;

    public LITextDropdown(Context context) {
        super(context);
        initView();
    }

    public LITextDropdown(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
        setParamFromAttr(attrs);
    }

    /**
     * Also returns null when the layout has no Spinner at ddlRight.
     */
    public static Spinner findSpinner(View v, @IdRes int resId) {
        LITextDropdown li = ConversionUtils.castOrNull(LITextDropdown.class, v.findViewById(resId));
        if (li != null && li.view != null) {
            return li.getSpinner();
        }
        return null;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.d_litem_textddl_rightc_view, this, true);
    }

    /**
     * Passes the position straight to the spinner at ddlRight inside the found item.
     */
    public static final void setSelectionById(final View opener, final @IdRes int resId, int position) {
        LITextDropdown li = ConversionUtils.castOrNull(LITextDropdown.class, opener.findViewById(resId));
        if (li != null && li.view != null) {
            ViewUtils.setSpinnerSelection(li.view, R.id.ddlRight, position);
        }
    }

    /**
     * Returns the spinner's current value as read by ViewUtils, or null when the item is not
     * found.
     */
    public static final Object getSelectedById(final View opener, final @IdRes int resId) {
        Object selected = null;
        LITextDropdown li = ConversionUtils.castOrNull(LITextDropdown.class, opener.findViewById(resId));
        if (li != null && li.view != null) {
            selected = ViewUtils.getSpinnerValue(li.view, R.id.ddlRight);
        }
        return selected;
    }

    private void setParamFromAttr(AttributeSet attrs) {
        final TypedArray t = getContext().obtainStyledAttributes(attrs, AppStyleables.PageToolbarStyleable.LITextDropdown);
        final String label = t.getString(R.styleable.LITextDropdown_liTextDropdownLabel);
        // The divider is shown unless the attribute sets it to false.
        boolean showDivider = t.getBoolean(R.styleable.LITextDropdown_liTextDropdownShowDivider, true);
        t.recycle();
        setLabel(label, showDivider);
    }

    /**
     * A null label leaves the text view empty.
     */
    public void setLabel(final String label, final boolean showDivider) {
        if (view != null) {
            ViewUtils.setText(view, R.id.txtLeft, label);
            ViewUtils.setVisibility(view, R.id.viewDividerBottom, showDivider ? VISIBLE : GONE);
        }
    }

    @Nullable
    public Spinner getSpinner() {
        return ConversionUtils.castOrNull(Spinner.class, view.findViewById(R.id.ddlRight));
    }

    public void setAdapter(SpinnerAdapter adapter) {
        if (view != null) {
            // A missing view, or one that is not a Spinner, at ddlRight makes this a no-op.
            Spinner spinner = ConversionUtils.castOrNull(Spinner.class, view.findViewById(R.id.ddlRight));
            if (spinner != null) {
                spinner.setAdapter(adapter);
            }
        }
    }
}
