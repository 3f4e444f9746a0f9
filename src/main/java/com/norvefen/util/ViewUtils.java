/*
 * Static helpers for Android views. They generate unique view ids; find a child by id and read,
 * set, style, focus or hide it; animate a collapse; and refresh a single group row of an
 * ExpandableListView. Most by-id helpers look the view up through ConversionUtils.castOrNull and
 * do nothing, or return null, when the id is missing or the view has another type.
 */
package com.norvefen.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
    /**
     * Source of ids on devices below API 17. It starts at 1 and rolls back to 1, so 0 is never
     * returned.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateViewId() {
        int result;

        // Below API 17 a compare-and-set loop generates the id: read the counter, compute the next
        // value, and retry if another thread changed the counter in between, so two concurrent
        // calls do not take the same value. Values run from 1 to 0x00FFFFFF; when the counter
        // holds 0x00FFFFFF that value is returned and the counter resets to 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for ( ; ; ) {
                result = idCounter.get();
                int newValue = result + 1;

                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }

                if (idCounter.compareAndSet(result, newValue)) {
                    break;
                }
            }
        } else {
            result = View.generateViewId();
        }

        return result;
    }

    @Nullable
    public static final ViewGroup getContentView(@NonNull Activity activity)
    {
        // android.R.id.content is the frame that holds the layout given to setContentView, and its
        // first child is that layout's root. The method returns null when either one is missing or
        // is not a ViewGroup.
        ViewGroup rootView = ConversionUtils.castOrNull(ViewGroup.class, activity.findViewById(android.R.id.content));
        if (rootView == null)
            return null;

        return ConversionUtils.castOrNull(ViewGroup.class, rootView.getChildAt(0));
    }

    public static final Object getSelectedItem(Spinner spinner)
    {
        return spinner != null ? spinner.getSelectedItem() : null;
    }

    public static final String getTextString(@NonNull View content, @IdRes int viewId)
    {
        // Returns null when the id is missing or belongs to a view that is not a TextView.
        TextView view = ConversionUtils.castOrNull(TextView.class, content.findViewById(viewId));
        return view != null ? view.getText().toString() : null;
    }

    public static final String getText(EditText editText)
    {
        return editText != null ? editText.getText().toString() : null;
    }

    /**
     * Searches only under the content root found by getContentView, and does nothing if there is
     * none.
     */
    public static final void setTextInContent(@NonNull Activity activity, @IdRes int editTextId, @Nullable String text)
    {
        ViewGroup content = getContentView(activity);
        if (content != null)
            setEditText(content, editTextId, text);
    }

    public static final void collapse(@NonNull final View view) {
        // The height is read from the last measure pass, so a view that has not been measured yet
        // gives 0 and a zero duration. The duration is that height in dp as milliseconds: 300 px
        // at density 2.0 gives 150 ms.
        final int initialHeight = view.getMeasuredHeight();

        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is set to GONE rather than to height 0. Earlier
                // frames shrink it linearly, so at 0.25 a 400 px view is 300 px tall.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = (int) (initialHeight * (1-interpolatedTime));
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));

        // new Handler() binds to the calling thread's Looper, so collapse must be called on a
        // thread that has one. The animation starts on a later pass of that queue.
        new Handler().post(new Runnable() {
			public void run() {
		        view.startAnimation(animation);
			}
		});
    }

    public static final void setVisibility(@NonNull View view, @IdRes int viewId, int visibility)
    {
        View widget = view.findViewById(viewId);
        if (widget != null)
            widget.setVisibility(visibility);
    }

    public static final void setImageDrawable(@NonNull View view, @IdRes int viewId, Drawable drawable)
    {
        ImageView imageView = ConversionUtils.castOrNull(ImageView.class, view.findViewById(viewId));
        if (imageView != null)
            imageView.setImageDrawable(drawable);
    }

    public static final void setClickListener(@NonNull View view, @IdRes int viewId, @Nullable View.OnClickListener listener)
    {
        View clickView = view.findViewById(viewId);
        if (clickView != null)
            clickView.setOnClickListener(listener);
    }

    public static final void setText(@NonNull View view, @IdRes int textViewId, CharSequence text)
    {
        TextView textView = ConversionUtils.castOrNull(TextView.class, view.findViewById(textViewId));
        if (textView != null)
            textView.setText(text);
    }

    public static final void setEditText(@NonNull View view, @IdRes int editTextId, @Nullable String text)
    {
        EditText editText = ConversionUtils.castOrNull(EditText.class, view.findViewById(editTextId));
        if (editText != null)
            editText.setText(text);
    }

    /**
     * Replaces every filter already on the EditText with this single length filter, so any earlier
     * filters are dropped.
     */
    public static final void setMaxLength(@NonNull EditText editText, int maxLength)
    {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filterArray);
    }

    public static final void refreshGroupView(@NonNull ExpandableListView listView, int groupId, boolean expanded, @NonNull ExpandableListAdapter adapter)
    {
        // Rebinds one group row in place by passing its on-screen view to the adapter as
        // convertView, instead of refreshing the whole list. Example: group 2 at flat position 7,
        // with first visible position 5, is child index 2.
        int firstVisible = listView.getFirstVisiblePosition();

        // Abort if group position is not displayed
        if (groupId < 0 || firstVisible < 0) {
            return;
        }

        // Converts the group position to its flat list position, headers and expanded children
        // included, then to a child index among the visible views.
        int groupIndex = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupId)) - firstVisible;

        // Abort if group view is not displayed
        if (groupIndex < 0 || groupIndex >= listView.getChildCount())
            return;

        // The adapter must update groupView itself, because the view returned by getGroupView is
        // not used.
        View groupView = listView.getChildAt(groupIndex);

        // Abort if group view is not there
        if (groupView != null)
            adapter.getGroupView(groupId, expanded, groupView, listView);
    }

    public static final void setTextResource(TextView view, @StringRes int textResId)
    {
        if (view != null)
            view.setText(textResId);
    }

    public static final void setTextIfNotNull(TextView view, CharSequence text)
    {
        if (view != null)
            view.setText(text);
    }

    public static final void underline(@NonNull View view, @IdRes int viewId)
    {
        TextView tv = ConversionUtils.castOrNull(TextView.class, view.findViewById(viewId));

        // The underline flag is ORed in, so the other paint flags are kept.
        if (tv != null)
            tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static final void setTextResourceById(@NonNull View view, @IdRes int viewId, @StringRes int textResId)
    {
        TextView textView = ConversionUtils.castOrNull(TextView.class, view.findViewById(viewId));
        if (textView != null)
            textView.setText(textResId);
    }

    /**
     * A null text hides the view. An empty string still shows it, with no text.
     */
    public static final void setTextOrHide(@NonNull View view, @IdRes int viewId, CharSequence text)
    {
        TextView textView = ConversionUtils.castOrNull(TextView.class, view.findViewById(viewId));
        if (textView == null)
            return;

        if (text != null) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
        else
            textView.setVisibility(View.GONE);
    }

    /**
     * A null or empty message returns early, so any error already shown on the field is left in
     * place.
     */
    public static void showError(View view, int viewId, String message) {
        if (message == null || message.isEmpty())
            return;

        EditText editText = ConversionUtils.castOrNull(EditText.class, view.findViewById(viewId));
        if (editText != null)
            editText.setError(message);
    }

    /**
     * Follows the same rule as setTextOrHide, for a TextView the caller already holds.
     */
    public static final void setTextOrHideView(TextView textView, CharSequence text)
    {
        if (textView == null)
            return;

        if (text != null) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
        else
            textView.setVisibility(View.GONE);
    }

    public static final String getEditTextValue(@NonNull View view, @IdRes int viewId)
    {
        EditText editText = ConversionUtils.castOrNull(EditText.class, view.findViewById(viewId));
        // Returns null when no EditText has this id.
        return getText(editText);
    }

    public static final void setTextColor(@NonNull View view, @IdRes int viewId, @ColorInt int color)
    {
        TextView textView = ConversionUtils.castOrNull(TextView.class, view.findViewById(viewId));
        if (textView != null)
            textView.setTextColor(color);
    }

    public static final Object getSpinnerValue(@NonNull View view, @IdRes int viewId)
    {
        Spinner spinner = ConversionUtils.castOrNull(Spinner.class, view.findViewById(viewId));
        // Returns null when no Spinner has this id.
        return getSelectedItem(spinner);
    }


    public static final void setSpinnerSelection(@NonNull View view, @IdRes int viewId, final int position)
    {
        final Spinner spinner = ConversionUtils.castOrNull(Spinner.class, view.findViewById(viewId));
        if (spinner == null)
            return;

        // The selection is posted to the spinner's message queue, so it runs after work already
        // queued there, and callers see the change only later.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setSelection(position);
            }
        });
    }

    public static void requestEditFocus(View view, int viewId) {
        EditText editText = ConversionUtils.castOrNull(EditText.class, view.findViewById(viewId));
        if (editText != null)
            editText.requestFocus();
    }

    public static final void setImageResource(@NonNull View view, @IdRes int viewId, @DrawableRes int drawableId)
    {
        ImageView imageView = ConversionUtils.castOrNull(ImageView.class, view.findViewById(viewId));
        if (imageView != null)
            imageView.setImageResource(drawableId);
    }

}
