/*
 * Binds a list of ReviewsItem entries to rows that show the name, price, time, paper name and an
 * HTML description in a short and a full form. getView fills a recycled row through a ViewHolder
 * and then starts a LoadAsyncTask. That task parses the description off the main thread and, in
 * onPostExecute, writes it into both text views; the expand and collapse controls are shown only
 * when the rendered text is longer than 30 characters. MoreClickListener flips the item's look-all
 * flag and calls notifyDataSetChanged, so the next getView chooses whether describePart or
 * allLinear is visible. changeData and changePurchased only swap fields, so the caller must
 * request the redraw.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcp.util.ImageTools;

import java.net.URL;
import java.util.ArrayList;

public class CourseReviewsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	/**
	 * Starts empty, so getCount returns 0 until changeData is called; changeData stores the passed
	 * list itself, not a copy.
	 */
	private ArrayList<ReviewsItem> reviewsItemList = new ArrayList<ReviewsItem>();
	/**
	 * Decides only whether the askGo arrow is visible on each row.
	 */
	private boolean hasPurchased;

	public CourseReviewsAdapter(Context context, boolean hasPurchased) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hasPurchased = hasPurchased;
	}

	public void changeData(ArrayList<ReviewsItem> reviewsItemList) {
		this.reviewsItemList = reviewsItemList;
	}

	public void changePurchased(boolean hasPurchased) {
		this.hasPurchased = hasPurchased;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// its tag, so the holder always belongs to the row being bound.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_detail_item_reviews,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.course_reviews_title);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.course_reviews_price);
			viewHolder.describe = (TextView) convertView
					.findViewById(R.id.course_reviews_describe);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.course_reviews_time);
			viewHolder.examination = (TextView) convertView
					.findViewById(R.id.course_reviews_examination);
			viewHolder.ico = (ImageView) convertView
					.findViewById(R.id.course_reviews_title_ico);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.reviews_choice);

			viewHolder.askGo = (ImageView) convertView
					.findViewById(R.id.reviews_go);

			viewHolder.allLinear = convertView
					.findViewById(R.id.course_reviews_describe_all_linear);
			viewHolder.describeAll = (TextView) convertView
					.findViewById(R.id.course_reviews_describe_all);
			viewHolder.moreDescribe = convertView
					.findViewById(R.id.more_course_reviews_describe);
			viewHolder.describePart = convertView
					.findViewById(R.id.course_reviews_describe_Part);
			viewHolder.describeShouQi = convertView
					.findViewById(R.id.course_reviews_describe_shouqi);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// position must be below getCount(). The item's look-all flag picks the visible block:
		// true hides describePart and shows allLinear.
		ReviewsItem reviewsItem = reviewsItemList.get(position);

		if (reviewsItem.isLook_all_decribe()) {
			viewHolder.describePart.setVisibility(View.GONE);
			viewHolder.allLinear.setVisibility(View.VISIBLE);
		} else {
			viewHolder.allLinear.setVisibility(View.GONE);
			viewHolder.describePart.setVisibility(View.VISIBLE);
		}

		viewHolder.ico.setImageResource(R.drawable.review_title_ico);
		viewHolder.name.setText(reviewsItem.getName());
		// A price of exactly 0.0 shows the free label; any other value is appended to "Y:", so
		// 12.5 gives "Y:12.5".
		viewHolder.price.setText(reviewsItem.getPrice() == 0.0 ? "免费" : "Y:"
				+ reviewsItem.getPrice());
		viewHolder.time.setText(reviewsItem.getTime());
		// getExtra().paper has to be non-null for every item, or binding this row throws.
		viewHolder.examination.setText(reviewsItem.getExtra().paper.name);
		// 拿去人家详细介绍来
		LoadAsyncTask loadDesc_part = new LoadAsyncTask(viewHolder.describe,
				viewHolder.moreDescribe, viewHolder.describeAll,viewHolder.describeShouQi);

		// A new task is started on every bind, with the item's raw HTML description as its only
		// parameter.
		loadDesc_part.execute(reviewsItem.getDescription());

		if (hasPurchased) {
			viewHolder.askGo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.askGo.setVisibility(View.GONE);
		}
		// Both listeners hold this bind's position; on a click, the clicked view's id decides
		// whether the row expands or collapses.
		viewHolder.moreDescribe.setOnClickListener(new MoreClickListener(
				position));
		viewHolder.describeShouQi.setOnClickListener(new MoreClickListener(
				position));

		return convertView;
	}

	@Override
	public int getCount() {
		return reviewsItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ReviewsItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView name;
		TextView price;
		TextView describe;
		ImageView ico;
		TextView time;
		TextView examination;
		ImageView askGo;
		/**
		 * 点击更多显示出来的。
		 */
		View allLinear;
		TextView describeAll;
		View moreDescribe;
		View describePart;
		View describeShouQi;
	}

	public class LoadAsyncTask extends AsyncTask<String, Integer, Spanned> {

		private TextView tv;
		private View more_linear;
		private TextView tv_all;
		private View shouqi_linear;

		public LoadAsyncTask(TextView describe, View moreDescribe,
				TextView describeAll,View describeShouQi) {
			this.tv = describe;
			this.more_linear = moreDescribe;
			this.tv_all = describeAll;
			this.shouqi_linear = describeShouQi;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		protected Spanned doInBackground(String... params) {
			// Html.fromHtml calls this for each image tag. The source passes through
			// ImageTools.DetailIntroImageSize before it is downloaded; any exception is printed
			// and the method returns null.
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						URL url = new URL(ImageTools.DetailIntroImageSize(source));
						drawable = Drawable.createFromStream(url.openStream(),"");
						// Every image is drawn in a fixed 185 by 135 box, whatever its own size.
						drawable.setBounds(0, 0, 185, 135);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return drawable;
				}
			};
			// Only the first parameter is parsed, and no tag handler is given.
			return Html.fromHtml(params[0], imgGetter, null);
		}

		@Override
		public void onPostExecute(Spanned params) {
			tv.setText(params);
			tv_all.setText(params);
			// This counts the rendered text with the tags removed: a description that renders to
			// 31 characters shows both controls, and one that renders to 30 hides them.
			if (tv.getText().length() > 30) {
				more_linear.setVisibility(View.VISIBLE);
				shouqi_linear.setVisibility(View.VISIBLE);
			} else {
				more_linear.setVisibility(View.GONE);
				shouqi_linear.setVisibility(View.GONE);
			}
		}
	}

	class MoreClickListener implements View.OnClickListener {
		int position;

		public MoreClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The item is read at click time, so the stored position must still be valid in the
			// current list.
			ReviewsItem reviewsItem = reviewsItemList.get(position);
			// The more view sets the flag and the collapse view clears it. notifyDataSetChanged
			// then makes getView re-bind the row with the other block visible.
			switch (v.getId()) {
			case R.id.more_course_reviews_describe:
				reviewsItem.setLook_all_decribe(true);
				notifyDataSetChanged();
				break;
			case R.id.course_reviews_describe_shouqi:
				reviewsItem.setLook_all_decribe(false);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	}
}
