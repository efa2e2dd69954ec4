/*
 * Colours the left-hand list of filter names in the filter pop-up. ArrayAdapter supplies the row
 * and its text, and the row whose name equals the static CourseListActivity.choiceKey gets the
 * highlight colour while the others get the normal text colour.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.activity.CourseListActivity;

import java.util.List;

/**
 * 功能描述:筛选弹出框左侧的条件名列表，当前条件名高亮<br>
 */
public class LeftPopKeyAdapter extends ArrayAdapter<String> {

	private int textViewId;

	public LeftPopKeyAdapter(Context context, int layout, int textViewId, List<String> keys) {
		super(context, layout, textViewId, keys);
		this.textViewId = textViewId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates or reuses the row and sets its text; the colour is set on
		// every call because a recycled row may still carry the highlight from another key.
		View view = super.getView(position, convertView, parent);
		TextView text = (TextView) view.findViewById(textViewId);
		boolean checked = getItem(position).equals(CourseListActivity.choiceKey);
		text.setTextColor(getContext().getResources().getColor(checked ? R.color.title_bg : R.color.text_color));
		return view;
	}
}
