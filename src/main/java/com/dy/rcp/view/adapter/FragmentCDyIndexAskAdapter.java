/*
 * Binds CDyItem question posts to rows that show the poster, time, course name, tag, message,
 * reply count, like count and any attached images. getView rebuilds the image strip on each bind
 * from a comma-separated list, and each image opens CourseCommentViewPageActivity at its own
 * index. The like area runs GoodClick, and the reply area opens AskandAnswerDetailActivity for the
 * item. GoodClick checks the login, then checks for course ownership or a purchase. It then marks
 * the item liked, raises its count, sends the like request with upDownCb, and sends a message to
 * the handler taken from RCPApp. uid and hasPurchased are fixed at construction and shared by
 * every row.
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
import com.dy.rcp.activity.AskandAnswerDetailActivity;
import com.dy.rcp.activity.CourseCommentViewPageActivity;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.SearchRecordsFlowLayout;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;

public class FragmentCDyIndexAskAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder viewHolder;
	/**
	 * Starts empty, so getCount is 0 until changData supplies a list; changData stores that list
	 * itself, not a copy.
	 */
	private ArrayList<CDyItem> cDyItemList = new ArrayList<CDyItem>();

	private LayoutInflater inflater;
	private Dysso sso;
	private boolean hasPurchased;
	/**
	 * The course author's uid; a user whose Dysso.getUid() equals it may like posts without having
	 * purchased.
	 */
	private int uid;
	// 分享对象
	private RCPApp shareHandler;
	/**
	 * Read once from the application in the constructor; when it is null, GoodClick skips the
	 * message.
	 */
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

	public FragmentCDyIndexAskAdapter(Context ctx, int uid, boolean hasPurchased) {
		this.context = ctx;
		this.uid = uid;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sso = Dysso.createInstance(this.context);
		this.hasPurchased = hasPurchased;
		// The application object must be an RCPApp, or this cast throws.
		shareHandler = (RCPApp) ctx.getApplicationContext();
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
	}

	public void changData(ArrayList<CDyItem> cDyItemList) {
		this.cDyItemList = cDyItemList;
	}

	/**
	 * Only onError acts, with a network-error toast; onSuccess does nothing, so the count shown
	 * stays the one raised locally before the request.
	 */
	protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase arg0, String arg1, Throwable arg2)
				throws Exception {
			Tools.showToast(context, "网络出错~");
		}

		@Override
		public void onSuccess(CBase arg0, HResp arg1, String arg2)
				throws Exception {

		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.course_dynamic_index_fragment_ask_item, null);
			viewHolder = new ViewHolder();
			// 头像
			viewHolder.peopleIco = (ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_people_ico);
			// 名字
			viewHolder.peopleName = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_people_name);
			// 发布时间
			viewHolder.peopleTime = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_people_time);
			// 是否解决
			viewHolder.hasSolve = (android.widget.ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_has_solve);
			// 课程的名
			viewHolder.poepleText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_text);
			// 课程回复部分的线性布局
			viewHolder.poepleReply = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_reply);
			// 内容的tag
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_content_text);
			// replyCount 回复数量
			viewHolder.replyCount = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_replyCount);
			// 回复图片
			viewHolder.poepleFlowlayoutImg = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_flowlayout_img);
			// 回复内容
			viewHolder.poepleTextContent = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_text_content);
			// 赞的数量
			viewHolder.loveCount = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_loveCount);
			viewHolder.loveCountLinear = convertView
					.findViewById(R.id.fragment_cdy_index_loveCount_linear);
			viewHolder.replyCountLinear = convertView
					.findViewById(R.id.fragment_cdy_index_replyCount_linear);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// position must be below getCount(); every field shown below comes from this item.
		final CDyItem cDyItem = cDyItemList.get(position);

		viewHolder.peopleIco.setImageResource(R.drawable.default_user_icon);
		viewHolder.peopleName.setText(cDyItem.getUname());
		viewHolder.peopleTime.setText(cDyItem.getTime());
		viewHolder.poepleText.setText(cDyItem.getName());
		viewHolder.contentText.setText(cDyItem.getTag());
		// Shows floorsCount minus one, so 4 floors displays 3 replies.
		viewHolder.replyCount.setText(Integer.toString(cDyItem.getFloorsCount() - 1));
		viewHolder.poepleTextContent.setText(cDyItem.getMsg());
		viewHolder.loveCount.setText(Integer.toString(cDyItem.getUp()));
		
		// 添加图片
		String imgs = cDyItem.getAttrs().getIMG();
		String[] imgattr = null;

		// A non-null value is split on commas, so "a.jpg,b.jpg" gives two urls, one per image
		// view.
		if (imgs != null) {
			if (imgs.split(",") != null) {
				imgattr = imgs.split(",");
			} else {
				imgattr = new String[1];
				imgattr[0] = imgs;
			}

		}

		if (imgattr != null) {

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

			// A new flow layout is built on every bind. The container is cleared before it is
			// added, so a recycled row never keeps images from an earlier item.
			SearchRecordsFlowLayout searchRecordsFlowLayout = new SearchRecordsFlowLayout(
					context);

			for (int i = 0; i < imgattr.length; i++) {

				ImageView iv = (ImageView) inflater.inflate(
						R.layout.course_dynamic_index_fragment_ask_item_iv,
						searchRecordsFlowLayout, false);
				// Each image keeps its own index and the whole url array, so tapping the second of
				// three images opens the viewer with position 1.
				iv.setUrl(imgattr[i]);
				iv.setOnClickListener(new ImageClickListener(i, imgattr));
				searchRecordsFlowLayout.addView(iv);
			}
			viewHolder.poepleFlowlayoutImg.removeAllViews();
			viewHolder.poepleFlowlayoutImg.addView(searchRecordsFlowLayout, llp);
		} else {
			// 复用的条目可能还留着上一条的图片
			viewHolder.poepleFlowlayoutImg.removeAllViews();
		}

		// 是否顶过了。
		boolean isup = cDyItem.getIsUp();
		Drawable drawable;
		// Liked items get the pressed icon and the others the plain one. The bounds are set to the
		// drawable's minimum size because setCompoundDrawables draws with the bounds as they are,
		// unlike the intrinsic-bounds variant.
		if (isup) {
			drawable = context.getResources().getDrawable(
					R.drawable.love_down_press_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(drawable, null, null,
					null);
		} else {
			drawable = context.getResources().getDrawable(R.drawable.love_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(drawable, null, null,
					null);
		}
		// New listeners are made on every bind, so a recycled row always acts on the position it
		// currently shows.
		viewHolder.loveCountLinear.setOnClickListener(new GoodClick(position));
		
		viewHolder.replyCountLinear.setOnClickListener(new ReplyDetaiClick(position));
		

		return convertView;
	}

	class ViewHolder {
		// 头像
		ImageView peopleIco;
		// 回复的名字是谁。
		TextView peopleName;
		// 回复的时间
		TextView peopleTime;
		// 回复的课程的名字
		TextView poepleText;

		// 是否解决的图标。
		android.widget.ImageView hasSolve;
		// 课程回复部分的线性布局
		LinearLayout poepleReply;
		// 回复的tag
		TextView contentText;
		// 回复的数量
		TextView replyCount;
		// 课程回复的是图片。这个可以没有。
		LinearLayout poepleFlowlayoutImg;
		// 课程回复的内容
		TextView poepleTextContent;
		// 赞的数量
		TextView loveCount;
		// 回复跳转详情
		View replyCountLinear;
		// 赞的量
		View loveCountLinear;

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

	private class GoodClick implements View.OnClickListener {
		private int position;

		public GoodClick(int argPosition) {
			this.position = argPosition;
		}

		@Override
		public void onClick(View v) {
			// The flag is read before the checks but is used only after both of them pass.
			boolean up = cDyItemList.get(position).getIsUp();
			// The checks run in order: a valid session first, then either being the course author
			// or having purchased. Only after both is a not-yet-liked item liked; a second tap on
			// a liked item just shows the already-liked toast.
			if (!sso.isSessionValid()) {
				com.dy.rcp.util.Tools.showToast(context, "未登录,不能赞");
				return;
			}
			if ((uid != Dysso.getUid()) && (!hasPurchased)) {
				com.dy.rcp.util.Tools.showToast(context, "未参与,不能赞");
				return;
			}
			if (!up) {
				// The item changes in place before the request, so notifyDataSetChanged redraws
				// the row with the raised count and the pressed icon at once.
				cDyItemList.get(position).setIsUp(true);
				cDyItemList.get(position).setUp(
						cDyItemList.get(position).getUp() + 1);

				// The URL is built from the item's tid, the fixed "UP" and "TOPIC" values, and the
				// current token.
				H.doGet(
						Config.UpAndDownURL(cDyItemList.get(position).getTid(),
								"UP", "TOPIC", Dysso.getToken()), upDownCb);
				notifyDataSetChanged();
				// 通知 courseDiscussOneHandler
				Message msg = new Message();
				msg.what = -1;
				if (courseDiscussOneHandler != null) {
					courseDiscussOneHandler.sendMessage(msg);
				}
			} else {
				com.dy.rcp.util.Tools.showToast(context, "已赞过");
			}
		}
	}

	private class ImageClickListener implements View.OnClickListener {

		private String[] imgattr;

		/**
		 * argPosition is the image's index within imgattr, not the list row; it is passed to the
		 * viewer as its "position" extra.
		 */
		public ImageClickListener(int argPosition, String[] imgattr) {
			this.positions = argPosition;
			this.imgattr = imgattr;
		}

		private int positions;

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
	 * 点击回复讨论回复部分
	 */
	private class ReplyDetaiClick implements View.OnClickListener {
		private int position;

		public ReplyDetaiClick(int argPosition) {
			this.position = argPosition;
		}

		@Override
		public void onClick(View v) {
			// 跳转到回复详情的界面。
			CDyItem cDyItem = cDyItemList.get(position);
			Intent raDetailAtyIntent = new Intent(context,
					AskandAnswerDetailActivity.class);
			raDetailAtyIntent.putExtra("position", position);
			raDetailAtyIntent.putExtra("cDyItem", cDyItem);
			raDetailAtyIntent.putExtra("courseAuthorId", uid);
			raDetailAtyIntent.putExtra("hasPurchased", hasPurchased);
			context.startActivity(raDetailAtyIntent);
		}

	}

}
