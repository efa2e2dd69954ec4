package com.dy.rcp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The page pager of the course detail screens, nested in a CDScrollView. It takes a drag only
 * when it is more horizontal than vertical, so vertical drags scroll the parent, and it is as tall
 * as the page it shows.
 */
public class CDViewPager extends ViewPager {
	private GestureDetector detector;
	private int measuredItem = -1;

	public CDViewPager(Context context) {
		super(context);
		init(context);
	}

	public CDViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		detector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return Math.abs(distanceX) > Math.abs(distanceY);
					}
				});
	}

	public GestureDetector getDetector() {
		return detector;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean horizontal = detector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev) && horizontal;
	}

	/**
	 * The height is the height of the shown page. Pages are laid out one width apart, so the
	 * shown page is the child whose left edge is at currentItem widths; before the first layout
	 * every child is at 0 and the tallest one is taken.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int childWidthSpec = MeasureSpec.makeMeasureSpec(
					Math.max(0, width - getPaddingLeft() - getPaddingRight()),
					MeasureSpec.EXACTLY);
			int height = 0;
			int pageLeft = getCurrentItem() * getWidth();
			boolean found = false;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				child.measure(childWidthSpec,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int h = child.getMeasuredHeight();
				if (getWidth() > 0 && child.getLeft() - getPaddingLeft() == pageLeft) {
					height = h;
					found = true;
				} else if (!found && h > height) {
					height = h;
				}
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height
					+ getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
		}
		measuredItem = getCurrentItem();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		// Once a page has settled the height follows it.
		if (offset == 0 && position != measuredItem) {
			requestLayout();
		}
	}
}
