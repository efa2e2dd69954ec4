/*
 * Renders the online Q&A chat. Each row holds both a right-side bubble for the user's own messages
 * and a left-side bubble for the other party, and only one of them is shown, chosen by the item's
 * sender. Rows are reused through a ViewHolder in the tag. The item list is the caller's own
 * ArrayList, so changes to it show up after notifyDataSetChanged.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.OnlineAskItem;

import java.util.ArrayList;

/**
 * 功能描述:在线答疑的消息列表，自己的消息在右侧，老师的在左侧<br>
 */
public class OnlineAskAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<OnlineAskItem> items;

	public OnlineAskAdapter(Context context, ArrayList<OnlineAskItem> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.online_ask_item, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.online_ask_time);
			holder.myLinear = convertView.findViewById(R.id.my_ask_linear);
			holder.myAsk = (TextView) convertView.findViewById(R.id.my_ask);
			holder.otherLinear = convertView.findViewById(R.id.other_ask_linear);
			holder.otherAsk = (TextView) convertView.findViewById(R.id.other_ask);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OnlineAskItem item = items.get(position);
		holder.time.setText(item.getTime());
		// Only the exact string "my" marks the user's own message; anything else, null included,
		// goes to the left side.
		boolean my = "my".equals(item.getWho());
		// Both containers are set each time because a recycled row may last have shown the other
		// side; only the visible bubble gets new text.
		holder.myLinear.setVisibility(my ? View.VISIBLE : View.GONE);
		holder.otherLinear.setVisibility(my ? View.GONE : View.VISIBLE);
		(my ? holder.myAsk : holder.otherAsk).setText(item.getMsg());
		return convertView;
	}

	class ViewHolder {
		TextView time;
		View myLinear;
		TextView myAsk;
		View otherLinear;
		TextView otherAsk;
	}
}
