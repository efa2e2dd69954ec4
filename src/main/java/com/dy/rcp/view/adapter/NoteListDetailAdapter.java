/*
 * Shows the comments under a post or note detail, one row per DiscussDetail with the author name,
 * time and message. Rows are inflated once and reused through a ViewHolder kept in the view's tag.
 * The list is set from outside and may be null, which counts as empty.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.DiscussDetail;

import java.util.List;

/**
 * 功能描述:微博、笔记详情页的评论列表<br>
 */
public class NoteListDetailAdapter extends BaseAdapter {

	private List<DiscussDetail> noteDataList;
	private LayoutInflater inflater;

	public NoteListDetailAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 只换列表引用，不通知刷新；null 表示空列表
	 */
	public void setRefreshData(List<DiscussDetail> noteDataList) {
		this.noteDataList = noteDataList;
	}

	@Override
	public int getCount() {
		// Null counts as zero rows, so the list view never asks getItem or getView for a position
		// while no list is set.
		return noteDataList == null ? 0 : noteDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return noteDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row has its three text views looked up once and stored in the tag; a recycled
		// row reads them back, so every call only rebinds the text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lou_comment_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.userName = (TextView) convertView.findViewById(R.id.lou_comment_item_username);
			viewHolder.date = (TextView) convertView.findViewById(R.id.lou_comment_item_date);
			viewHolder.content = (TextView) convertView.findViewById(R.id.lou_comment_item_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DiscussDetail detail = noteDataList.get(position);
		viewHolder.userName.setText(detail.getuName());
		viewHolder.date.setText(detail.getTime());
		viewHolder.content.setText(detail.getMsg());
		return convertView;
	}

	class ViewHolder {
		TextView userName;
		TextView date;
		TextView content;
	}
}
