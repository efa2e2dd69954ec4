/*
 * Shows up to four discussion entries in a list. Each row is bound either to the ask layout
 * (DISCUSS and QUESTION) or to the weibo layout (any other type), and a footer on the last shown
 * row opens the full dynamic page. Tapping a row or its comment area opens a detail activity
 * chosen by type through doCommentWork. Tapping a like area runs a chain: GoodClick checks the
 * session, isTokenVaild asks the server about the token, and IsTokenInvalidCallBack either calls
 * doUpWork at once or logs in first and lets TrendSsoCallBack call it. All paths share the list
 * and the purchase flag.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.activity.AskandAnswerDetailActivity;
import com.dy.rcp.activity.CourseDynamicActivity;
import com.dy.rcp.activity.DiscussDetailActivity;
import com.dy.rcp.activity.WeiboNoteDetailActivity;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.cofig.Config;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;

/**
 * 动态listviewAdapter
 * 
 */
public class TrendListAdapter extends BaseAdapter
{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Entries in display order. Positions handed to listeners index this list, and doUpWork
	 * changes entries in place.
	 */
	private ArrayList<Discuss> disDataLists;
	private Dysso sso;
	private int courseId;
	private String courseName;
	private int courseAuthorId;
	private static final String TAG = "TrendListAdapter";
	/**
	 * Together with the author check in doUpWork, this decides whether liking is allowed. It is
	 * also passed on to every activity the adapter opens.
	 */
	private boolean hasPurchased;
	/**
	 * Holder of the row being bound by getView. showCkeckMoreView reads it, so it must be called
	 * after getView has set it for the same row.
	 */
	private ViewHolder viewHolder;
	/**
	 * Passed unchanged as the CANSENDHANLDER extra to each detail activity.
	 */
	private int CANSENDHANLDER = 1;
	/**
	 * One dialog shared by all token checks: isTokenVaild shows it, and both
	 * IsTokenInvalidCallBack outcomes dismiss it.
	 */
	private ProgressDialog loadingProgressDialog;

	public TrendListAdapter(ArrayList<Discuss> disDataLists, Context context,
			int courseId, String courseName, int courseAuthorId,
			boolean hasPurchased)
	{
		super();
		this.disDataLists = disDataLists;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.courseId = courseId;
		this.courseName = courseName;
		this.courseAuthorId = courseAuthorId;
		this.hasPurchased = hasPurchased;
		sso = Dysso.createInstance(context);
		loadingProgressDialog = new ProgressDialog(context);
		loadingProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		loadingProgressDialog.setMessage("请稍等.....");
		loadingProgressDialog.setIndeterminate(false);// 设置进度条是否为不明确
	}

	/**
	 * Only later clicks and binds see the new value; intents already started carry the old one.
	 */
	public void changePurchased(boolean hasPurchased)
	{
		this.hasPurchased = hasPurchased;
	}

