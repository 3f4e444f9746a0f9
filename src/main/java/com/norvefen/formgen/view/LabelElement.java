/*
 * Shows a title as large text and, when the title refers to another field, records that reference
 * in the registry. setData maps this element to the name between the leading "@" or "$" and the
 * first dot. render keeps the text view in labelRef, which is held weakly and stays null until
 * render runs.
 */
package com.norvefen.formgen.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.model.formgen.FGLabelJson;
import com.norvefen.ui.roboto.TextViewRM;

import java.lang.ref.WeakReference;

public class LabelElement extends FormItem {
    public final FGLabelJson model;
    public WeakReference<TextView> labelRef;
    private final Activity activity;

    public LabelElement(@NonNull Activity activity, @NonNull final FGLabelJson model) {
        this.activity = activity;
        this.model = model;
    }

    private void addLabel(@NonNull ViewGroup container, @Nullable String title) {
        TextViewRM textView = new TextViewRM(activity);
        textView.setTextAppearance(activity, R.style.ListBigText);
        textView.setText(title);
        container.addView(textView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        labelRef = new WeakReference<>(textView);
    }

    @Override
    public void render(@NonNull ViewGroup container, @Nullable View.OnClickListener onClickListener,
                       int kind, @Nullable Object data) {
        addLabel(container, model.title);
    }

    @Override
    public void setData(@NonNull FormRegistry formRegistry) {
        String title = model.title;
        // Example: "@amount.total" splits to "@amount", drops its first character and registers
        // "amount". A bare "$" or "$.x" registers an empty name. Titles without either prefix
        // register nothing.
        if (!TextUtils.isEmpty(title) && (title.startsWith("@") || title.startsWith("$"))) {
            String compoundName = title.split("\\.")[0];
            String name = compoundName.substring(Math.min(1, compoundName.length()),
                    compoundName.length());
            formRegistry.labels.put(this, name);
        }
    }
}
