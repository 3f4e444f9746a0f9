/*
 * Wraps an existing layout view as an update prompt that appears and disappears with the given
 * animations. setup hides the view and wires the update button and the close image found by id
 * inside it; show and hide then run the matching animation and change the visibility. The close
 * image only hides the prompt, while the update button leaves the action to whoever set
 * closeCallback.
 */
package com.norvefen.home;

import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.arema.apps.R;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.util.ViewUtils;

/**
 * Widget untuk meminta user melakukan update
 */
public class UpdatePromptView {
    private Animation showAnimation;
    private Animation hideAnimation;
    @NonNull
    private View view;
    /**
     * Invoked with null when the update button is tapped; that tap does not hide the prompt.
     */
    public SingleResultCallback<Void> closeCallback;

    public UpdatePromptView(@NonNull View view, @AnimRes int showAnimResource, @AnimRes int hideAnimResource) {
        showAnimation = AnimationUtils.loadAnimation(view.getContext(),
                showAnimResource);
        hideAnimation = AnimationUtils.loadAnimation(view.getContext(),
                hideAnimResource);
        this.view = view;
    }

    public void show() {
        view.startAnimation(showAnimation);
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.startAnimation(hideAnimation);
        // The view is set GONE right after the hide animation starts.
        view.setVisibility(View.GONE);
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };

    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (closeCallback != null) {
                closeCallback.onResult(null);
            }
        }
    };

    public void setup() {
        view.setVisibility(View.GONE);
        ViewUtils.setClickListener(view, R.id.buttonUpdate, updateClickListener);
        ViewUtils.setClickListener(view, R.id.imageClose, closeClickListener);
    }
}
