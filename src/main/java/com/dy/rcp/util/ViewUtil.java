/*
 * Measures every adapter row of a ListView and fixes the list's height to their sum plus the
 * dividers. The list is then tall enough to show all rows at once.
 */
package com.dy.rcp.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 功能描述:View的工具方法<br>
 */
public class ViewUtil {

	/**
	 * 功能描述:按所有行的高度设置ListView的高度，返回该高度<br>
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		// Once the list has a width, rows are measured no wider than the list. Before the first
		// layout the width is 0, so rows are measured unconstrained, and wrapped text can then
		// come out shorter.
		int width = listView.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// No recycled view is passed, so every row is built fresh just to be measured.
			View item = adapter.getView(i, null, listView);
			// Rows built without a parent have no layout params. They get match-parent width and
			// wrap-content height.
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. Three rows of 50 px with a 2 px divider give 150 + 2*2 =
		// 154, and an empty adapter gives 0.
		int height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		// Without layout params the height is only returned, not applied.
		if (params != null) {
			params.height = height;
			listView.setLayoutParams(params);
		}
		return height;
	}
}
