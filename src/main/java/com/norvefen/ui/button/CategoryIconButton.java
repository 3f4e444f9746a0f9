/*
 * Builds a clickable tile from an inflated layout that shows a text label and an icon, both
 * settable from XML attributes. Each constructor inflates first and caches the child views in a
 * holder. The constructors that take attributes then fill the label and icon from them.
 */
package com.norvefen.ui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.res.AppStyleables;

public class CategoryIconButton extends RelativeLayout {

    private CategoryIconViews views;

    public CategoryIconButton(final Context context) {
        super(context);
        // With no AttributeSet there is nothing to read, so the label and icon stay as the layout
        // defines them.
        initView();
    }

    public CategoryIconButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
        setupAttr(attrs);
    }

    public CategoryIconButton(
            final Context context, final AttributeSet attrs, final int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        initView();
        setupAttr(attrs);
    }

    private void initView() {
        final View v = LayoutInflater
                .from(getContext())
                .inflate(R.layout.d_category_icon_button, this, true);
        // Makes the container itself accept clicks, so a listener set on this view receives taps.
        setClickable(true);
        views = new CategoryIconViews(v);
    }

    /**
     * Must run after initView, because it writes into views.
     */
    private void setupAttr(final AttributeSet attrs) {
        TypedArray t = getContext().obtainStyledAttributes(
                attrs, AppStyleables.PageToolbarStyleable.CategoryIconButton
        );
        final String name = t.getString(R.styleable.CategoryIconButton_categoryIconButtonName);
        final Drawable drawable = t.getDrawable(R.styleable.CategoryIconButton_categoryIconButtonIcon);
        t.recycle();

        views.name.setText(name);
        views.icon.setImageDrawable(drawable);
    }

    /**
     * Caches the child views by id once. The casts throw ClassCastException if the layout puts
     * other view types at those ids.
     */
    private class CategoryIconViews {

        final View line;
        final TextView name;
        final ImageView icon;

        CategoryIconViews(View view) {
            icon = (ImageView) view.findViewById(R.id.imageIcon);
            line = view.findViewById(R.id.viewLine);
            name = (TextView) view.findViewById(R.id.textName);
        }
    }
}
