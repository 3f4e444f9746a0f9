/*
 * One tutorial page that shows the animated image, placeholder and text of the wallet banner at
 * its position.
 */
package com.norvefen.balance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.topup.PaymentDataProvider;
import com.norvefen.util.ImageUtils;
import com.norvefen.util.ViewUtils;

public class TutorialFragment extends Fragment {
    /**
     * The position travels in the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static TutorialFragment newInstance(int position) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d_tutorial_topup, container, false);
        int position = getArguments().getInt("position");
        // The position must be inside the banner list.
        WalletBanner item = PaymentDataProvider.getWalletBanners().get(position);
        ImageUtils.loadGifIntoViewIdWithPlaceholder(getContext(), view, R.id.icon_iv, item.image, item.placeholder);
        ViewUtils.setText(view, R.id.tutorial_text_tv, item.text);
        return view;
    }
}
