/*
 * Compound view that inflates its own pager layout and forwards an adapter to the CustomViewPager
 * inside it. Both constructors inflate immediately, so setAdapter works as soon as the view
 * exists.
 */
package com.norvefen.settings2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.arema.apps.R;
import com.norvefen.ui.CustomViewPager;
import com.norvefen.util.ConversionUtils;

public class MemberPager extends RelativeLayout {

    private CustomViewPager viewPager;

    public MemberPager(Context context) {
        super(context);
        initViews();
    }

    public MemberPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        // attachToRoot is true, so the inflated layout becomes this layout's child.
        LayoutInflater.from(getContext()).inflate(R.layout.d_member_pager, this, true);
        // Becomes null if the layout lacks that id or holds another view type; setAdapter relies
        // on it being set.
        viewPager = ConversionUtils.castOrNull(CustomViewPager.class, findViewById(R.id.feedMemberPager));
    }

    public void setAdapter(BiodataPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }
}
