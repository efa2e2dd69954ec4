package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The course detail scroll view. It reports every scroll position to its listener, so the host
 * can pin the tab bar.
 */
public class CDScrollView extends ScrollView {

	public interface OnCDScrollListener {
		public void onScroll(int scrollY);
	}

	private OnCDScrollListener onScrollListener;

	public CDScrollView(Context context) {
		super(context);
	}

	public CDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnCDScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}
}
