package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dy.pull2refresh.view.Pull2RefreshListView;

/**
 * A pull-to-refresh list placed inside a scroll view: it is as tall as all its rows, so the
 * outer scroll view does the scrolling.
 */
public class ScrollListView extends Pull2RefreshListView {

	public ScrollListView(Context context) {
		super(context);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
