/*
 * Reformats an EditText as a currency amount after each edit. Non-digit characters are stripped,
 * the digits are passed to AmountFormatter with an "Rp " prefix, and the cursor is moved to the
 * end.
 */
package com.norvefen.ui.c;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.norvefen.util.AmountFormatter;

import java.lang.ref.WeakReference;

/**
 * Initialize - new CurrencyWatcher(editText).
 *
 * @see com.norvefen.util.AmountFormatter
 */
public class CurrencyWatcher implements TextWatcher {
    /**
     * Held weakly so the watcher does not keep the field alive. Once the field is collected, edits
     * are ignored.
     */
    private final WeakReference<EditText> editText;

    public CurrencyWatcher(EditText editText) {
        this.editText = new WeakReference<>(editText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        EditText text = editText.get();
        if (text != null) {
            String cleanString = s.toString();

            if (!TextUtils.isEmpty(cleanString)) {
                // The listener is detached while setText runs, because otherwise setText would
                // call afterTextChanged again and loop. It is re-attached afterwards.
                text.removeTextChangedListener(this);
                cleanString = cleanString.replaceAll("[^0-9]", "");
                cleanString = AmountFormatter.formatAmount(cleanString, "Rp ");
                text.setText(cleanString);
                text.setSelection(cleanString.length());
                text.addTextChangedListener(this);
            }
        }
    }
}
