/*
 * Lists the values of the currently chosen filter name and highlights the one already picked for
 * it. The chosen name and the picked values live in static state on CourseListActivity (choiceKey
 * and the choiceItem map), so the highlight follows that state whenever the list is redrawn.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.activity.CourseListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:筛选弹出框右侧的条件值列表，当前条件已选的值高亮<br>
 */
public class LeftPopValueAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private int layout;
	private int textViewId;
	private List<String> values;

	public LeftPopValueAdapter(Context context, int layout, int textViewId, List<String> values) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.textViewId = textViewId;
		// A null list becomes an empty one so getCount never dereferences null.
		this.values = values == null ? new ArrayList<String>() : values;
	}

	/**
	 * 功能描述:换成另一个条件的值列表<br>
	 */
	public void changeValueList(List<String> values) {
		// Only swaps the list; the caller has to call notifyDataSetChanged for the new values to
		// show.
		this.values = values == null ? new ArrayList<String>() : values;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(textViewId);
		String value = values.get(position);
		text.setText(value);
		// No row is highlighted until a filter name is chosen; after that, a row matches when its
		// text equals the value stored under choiceKey in choiceItem.
		boolean checked = CourseListActivity.choiceKey != null
				&& value.equals(CourseListActivity.choiceItem.get(CourseListActivity.choiceKey));
		text.setTextColor(context.getResources().getColor(checked ? R.color.title_bg : R.color.text_color));
		return convertView;
	}
}
