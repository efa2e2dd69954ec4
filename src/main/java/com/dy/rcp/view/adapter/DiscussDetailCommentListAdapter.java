/*
 * Binds the DiscussDetail replies of one Discuss topic, given at construction, to rows that show
 * the user name, time, message and a floor label. Each row's comment icon gets a
 * DDCommentedListener. When the session is valid, that listener opens PublishMsgActivity to reply
 * to that row; otherwise it shows a toast. The listener casts the stored context to Activity, so
 * the adapter must be built with an Activity context. setRefreshData swaps the list without
 * redrawing, so the caller has to call notifyDataSetChanged.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.activity.PublishMsgActivity;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.bean.DiscussDetail;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;

import org.cny.awf.net.http.H;
import org.cny.awf.view.ImageView;

public class DiscussDetailCommentListAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports 0 and no row is requested.
	 */
	private ArrayList<DiscussDetail> ddDataList;
	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	private Context context;
	private Discuss discuss;

	/**
	 * Keeps the passed list itself, not a copy.
	 */
	public void setRefreshData(ArrayList<DiscussDetail> ddDataList) {
		this.ddDataList = ddDataList;
	}

	public DiscussDetailCommentListAdapter(Context ctx,
			ArrayList<DiscussDetail> list, Discuss discuss) {
		this.context = ctx;
		this.ddDataList = list;
		this.inflater = LayoutInflater.from(ctx);
		H.CTX = ctx;
		this.discuss = discuss;
	}

	@Override
	public int getCount() {
		return ddDataList == null ? 0 : ddDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the layout params of the item's root are not applied;
			// recycled rows get the holder back from the tag.
			convertView = inflater.inflate(R.layout.discuss_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ddUserIcon = (ImageView) convertView
					.findViewById(R.id.discuss_detail_item_user_icon);
			viewHolder.ddCommentIcon = (ImageView) convertView
					.findViewById(R.id.discuss_detail_item_comment_icon);
			viewHolder.ddUserName = (TextView) convertView
					.findViewById(R.id.discuss_detail_item_username);
			viewHolder.louType = (TextView) convertView
					.findViewById(R.id.discuss_detail_item_lou_type);
			viewHolder.ddPublishData = (TextView) convertView
					.findViewById(R.id.discuss_detail_item_publish_data);
			viewHolder.ddTopicContent = (TextView) convertView
					.findViewById(R.id.discuss_detail_item_topic_content);
			viewHolder.commentedList = (LinearLayout) convertView
					.findViewById(R.id.discuss_detail_item_commented_layout);

			viewHolder.topLine = convertView
					.findViewById(R.id.discuss_detail_item_topline);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.ddUserName.setText(ddDataList.get(position).getuName());// 设置姓名
		viewHolder.ddPublishData.setText(ddDataList.get(position).getTime());// 设置发布日期
		viewHolder.ddTopicContent.setText(ddDataList.get(position).getMsg());// 设置留言内容

		// A new listener is made on every bind, so a recycled row's icon always points at the
		// position currently shown.
		viewHolder.ddCommentIcon
				.setOnClickListener(new DDCommentedListener(position));

		// 设置楼层

		int louCount = ddDataList.get(position).getFloorNo();
		// Floors 2 and 3 get fixed labels. Every other value, including 1, gets the number
		// followed by the floor suffix, so 5 shows "5楼".
		switch (louCount) {
		case 2:
			viewHolder.louType.setText("沙发");
			break;
		case 3:
			viewHolder.louType.setText("板凳");
			break;
		default:
			viewHolder.louType.setText(louCount + "楼");
			break;
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ddUserIcon, ddCommentIcon;
		TextView ddUserName, ddPublishData, ddTopicContent, louType;
		LinearLayout commentedList;
		View topLine;
	}

	public class DDCommentedListener implements View.OnClickListener {

		int position;

		public DDCommentedListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Same rule as commenting on the topic: a reply needs a login.
			if (!Dysso.createInstance(context).isSessionValid()) {
				Tools.showToast(context, "无法评论，请先登录");
				return;
			}
			Intent intent = new Intent(context, PublishMsgActivity.class);
			// The extras carry the mode keyword, the topic's tid, this row's own tid as pid, and
			// the whole Discuss object.
			intent.putExtra("keyword", "DISCUSS");
			intent.putExtra("tid", discuss.getTid());
			// position must still index ddDataList when the click happens, because the row is read
			// here and not at bind time.
			intent.putExtra("pid", ddDataList.get(position).getTid());
			intent.putExtra("Discuss", discuss);
			// The result comes back to DiscussDetailActivity.onActivityResult (request code 1),
			// which shows the reply and posts it with this pid.
			((Activity) context).startActivityForResult(intent, 1);
		}
	}
}
