/*
 * Flattens a CourseDirectory into ChapterSection rows, each chapter followed directly by its
 * sections, and binds each row to a chapter or section layout. refreshData replaces the list and
 * notifies, so the rows always match the last directory passed in; before the first call there are
 * no rows.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.CourseDirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程目录：chapters with their sections under them, in one flat list. The check box shows whether
 * the entry is purchased.
 */
public class CourseDirectoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Chapters and sections in display order; refreshData replaces this list rather than clearing
	 * it.
	 */
	private List<ChapterSection> list = new ArrayList<ChapterSection>();

	/**
	 * One row: a chapter or one of its sections.
	 */
	public static class ChapterSection {
		public boolean isChapter;
		public int id;
		public String name;
		public int price;
		public boolean hasPurchased;
	}

	public CourseDirectoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Rebuilds the rows from the directory; a directory without data gives no rows.
	 */
	public void refreshData(CourseDirectory directory) {
		list = new ArrayList<ChapterSection>();
		if (directory == null || directory.data == null || directory.data.items == null) {
			// The new empty list is already in place, so notifying here clears the rows of an
			// earlier directory.
			notifyDataSetChanged();
			return;
		}
		for (CourseDirectory.DirectoryItem chapter : directory.data.items) {
			list.add(toRow(chapter, true));
			if (chapter.childItems != null) {
				for (CourseDirectory.DirectoryItem section : chapter.childItems) {
					list.add(toRow(section, false));
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Copies only the fields the rows show, so the rows do not depend on the directory object
	 * afterwards.
	 */
	private ChapterSection toRow(CourseDirectory.DirectoryItem item, boolean isChapter) {
		ChapterSection row = new ChapterSection();
		row.isChapter = isChapter;
		row.id = item.tid;
		row.name = item.name;
		row.price = item.price;
		row.hasPurchased = item.hasPurchased;
		return row;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
		// 0 for chapter rows and 1 for section rows, so the list hands back only convert views
		// with the matching layout.
		return list.get(position).isChapter ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterSection row = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(row.isChapter ? R.layout.item_chapter
					: R.layout.item_section, parent, false);
		}
		// The chapter and section layouts use different ids for the same three views, so each
		// lookup picks its id by row type.
		TextView name = (TextView) convertView.findViewById(row.isChapter ? R.id.chapterName
				: R.id.sectionName);
		TextView price = (TextView) convertView.findViewById(row.isChapter ? R.id.chapterPrice
				: R.id.sectionPrice);
		CheckBox check = (CheckBox) convertView.findViewById(row.isChapter ? R.id.chapterCheckBox
				: R.id.sectionCheckBox);
		name.setText(row.name);
		// Price is an int: zero shows 免费, and 30 shows Y:30.
		price.setText(row.price == 0 ? "免费" : "Y:" + row.price);
		// The check state is set on every bind, so a recycled row never keeps the previous row's
		// state.
		check.setChecked(row.hasPurchased);
		return convertView;
	}
}
