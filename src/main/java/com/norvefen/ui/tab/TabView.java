/*
 * A horizontally scrolling strip of tab buttons, one per TabItem in a TabAdapter, kept in step
 * with a TabPager. setupWithPager stores the pager and adapter and calls populate, which rebuilds
 * the buttons from the adapter. Taps on a button move the pager, and the pager's page-change
 * callbacks scroll the strip and restyle the selected button. selectedIndex records which button
 * is styled as selected; populate resets it and only onPageSelected advances it.
 */
package com.norvefen.ui.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.lib.SingleResultCallback;
import com.norvefen.ui.varela.TextViewVRR;
import com.norvefen.util.ConversionUtils;

/**
 * TabView dengan gabungan ScrollView dan LinearLayout.
 */
@Deprecated
@SuppressWarnings("unused")
public class TabView extends HorizontalScrollView {
    /**
     * Told the new page index on each page selection, before the buttons are restyled.
     */
    public SingleResultCallback<Integer> pageListener;
    /**
     * Read only while tab buttons are built, so a change takes effect on the next populate.
     */
    public boolean selectorBackground = true;
    public int textColor;
    /**
     * Both colours are applied during build and restyling; a change reaches an existing button
     * only when its selection changes.
     */
    public int selectedTextColor;
    /**
     * 24dp in pixels, e.g. 48px at density 2; this much of the previous tab stays visible after
     * scrolling.
     */
    private int horizontalPadding;
    private float density;
    private int selectedIndex;
    private TabPager pager;
    private TabAdapter adapter;
    /**
     * The scroll view's single child, holding one vertical LinearLayout per tab.
     */
    private final LinearLayout tabContainer;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the weighted tab buttons stretch to the full width when they all fit
        // on screen.
        setFillViewport(true);

        density = getResources().getDisplayMetrics().density;
        horizontalPadding = (int) (24 * density);
        tabContainer = new LinearLayout(context);
        addView(tabContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        textColor = ContextCompat.getColor(context, R.color.grey2);
        selectedTextColor = Color.WHITE;
    }

    @NonNull
    private TextView createTitleView(CharSequence title) {
        TextView textView = new TextViewVRR(getContext());
        textView.setText(title);
        textView.setTextSize(9);
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lp);
        return textView;
    }

    /**
     * Unstyles the button at selectedIndex and styles the one at position. A missing child yields
     * null and fails the instanceof test, so out-of-range indices are ignored. Callers must update
     * selectedIndex only after this call.
     */
    private void updateSelection(final int position) {
        if (selectedIndex != position) {
            View child = tabContainer.getChildAt(selectedIndex);
            if (child instanceof LinearLayout) {
                styleTabChildren((LinearLayout) child, false, textColor);
            }
        }
        View child = tabContainer.getChildAt(position);
        if (child instanceof LinearLayout) {
            styleTabChildren((LinearLayout) child, true, selectedTextColor);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabContainer.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabContainer.getChildAt(tabIndex);
        if (selectedChild != null) {
            // E.g. the third tab with left 300px, no offset and density 2: 300 minus 48 scrolls to
            // 252px.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls to its own left edge without the padding.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= horizontalPadding;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private int scrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered so onPageSelected can tell a settled jump from a drag or a smooth scroll.
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final int childCount = tabContainer.getChildCount();
            if (childCount == 0 || position < 0 || position >= childCount) {
                return;
            }

            final View view = tabContainer.getChildAt(position);
            // Follows the swipe: half way past a 200px-wide tab gives an offset of 100px.
            final int xOffset = view != null ? (int) (positionOffset * view.getWidth()) : 0;
            scrollToTab(position, xOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle onPageScrolled already moves the strip, so only an idle
            // selection, such as a jump without animation, scrolls here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(position, 0);
            }
            if (pageListener != null) {
                pageListener.onResult(position);
            }
            updateSelection(position);
            // Stored after restyling so that updateSelection could still find the previously
            // selected button.
            selectedIndex = position;
        }
    };

    private void styleTabChildren(@NonNull final LinearLayout tabView, final boolean selected, @ColorInt int textColor) {
        for (int i = 0; i < tabView.getChildCount(); i++) {
            View grandChild = tabView.getChildAt(i);
            // The icon shows its selected drawable through the view's selected state; titles are
            // recoloured directly.
            if (grandChild instanceof ImageView) {
                grandChild.setSelected(selected);
            } else if (grandChild instanceof TextView) {
                ((TextView) grandChild).setTextColor(textColor);
            }
        }
    }

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer index set in buildTabs.
            int index = (int) view.getTag();
            pager.setCurrentItem(index);
        }
    };

    @NonNull
    private ImageView createIconView(@NonNull final TabItem item) {
        ImageView iconView = new ImageView(getContext());
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(getContext(), item.selectedIconRes));
        drawable.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(getContext(), item.selectedIconRes));
        // StateListDrawable uses the first matching entry, so the empty state set must come last
        // as the fallback.
        drawable.addState(new int[]{}, ContextCompat.getDrawable(getContext(), item.iconRes));
        iconView.setImageDrawable(drawable);
        iconView.setAdjustViewBounds(true);
        final int iconSize = ConversionUtils.dpToPx(getResources(), 30);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
        lp.gravity = Gravity.CENTER;
        iconView.setLayoutParams(lp);
        return iconView;
    }

    private void buildTabs() {
        // A tab gets an icon only when both icon ids are set, and a title only when it is
        // non-empty, so a tab may end up with neither.
        int tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            final TabItem tab = adapter.getTabItem(i);

            LinearLayout tabView = createTabLayout();

            if (tab.selectedIconRes > 0 && tab.iconRes > 0) {
                tabView.addView(createIconView(tab));
            }

            if (!TextUtils.isEmpty(tab.title)) {
                tabView.addView(createTitleView(tab.title));
            }

            tabView.setOnClickListener(tabClickListener);
            tabView.setTag(i);

            tabContainer.addView(tabView);
        }

        if (tabCount > 0) {
            // Matches selectedIndex, which populate has just reset to 0.
            updateSelection(0);
        }
    }

    @NonNull
    private LinearLayout createTabLayout() {
        final LinearLayout tabView = new LinearLayout(getContext());
        tabView.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 splits the strip width equally among the tabs.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        tabView.setLayoutParams(lp);
        if (selectorBackground) {
            tabView.setBackgroundResource(R.drawable.d_transparent_selector);
        }
        int padding = (int) (8 * density);
        tabView.setPadding(0, padding, 0, padding);
        return tabView;
    }

    @SuppressWarnings("WeakerAccess")
    public void populate() {
        selectedIndex = 0;
        tabContainer.removeAllViews();
        // Requires setupWithPager to have set the adapter; tells the pager about tabs added since
        // the last call. Without a pager the strip stays empty.
        adapter.notifyDataSetChanged();
        if (pager == null) {
            return;
        }
        // Removing before adding keeps a single registration across repeated populate calls.
        pager.removeOnPageChangeListener(pageChangeListener);
        pager.addOnPageChangeListener(pageChangeListener);

        buildTabs();
    }

    public void setupWithPager(TabPager pager, TabAdapter adapter) {
        this.pager = pager;
        this.adapter = adapter;

        this.pager.setAdapter(this.adapter);

        populate();
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-aligns the strip to the pager's current page each time the view is attached.
        super.onAttachedToWindow();
        if (pager != null) {
            scrollToTab(pager.getCurrentItem(), 0);
        }
    }

    public void addTab(TabItem tab) {
        // Only adds to the adapter; no button appears until populate runs.
        adapter.addTab(tab);
    }


}
