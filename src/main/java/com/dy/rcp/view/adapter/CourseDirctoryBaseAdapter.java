/*
 * Turns a CourseDirectory into a flat list of CourseSection rows: the constructor adds one chapter
 * row per top-level item and keeps that chapter's child items in its childsection list rather than
 * in the rows. Callers edit the list from getResultlist to show or hide sections. getView picks
 * the chapter or section layout from ischapter, which getItemViewType also reports, so recycled
 * views always match their row type.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.CourseDirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习页目录弹窗：an accordion of chapters. The list starts with the chapters only; the caller
 * opens a chapter by inserting its childsection into getResultlist() and closes it by removing
 * them. An open section is drawn highlighted.
 */
public class CourseDirctoryBaseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Rows in display order: chapters only at first, with sections added when a caller inserts
	 * them.
	 */
	private List<CourseSection> resultlist = new ArrayList<CourseSection>();

	public static class CourseSection {
		public int tid;
		public String name;
		public boolean ischapter;
		/**
		 * getView reads this only for sections, to pick the text color; nothing in this class sets
		 * it.
		 */
		public boolean isopen;
		public List<CourseSection> childsection = new ArrayList<CourseSection>();
	}

	public CourseDirctoryBaseAdapter(Context context, CourseDirectory directory) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// A null directory, data or item list leaves the list empty, giving zero rows.
		if (directory != null && directory.data != null && directory.data.items != null) {
			for (CourseDirectory.DirectoryItem item : directory.data.items) {
				CourseSection chapter = new CourseSection();
				chapter.tid = item.tid;
				chapter.name = item.name;
				// Only top-level items are marked as chapters; sections keep ischapter and isopen
				// false.
				chapter.ischapter = true;
				if (item.childItems != null) {
					for (CourseDirectory.DirectoryItem child : item.childItems) {
						CourseSection section = new CourseSection();
						section.tid = child.tid;
						section.name = child.name;
						chapter.childsection.add(section);
					}
				}
				resultlist.add(chapter);
			}
		}
	}

	/**
	 * The list the rows are drawn from; callers change it and then notify.
	 */
	public List<CourseSection> getResultlist() {
		return resultlist;
	}

	@Override
	public int getCount() {
		return resultlist.size();
	}

	@Override
	public Object getItem(int position) {
		return resultlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a chapter and 1 a section; the values must stay below the 2 returned by
		// getViewTypeCount.
		return resultlist.get(position).ischapter ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseSection section = resultlist.get(position);
		// The list reuses a convert view only for the same view type, so a reused view already has
		// the layout this row needs.
		if (convertView == null) {
			convertView = inflater.inflate(section.ischapter ? R.layout.item_pop_left_course_content_chapter
					: R.layout.item_pop_left_course_content, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(section.ischapter ? R.id.chapter_section
				: R.id.sectionView);
		name.setText(section.name);
		// Only section text is recolored, and chapter rows keep their layout's color: an open
		// section is drawn in title_bg and a closed one in textcolor.
		if (!section.ischapter) {
			name.setTextColor(context.getResources().getColor(
					section.isopen ? R.color.title_bg : R.color.textcolor));
		}
		return convertView;
	}
}
