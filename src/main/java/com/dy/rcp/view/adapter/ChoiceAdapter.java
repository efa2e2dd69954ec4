/*
 * Shows one cell for each key in choiceItemKey, in that list's order, with the text taken from
 * choiceItem for that key. The layout and the text view id inside it are passed in, so the same
 * adapter serves different cell layouts.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 功能描述:已选筛选条件的适配器，每个格子显示一个条件的值<br>
 * choiceItem是条件名到所选值的map，choiceItemKey是要显示的条件名
 */
public class ChoiceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int layout;
	private int textViewId;
	private LinkedHashMap<String, String> choiceItem;
	private LinkedList<String> choiceItemKey;

	public ChoiceAdapter(Context context, int layout, int textViewId, LinkedHashMap<String, String> choiceItem,
			LinkedList<String> choiceItemKey) {
		inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.textViewId = textViewId;
		this.choiceItem = choiceItem;
		this.choiceItemKey = choiceItemKey;
	}

	/**
	 * 功能描述:更换要显示的条件名<br>
	 */
	public void changeChoiceItem(LinkedList<String> choiceItemKey) {
		// Only swaps the list; the caller has to call notifyDataSetChanged for the view to redraw.
		this.choiceItemKey = choiceItemKey;
	}

	@Override
	public int getCount() {
		return choiceItemKey.size();
	}

	/** 条件名 */
	@Override
	public Object getItem(int position) {
		return choiceItemKey.get(position);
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
		// A key that is absent from choiceItem gives null, which setText shows as empty text.
		text.setText(choiceItem.get(choiceItemKey.get(position)));
		return convertView;
	}
}
