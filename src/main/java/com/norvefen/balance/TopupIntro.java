/*
 * Paged first-run tutorial for the top-up screen, one page per wallet banner, placed into a frame
 * inside the activity layout. show marks the intro as showing, inflates the pages into the frame
 * and sets up the pager with its tab indicator; the frame becomes visible a second later. The
 * continue button steps through the pages. On the last page it hides the frame and clears the flag
 * that TopupBalance checks before handling back.
 */
package com.norvefen.balance;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.arema.apps.R;
import com.norvefen.topup.PaymentDataProvider;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.ViewUtils;

public class TopupIntro {
    private ViewPager tutorialPager;
    private TabLayout tabLayout;
    private FrameLayout introLayout;
    private Activity activity;
    private final FragmentManager fragmentManager;
    private TutorialPagerAdapter pagerAdapter;

    private boolean introShown = false;

    public TopupIntro(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    private void initViews() {
        introLayout = ConversionUtils.castOrThrow(FrameLayout.class,
                                            activity.findViewById(R.id.topup_intro_fl));
        // With a parent given, inflate attaches the layout to introLayout and returns that parent,
        // so the lookups below search inside the frame.
        View v = LayoutInflater.from(activity).inflate(R.layout.d_topup_intro, introLayout);
        tutorialPager = ConversionUtils.castOrThrow(ViewPager.class, v.findViewById(R.id.tutor_vp));
        tabLayout = ConversionUtils.castOrThrow(TabLayout.class, v.findViewById(R.id.tabs));
        ViewUtils.setClickListener(v, R.id.continue_tv, nextClickListener);
        // The shown flag is already true during this second, so back presses are ignored before
        // the frame appears.
        introLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                introLayout.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    private void setupPager() {
        pagerAdapter = new TutorialPagerAdapter(activity, fragmentManager);
        tutorialPager.setAdapter(pagerAdapter);
        // Keeps every page alive, since the limit equals the page count.
        tutorialPager.setOffscreenPageLimit(
                PaymentDataProvider.getWalletBanners().size());
        // Consuming every touch blocks swiping, so pages change only through the continue button.
        tutorialPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tabLayout.setupWithViewPager(tutorialPager);
    }

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentItem =
                    tutorialPager.getCurrentItem();
            // Advances unless on the last page. With 3 banners, page 0 goes to 1 and page 1 goes
            // to 2; on page 2 the check 4 <= 3 fails, so the intro closes.
            if (currentItem + 2 <= PaymentDataProvider.getWalletBanners().size())
                tutorialPager.setCurrentItem(1 + currentItem);
            else {
                introLayout.setVisibility(View.GONE);
                introShown = false;
            }
        }
    };

    public void show() {
        introShown = true;
        initViews();
        setupPager();
    }

    public boolean isShown() {
        return introShown;
    }

    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        private Context context;

        public TutorialPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return PaymentDataProvider.getWalletBanners().size();
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialFragment.newInstance(position);
        }
    }
}
