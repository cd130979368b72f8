/*
 * Serves the home page's fragments to a pager straight from the list it is given. The list is kept
 * as passed, not copied, so page i is its current element i and the page count is its current
 * size.
 */
package com.valsadex.uirelated.maincontrolpage.homepage.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The home page's tabs, one fragment per page in list order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFragments;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