	/**
	 * Caps the row count at four, so entries past index 3 are not shown here. With 6 entries the
	 * count is 4.
	 */
	@Override
	public int getCount()
	{
		int count = 0;
		if (disDataLists.size() < 4)
		{
			count = disDataLists.size();
		}
		else if (disDataLists.size() >= 4)
		{
			count = 4;
		}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// Both the item and its id are the position itself, not the Discuss at it.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Replaces the list reference only; the list redraws after notifyDataSetChanged is called.
	 */
	public void changData(ArrayList<Discuss> data)
	{
		disDataLists = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_trend, null);
			viewHolder = new ViewHolder();
			viewHolder.askView = convertView.findViewById(R.id.item_trend_ask);
			viewHolder.askUserIcon = (ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_people_ico);
			viewHolder.askHasSolve = (android.widget.ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_has_solve);
			viewHolder.askUserName = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_people_name);
			viewHolder.askTime = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_people_time);
			viewHolder.askTitle = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_text);
			viewHolder.askContnet = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_text_content);
			viewHolder.askTag = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_content_text);
			viewHolder.askLoveText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_loveCount);
			viewHolder.askCommentText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_replyCount);
			viewHolder.askLoveLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_loveCount_linear);
			viewHolder.askCommentLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_replyCount_linear);

			viewHolder.weiboView = convertView
					.findViewById(R.id.item_trend_weibo);
			viewHolder.weiboUserIcon = (ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_ico);
			viewHolder.weiboUserName = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_name);
			viewHolder.weiboTime = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_time);
			viewHolder.weiboContent = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_text);
			viewHolder.weiboForwardText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_forward);
			viewHolder.weiboCommentText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_comments);
			viewHolder.weiboLoveText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_love);
			viewHolder.forwardLinear = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_forward_linear);

			viewHolder.footer = convertView
					.findViewById(R.id.item_trend_footer);

			viewHolder.weiboLoveLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_love_linear);
			viewHolder.weiboCommentLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_comments_linear);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The forward area is hidden on every bind, including recycled rows.
		viewHolder.forwardLinear.setVisibility(View.GONE);

		// Listeners are made fresh on each bind so a recycled row acts on its new position, not
		// the one it was first made for.
		viewHolder.askLoveLayout.setOnClickListener(new GoodClick(position));
		viewHolder.weiboLoveLayout.setOnClickListener(new GoodClick(position));
		viewHolder.askCommentLayout
				.setOnClickListener(new TypeViewOnClickListener(position));
		viewHolder.weiboCommentLayout
				.setOnClickListener(new TypeViewOnClickListener(position));

		Discuss discuss = disDataLists.get(position);

		// Both love texts get the same icon because only one of the two layouts is visible.
		// setBounds is needed since setCompoundDrawables draws with the bounds already set on the
		// drawable.
		if (discuss.isUp())
		{
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.love_down_press_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.askLoveText.setCompoundDrawables(drawable, null, null,
					null);
			viewHolder.weiboLoveText.setCompoundDrawables(drawable, null, null,
					null);
		}
		else
		{
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.love_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.askLoveText.setCompoundDrawables(drawable, null, null,
					null);
			viewHolder.weiboLoveText.setCompoundDrawables(drawable, null, null,
					null);
		}

		if (discuss.getType().equals("DISCUSS")
				|| discuss.getType().equals("QUESTION"))
		{
			viewHolder.askView.setVisibility(View.VISIBLE);
			viewHolder.weiboView.setVisibility(View.GONE);

			viewHolder.askUserIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.default_user_icon));
			// The count shown is floors minus one, so 5 floors show 4.
			viewHolder.askCommentText.setText(discuss.getFloorsCount() - 1 + "");
			viewHolder.askContnet.setText(discuss.getMsg());
			viewHolder.askTitle.setText(discuss.getName());
			if (discuss.isAccepted())
			{
				viewHolder.askHasSolve.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.askHasSolve.setVisibility(View.GONE);
			}
			viewHolder.askTime.setText(discuss.getTime());
			viewHolder.askTag.setText(discuss.getTag());
			viewHolder.askLoveText.setText(discuss.getUp() + "");
			viewHolder.askUserName.setText(discuss.getUname());

		}
		else
		{
			viewHolder.askView.setVisibility(View.GONE);
			viewHolder.weiboView.setVisibility(View.VISIBLE);

			viewHolder.weiboCommentText.setText(discuss.getFloorsCount() - 1
					+ "");
			viewHolder.weiboContent.setText(discuss.getMsg());
			// The forward count is always written as 0 for weibo-layout rows.
			viewHolder.weiboForwardText.setText("0");
			viewHolder.weiboLoveText.setText(discuss.getUp() + "");
			viewHolder.weiboTime.setText(discuss.getTime());
			viewHolder.weiboUserName.setText(discuss.getUname());
		}

		// With 1 to 4 items, the footer appears only on the row at index size-1. For example, with
		// 3 items it is on row 2. With more than 4 it is on row 3, the last one shown.
		switch (disDataLists.size())
		{
		case 1:
			showCkeckMoreView(0, position);
			break;
		case 2:
			showCkeckMoreView(1, position);
			break;
		case 3:
			showCkeckMoreView(2, position);
			break;
		case 4:
		default:
			showCkeckMoreView(3, position);
			break;

		}

		viewHolder.askView.setOnClickListener(new TypeViewOnClickListener(
				position));
		viewHolder.weiboView.setOnClickListener(new TypeViewOnClickListener(
				position));
		return convertView;
	}

	/**
	 * Shows the footer only when the row being bound sits at location. Otherwise it hides it, so a
	 * recycled row loses a footer it had before.
	 */
	private void showCkeckMoreView(int location, int position)
	{
		if (location == position)
		{
			viewHolder.footer.setVisibility(View.VISIBLE);
			viewHolder.footer.setOnClickListener(new FooterOnClick());
		}
		else
		{
			viewHolder.footer.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the course author or a user who has purchased may like. A first like marks the entry,
	 * adds one to its count (7 becomes 8) and redraws at once, before the request sent to the
	 * server returns. A second tap only shows a toast.
	 */
	private void doUpWork(int position)
	{
		if (courseAuthorId != Dysso.getUid() && !hasPurchased)
		{
			Tools.showToast(context, "您未参与该课程");
		}
		else
		{
			boolean isUp = disDataLists.get(position).isUp();
			if (!isUp)
			{
				// setUp(boolean) marks the entry as liked, while setUp(int) below writes the
				// count.
				disDataLists.get(position).setUp(true);
				int OldValue = disDataLists.get(position).getUp();
				disDataLists.get(position).setUp(OldValue + 1);
				H.doGet(
						Config.UpAndDownURL(disDataLists.get(position).getTid(),
								"UP", "TOPIC", Dysso.getToken()), upDownCb);
				notifyDataSetChanged();
			}
			else
			{
				com.dy.rcp.util.Tools.showToast(context, "已赞过");
			}
		}
	}

	/**
	 * Response handler for like requests: success leaves the list as is, and an error only shows a
	 * toast.
	 */
	protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback()
	{

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception
		{
			Tools.showToast(context, "网络出错~");
		}

		@Override
		public void onSuccess(CBase c, HResp hResp, String arg2)
				throws Exception
		{

		}
	};

	/**
	 * Copies the Discuss into a CDyItem because the QUESTION, WEIBO and NOTE pages take a CDyItem,
	 * while the DISCUSS page takes the Discuss itself. WEIBO and NOTE open the same activity and
	 * differ only in the type extra, 0 or 1. A type matching none of the four opens nothing.
	 */
	private void doCommentWork(int position)
	{
		Discuss discuss = disDataLists.get(position);
		CDyItem cDyItem = new CDyItem();

		cDyItem.setDown(discuss.getDown());
		cDyItem.setFloorsCount(discuss.getFloorsCount());
		cDyItem.setIsAccepted(discuss.isAccepted());
		cDyItem.setIsComment(discuss.isComment());
		cDyItem.setIsUp(discuss.isUp());
		cDyItem.setIsDown(discuss.isDown());
		cDyItem.setMsg(discuss.getMsg());
		cDyItem.setName(discuss.getName());
		cDyItem.setTag(discuss.getTag());
		cDyItem.setTid(discuss.getTid());
		cDyItem.setTime(discuss.getTime());
		cDyItem.setType(discuss.getType());
		cDyItem.setUid(discuss.getUid());
		cDyItem.setUname(discuss.getUname());
		cDyItem.setUp(discuss.getUp());

		if (discuss.getType().equals("DISCUSS"))
		{
			// 跳转至话题Detail页
			Intent intent = new Intent(context, DiscussDetailActivity.class);
			intent.putExtra("Discuss", discuss);
			intent.putExtra("position", position);
			intent.putExtra("courseAuthorId", courseAuthorId);
			intent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
			intent.putExtra("hasPurchased", hasPurchased);
			context.startActivity(intent);
		}
		else if (discuss.getType().equals("QUESTION"))
		{
			// 跳转至提问Detail页
			Intent intent = new Intent(context,
					AskandAnswerDetailActivity.class);
			intent.putExtra("cDyItem", cDyItem);
			intent.putExtra("position", position);
			intent.putExtra("courseAuthorId", courseAuthorId);
			intent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
			intent.putExtra("hasPurchased", hasPurchased);
			context.startActivity(intent);
		}
		else if (discuss.getType().equals("WEIBO"))
		{
			Intent intent = new Intent(context, WeiboNoteDetailActivity.class);
			intent.putExtra("weibo", cDyItem);
			intent.putExtra("position", position);
			intent.putExtra("type", 0);
			intent.putExtra("uid", courseAuthorId);
			intent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
			intent.putExtra("hasPurchased", hasPurchased);

			context.startActivity(intent);
		}
		else if (discuss.getType().equals("NOTE"))
		{
			Intent intent = new Intent(context, WeiboNoteDetailActivity.class);
			intent.putExtra("weibo", cDyItem);
			intent.putExtra("position", position);
			intent.putExtra("type", 1);
			intent.putExtra("uid", courseAuthorId);
			intent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
			intent.putExtra("hasPurchased", hasPurchased);
			context.startActivity(intent);
		}
	}

	/**
	 * Opens the detail page for the position fixed when the row was bound, with no login check.
	 */
	class TypeViewOnClickListener implements View.OnClickListener
	{

		private int position;

		public TypeViewOnClickListener(int position)
		{
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			doCommentWork(position);
		}

	}

	// 点赞点击监听
	private class GoodClick implements View.OnClickListener
	{

		private int position;

		public GoodClick(int position)
		{
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// Operation 2 makes both IsTokenInvalidCallBack and TrendSsoCallBack run doUpWork once
			// the token is checked. With no valid session, nothing is sent.
			int OPERATION = 2;
			boolean isLogIn = sso.isSessionValid();
			if (!isLogIn)
			{
				Tools.showToast(context, "请先登录");
			}
			else
			{

				isTokenVaild(Dysso.getToken(), OPERATION, position);
			}
		}

	}

	/**
	 * Handles the server's token check. Code 1 means the token no longer works, so login is
	 * started and the operation waits for TrendSsoCallBack; any other code runs the operation now.
	 * Operation 1 runs doCommentWork and 2 runs doUpWork; other values do nothing.
	 */
	public class IsTokenInvalidCallBack extends HCallback.HCacheCallback
	{
		private int OPERATION;
		private int position;

		public IsTokenInvalidCallBack(int oPERATION, int position)
		{
			super();
			OPERATION = oPERATION;
			this.position = position;
		}

		@Override
		public void onSuccess(CBase c, HResp hResp, String arg2)
		{
			// Dismissed first so the dialog closes whether the reply parses or not.
			loadingProgressDialog.dismiss();
			try
			{
				JSONObject json = new JSONObject(arg2);
				int returnCode = json.getInt("code");
				if (returnCode == 1)
				{
					Log.i(TAG, "已经登录，token失效");
					Log.i(TAG, "OPERATION-->" + OPERATION);
					// The cast needs the adapter to have been built with an Activity context.
					sso.login((Activity) context, new TrendSsoCallBack(
							OPERATION, position));
					return;
				}
				else
				{
					Log.i(TAG, "已经登录，token未失效");
					switch (OPERATION)
					{
					case 1:
						doCommentWork(position);
						break;
					case 2:
						doUpWork(position);
						break;
					}
					return;
				}
			}
			catch (Exception e)
			{
				// Covers a reply that is not JSON or lacks code, and any exception from the
				// operation run above.
				Tools.showToast(context, "解析错误" + e.toString());
			}
		}

		@Override
		public void onError(CBase arg0, String arg1, Throwable arg2)
				throws Exception
		{
			loadingProgressDialog.dismiss();
			Tools.showToast(context, "网络出错~");
		}
	}

	/**
	 * Runs the waiting operation after a completed login; a cancelled login drops it.
	 */
	private class TrendSsoCallBack implements SSOListener
	{
		private int OPERATION;
		private int position;

		public TrendSsoCallBack(int oPERATION, int position)
		{
			super();
			OPERATION = oPERATION;
			this.position = position;
		}

		@Override
		public void onCancel()
		{

		}

		@Override
		public void onComplete(SSOHTTP data)
		{
			switch (OPERATION)
			{
			case 1:
				doCommentWork(position);
				break;
			case 2:
				doUpWork(position);
				break;
			}
		}
	}

	/**
	 * Shows the waiting dialog, which either callback dismisses. The token is appended to the
	 * query string as given.
	 */
	public void isTokenVaild(String token, int OPERATION, int position)
	{
		loadingProgressDialog.show();
		String url = com.dy.sso.config.Config.getSrvAddr()
				+ "sso/api/auth?m=C&token=" + token;
		H.doGet(url, new IsTokenInvalidCallBack(OPERATION, position));
	}

	/**
	 * Opens the course dynamic page with pageNumber 0, passing the course fields and purchase flag
	 * held by the adapter.
	 */
	private class FooterOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("courseId", courseId);
			bundle.putString("courseName", courseName);
			bundle.putInt("pageNumber", 0);
			bundle.putInt("courseAuthorId", courseAuthorId);
			bundle.putBoolean("hasPurchased", hasPurchased);
			// 跳转到动态页
			Intent courseDynamic = new Intent();
			courseDynamic.setClass(context, CourseDynamicActivity.class);
			courseDynamic.putExtras(bundle);
			context.startActivity(courseDynamic);
		}
	}

	/**
	 * One holder per inflated row, kept as the row's tag. The ask and weibo groups are both looked
	 * up, and getView shows one of them.
	 */
	class ViewHolder
	{
		// 话题和提问的公用部分
		View askView;
		ImageView askUserIcon;
		android.widget.ImageView askHasSolve;// 是否已经解决
		TextView askUserName;
		TextView askTime;
		TextView askTitle;
		TextView askContnet;
		TextView askTag;
		TextView askLoveText;
		TextView askCommentText;
		LinearLayout askLoveLayout;
		LinearLayout askCommentLayout;

		// 微博和笔记公用部分
		View weiboView;
		ImageView weiboUserIcon;
		TextView weiboUserName;
		TextView weiboTime;
		TextView weiboContent;

		LinearLayout forwardLinear;
		TextView weiboForwardText;
		LinearLayout weiboCommentLayout;
		TextView weiboCommentText;
		LinearLayout weiboLoveLayout;
		TextView weiboLoveText;

		View footer;
	}
}
