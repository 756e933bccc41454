/*
 * Supplies the main view pager's pages from a list filled once in the constructor with a single
 * login fragment tied to the owning activity.
 */
package com.taltetro.cloud.pos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();	
	private MainActivity mOwnerActivity=null;

	public MainFragmentPagerAdapter(FragmentManager fm,MainActivity ownerActivity) {
		super(fm);
		mOwnerActivity=ownerActivity;
		// Runs after mOwnerActivity is set, so the login fragment receives the activity rather
		// than null.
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
		MainFragmentLogin login = new MainFragmentLogin();
		login.setOwnerActivity(mOwnerActivity);
		fragments.add(login);
	}
}
