/*
 * Shows the given views as pager pages, adding a view to the container only if it has no parent
 * and removing it when the pager destroys its page.
 */
package com.dy.rcp.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter of the cover carousel: one page per prepared view.
 */
public class AnimationViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public AnimationViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// The parent check keeps a view that is still attached from being added again, which
		// addView would reject.
		if (view.getParent() == null) {
			container.addView(view, 0);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
