/*
 * Shows a label with a text input on the right, inflated from a layout and configured from XML
 * attributes through configure. After inflation, onFinishInflate lets an EditText declared as a
 * child in XML pass its IME options and input type to the inner input, and then removes that
 * child. This lets the keyboard type be set with standard EditText attributes. Static helpers find
 * the item by id under a parent view to set or read the input's text.
 */
package com.norvefen.ui.listitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.res.AppStyleables;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

/**
 * List item left text label with right-aligned input
 */
public class LITextInput extends FrameLayout {
    private View view;

    public LITextInput(Context context) {
        super(context);
        initView();
    }

    public LITextInput(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
        setParamFromAttr(attrs);
    }

    /**
     * Returns null when the item is not found or its layout has no EditText at inputRight.
     */
    public static EditText findEditText(@NonNull View v, @IdRes int resId) {
        LITextInput li = ConversionUtils.castOrNull(LITextInput.class, v.findViewById(resId));
        if (li != null && li.view != null) {
            return li.getEditText();
        }
        return null;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.d_litem_textinput_view, this, true);
    }

    public static final void setTextById(final View opener, final @IdRes int resId, String text) {
        final EditText input = findEditText(opener, resId);
        if (input != null) {
            input.setText(text);
        }
    }

    /**
     * null means the item was not found. An empty field gives an empty string.
     */
    public static final String findText(final View opener, final @IdRes int resId) {
        final EditText input = findEditText(opener, resId);
        if (input != null) {
            return input.getText().toString();
        }
        return null;
    }

    /**
     * Removes the first EditText child declared besides the inflated layout and
     * copies its IME options and input type to the inner input.
     */
    private void moveInputAttributes() {
        // Runs only when this layout has more than one direct child, and takes the first EditText
        // among them.
        int childrenCount = getChildCount();
        if (view != null && childrenCount > 1) {
            EditText inner = null;
            for (int i = 0; i < childrenCount; i++) {
                View child = getChildAt(i);
                if (child != view && child instanceof EditText) {
                    inner = (EditText) child;
                    // Removing inside the loop is fine because the loop breaks at once, so the
                    // shifted indexes are never used.
                    removeViewAt(i);
                    break;
                }
            }
            final EditText inputRight = ConversionUtils.castOrNull(EditText.class, view.findViewById(R.id.inputRight));
            // Only IME options and input type are copied. Any hint or text on the removed EditText
            // is dropped.
            if (inner != null && inputRight != null) {
                inputRight.setImeOptions(inner.getImeOptions());
                inputRight.setInputType(inner.getInputType());
            }
        }
    }

    private void setParamFromAttr(AttributeSet attrs) {
        final TypedArray t = getContext().obtainStyledAttributes(attrs, AppStyleables.PageToolbarStyleable.LITextInput);
        final String label = t.getString(R.styleable.LITextInput_liTextInputLabel),
                hint = t.getString(R.styleable.LITextInput_liTextInputHint);
        // -1 means no limit, because configure applies a max length only when it is zero or more.
        int maxLength = t.getInt(R.styleable.LITextInput_liTextInputMaxLength, -1);
        boolean isTopGravity = t.getBoolean(R.styleable.LITextInput_liTextInputTopGravity, false);
        // A weight of 0, the default, means no weight. configure then uses wrap_content for the
        // label and match_parent for the input.
        float labelWeight = t.getFloat(R.styleable.LITextInput_liTextInputLabelWeight, 0),
                inputWeight = t.getFloat(R.styleable.LITextInput_liTextInputInputWeight, 0);
        boolean showDivider = t.getBoolean(R.styleable.LITextInput_liTextInputShowDivider, true);
        t.recycle();
        configure(label, hint, maxLength, showDivider, isTopGravity, labelWeight, inputWeight);
    }

    public void configure(final String label, String hint, final int maxLength, final boolean showDivider, final boolean isTopGravity, final float labelWeight, final float inputWeight) {
        if (view != null) {
            TextView rsLabel = ConversionUtils.castOrNull(TextView.class, view.findViewById(R.id.txtLeft));
            EditText rsInput = ConversionUtils.castOrNull(EditText.class, view.findViewById(R.id.inputRight));
            // Nothing is configured unless both the label and the input exist in the layout.
            if (rsLabel != null && rsInput != null) {
                rsLabel.setText(label);
                // Width 0 with a weight lets LinearLayout share the space. For example, label
                // weight 1 and input weight 2 give the label a third of the free width.
                if (labelWeight > 0)
                    rsLabel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, labelWeight));
                else
                    rsLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                if (inputWeight > 0)
                    rsInput.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, inputWeight));
                else
                    rsInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // The label is always left-aligned. The input is left-aligned when isTopGravity is
                // set and right-aligned otherwise, and both stay vertically centred.
                if (isTopGravity) {
                    rsLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    rsInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    rsLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    rsInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                rsInput.setHint(hint);
                if (maxLength >= 0) ViewUtils.setMaxLength(rsInput, maxLength);
                ViewUtils.setVisibility(view, R.id.viewDividerBottom, showDivider ? VISIBLE : GONE);
            }
        }
    }

    public EditText getEditText() {
        return ConversionUtils.castOrNull(EditText.class, view.findViewById(R.id.inputRight));
    }

    public TextView getTextView() {
        return ConversionUtils.castOrNull(TextView.class, view.findViewById(R.id.txtLeft));
    }

    /**
     * Called after all children declared in XML have been added, the first point at which the
     * donor EditText can be found.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        moveInputAttributes();
    }
}
