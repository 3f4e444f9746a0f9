/*
 * Inflates the premium-member layout and, once the host activity is created, wires the top-up
 * button so a tap opens the balance top-up screen.
 */
package com.norvefen.settings2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.balance.TopupBalance;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.ViewUtils;

public class PremiumFragment extends Fragment {


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The button is looked up through the host activity's content view rather than the
		// inflated view, so this waits for onActivityCreated; without a content view, no listener
		// is set.
		ViewGroup group = ViewUtils.getContentView(getActivity());
		if(group == null) return;
		ViewUtils.setClickListener(group, R.id.btnProfileTopup, topupListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.d_biodata_premium_member, container, false);
	}

	private View.OnClickListener topupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityHelper.openActivity(getActivity(), TopupBalance.class);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}
}
