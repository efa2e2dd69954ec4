package com.dy.rcp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows one row per adapter item, for lists inside a scroll view.
 * The rows are rebuilt whenever the adapter reports a change.
 */
public class LinearLayoutForListView extends LinearLayout {
	private BaseAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindLinearLayout();
		}

		@Override
		public void onInvalidated() {
			bindLinearLayout();
		}
	};

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public BaseAdapter getAdpater() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindLinearLayout();
	}

	/**
	 * Rows are handed back to the adapter as convert views, so a rebuild keeps the row views.
	 */
	private void bindLinearLayout() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			android.view.View old = i < getChildCount() ? getChildAt(i) : null;
			android.view.View row = adapter.getView(i, old, this);
			if (row != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(row, i);
			}
		}
		while (getChildCount() > count) {
			removeViewAt(count);
		}
	}
}
