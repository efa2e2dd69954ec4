/*
 * Binds CDyItem posts to list rows that show author, time, text and forward, comment and like
 * counts, and handles taps on those areas. Rows keep their child views in a ViewHolder tag, and
 * each bind installs listeners holding the row's position. Tapping the body or the comment area
 * opens the post detail screen, the forward area only logs, and the like area checks login and
 * participation before sending the up request. The liked flag and count change only after the
 * server answers with code 0, through an UpDownCb bound to the tapped item, which then redraws the
 * list and notifies the application's handler.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.WeiboNoteDetailActivity;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCDyIndexWeiboAdapter extends BaseAdapter {
	private final static String TAG = "FragmentCDyIndexWeiboAdapter";
	/**
	 * Held by reference and read by position in getView and in every listener; changData replaces
	 * it without redrawing.
	 */
	private ArrayList<CDyItem> cDyItemList;
	private Context context;
	private Logger logger = LoggerFactory.getLogger(getClass());
	private ViewHolder viewHolder;
	/**
	 * Passed unchanged to the detail screen as "type"; binding does not use it.
	 */
	private int type;
	private boolean hasPurchased;
	/**
	 * Compared with the signed-in user's id to allow likes, and passed on to the detail screen as
	 * "uid".
	 */
	private int uid;
	private Dysso sso;
	private RCPApp shareHandler;
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

	public FragmentCDyIndexWeiboAdapter(Context context, ArrayList<CDyItem> cDyItemList, int argType, int argUid, boolean hasPurchased) {
		super();
		this.cDyItemList = cDyItemList;
		this.context = context;
		this.type = argType;
		this.hasPurchased = hasPurchased;
		this.uid = argUid;
		sso = Dysso.createInstance(context);
		this.shareHandler = (RCPApp) context.getApplicationContext();
		this.courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
	}

	public void changData(ArrayList<CDyItem> cDyItemList) {
		this.cDyItemList = cDyItemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so layout params on the item layout's root element are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.course_dynamic_index_fragment_weibo_item, null);
			viewHolder.peopleIco = (ImageView) convertView.findViewById(R.id.fragment_cdy_index_weibo_people_ico);
			viewHolder.peopleName = (TextView) convertView.findViewById(R.id.fragment_cdy_index_weibo_people_name);
			viewHolder.peopleTime = (TextView) convertView.findViewById(R.id.fragment_cdy_index_weibo_people_time);
			viewHolder.peopleText = (TextView) convertView.findViewById(R.id.fragment_cdy_index_weibo_people_text);

			viewHolder.forwardLinear = convertView.findViewById(R.id.fragment_cdy_index_weibo_forward_linear);
			viewHolder.forward = (TextView) convertView.findViewById(R.id.fragment_cdy_index_weibo_forward);
			viewHolder.commentsLinear = convertView.findViewById(R.id.fragment_cdy_index_weibo_comments_linear);
			viewHolder.comments = (TextView) convertView.findViewById(R.id.fragment_cdy_index_weibo_comments);
			viewHolder.loveLinear = convertView.findViewById(R.id.fragment_cdy_index_weibo_love_linear);
			viewHolder.love = (TextView) convertView.findViewById(R.id.fragment_cdy_index_weibo_love);

			viewHolder.mainLayout = convertView.findViewById(R.id.fragment_course_weibo_main_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CDyItem cDyItem = cDyItemList.get(position);
		viewHolder.peopleIco.setImageResource(R.drawable.default_user_icon);
		viewHolder.peopleName.setText(cDyItem.getUname());
		viewHolder.peopleTime.setText(cDyItem.getTime());
		viewHolder.peopleText.setText(cDyItem.getMsg());

		// The forward count is always shown as 0.
		viewHolder.forward.setText(Integer.toString(0));
		// One less than the floor count, e.g. 4 floors show 3 comments.
		viewHolder.comments.setText(Integer.toString(cDyItem.getFloorsCount()-1));
		viewHolder.love.setText(Integer.toString(cDyItem.getUp()));
		
		if (cDyItem.getIsUp()) {
			// Bounds must be set before setCompoundDrawables or the icon is not drawn; it sits at
			// the left of the count.
			Drawable rightDrawable = context.getResources().getDrawable(R.drawable.love_down_press_small);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			viewHolder.love.setCompoundDrawables(rightDrawable, null, null, null);
		} else {
			Drawable rightDrawable = context.getResources().getDrawable(R.drawable.love_icon);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			viewHolder.love.setCompoundDrawables(rightDrawable, null, null, null);
		}
		// Listeners are replaced on each bind so recycled rows act on the current position; the
		// body and the comment area open the same detail screen.
		viewHolder.forwardLinear.setOnClickListener(new ShareClick());
		viewHolder.commentsLinear.setOnClickListener(new ListDetailClick(position));
		viewHolder.loveLinear.setOnClickListener(new GoodClick(position));
		viewHolder.mainLayout.setOnClickListener(new ListDetailClick(position));
		return convertView;
	}

	@Override
	public int getCount() {
		return cDyItemList.size();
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
		ImageView peopleIco;
		TextView peopleName;
		TextView peopleTime;
		TextView peopleText;
		TextView forward;
		TextView comments;
		TextView love;
		View forwardLinear;
		View commentsLinear;
		View loveLinear;
		View mainLayout;
	}

	private class ShareClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			logger.info("分享");
		}
	}

	/**
	 * Opens WeiboNoteDetailActivity with the item itself, so CDyItem has to be Serializable or
	 * Parcelable, plus type, position, purchase flag and uid.
	 */
	private class ListDetailClick implements View.OnClickListener {
		private int position;

		public ListDetailClick(int argPosition) {
			this.position = argPosition;
		}

		@Override
		public void onClick(View v) {
			logger.info("进入全部列表");
			CDyItem cDyItem = cDyItemList.get(position);

			Intent weiboDetailIntent = new Intent(context, WeiboNoteDetailActivity.class);
			weiboDetailIntent.putExtra("weibo", cDyItem);
			weiboDetailIntent.putExtra("type", type);
			weiboDetailIntent.putExtra("position", position);
			weiboDetailIntent.putExtra("hasPurchased", hasPurchased);
			weiboDetailIntent.putExtra("uid", uid);
			context.startActivity(weiboDetailIntent);
		}
	}

	private class GoodClick implements View.OnClickListener {
		private int position;

		public GoodClick(int argPosition) {
			this.position = argPosition;
		}

		@Override
		public void onClick(View v) {
			Log.i(TAG, "biji");
			// Login is checked first, then participation: the signed-in user must be uid or
			// hasPurchased must be true. The liked flag is not checked here; a repeat like is told
			// apart only by the server's reply code.
			if (!sso.isSessionValid()) {
				Tools.showToast(context, "未登录,不能赞");
				return;
			} else if (uid != Dysso.getUid() && !hasPurchased) {
				Tools.showToast(context, "未参与,不能赞");
				return;
			}
			String url = Config.UpAndDownURL(cDyItemList.get(position).getTid(), "UP", "TOPIC", Dysso.getToken());
			// The item at the position is captured at tap time, and the reply updates that item
			// even if the list has changed by the time it arrives.
			H.doGet(url, new UpDownCb(position));
		}

	}

	/**
	 * Handles the reply to one like request and updates only the item it was built for.
	 */
	public class UpDownCb extends HCallback.HCacheCallback {

		private CDyItem item;

		public UpDownCb(int position) {
			this.item = cDyItemList.get(position);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// 网络错误
			logger.error(err.getMessage());
			// Only reports the error; the item is left unchanged, so the like can be tried again.
			com.dy.ebs.util.Tools.showToast(context, "网络出错~");
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			// json, code 0 赞成功
			Log.i(TAG, "data-->" + data);

			// Parses the reply body as a JSON object and reads "code", which must be an Integer
			// for the cast to succeed.
			int code = (Integer) new JSONObject(data).get("code");
			// Code 0 means the like was accepted, e.g. an item with 5 ups is marked liked and
			// shows 6 after the redraw.
			if (code == 0) {
				com.dy.ebs.util.Tools.showToast(context, "点赞成功");
				item.setIsUp(true);
				item.setUp(item.getUp() + 1);
				// Calls the outer adapter's notifyDataSetChanged so the new count and pressed icon
				// are drawn.
				notifyDataSetChanged();
				Message msg = new Message();
                msg.what = -1;
                // Sends the same what = -1 message to the application's discussion handler, only
                // when one is held.
                if(courseDiscussOneHandler != null){
                	courseDiscussOneHandler.sendMessage(msg);
                }
			} else {
				// Any non-zero code shows the already-liked toast and leaves the item as it was.
				com.dy.ebs.util.Tools.showToast(context, "已赞过");
			}

		}

	}
}
