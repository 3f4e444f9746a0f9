/*
 * Shows a date field as just its title in small list text. render ignores the listener, the kind
 * and the data, so every layout kind shows the same text.
 */
package com.norvefen.formgen.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.arema.apps.R;
import com.norvefen.model.formgen.FGDateJson;
import com.norvefen.ui.roboto.TextViewRL;

public class DateElement extends FormItem {
    public final FGDateJson date;
    private final Activity activity;

    public DateElement(@NonNull Activity activity, @NonNull final FGDateJson date) {
        this.activity = activity;
        this.date = date;
    }

    /**
     * The text view is added with wrap-content width and height, whatever the container's own
     * layout params are.
     */
    private void addText(ViewGroup container, String text) {
        TextViewRL textView = new TextViewRL(activity);
        textView.setTextAppearance(activity, R.style.ListSmallText);
        textView.setText(text);
        container.addView(textView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void render(@NonNull ViewGroup container, @Nullable View.OnClickListener onClickListener,
                       int kind, @Nullable Object data) {
        addText(container, date.title);
    }
}
