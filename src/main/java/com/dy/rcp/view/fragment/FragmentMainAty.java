/*
 * Builds the home featured-courses tab: a list whose header holds a banner pager, its page dots
 * and an all-courses entry, and whose rows are category sections, each with a grid of courses. One
 * GET to the course-main-list URL fills both parts. dealData parses the sections, picks the banner
 * courses from them, rebuilds the banner adapter and redraws the list. If the request fails, a
 * cached body is used when present; otherwise the no-network view replaces the list until a tap
 * reloads. Banner taps and grid taps both go through openCourse, which picks the detail screen
 * from the course type.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.activity.AllCourseActivity;
import com.dy.rcp.activity.CourseDetailActivity;
import com.dy.rcp.activity.QuestionPoolDetailActivity;
import com.dy.rcp.bean.Course;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.NonScrollGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述:首页"精选课程"页<br>
 * 顶部是轮播图和"全部课程"入口，下面按分类列出精选课程(index-course-list)
 */
public class FragmentMainAty extends Fragment {

	private static final Logger L = LoggerFactory.getLogger(FragmentMainAty.class);

	/** 轮播图最多显示几张 */
	private static final int ADV_COUNT = 3;

	/** index-course-list的一个分类：标题和课程 */
	public static class Section {
		/**
		 * Filled by Gson from the JSON section objects, not through a constructor.
		 */
		private String title;
		private ArrayList<Course> list;

		public String getTitle() {
			return title;
		}

		public ArrayList<Course> getList() {
			// A missing list gives a new empty list on each call, so callers can loop without a
			// null check; anything added to that returned list is not kept.
			return list == null ? new ArrayList<Course>() : list;
		}
	}

