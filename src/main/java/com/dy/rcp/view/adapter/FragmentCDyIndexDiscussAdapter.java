/*
 * Binds Discuss topics to list rows and handles taps on a row's like area and reply area. getView
 * fills a cached ViewHolder with the topic's author, time, title, tag, message, reply count and
 * like count, and picks the like icon from the topic's liked flag; each bind attaches new
 * listeners holding the row's position. A like tap checks login and participation, marks the topic
 * liked locally, sends the up request and redraws, while a reply tap opens the topic detail
 * screen. The list is swapped through changData and read by position in every callback, so it has
 * to match what the list view shows.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.CourseCommentViewPageActivity;
import com.dy.rcp.activity.DiscussDetailActivity;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;

public class FragmentCDyIndexDiscussAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount returns 0 until changData supplies a list.
	 */
	private ArrayList<Discuss> discussList = new ArrayList<Discuss>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Compared with the signed-in user's id to allow likes, and passed to the detail screen as
	 * courseAuthorId.
	 */
	private int uid;
	private Dysso sso;
	private boolean hasPurchased;
	private RCPApp shareHandler;
	/**
	 * Fetched from the application at construction; it can be null, which each send checks.
	 */
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

	public FragmentCDyIndexDiscussAdapter(Context context, int uid, boolean argHasPurchased) {
		super();
		this.context = context;
		this.uid = uid;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sso = Dysso.createInstance(context);
		this.hasPurchased = argHasPurchased;
		this.shareHandler = (RCPApp) context.getApplicationContext();
		this.courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards for the
	 * rows to redraw.
	 */
	public void changData(ArrayList<Discuss> discussList) {
		this.discussList = discussList;
	}

	private ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the layout params of the item
			// layout's root element.
			convertView = inflater.inflate(R.layout.course_dynamic_index_fragment_discuss_item, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.peopleIco = (ImageView) convertView.findViewById(R.id.fragment_cdy_index_people_ico);
			viewHolder.peopleName = (TextView) convertView.findViewById(R.id.fragment_cdy_index_people_name);
			viewHolder.peopleTime = (TextView) convertView.findViewById(R.id.fragment_cdy_index_people_time);
			viewHolder.hasSolve = (android.widget.ImageView) convertView.findViewById(R.id.fragment_cdy_index_has_solve);
			viewHolder.poepleText = (TextView) convertView.findViewById(R.id.fragment_cdy_index_poeple_text);
			viewHolder.poepleReply = (LinearLayout) convertView.findViewById(R.id.fragment_cdy_index_poeple_reply);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.fragment_cdy_index_content_text);
			viewHolder.replyCount = (TextView) convertView.findViewById(R.id.fragment_cdy_index_replyCount);
			viewHolder.poepleImg = (LinearLayout) convertView.findViewById(R.id.fragment_cdy_index_poeple_flowlayout_img);
			viewHolder.poepleTextContent = (TextView) convertView.findViewById(R.id.fragment_cdy_index_poeple_text_content);
			viewHolder.loveCount = (TextView) convertView.findViewById(R.id.fragment_cdy_index_loveCount);
			viewHolder.loveCountLinear = convertView.findViewById(R.id.fragment_cdy_index_discuss_loveCount_linear);
			viewHolder.replyCountLinear = convertView.findViewById(R.id.fragment_cdy_index_discuss_replyCount_linear);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Discuss discuss = discussList.get(position);
		viewHolder.peopleIco.setImageResource(R.drawable.default_user_icon);
		viewHolder.peopleName.setText(discuss.getUname());
		viewHolder.peopleTime.setText(discuss.getTime());
		viewHolder.poepleText.setText(discuss.getName());
		viewHolder.contentText.setText(discuss.getTag());
		// Shows one less than the floor count, e.g. a topic with 4 floors shows 3 replies.
		viewHolder.replyCount.setText(Integer.toString(discuss.getFloorsCount()-1));
		viewHolder.poepleTextContent.setText(discuss.getMsg());
		viewHolder.loveCount.setText(Integer.toString(discuss.getUp()));

		String imgs[] = new String[1];
		final String imgattr = discuss.getAttrs().getImg();
		if (imgattr != null) {
			if (imgattr.split(",") != null) {
				imgs = imgattr.split(",");
			} else {
				imgs[0] = imgattr;
			}
		}
		if (discuss.isUp()) {
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first; the icon is placed at the left of the count text.
			Drawable rightDrawable = context.getResources().getDrawable(R.drawable.love_down_press_small);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(rightDrawable, null, null, null);
		} else {
			Drawable rightDrawable = context.getResources().getDrawable(R.drawable.love_icon);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(rightDrawable, null, null, null);
			
		}

		// New listeners on each bind capture the position now shown, so a recycled row never acts
		// on the topic it showed before.
		viewHolder.loveCountLinear.setOnClickListener(new GoodClick(position));
		viewHolder.replyCountLinear.setOnClickListener(new ReplyDetaiClick(position));

		return convertView;
	}

	@Override
	public int getCount() {
		return discussList.size();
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
		android.widget.ImageView hasSolve;
		TextView poepleText;
		LinearLayout poepleReply;
		TextView contentText;
		TextView replyCount;
		LinearLayout poepleImg;
		TextView poepleTextContent;
		TextView loveCount;
		View loveCountLinear;
		View replyCountLinear;
	}

	/**
	 * Opens the image viewer screen with the whole image array and the index of the tapped image,
	 * sent as "position".
	 */
	private class ImageClickListener implements View.OnClickListener {
		private int positions;
		private String[] imgattr;

		public ImageClickListener(int argPosition, String[] imgattr) {
			this.positions = argPosition;
			this.imgattr = imgattr;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("imgs", imgattr);
			intent.putExtra("position", positions);
			intent.setClass(context, CourseCommentViewPageActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * One callback shared by every like request: a failure only shows a network error toast, and a
	 * successful reply is not read.
	 */
	protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// 网络错误
			Tools.showToast(context, "网络出错~");
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
		}
	};

	private class GoodClick implements View.OnClickListener {
		private int position;

		public GoodClick(int argPosition) {
			this.position = argPosition;
		}

		@Override
		public void onClick(View v) {
			// Read before the checks; an already liked topic passes both checks and lands in the
			// last branch, which only shows a toast.
			boolean isUp = discussList.get(position).isUp();
			if (!sso.isSessionValid()) {
				com.dy.rcp.util.Tools.showToast(context, "未登录,不能赞");
				return;
			} else if (uid != Dysso.getUid() && !hasPurchased) {
				// Liking requires either that the signed-in user is the user given as uid or that
				// hasPurchased is true.
				com.dy.rcp.util.Tools.showToast(context, "未参与,不能赞");
				return;
			} else if (!isUp) {
				// 赞点击，未赞过
				
				discussList.get(position).setUp(true);
				// The local topic changes before the request is sent, the liked flag first and
				// then the up count through the int overload, so the redraw shows the new state at
				// once, e.g. 5 becomes 6.
				discussList.get(position).setUp(discussList.get(position).getUp()+1);
				String url = Config.UpAndDownURL(discussList.get(position).getTid(), "UP", "TOPIC", Dysso.getToken());
				H.doGet(url, upDownCb);
				// Redraws the visible rows so the raised count and the pressed icon appear.
				FragmentCDyIndexDiscussAdapter.this.notifyDataSetChanged();
				Message msg = new Message();
                // The application's discussion handler is told of the change with what set to -1;
                // the send is skipped when no handler is held.
                msg.what = -1;
                if(courseDiscussOneHandler != null){
                	courseDiscussOneHandler.sendMessage(msg);
                }
			} else {
				com.dy.rcp.util.Tools.showToast(context, "已赞过");
				return;
			}
		}

	}

	private class ReplyDetaiClick implements View.OnClickListener {
		private int position;

		public ReplyDetaiClick(int argPosition) {
			this.position = argPosition;
		}

		@Override
		public void onClick(View v) {
			Discuss discuss = discussList.get(position);
			
			// Opens the detail screen with the row position, the Discuss object itself, the uid as
			// courseAuthorId and the purchase flag; putExtra accepts the object only because
			// Discuss is Serializable or Parcelable.
			Intent discussDetailIntent = new Intent(context, DiscussDetailActivity.class);
			discussDetailIntent.putExtra("position", position);
			discussDetailIntent.putExtra("Discuss", discuss);
			discussDetailIntent.putExtra("courseAuthorId", uid);

			discussDetailIntent.putExtra("hasPurchased", hasPurchased);
			context.startActivity(discussDetailIntent);
		}
	}

}
