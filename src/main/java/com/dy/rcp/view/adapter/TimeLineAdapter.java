/*
 * Binds a list of timeline entries to rows inflated from item_timeline, reusing each row's views
 * through a ViewHolder kept as the row's tag. Each row gets one of three icons by its position.
 * Only entries of type 10 get a section title and time, and returnTitle builds that title from the
 * entry's sections.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.TimeLineBean;

import java.util.ArrayList;

public class TimeLineAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<TimeLineBean.TimeLine> timeLineList;
	/**
	 * Holds the holder of the row being bound. getView sets it before any use, so its value
	 * between calls has no meaning.
	 */
	private ViewHolder viewHolder;

	public TimeLineAdapter(Context context,
			ArrayList<TimeLineBean.TimeLine> timeLineList) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list is replaced with an empty one, so getCount and getView never see null.
		if (timeLineList != null) {
			this.timeLineList = timeLineList;
		} else {
			this.timeLineList = new ArrayList<TimeLineBean.TimeLine>();
		}
	}

	@Override
	public int getCount() {
		return timeLineList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View rootview, ViewGroup parent) {
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.item_timeline, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.timelineicon = (ImageView) rootview
					.findViewById(R.id.timeline_icon);
			viewHolder.sectionname = (TextView) rootview
					.findViewById(R.id.text_name);
			viewHolder.studytime = (TextView) rootview
					.findViewById(R.id.text_studytime);
			viewHolder.text = (TextView) rootview.findViewById(R.id.text);
			rootview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rootview.getTag();
		}
		// Icons repeat in threes: positions 0, 3 and 6 get icon1, positions 1 and 4 get icon2, and
		// positions 2 and 5 get icon3.
		switch (position % 3) {
		case 0:
			viewHolder.timelineicon.setImageResource(R.drawable.timeline_icon1);
			break;
		case 1:
			viewHolder.timelineicon.setImageResource(R.drawable.timeline_icon2);
			break;
		case 2:
			viewHolder.timelineicon.setImageResource(R.drawable.timeline_icon3);
			break;
		}

		TimeLineBean.TimeLine timeLine = timeLineList.get(position);
		// Only type 10 shows the text view and writes the name and time fields. Every other type
		// hides the text view and clears those fields, which a recycled row may still hold.
		if (timeLine.getType() == 10) {
			viewHolder.text.setVisibility(View.VISIBLE);
			TimeLineBean.Title tile = timeLine.getData();
			ArrayList<TimeLineBean.Sections> sectionList = tile.getSections();
			String titleString = this.returnTitle(sectionList);
			viewHolder.studytime.setText(timeLine.getTime());
			viewHolder.sectionname.setText(titleString);
		} else {
			viewHolder.text.setVisibility(View.GONE);
			viewHolder.studytime.setText("");
			viewHolder.sectionname.setText("");
		}
		return rootview;
	}

	/**
	 * Joins section titles into one string. A section with pid 0 is put in front, and any other is
	 * added at the end after four spaces. For sections B (pid 3) then A (pid 0), the steps are "
	 * B" then "A    B". A null list gives an empty string.
	 */
	private String returnTitle(ArrayList<TimeLineBean.Sections> sectionList) {
		String title = "";
		if (sectionList != null) {
			for (TimeLineBean.Sections sections : sectionList) {
				if (sections.getPid() == 0) {
					title = sections.getTitle() + title;
				} else {
					title = title + "    " + sections.getTitle();
				}
			}
			return title;
		} else {
			return "";
		}
	}

	class ViewHolder {
		ImageView timelineicon;
		TextView sectionname;
		TextView studytime;
		TextView text;
	}

}
