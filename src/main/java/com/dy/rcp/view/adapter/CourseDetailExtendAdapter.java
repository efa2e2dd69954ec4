/*
 * Hands the fragments in the given list to FragmentPagerAdapter by position, so the page count and
 * order follow the list.
 */
package com.dy.rcp.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the course extend screen: directory, tests and Q&A.
 */
public class CourseDetailExtendAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public CourseDetailExtendAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	/**
	 * FragmentPagerAdapter calls this only when the manager holds no fragment for the position
	 * yet, and the fragment it gets back is kept from then on.
	 */
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
