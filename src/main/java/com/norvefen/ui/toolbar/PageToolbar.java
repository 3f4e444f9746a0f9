/*
 * Compound toolbar view that inflates d_page_toolbar into itself and shows a back label, a back
 * icon and a right icon, hiding any item given as null. Both constructors inflate first. The XML
 * constructor then reads the styled attributes and passes them to setItems. setItems and
 * setLeftText only act once layoutView is set, so the inflation must come before them.
 */
package com.norvefen.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.arema.apps.R;
import com.norvefen.res.AppStyleables;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class PageToolbar extends LinearLayout
{
    /**
     * Inflation attaches to this view, so inflate returns the toolbar itself, and lookups through
     * this field search the inflated children.
     */
    private View layoutView;

    public PageToolbar(Context context)
    {
        super(context);
        inflateLayout();
    }

    public PageToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout();
        setParamFromAttr(attrs);
    }

    private void inflateLayout()
    {
        layoutView = LayoutInflater.from(getContext())
            .inflate(R.layout.d_page_toolbar, this, true);
    }

    private void setParamFromAttr(AttributeSet attributeSet)
    {
        TypedArray typedArray = getContext()
            .obtainStyledAttributes(attributeSet,
                AppStyleables.PageToolbarStyleable.PageToolbar);

        setItems(typedArray.getString(R.styleable.PageToolbar_pageToolbarBackText),
            typedArray.getDrawable(R.styleable.PageToolbar_pageToolbarIcon),
            typedArray.getDrawable(R.styleable.PageToolbar_pageToolbarIcon));

        // The TypedArray must not be used after recycle, so every value is read into setItems
        // first.
        typedArray.recycle();
    }

    public void setBackItem(String label, Drawable icon)
    {
        // Passing null for the right icon hides the right image, so the toolbar shows only the
        // back item.
        setItems(label, icon, null);
    }

    public void setItems(String backText, Drawable backIcon, Drawable rightIcon)
    {
        if(layoutView!=null)
        {
            ViewUtils.setTextOrHide(layoutView, R.id.txtBack, backText);
            ImageView imageView = ConversionUtils.castOrNull(ImageView.class, layoutView.findViewById(R.id.imgBack));
            // If the lookup gives no ImageView, that slot is left as it is and the other items are
            // still updated.
            if(imageView!=null)
            {
                if(backIcon!=null)
                {
                    imageView.setImageDrawable(backIcon);
                    imageView.setVisibility(View.VISIBLE);
                }
                else
                    imageView.setVisibility(GONE);
            }
            imageView = ConversionUtils.castOrNull(ImageView.class, layoutView.findViewById(R.id.imgRight));
            if(imageView!=null)
            {
                if(rightIcon!=null)
                {
                    imageView.setImageDrawable(rightIcon);
                    imageView.setVisibility(View.VISIBLE);
                }
                else
                    imageView.setVisibility(GONE);
            }
        }
    }

    /**
     * Only the label changes here, and the icons keep their state; a null text goes to
     * ViewUtils.setTextOrHide just as in setItems.
     */
    public void setLeftText(String text)
    {
        if(layoutView!=null)
        {
            ViewUtils.setTextOrHide(layoutView, R.id.txtBack, text);
        }
    }
}
