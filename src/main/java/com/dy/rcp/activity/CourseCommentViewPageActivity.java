/*
 * Shows comment pictures full screen in a ViewPager, opened on the "imgs" array at the "position"
 * index, with a row of dots marking the current page. onCreate runs initImg to build one page per
 * picture, then initPoint to build the dots, then jumps to the requested page. Swiping updates the
 * dot through setCurDot. Tapping a dot moves both the page and the dot. Tapping a picture closes
 * the screen.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dy.rcp.R;

import java.util.ArrayList;

import org.cny.awf.base.BaseAty;

public class CourseCommentViewPageActivity extends BaseAty{
	private ViewPager viewpage;
	private ArrayList<View> views=  new ArrayList<View>();
	private CommentViewPageAdapter image_vpAdapter;
	private ImageView[] points;
	private String[] pictures;
	/**
	 * Index of the dot shown as selected; that dot alone is kept disabled, and setCurDot moves
	 * that state.
	 */
	private int currentIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_comment_image_viewpage);
		viewpage=(ViewPager) findViewById(R.id.comment_viewpage_layout);
		Intent intent=getIntent();
		pictures=intent.getStringArrayExtra("imgs");
		int pos=intent.getIntExtra("position", 0);
		initImg();
		initPoint();
		setCurView(pos);
		// If the page listener already moved the dot when the page changed, the equality check in
		// setCurDot makes this call do nothing.
		setCurDot(pos);
	}

	/**
	 * Pages come straight from the prebuilt views list, and each page's view is also its key
	 * object, which isViewFromObject compares by identity.
	 */
	private class CommentViewPageAdapter extends PagerAdapter {
		private ArrayList<View> views;
		private Activity mContext;
		public CommentViewPageAdapter(Activity context, ArrayList<View> views) {
			this.mContext = context;
			this.views = views;
		}

		@Override
		public int getCount() {
			return views != null ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(views.get(position), 0);
			// 点击图片关闭页面
			views.get(position).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {					
					mContext.finish();
				}
			});
			return views.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(views.get(position));
		}
	}
	
	private void initImg() {
		LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,  
                LinearLayout.LayoutParams.MATCH_PARENT);  
		for(int i=0;i<pictures.length;i++){
			org.cny.awf.view.ImageView  iv=new org.cny.awf.view.ImageView(this);
			iv.setBackgroundResource(R.drawable.noram_detail_bg);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A null or empty address shows the background drawable instead of loading a URL.
			if(pictures[i]!=null&&!pictures[i].isEmpty()){
				iv.setUrl(pictures[i]);
			}else{
				iv.setImageResource(R.drawable.noram_detail_bg);
			}
			views.add(iv);
		}
		image_vpAdapter=new CommentViewPageAdapter(this,views);
		viewpage.setAdapter(image_vpAdapter);
		viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int pos) {
				setCurDot(pos);
			}
		}); 
	}
	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.comment_viewpage_point_layout);
		points = new ImageView[pictures.length];
		for (int i = 0; i < pictures.length; i++){
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		    ImageView point_view = new ImageView(this);  
			 point_view.setPadding(10, 5, 10, 5);  
			 point_view.setClickable(true); 
			 llp.gravity = Gravity.CENTER_VERTICAL;
			 point_view.setImageDrawable(getResources().getDrawable(R.drawable.point));  
			 linearLayout.addView(point_view,llp); 
		}
		for (int i = 0; i < pictures.length; i++) {
			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(new View.OnClickListener() { 
				@Override 
				public void onClick(View v) { 
				  // The tag set below holds the dot's index, so this listener needs no captured
				  // loop variable.
				  int position = (Integer) v.getTag();
				  setCurView(position);
				  setCurDot(position);
				}
			});
			points[i].setTag(i);
		}
		// With one picture or none the indicator is hidden, since there is nothing to switch
		// between.
		if(pictures.length>1)
		{
			linearLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			linearLayout.setVisibility(View.GONE);
		}
		currentIndex = 0;
		// With no pictures the array is empty, so no dot is marked.
		if (points.length > 0) {
			points[currentIndex].setEnabled(false);
		}
	}
	private void setCurDot(int positon) {
		// Out-of-range or already-selected positions are ignored. Example: from currentIndex 0,
		// position 2 disables dot 2, re-enables dot 0 and sets currentIndex to 2.
		if (positon < 0 || positon > pictures.length - 1 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = positon;
	}
	private void setCurView(int position) {
		// Positions outside the pictures array are ignored, so a bad "position" extra leaves the
		// pager on page 0.
		if (position < 0 || position > pictures.length - 1) {
			return;
		}
		viewpage.setCurrentItem(position);
	}
}
