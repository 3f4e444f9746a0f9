/*
 * Wraps a layout holding a single text view, whose text comes from an XML attribute or from
 * setParam. Subclasses swap the layout by overriding inflateLayout, which each constructor calls
 * before anything reads contentView.
 */
package com.norvefen.ui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.arema.apps.R;
import com.norvefen.res.AppStyleables;
import com.norvefen.util.ViewUtils;

public class SingleButton extends LinearLayout {
    protected View contentView;

    public SingleButton(Context context) {
        super(context);
        inflateLayout();
    }

    public SingleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Inflation comes first, so setupAttr finds contentView already set when it goes through
        // setParam.
        inflateLayout();
        setupAttr(attrs);
    }

    private void setupAttr(final AttributeSet attrs) {
        TypedArray t = getContext().obtainStyledAttributes(
                attrs, AppStyleables.PageToolbarStyleable.SingleButton
        );
        final String text = t.getString(R.styleable.SingleButton_singleButtonText);
        t.recycle();
        setParam(text);
    }

    /**
     * An override is called from this class's constructor, before the subclass's own field
     * initialisers run. It must assign contentView.
     */
    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(R.layout.d_single_button, this, true);
    }

    public void setParam(String text) {
        if (contentView != null) {
            ViewUtils.setText(contentView, R.id.txtMiddle, text);
        }
    }
}
