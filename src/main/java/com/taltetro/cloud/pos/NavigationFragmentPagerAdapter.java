/*
 * Supplies the navigation pager with a list of fragments built once in the constructor; getItem
 * and getCount read that list, which holds one page tied to the owning NavigationActivity.
 */
package com.taltetro.cloud.pos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class NavigationFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private NavigationActivity mOwnerActivity=null;

	public NavigationFragmentPagerAdapter(FragmentManager fm,NavigationActivity ownerActivity) {
		super(fm);
		mOwnerActivity=ownerActivity;
		makeFragment();
	}

	@Override
	public Fragment getItem(int postion) {
		return fragments.get(postion);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	private void makeFragment() {
		// Each page gets the owner activity before it is added, so getItem returns a configured
		// fragment.
		NavigationFragmentPage1 page1 = new NavigationFragmentPage1();
		page1.setOwnerActivity(mOwnerActivity);
		fragments.add(page1);
	}
}
