/*
 * Hosts a three-page ViewPager of course activity lists (discussion, Q&A, notes). It adds tab
 * labels, an animated underline cursor, and an all/mine toggle that lives in the host activity's
 * top bar. The start page comes from the host intent's pageNumber, and currIndex tracks the
 * selected page so each cursor animation starts where the last one ended. init_cursor derives the
 * tab width from the screen width and the cursor bitmap. Both the first animation and
 * OnViewPageChangeListener use that width, so the cursor setup must run before the listener is
 * created. The toggle hands a type value to whichever child pages are ready and asks them to
 * reload.
 */
package com.dy.rcp.view.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.view.adapter.CourseDynamicIndexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.H;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCDyIndex extends Fragment {

	private View rootView;
	private FragmentActivity context;
	private CourseDynamicIndexAdapter mAdapter;
	private ViewPager mViewPager;
	private TextView cdy_taolun, cdy_weibo, cdy_note, cdy_ask;
	
	private FragmentCDyIndexDiscuss fragmentCDyIndexDiscuss;
	private FragmentCourseNote fragmentCourseNote;
	private FragmentCDyIndexAsk fragmentCDyIndexAsk;

	private ImageView cursor_iv;
	private int offSet = 0;
	private int currIndex = 0;
	/**
	 * Initial page, also copied into currIndex: 0 discussion, 1 Q&A, 2 notes.
	 */
	private int currentPage = 0; // 默认为0，显示第一页，每个页面的tab都会传过来一个值,如果为0，默认显示第一页
	
	private TextView allPeople,selfPeople;
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPage = getActivity().getIntent().getIntExtra("pageNumber", 0);
		currIndex = currentPage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container,savedInstanceState);
		
		// The toggle belongs to the activity layout, so it is shown and wired here rather than
		// looked up in rootView.
		View topSelect = getActivity().findViewById(R.id.course_dyn_aty_topbar_selector);
		topSelect.setVisibility(View.VISIBLE);
		initSelector();

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.course_dynamic_index_fragment,container, false);
		}

		// The cached rootView may still be attached from an earlier view creation. Detaching it
		// avoids returning a view that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		context = getActivity();
		H.CTX = getActivity();
		initView();
		
		// The child pages and the adapter are built once and kept in fields so the toggle can
		// reach them; getChildFragmentManager nests them under this fragment.
		if(mAdapter==null){
			List<Fragment> fragmentList = new ArrayList<Fragment>();
			fragmentCDyIndexDiscuss = new FragmentCDyIndexDiscuss();
			fragmentList.add(fragmentCDyIndexDiscuss);
			fragmentCDyIndexAsk = new FragmentCDyIndexAsk();
			fragmentList.add(fragmentCDyIndexAsk);
			fragmentCourseNote = new FragmentCourseNote();
			fragmentList.add(fragmentCourseNote);
			mAdapter = new CourseDynamicIndexAdapter(getChildFragmentManager(), fragmentList);
		}
		
		if(mViewPager==null){
			mViewPager = (ViewPager) rootView.findViewById(R.id.cdy_ViewPager);
		}
		mViewPager.setAdapter(mAdapter);
		// Starts on the page the intent asked for; an offscreen limit of 1 keeps only the
		// neighbouring pages alive.
		mViewPager.setCurrentItem(currentPage);
		mViewPager.setOffscreenPageLimit(1);
		// Created after initView, because the listener fixes its tab width from offSet and bmpW
		// when it is constructed.
		mViewPager.setOnPageChangeListener(new OnViewPageChangeListener());

		return rootView;
	}

	private void initSelector() {
		if(allPeople==null){
			allPeople = (TextView) getActivity().findViewById(R.id.course_dynamic_all_people);
		}
		if(selfPeople==null){
			selfPeople = (TextView) getActivity().findViewById(R.id.course_dynamic_mine);
		}
		
		allPeople.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				logger.info("allPeople");
				// The choice is recorded on the host intent: type 1 means everyone, type 2 means
				// mine.
				getActivity().getIntent().putExtra("type", 1);
				allPeople.setBackgroundResource(R.drawable.course_dynamic_title_trans);
				allPeople.setTextColor(getResources().getColor(R.color.white));
				selfPeople.setBackgroundResource(R.color.transparent);
				selfPeople.setTextColor(getResources().getColor(R.color.title_bg));
				
				// Each ready child gets the new type and reloads through lazyLoad; children whose
				// isPrepared is false are skipped.
				if (fragmentCDyIndexDiscuss != null && fragmentCDyIndexDiscuss.isPrepared) {
					fragmentCDyIndexDiscuss.type = 1;
					fragmentCDyIndexDiscuss.lazyLoad();
				}
				if (fragmentCDyIndexAsk != null && fragmentCDyIndexAsk.isPrepared) {
					fragmentCDyIndexAsk.type = 1;
					fragmentCDyIndexAsk.lazyLoad();
				}
				if (fragmentCourseNote != null && fragmentCourseNote.isPrepared) {
					fragmentCourseNote.type = 1;
					fragmentCourseNote.lazyLoad();
				}
			}
		});
		
		selfPeople.setOnClickListener(new View.OnClickListener() {  
			  
            @Override  
            public void onClick(View v) {  
            	
            	logger.info("selfPeople");
            	
            	getActivity().getIntent().putExtra("type", 2);
            	selfPeople.setBackgroundResource(R.drawable.course_dynamic_title_trans);
				selfPeople.setTextColor(getResources().getColor(R.color.white));
				allPeople.setBackgroundResource(R.color.transparent);
				allPeople.setTextColor(getResources().getColor(R.color.title_bg));
            	// Unlike the everyone branch, this one also asks the adapter to refresh before the
            	// children reload.
            	mAdapter.notifyDataSetChanged();
            	
            	if (fragmentCDyIndexDiscuss != null && fragmentCDyIndexDiscuss.isPrepared) {
            		fragmentCDyIndexDiscuss.type = 2;
            		fragmentCDyIndexDiscuss.lazyLoad();
				}
            	if (fragmentCDyIndexAsk != null && fragmentCDyIndexAsk.isPrepared) {
            		fragmentCDyIndexAsk.type = 2;
            		fragmentCDyIndexAsk.lazyLoad();
				}
            	if (fragmentCourseNote != null && fragmentCourseNote.isPrepared) {
            		fragmentCourseNote.type = 2;
            		fragmentCourseNote.lazyLoad();
				}
            }  
        });  
	}

	private void initView() {

		cdy_taolun = (TextView) rootView.findViewById(R.id.cdy_taolun);
		cdy_ask = (TextView) rootView.findViewById(R.id.cdy_ask);
		cdy_note = (TextView) rootView.findViewById(R.id.cdy_note);
		cdy_weibo = (TextView) rootView.findViewById(R.id.cdy_weibo);

		// Tab indexes match the pager pages; the post tab gets index 3 but is hidden just below.
		cdy_taolun.setOnClickListener(new ViewPagerOnClickListener(0));
		cdy_ask.setOnClickListener(new ViewPagerOnClickListener(1));
		cdy_note.setOnClickListener(new ViewPagerOnClickListener(2));
		cdy_weibo.setOnClickListener(new ViewPagerOnClickListener(3));

		cursor_iv = (ImageView) rootView.findViewById(R.id.cdy_cursor);
		cdy_weibo.setVisibility(View.GONE);
		init_cursor();

	}

	// 初始化cursor_iv的动画
	private void init_cursor() {

		bmpW = BitmapFactory.decodeResource(getResources(),R.drawable.meitu).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;
		// Each tab is a third of the screen, and the cursor sits centred in it. With a 1080 px
		// screen and a 120 px bitmap, offSet = (360 - 120) / 2 = 120 and one = 120 * 2 + 120 =
		// 360, exactly one tab.
		offSet = ((screenW / 3) - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenW, 0);
		int one = offSet * 2 + bmpW;
		LinearLayout.LayoutParams imagParam = (LinearLayout.LayoutParams) cursor_iv.getLayoutParams();
		// A left margin of offSet centres the cursor under the first tab.
		imagParam.setMargins(offSet, 0, 0, 0);
		cursor_iv.setLayoutParams(imagParam);

		// Moves the cursor to the initial page. With the numbers above and currentPage 2, it
		// animates from x 120 to 720 over 100 ms, and fillAfter keeps it there.
		Animation animation = new TranslateAnimation(one * 0 + offSet, currentPage * one, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(100);
		cursor_iv.startAnimation(animation);
	}

	// 改变标签文字的颜色
	public void changeBg(int index) {

		// The selected tab gets title_bg and the others fontgrey; index 3 or any other value
		// changes nothing.
		switch (index) {
		case 0:
			cdy_taolun.setTextColor(getResources().getColor(R.color.title_bg));
			cdy_ask.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_note.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_weibo.setTextColor(getResources().getColor(R.color.fontgrey));
			break;

		case 1:
			cdy_taolun.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_ask.setTextColor(getResources().getColor(R.color.title_bg));
			cdy_note.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_weibo.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 2:
			cdy_taolun.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_ask.setTextColor(getResources().getColor(R.color.fontgrey));
			cdy_note.setTextColor(getResources().getColor(R.color.title_bg));
			cdy_weibo.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		default:
			break;
		}
	}

	private class ViewPagerOnClickListener implements View.OnClickListener {
		private int index = 0;

		public ViewPagerOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Switches the pager page and recolours the labels at once.
			mViewPager.setCurrentItem(index);
			changeBg(index);
		}
	}

	private class OnViewPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once, when the listener is constructed, from the values init_cursor has already
		 * set.
		 */
		int one = offSet * 2 + FragmentCDyIndex.this.bmpW;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Animates from the previous tab to the new one, then records it. Going from page 0 to
			// page 2 with one = 360 moves the cursor from x 0 to 720 over 200 ms.
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor_iv.startAnimation(animation);
			changeBg(currIndex);
		}
	}

	/**
	 * Cursor bitmap width, set in init_cursor and read by OnViewPageChangeListener.
	 */
	private int bmpW;

}
