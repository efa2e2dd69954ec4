/*
 * Binds each CommentList to an item_course_comment row and rebuilds the row's image strip and
 * reply list on every getView, because a recycled row still holds the previous comment's children.
 * The score attribute picks the label, IMG holds image URLs joined with "|", and each image's
 * click listener opens PicturePlayerActivity with that URL under "imgUrl". Both containers are
 * hidden when they end up empty.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.activity.PicturePlayerActivity;
import com.dy.rcp.bean.CommentList;
import com.dy.rcp.util.ImageTools;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * 课程评价列表。A row shows the author, date, score, text, the images (attrs IMG joined with "|";
 * a tap opens the picture full screen) and the replies under it.
 */
public class CourseCommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CommentList> commentList = new ArrayList<CommentList>();

	public CourseCommentAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list; the caller notifies.
	 */
	public void setCommentAdapter(List<CommentList> commentList) {
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		// A null list, which setCommentAdapter can store, counts as zero rows.
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_course_comment, parent, false);
			holder = new ViewHolder();
			holder.author = (TextView) convertView.findViewById(R.id.comment_author);
			holder.date = (TextView) convertView.findViewById(R.id.item_comment_date);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.score = (TextView) convertView.findViewById(R.id.comment_good_text);
			holder.scoreImg = (android.widget.ImageView) convertView.findViewById(R.id.comment_good_img);
			holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.item_course_comment_img_layout);
			holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.comment_reply_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentList comment = commentList.get(position);
		holder.author.setText(comment.getuName());
		holder.date.setText(comment.getTime());
		holder.content.setText(comment.getMsg());

		// SCORE "1" shows 差评 and "2" shows 中评; anything else, including a comment with no attrs or
		// no score, shows 好评.
		String score = comment.getAttrs() == null ? null : comment.getAttrs().getSCORE();
		if ("1".equals(score)) {
			holder.score.setText("差评");
		} else if ("2".equals(score)) {
			holder.score.setText("中评");
		} else {
			holder.score.setText("好评");
		}

		// Clearing first is required because the holder's layout may still hold the images of the
		// comment this recycled row showed before.
		holder.imgLayout.removeAllViews();
		String imgs = comment.getAttrs() == null ? null : comment.getAttrs().getIMG();
		if (imgs != null) {
			// split takes a regex, so the pipe is escaped: "a.jpg||b.jpg" gives "a.jpg", "" and
			// "b.jpg", and the blank piece is skipped below.
			for (String img : imgs.split("\\|")) {
				if (img.trim().length() < 1) {
					continue;
				}
				// Passing imgLayout as the parent with attachToRoot false gives the image
				// LinearLayout params that addView then keeps.
				ImageView iv = (ImageView) inflater.inflate(R.layout.item_course_comment_image,
						holder.imgLayout, false);
				iv.setUrl(ImageTools.CommentListImageSize(img));
				// The listener gets the URL as it appears in IMG, not the one passed through
				// CommentListImageSize.
				iv.setOnClickListener(new ImageClickListener(img));
				holder.imgLayout.addView(iv);
			}
		}
		// When no image was added the strip is GONE, so a comment without pictures takes no space.
		holder.imgLayout.setVisibility(holder.imgLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);

		holder.replyLayout.removeAllViews();
		if (comment.getReplys() != null) {
			// Each reply is itself a CommentList, of which only the author name, message and time
			// are shown.
			for (CommentList reply : comment.getReplys()) {
				View replyView = inflater.inflate(R.layout.item_course_comment_reply,
						holder.replyLayout, false);
				((TextView) replyView.findViewById(R.id.comment_reply_author)).setText(reply.getuName());
				((TextView) replyView.findViewById(R.id.comment_reply_content)).setText(reply.getMsg());
				((TextView) replyView.findViewById(R.id.comment_reply_date)).setText(reply.getTime());
				holder.replyLayout.addView(replyView);
			}
		}
		// When there are no replies the reply area is hidden, as with the image strip.
		holder.replyLayout.setVisibility(holder.replyLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ImageClickListener implements View.OnClickListener {
		private String url;

		public ImageClickListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PicturePlayerActivity.class);
			intent.putExtra("imgUrl", url);
			context.startActivity(intent);
		}
	}

	class ViewHolder {
		TextView author;
		TextView date;
		TextView content;
		TextView score;
		android.widget.ImageView scoreImg;
		LinearLayout imgLayout;
		LinearLayout replyLayout;
	}
}
