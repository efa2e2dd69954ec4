/*
 * Lists the question types of a question bank, each row showing the type name and its question
 * count followed by "题". Data comes in through changeData, and rows reuse their text views through
 * a ViewHolder held in the tag.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.QBTitleItem;

import java.util.ArrayList;

/**
 * 题库题目列表：每行一个题型及其题目数量
 */
public class QuestionPoolQuestionListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Empty until changeData so the list can be bound before data arrives.
	 */
	private ArrayList<QBTitleItem> titleItemList = new ArrayList<QBTitleItem>();

	public QuestionPoolQuestionListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the list reference; the caller notifies.
	 */
	public void changeData(ArrayList<QBTitleItem> titleItemList) {
		this.titleItemList = titleItemList;
	}

	@Override
	public int getCount() {
		return titleItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return titleItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_question_detail_title, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.qt_title_text);
			viewHolder.number = (TextView) convertView.findViewById(R.id.qt_title_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QBTitleItem item = titleItemList.get(position);
		viewHolder.text.setText(item.getName());
		// String concatenation turns the count into text, e.g. a count of 12 shows as "12题".
		viewHolder.number.setText(item.getCount() + "题");
		return convertView;
	}

	class ViewHolder {
		TextView text;
		TextView number;
	}
}
