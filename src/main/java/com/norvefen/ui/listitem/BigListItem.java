/*
 * Shows a row with a title and a header text, inflated from a layout. The texts come from XML
 * attributes, setTexts, or the static setItemTexts helper, which finds the item by id inside a
 * parent view. In the layout editor a plain 48dp black bar stands in for the layout and view stays
 * null, so text updates are skipped.
 */
package com.norvefen.ui.listitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.arema.apps.R;
import com.norvefen.res.AppStyleables;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

/**
 * Big list item with a title and a header
 */
public class BigListItem extends LinearLayout {
    private View view;

    public BigListItem(Context context) {
        super(context);
        initView();
    }

    public BigListItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
        setParamFromAttr(attrs);
    }

    private void initView() {
        if (isInEditMode())
            addDividerLayout();
        else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.d_big_list_item, this, true);
        }
    }

    /**
     * Looks the item up under opener, makes it visible and sets both texts. If the id is missing
     * or belongs to another view class, nothing happens.
     */
    public static final void setItemTexts(final View opener, final @IdRes int resId, String title, String header) {
        BigListItem li = ConversionUtils.castOrNull(BigListItem.class, opener.findViewById(resId));
        if (li != null) {
            li.setVisibility(VISIBLE);
            li.setTexts(title, header);
        }
    }

    private LinearLayout addDividerLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ph = new LinearLayout(getContext());
        ph.setMinimumHeight(ConversionUtils.dpToPx(getResources(), 48));
        ph.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        addView(ph, params);
        return ph;
    }

    private void setParamFromAttr(AttributeSet attrs) {
        final TypedArray t = getContext().obtainStyledAttributes(attrs, AppStyleables.PageToolbarStyleable.BigListItem);
        // Attributes that are not set come back as null and are passed on unchanged.
        final String title = t.getString(R.styleable.BigListItem_bigListItemTitle),
                header = t.getString(R.styleable.BigListItem_bigListItemHeader);
        t.recycle();
        setTexts(title, header);
    }

    public void setTexts(String title, String header) {
        // view is null only in edit mode, where the placeholder has no text views.
        if (view != null) {
            ViewUtils.setText(view, R.id.txtTitle, title);
            ViewUtils.setText(view, R.id.txtHeader, header);
        }
    }
}
