/*
 * Binds reply entries to list rows, one row per CDyItem.ReplyContent at the same index of the list
 * given to the constructor. A new row is inflated once, its child views are looked up and kept in
 * a ViewHolder set as the row's tag, and recycled rows get that holder back; each bind then
 * rewrites every shown field so nothing carries over from the row's earlier position.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.CDyItem;

import java.util.ArrayList;

import org.cny.awf.view.ImageView;

public class FragmentCDyIndexAskReplyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference as passed in, so getCount and getView read whatever the caller's list
	 * holds at that moment.
	 */
	private ArrayList<CDyItem.ReplyContent> replyContentslist;

	public FragmentCDyIndexAskReplyAdapter(Context context, ArrayList<CDyItem.ReplyContent> replyContentslist) {
		super();
		this.replyContentslist = replyContentslist;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Holder of the row currently being bound; overwritten on each getView call and only
	 * meaningful within it.
	 */
	private ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null root the row is not given layout params from a parent, so those declared
			// on the item layout's root element are not applied here.
			convertView = inflater.inflate(R.layout.course_dynamic_index_fragment_reply_ask_item, null, false);
			viewHolder = new ViewHolder();
			
			viewHolder.fragment_cdy_index_replypeople_ico = (ImageView) convertView.findViewById(R.id.fragment_cdy_index_replypeople_ico);
			viewHolder.fragment_cdy_index_replypeople_name = (TextView) convertView.findViewById(R.id.fragment_cdy_index_replypeople_name);
			viewHolder.fragment_cdy_index_replypeople_time = (TextView) convertView.findViewById(R.id.fragment_cdy_index_replypeople_time);
			viewHolder.fragment_cdy_index_replypeople_upCount = (TextView) convertView.findViewById(R.id.fragment_cdy_index_replypeople_upCount);
			viewHolder.fragment_cdy_index_replypeople_text = (TextView) convertView.findViewById(R.id.fragment_cdy_index_replypeople_text);
			viewHolder.xu_line = convertView.findViewById(R.id.xu_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CDyItem.ReplyContent replyContent = this.replyContentslist.get(position);
		viewHolder.xu_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Reset to the default icon on every bind so a recycled row never keeps another entry's
		// picture.
		viewHolder.fragment_cdy_index_replypeople_ico.setImageResource(R.drawable.default_user_icon);
		viewHolder.fragment_cdy_index_replypeople_name.setText(replyContent.getuName());
		viewHolder.fragment_cdy_index_replypeople_time.setText(replyContent.getTime());
		// The up count is an int and is turned into text first; handing an int to setText would
		// make it look up a string resource by that id.
		viewHolder.fragment_cdy_index_replypeople_upCount.setText(Integer.toString(replyContent.getUp()));
		viewHolder.fragment_cdy_index_replypeople_text.setText(replyContent.getMsg());
		return convertView;
	}

	@Override
	public int getCount() {
		return replyContentslist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		ImageView fragment_cdy_index_replypeople_ico;
		TextView fragment_cdy_index_replypeople_name;
		TextView fragment_cdy_index_replypeople_time;
		TextView fragment_cdy_index_replypeople_upCount;
		TextView fragment_cdy_index_replypeople_text;
		View xu_line;
	}
}
