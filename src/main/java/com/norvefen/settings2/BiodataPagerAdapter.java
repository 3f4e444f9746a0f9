/*
 * Supplies a pager with two fixed pages, profile at position 0 and premium at position 1, built
 * once in the constructor and returned as the same instances on every request.
 */
package com.norvefen.settings2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BiodataPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = new ArrayList<>();

	public BiodataPagerAdapter(FragmentManager fm) {
		super(fm);
		fragments.add(new ProfileFragment());
		fragments.add(new PremiumFragment());
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
