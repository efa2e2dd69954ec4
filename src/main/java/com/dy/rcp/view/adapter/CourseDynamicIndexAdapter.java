/*
 * Feeds a view pager from a list of fragments built by the caller: the page count and order come
 * straight from that list, and getItem returns the same instance for a position each time it is
 * asked.
 */
package com.dy.rcp.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 功能描述:课程动态首页的分页(讨论、问答、笔记)<br>
 */
public class CourseDynamicIndexAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;

	public CourseDynamicIndexAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
