/*
 * Drives an existing HorizontalScrollView and TabPager, found by id under a root view, as a tab
 * strip whose pages come from its own TabAdapter. The constructor wires the pager, adapter and
 * page-change listener once. addTab queues TabItems in the adapter, and populate builds one button
 * per tab and then notifies the adapter. Button taps move the pager, page callbacks scroll the
 * strip and restyle buttons through the shared selectedIndex, and selectTab either changes page or
 * refreshes the page already shown.
 */
package com.norvefen.ui.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arema.apps.R;
import com.norvefen.ui.varela.TextViewVRR;
import com.norvefen.util.ConversionUtils;

public class TabView2 {
    /**
     * Chooses the selector drawable or backgroundColor for each button; read only while populate
     * builds them.
     */
    public boolean selectorBackground = true;
    @ColorInt
    public int textColor;
    @ColorInt
    public int selectedTextColor;
    /**
     * Used as the button background only when selectorBackground is false; transparent by default.
     */
    @ColorInt
    public int backgroundColor;
    private Context context;
    private float density;
    private final LinearLayout tabContainer;
    private final HorizontalScrollView scrollView;
    private final TabPager pager;
    private final TabAdapter adapter;
    /**
     * 24dp in pixels, kept to the left of the scrolled-to tab so part of the previous tab stays in
     * view.
     */
    private int horizontalPadding;
    /**
     * The button currently styled as selected; reset by populate and set after each
     * onPageSelected.
     */
    private int selectedIndex;

    public TabView2(@NonNull View root, @IdRes int scrollViewId, @IdRes int pagerId, @NonNull FragmentManager fragmentManager) {

        context = root.getContext();

        // The casts run before the null check, so a view of the wrong type fails with
        // ClassCastException, while a missing one reaches the RuntimeException below.
        scrollView = (HorizontalScrollView) root.findViewById(scrollViewId);
        pager = (TabPager) root.findViewById(pagerId);
        this.adapter = new TabAdapter(fragmentManager);

        if (scrollView == null || pager == null) {
            throw new RuntimeException("Wrong TabView2 resource ID.");
        }

        pager.setAdapter(this.adapter);
        // Registered once here, so populate can be called again without adding more listeners.
        pager.addOnPageChangeListener(pageChangeListener);

        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);

        density = root.getResources().getDisplayMetrics().density;
        horizontalPadding = (int) (24 * density);

        textColor = ContextCompat.getColor(context, R.color.grey2);
        selectedTextColor = Color.WHITE;
        backgroundColor = Color.TRANSPARENT;

        tabContainer = new LinearLayout(context);

        // The container becomes the scroll view's child; the scroll view must have no child yet,
        // since HorizontalScrollView accepts only one.
        scrollView.addView(tabContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @NonNull
    private TextView createTitleView(CharSequence title) {
        TextView textView = new TextViewVRR(context);
        textView.setText(title);
        textView.setTextSize(9);
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lp);
        return textView;
    }

    /**
     * Unstyles the button at the old selectedIndex and styles the new one; getChildAt returns null
     * for an index out of range, so those steps are skipped.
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
            // E.g. tab 1 with left 200px, offset 0 and density 3: 200 minus 72 scrolls to 128px.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= horizontalPadding;
            }
            scrollView.scrollTo(targetScrollX, 0);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private int scrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected scrolls only when the pager is idle; drags and animated moves
            // are already followed by onPageScrolled.
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final int childCount = tabContainer.getChildCount();
            if (childCount == 0 || position < 0 || position >= childCount) {
                return;
            }

            final View view = tabContainer.getChildAt(position);
            // The fraction of the way to the next page times this tab's width, e.g. 0.25 of 160px
            // gives 40px.
            final int xOffset = view != null ? (int) (positionOffset * view.getWidth()) : 0;
            scrollToTab(position, xOffset);
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(position, 0);
            }
            updateSelection(position);
            // Must follow updateSelection, which still needs the previous index to unstyle that
            // button.
            selectedIndex = position;
        }
    };

    private void styleTabChildren(@NonNull final LinearLayout tabView, final boolean selected, @ColorInt int textColor) {
        for (int i = 0; i < tabView.getChildCount(); i++) {
            View grandChild = tabView.getChildAt(i);
            // The selected flag switches the icon's StateListDrawable to the selected image.
            if (grandChild instanceof ImageView) {
                grandChild.setSelected(selected);
            } else if (grandChild instanceof TextView) {
                ((TextView) grandChild).setTextColor(textColor);
            }
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unboxes the Integer position stored by buildTabs.
            int index = (int) view.getTag();
            pager.setCurrentItem(index);
        }
    };

    @NonNull
    private ImageView createIconView(@NonNull final TabItem item) {
        ImageView iconView = new ImageView(context);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, item.selectedIconRes));
        drawable.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(context, item.selectedIconRes));
        // The stateless entry is last because the first matching state wins.
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, item.iconRes));
        iconView.setImageDrawable(drawable);
        iconView.setAdjustViewBounds(true);
        // Icons are fixed at 30dp square.
        final int iconSize = ConversionUtils.dpToPx(context.getResources(), 30);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
        lp.gravity = Gravity.CENTER;
        iconView.setLayoutParams(lp);
        return iconView;
    }

    private void buildTabs() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final TabItem tab = adapter.getTabItem(i);

            LinearLayout tabView = createTabLayout();

            // Both icon ids must be above 0 to add an icon; an empty title adds no label.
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

        if (count > 0) {
            // Styles the first button as selected to agree with selectedIndex 0.
            updateSelection(0);
        }
    }

    @NonNull
    private LinearLayout createTabLayout() {
        final LinearLayout tabView = new LinearLayout(context);
        tabView.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 with zero width gives every tab an equal share of the strip.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        tabView.setLayoutParams(lp);
        if (selectorBackground) {
            tabView.setBackgroundResource(R.drawable.d_transparent_selector);
        } else {
            tabView.setBackgroundColor(backgroundColor);
        }
        int padding = (int) (8 * density);
        tabView.setPadding(0, padding, 0, padding);
        return tabView;
    }

    public void populate() {
        // Clears and rebuilds every button, then notifies the adapter so the pager picks up tabs
        // added with addTab.
        selectedIndex = 0;
        tabContainer.removeAllViews();
        buildTabs();
        adapter.notifyDataSetChanged();
    }

    public void addTab(TabItem tab) {
        // Adds to the adapter only; call populate to show it.
        adapter.addTab(tab);
    }

    public void selectTab(int index, boolean smoothScroll) {
        // Choosing the page already shown calls refresh on its live fragment instead, if the
        // adapter still holds one.
        if (pager.getCurrentItem() != index) {
            pager.setCurrentItem(index, smoothScroll);
        } else {
            LazyFragment f = adapter.getFragment(index, LazyFragment.class);
            if (f != null) {
                f.refresh();
            }
        }
    }

}
