/*
 * Extends ListView with a pull-down header that refreshes and a footer that loads the next page.
 * Touch events move the header through the states DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and
 * REFRESHING by changing its top padding. changeHeadView and changeFootView redraw the header and
 * footer from headState, loadingMore, autoLoadMore and hideLoadMore. The caller turns the features
 * on with setCanRefresh and setCanLoadMore and listens through the two listeners. It must call
 * onRefreshComplete or onLoadMoreComplete when its work ends; until then touches do not start
 * another refresh, and loadMore returns early.
 */
package com.dy.pull2refresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.pulltorefresh.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述:下拉刷新、上拉加载更多的ListView<br>
 * 头部(pull_to_refresh_head)下拉松开后刷新，底部(pull_to_refresh_load_more)滑到底或点击后加载更多
 */
public class Pull2RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新的回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多的回调 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 下拉距离与头部移动距离的比例 */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * This is the measured height of the header: a top padding of -headHeight hides it fully, and
	 * 0 shows it fully.
	 */
	private int headHeight;

	private View footView;
	private View footProgressBar;
	private TextView footTextView;
	/**
	 * Tracks whether footView is attached, so setCanLoadMore adds or removes it only once.
	 */
	private boolean footAdded;

	private int headState = DONE;
	private boolean loadingMore;
	/**
	 * True while a drag that began with the first row visible is being tracked; startY is where
	 * that drag began.
	 */
	private boolean recording;
	private int startY;

	private boolean canRefresh;
	private boolean canLoadMore;
	private boolean autoLoadMore = true;
	private boolean moveToFirstItemAfterRefresh;
	private boolean doRefreshOnUIChanged;
	private boolean hideLoadMore;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public Pull2RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public Pull2RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Pull2RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is not laid out yet, so it is measured with unspecified specs to learn its
		// natural height before it is hidden.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// A negative top padding equal to the header's height pushes it out of sight until a pull
		// reveals it.
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as a non-selectable header, so it takes adapter position 0 and shifts every data
		// row by one in click positions.
		addHeaderView(headView, null, false);

		// The footer is inflated now but attached only by setCanLoadMore(true).
		footView = inflater.inflate(R.layout.pull_to_refresh_load_more, this, false);
		footProgressBar = footView.findViewById(R.id.pull_to_refresh_progress);
		footTextView = (TextView) footView.findViewById(R.id.load_more);
		// Tapping the footer loads more even when autoLoadMore is off; loadMore applies the same
		// guards either way.
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnScrollListener(this);
		// Sets the header and footer text for the starting state.
		changeHeadView();
		changeFootView();
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void setOnLoadListener(OnLoadMoreListener l) {
		loadMoreListener = l;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/** 有更多数据时显示底部，没有时去掉底部 */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		// Only a real change of the setting touches the view tree: calling twice with the same
		// value neither adds a second footer nor removes a missing one.
		if (canLoadMore && !footAdded) {
			addFooterView(footView, null, false);
			footAdded = true;
		} else if (!canLoadMore && footAdded) {
			removeFooterView(footView);
			footAdded = false;
		}
		changeFootView();
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
		changeFootView();
	}

	public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh) {
		this.moveToFirstItemAfterRefresh = moveToFirstItemAfterRefresh;
	}

	/** 界面改变(如旋转)时是否再次刷新，只记录设置 */
	public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
		this.doRefreshOnUIChanged = doRefreshOnUIChanged;
	}

	/** 隐藏或显示底部，加载更多仍然可用 */
	public void setHideLoadMore(boolean hideLoadMore) {
		this.hideLoadMore = hideLoadMore;
		changeFootView();
	}

	/** 刷新结束，收起头部并记录更新时间 */
	public void onRefreshComplete() {
		headState = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		// With headState DONE this hides the header again by restoring the -headHeight padding.
		changeHeadView();
		if (moveToFirstItemAfterRefresh) {
			// Selection 0 is the header row itself, so the list returns to its very top.
			setSelection(0);
		}
	}

	/** 加载更多结束 */
	public void onLoadMoreComplete() {
		loadingMore = false;
		changeFootView();
	}

	private void loadMore() {
		// Blocks a second request while one is running, a load during a refresh, a disabled footer
		// and a missing listener; each of these leaves the footer unchanged.
		if (!canLoadMore || loadingMore || headState == REFRESHING || loadMoreListener == null) {
			return;
		}
		// Set before the listener runs, so a listener that calls onLoadMoreComplete synchronously
		// still ends with loadingMore false.
		loadingMore = true;
		changeFootView();
		loadMoreListener.onLoadMore();
	}

	private void refresh() {
		// Set before the listener runs, so an onRefreshComplete called synchronously inside
		// onRefresh resets the state to DONE and is not overwritten.
		headState = REFRESHING;
		changeHeadView();
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Auto-load fires only when scrolling stops with the last adapter row visible; getCount
		// includes the header and footer, so the footer must be on screen.
		if (autoLoadMore && scrollState == SCROLL_STATE_IDLE && footAdded
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling is skipped while a refresh or a load is running; the event still goes to
		// ListView for normal scrolling.
		if (canRefresh && headState != REFRESHING && !loadingMore) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag counts only when it starts with the header row at the top of the list.
				if (getFirstVisiblePosition() == 0) {
					recording = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Tracking can also start mid-drag, when the move brings the first row into view.
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = y;
				}
				if (recording) {
					// For example, with headHeight 60 a 120 px pull gives 120/3 - 60 = -20, so the
					// header is still partly hidden and the state is PULL_TO_REFRESH; at 180 px
					// the padding reaches 0 and the state becomes RELEASE_TO_REFRESH.
					int top = (y - startY) / RATIO - headHeight;
					if (y - startY > 0) {
						headView.setPadding(0, top, 0, 0);
						int state = top >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						// The header is redrawn only when the state changes, not on every move.
						if (state != headState) {
							headState = state;
							changeHeadView();
						}
						// Consuming the move keeps ListView from scrolling while the header is
						// being pulled.
						return true;
					} else if (headState != DONE) {
						headState = DONE;
						changeHeadView();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				// Only a release past the threshold refreshes; a cancel, or a release below the
				// threshold, snaps the header back.
				if (headState == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
					refresh();
				} else if (headState == PULL_TO_REFRESH || headState == RELEASE_TO_REFRESH) {
					headState = DONE;
					changeHeadView();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * PULL_TO_REFRESH and RELEASE_TO_REFRESH leave the padding alone, because onTouchEvent sets it
	 * on every move.
	 */
	private void changeHeadView() {
		switch (headState) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			// Flipping the arrow signals that releasing now will refresh.
			arrowImageView.setRotation(180);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case REFRESHING:
			// A padding of 0 holds the header fully open while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			headProgressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;
		default:
			// The default case covers DONE and hides the header again.
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setRotation(0);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	/**
	 * Called after every change to loadingMore, autoLoadMore or hideLoadMore, so the footer never
	 * shows stale text.
	 */
	private void changeFootView() {
		if (loadingMore) {
			footProgressBar.setVisibility(View.VISIBLE);
			footTextView.setText(R.string.p2refresh_doing_end_refresh);
		} else {
			footProgressBar.setVisibility(View.GONE);
			// With auto-load off, the text asks for a tap, which matches the click listener set in
			// init.
			footTextView.setText(autoLoadMore ? R.string.p2refresh_end_load_more
					: R.string.p2refresh_end_click_load_more);
		}
		footView.setVisibility(hideLoadMore ? View.GONE : View.VISIBLE);
	}
}
