package com.dy.rcp.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the course detail screens. Each page is a fragment that is added to the activity once
 * and kept; a page of the pager is the fragment's root view (instantiateItem returns it). The page
 * shown is made the visible fragment, so lazily loading pages load when they are first shown.
 */
public class CourseDetailViewPageAdapter extends PagerAdapter {
	private FragmentManager fm;
	private List<Fragment> fragments;
	private Fragment primary;

	public CourseDetailViewPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		this.fm = fm;
		this.fragments = fragments;
		for (Fragment f : fragments) {
			f.setMenuVisibility(false);
			f.setUserVisibleHint(false);
		}
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			fm.beginTransaction().add(fragment, "cdpage:" + container.getId() + ":" + position)
					.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		View view = fragment.getView();
		if (view != null && view.getParent() == null) {
			container.addView(view);
		}
		return root(view);
	}

	/**
	 * The fragment's own root view; the support library puts it in a frame that saves no state.
	 */
	private static View root(View view) {
		if (view != null && view.getClass().getName().equals("android.support.v4.app.NoSaveStateFrameLayout")) {
			return ((ViewGroup) view).getChildAt(0);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view.getParent() == container ? view : (View) view.getParent());
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = fragments.get(position);
		if (fragment != primary) {
			if (primary != null) {
				primary.setMenuVisibility(false);
				primary.setUserVisibleHint(false);
			}
			fragment.setMenuVisibility(true);
			fragment.setUserVisibleHint(true);
			primary = fragment;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object || ((View) object).getParent() == view;
	}
}
