/*
 * Provides a plain text card for the news list, built in code rather than from a layout: a
 * vertical container holding one text view with an 8dp margin on each side. Holder.create builds
 * the card, and setMessage replaces its text.
 */
package com.norvefen.news.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvefen.ui.opensans.TextViewOSB;
import com.norvefen.util.ConversionUtils;

public class MessageView extends FrameLayout {
    private TextViewOSB messageText;

    public MessageView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);

        // Converts 8dp to pixels for the current screen density, so the margin looks the same on
        // screens of different densities.
        int padding = ConversionUtils.dpToPx(context.getResources(), 8);
        messageText = new TextViewOSB(context);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(padding, padding, padding, padding);
        messageText.setLayoutParams(messageParams);
        container.addView(messageText);
        addView(container);
    }

    public void setMessage(@Nullable String message) {
        // Only the text changes; the layout built in initView is reused for every message.
        messageText.setText(message);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        @NonNull
        public final MessageView messageView;

        /**
         * Private, so holders are made only through create, which builds the view they wrap.
         */
        private Holder(@NonNull MessageView messageView) {
            super(messageView);
            this.messageView = messageView;
        }

        public static Holder create(@NonNull Context context) {
            MessageView messageView = new MessageView(context);
            return new Holder(messageView);
        }
    }
}