	private ListView courseMainList;
	private View noInternetView;
	private ViewPager advViewPager;
	/**
	 * One dot per possible banner slot; showAdvPoint hides the ones past the loaded count.
	 */
	private View[] advPoints = new View[ADV_COUNT];
	private SectionAdapter sectionAdapter;
	private ArrayList<Section> sections = new ArrayList<Section>();
	private ArrayList<Course> advCourses = new ArrayList<Course>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_main, container, false);
		courseMainList = (ListView) view.findViewById(R.id.coursemain_list);
		noInternetView = view.findViewById(R.id.fragment_course_main_no_internet);

		// Inflated with the list as parent only for layout params, then added as a header.
		View header = inflater.inflate(R.layout.fragmentmain_list_header, courseMainList, false);
		advViewPager = (ViewPager) header.findViewById(R.id.adv_viewpager);
		advPoints[0] = header.findViewById(R.id.adv_1_point);
		advPoints[1] = header.findViewById(R.id.adv_2_point);
		advPoints[2] = header.findViewById(R.id.adv_3_point);
		advViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showAdvPoint(position);
			}
		});
		header.findViewById(R.id.allCourseView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AllCourseActivity.class));
			}
		});
		// Added before setAdapter, as older list views require; false makes it non-selectable, and
		// since it is not part of sections, row positions count only sections.
		courseMainList.addHeaderView(header, null, false);
		sectionAdapter = new SectionAdapter();
		courseMainList.setAdapter(sectionAdapter);
		// Loading starts on every view creation, so coming back to a recreated tab fetches again.
		loadData();
		return view;
	}

	private void loadData() {
		noInternetView.setVisibility(View.GONE);
		courseMainList.setVisibility(View.VISIBLE);
		H.doGet(Config.getCourseMainListURL(), courseMainCallBack);
	}

	/**
	 * A failed request falls back to the cached body. With no cache the no-network view is shown
	 * and a tap on it loads again.
	 */
	protected HCallback.HCacheCallback courseMainCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// An empty cache counts as no cache.
			if (cache != null && cache.length() > 0) {
				dealData(cache);
				return;
			}
			// The reply can arrive after the fragment has left its activity; the views are not
			// touched then.
			if (getActivity() == null) {
				return;
			}
			noInternetView.setVisibility(View.VISIBLE);
			courseMainList.setVisibility(View.GONE);
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					loadData();
				}
			}, noInternetView);
		}
	};

	/**
	 * Only code 0 fills the list; any other code shows nothing new. The banner takes the first
	 * courses that have a picture, at most ADV_COUNT of them.
	 */
	private void dealData(String data) {
		// Same detach guard as on the error path, since a success can also arrive late.
		if (getActivity() == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			if (json.getInt("code") != 0) {
				L.warn("index-course-list: {}", json.optString("msg"));
				return;
			}
			ArrayList<Section> result = new Gson().fromJson(json.get("data").toString(),
					new TypeToken<ArrayList<Section>>() {
					}.getType());
			// Both lists are cleared only after a successful parse, so a malformed body leaves the
			// earlier content in place.
			sections.clear();
			advCourses.clear();
			if (result != null) {
				sections.addAll(result);
			}
			// Walks the sections in order, e.g. sections [c1 with no picture, c2] and [c3, c4, c5]
			// give the banner c2, c3, c4; the size check stops additions after three, though the
			// loops still run to the end.
			for (Section s : sections) {
				for (Course course : s.getList()) {
					if (advCourses.size() < ADV_COUNT && course.getFirstImg().length() > 0) {
						advCourses.add(course);
					}
				}
			}
		} catch (Exception e) {
			L.warn("解析精选课程json数据失败", e);
		}
		// A new pager adapter each time, so the pager drops the pages built from the old list; the
		// first dot is then marked as current.
		advViewPager.setAdapter(new AdvAdapter());
		showAdvPoint(0);
		sectionAdapter.notifyDataSetChanged();
	}

	private void showAdvPoint(int position) {
		// Dots past the banner count are hidden and only the dot at position is filled; e.g. two
		// banners on page 1 show dots 0 and 1, with dot 1 filled and dot 2 hidden.
		for (int i = 0; i < ADV_COUNT; i++) {
			advPoints[i].setVisibility(i < advCourses.size() ? View.VISIBLE : View.GONE);
			advPoints[i].setBackgroundResource(i == position ? R.drawable.shape_ovil_fill : R.drawable.shape_ovil);
		}
	}

	/**
	 * 功能描述:打开课程，courseType为"10"打开课程详情，其他打开题库详情(同搜索)<br>
	 */
	private void openCourse(Course course) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", course.getId());
		Intent intent = new Intent();
		// Compared as a string, so only the exact "10" opens the course detail; any other value,
		// null included, opens the question bank detail.
		if ("10".equals(course.getCourseType())) {
			intent.setClass(getActivity(), CourseDetailActivity.class);
		} else {
			intent.setClass(getActivity(), QuestionPoolDetailActivity.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 轮播图 */
	class AdvAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return advCourses.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Course course = advCourses.get(position);
			// This ImageView is the org.cny.awf view that takes a URL. The blank icon is set
			// first, then setUrl gets the home-page-sized address of the course's first image.
			ImageView image = new ImageView(container.getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(R.drawable.blank_icon);
			image.setUrl(ImageTools.HomePageImageSize(course.getFirstImg()));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCourse(course);
				}
			});
			// The pager expects instantiateItem to add the view itself and return a key; returning
			// the view lets isViewFromObject be a plain identity check.
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned as the key.
			container.removeView((View) object);
		}
	}

	/** 分类列表，每行是标题和课程格子 */
	class SectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sections.size();
		}

		@Override
		public Object getItem(int position) {
			return sections.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coursemain_listview_item,
						parent, false);
			}
			final Section section = sections.get(position);
			((TextView) convertView.findViewById(R.id.coursemain_listview_item_textView)).setText(section.getTitle());
			NonScrollGridView grid = (NonScrollGridView) convertView
					.findViewById(R.id.coursemain_listview_item_gridView);
			// A new grid adapter is made on every bind, because a recycled row may hold another
			// section's courses.
			grid.setAdapter(new CourseGridAdapter(parent.getContext(), section.getList()));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
					// The listener captures this bind's section, so a recycled row opens courses
					// from the section it now shows.
					openCourse(section.getList().get(pos));
				}
			});
			return convertView;
		}
	}

	/** 一个分类中的课程格子：图片和名称 */
	static class CourseGridAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Course> courses;

		CourseGridAdapter(Context context, ArrayList<Course> courses) {
			this.context = context;
			this.courses = courses;
		}

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int position) {
			return courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.coursemain_gridview_item, parent, false);
			}
			Course course = courses.get(position);
			((TextView) convertView.findViewById(R.id.coursemain_gridview_item_textView)).setText(course.getName());
			ImageView image = (ImageView) convertView.findViewById(R.id.coursemain_gridview_item_imageView);
			// Reset to blank first so a recycled cell never shows the previous course's picture,
			// and a course without a picture keeps the blank.
			image.setImageResource(R.drawable.blank_icon);
			if (course.getFirstImg().length() > 0) {
				image.setUrl(ImageTools.TableListImageSize(course.getFirstImg()));
			}
			return convertView;
		}
	}
}
