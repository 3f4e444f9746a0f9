/*
 * Shows a label and a date text that opens a date picker when tapped and writes the picked date
 * back into the text. The click listener passes the current text and format to DialogHelper along
 * with the callback that fills the right text. format starts as day, month and year, and the
 * attribute or setDetails can replace it. Static helpers read or write the date and read the
 * format of an item found by id under a parent view.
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

import com.arema.apps.R;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.res.AppStyleables;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.DateUtils2;
import com.norvefen.util.DialogHelper;
import com.norvefen.util.ViewUtils;

/**
 * List item left and date with divider
 */
public class LITextDate extends FrameLayout {
    /**
     * Read each time the picker opens, so a change applies to the next pick.
     */
    public String format = "dd / MM / yyyy";
    private View view;
    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * initView attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(View v) {
            if (view != null) {
                final String current = ViewUtils.getTextString(view, R.id.txtRight);
                DialogHelper.showDatePicker(getContext(), current, format, 0L, DateUtils2.now(), dateCallback);
            }
        }
    };
    /**
     * Writes whatever string the picker returns, without checking it against format.
     */
    private SingleResultCallback<String> dateCallback = new SingleResultCallback<String>() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onResult(String date) {
            if (view != null) {
                ViewUtils.setText(view, R.id.txtRight, date);
            }
        }

    };

    public LITextDate(Context context) {
        super(context);
        initView();
    }

    public LITextDate(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
        setParamFromAttr(attrs);
    }

    /**
     * Returns null when the id is missing or names a view of another class.
     */
    @Nullable
    public static final String findDateText(final View opener, final @IdRes int resId) {
        LITextDate li = ConversionUtils.castOrNull(LITextDate.class, opener.findViewById(resId));
        if (li != null && li.view != null) {
            return li.getText();
        }
        return null;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.d_litem_lrtext_view, this, true);
        if (view != null) {
            ViewUtils.setClickListener(view, R.id.txtRight, clickListener);
        }
    }

    public static final void setDateText(final View opener, final @IdRes int resId, String text) {
        LITextDate li = ConversionUtils.castOrNull(LITextDate.class, opener.findViewById(resId));
        if (li != null && li.view != null) {
            li.setText(text);
        }
    }

    @Nullable
    public static final String findDateFormat(final View opener, final @IdRes int resId) {
        // Unlike the text helpers, this one does not check view, since format is a plain field.
        LITextDate li = ConversionUtils.castOrNull(LITextDate.class, opener.findViewById(resId));
        if (li != null) {
            return li.format;
        }
        return null;
    }

    private void setParamFromAttr(AttributeSet attrs) {
        final TypedArray t = getContext().obtainStyledAttributes(attrs, AppStyleables.PageToolbarStyleable.LITextDate);
        final String label = t.getString(R.styleable.LITextDate_liTextDateLabel),
                format = t.getString(R.styleable.LITextDate_liTextDateFormat);
        boolean showDivider = t.getBoolean(R.styleable.LITextDate_liTextDateShowDivider, true);
        t.recycle();
        // A missing format attribute keeps the default instead of storing null.
        setDetails(label, format != null ? format : this.format, showDivider);
    }

    public void setDetails(final String label, final String format, final boolean showDivider) {
        if (view != null) {
            // The format is stored only when view is set, together with the label and the divider.
            this.format = format;
            ViewUtils.setText(view, R.id.txtLeft, label);
            ViewUtils.setVisibility(view, R.id.viewDividerBottom, showDivider ? VISIBLE : GONE);
        }
    }

    public String getText() {
        return ViewUtils.getTextString(view, R.id.txtRight);
    }

    public void setText(String text) {
        ViewUtils.setText(view, R.id.txtRight, text);
    }
}
