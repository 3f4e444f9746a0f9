/*
 * Renders one form button as a flat, full-width tappable row that holds its title text. The
 * constructor keeps the activity and the button model. render ignores kind and data and hands off
 * to addButton. addButton builds the row, tags it with a ButtonTag wrapping the model and gives it
 * the caller's click listener, so one shared listener can tell buttons apart by their tags.
 */
package com.norvefen.formgen.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.model.formgen.FGButtonJson;
import com.norvefen.util.ConversionUtils;

public class ButtonElement extends FormItem {
    public final FGButtonJson button;
    private final Activity activity;

    public ButtonElement(@NonNull Activity activity, @NonNull final FGButtonJson button) {
        this.activity = activity;
        this.button = button;
    }

    private void addButton(@NonNull ViewGroup container, @Nullable View.OnClickListener onClickListener,
                           @Nullable String title) {
        // Wrapping the activity in a ContextThemeWrapper makes the FlatButton style the theme this
        // layout is built with.
        LinearLayoutCompat layout = new LinearLayoutCompat(
                new ContextThemeWrapper(activity, R.style.FlatButton), null, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginV = ConversionUtils.dpToPx(activity.getResources(), 8),
                marginH = ConversionUtils.dpToPx(activity.getResources(), 16);
        layoutParams.setMargins(marginH, marginV, marginH, marginV);
        layout.setLayoutParams(layoutParams);
        // The tag carries the model, so the shared listener can read which button was tapped.
        layout.setTag(new ButtonTag(button));
        layout.setOnClickListener(onClickListener);
        TextView textView = new TextView(activity);
        textView.setTextAppearance(activity, R.style.FlatButtonText);
        textView.setText(title);
        layout.addView(textView);
        container.addView(layout);
    }

    @Override
    public void render(@NonNull ViewGroup container, @Nullable View.OnClickListener onClickListener,
                       int kind, @Nullable Object data) {
        addButton(container, onClickListener, button.title);
    }
}
