/*
 * Binds a list of course introductions to list rows, where each row has a collapsed part and an
 * expanded part showing the same title. getView fills both parts and starts two LoadAsyncTask runs
 * that parse the item's HTML content off the main thread, fetching remote images as fixed-size
 * drawables. Each run then sets its text and shows the "more" view only when the parsed text is
 * longer than 30 characters. MoreClickListener flips the item's look-all flag and swaps the two
 * parts, and getView reads that flag back, so the choice survives row recycling.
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
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.CourseIntroduce;
import com.dy.rcp.util.ImageTools;

import java.net.URL;
import java.util.ArrayList;

public class VPIntroduceAdapter extends BaseAdapter {
	/**
	 * Replaced by reference in changeData; getCount treats a null list as empty.
	 */
	private ArrayList<CourseIntroduce> courseIntroducetList = new ArrayList<CourseIntroduce>();
	LayoutInflater inflater;

	public VPIntroduceAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the caller's list without calling notifyDataSetChanged, so the caller must notify
	 * for rows to redraw.
	 */
	public void changeData(ArrayList<CourseIntroduce> courseIntroducetList) {
		this.courseIntroducetList = courseIntroducetList;
	}

	@Override
	public int getCount() {
		return courseIntroducetList == null ? 0 : courseIntroducetList.size();
	}

	@Override
	public Object getItem(int position) {

		return courseIntroducetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		// Inflates and looks up child views only for a fresh row, caching them in the tag;
		// recycled rows reuse the cached holder.
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = inflater.inflate(R.layout.course_detail_item_introduce, parent, false);
			hold.introduceAllPart = convertView.findViewById(R.id.introduce_all_part);
			hold.introduceTitle = (TextView) convertView.findViewById(R.id.introduceTitle);
			hold.introduceDesc = (TextView) convertView.findViewById(R.id.introduceDesc);
			hold.instroduceMore = convertView.findViewById(R.id.instroduce_more);
			hold.introduceAllLinear = convertView.findViewById(R.id.introduce_all_linear);
			hold.introduceTitleAll = (TextView) convertView.findViewById(R.id.introduceTitle_all);
			hold.introduceDescAll = (TextView) convertView.findViewById(R.id.introduceDesc_all);
			hold.instroduceShouQi = convertView.findViewById(R.id.instroduce_shouqi);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		CourseIntroduce courseIntroduce = this.courseIntroducetList.get(position);
		hold.introduceTitle.setText(courseIntroduce.getName());
		hold.introduceTitleAll.setText(courseIntroduce.getName());

		// Both branches set both views because a recycled row keeps the visibility it had for its
		// previous item.
		if (courseIntroduce.isLook_all_decribe()) {
			hold.introduceAllPart.setVisibility(View.GONE);
			hold.introduceAllLinear.setVisibility(View.VISIBLE);
		} else {

			hold.introduceAllPart.setVisibility(View.VISIBLE);
			hold.introduceAllLinear.setVisibility(View.GONE);
		}



		// Writes an empty string back into the bean so the background parse never receives null
		// content.
		if (courseIntroduce.getContent() == null) {
			courseIntroduce.setContent("");
		}

		// Both tasks drive the same "more" view, and they parse the same content, so both reach
		// the same length decision.
		LoadAsyncTask loadDesc = new LoadAsyncTask(hold.introduceDesc, hold.instroduceMore);
		loadDesc.execute(courseIntroduce.getContent());


		LoadAsyncTask loadContent = new LoadAsyncTask(hold.introduceDescAll, hold.instroduceMore);
		loadContent.execute(courseIntroduce.getContent());


		// One listener class serves three views; onClick branches on the clicked view's id.
		hold.instroduceMore.setOnClickListener(new MoreClickListener(position, hold.introduceAllPart, hold.introduceAllLinear));

		hold.instroduceShouQi.setOnClickListener(new MoreClickListener(position, hold.introduceAllPart, hold.introduceAllLinear));

		hold.introduceAllLinear.setOnClickListener(new MoreClickListener(position, hold.introduceAllPart, hold.introduceAllLinear));

		return convertView;
	}

	class MoreClickListener implements View.OnClickListener {
		int position;
		View introduceAllPart;
		View introduceAllLinear;

		public MoreClickListener(int p, View ag, View al) {
			position = p;
			introduceAllPart = ag;
			introduceAllLinear = al;
		}

		@Override
		public void onClick(View view) {

			// Uses the position captured when the row was bound, looked up again at click time.
			final CourseIntroduce courseIntroduceItem = courseIntroducetList.get(position);

			switch (view.getId()) {
				case R.id.instroduce_more:

					courseIntroduceItem.setLook_all_decribe(true);

					// notifyDataSetChanged makes later getView calls read the new flag, while the
					// direct visibility changes update this row at once.
					notifyDataSetChanged();
					introduceAllLinear.setVisibility(View.VISIBLE);
					introduceAllPart.setVisibility(View.GONE);

					break;

				case R.id.introduce_all_linear:

					courseIntroduceItem.setLook_all_decribe(false);

					notifyDataSetChanged();
					introduceAllLinear.setVisibility(View.GONE);
					introduceAllPart.setVisibility(View.VISIBLE);

					break;
				case R.id.instroduce_shouqi:

					courseIntroduceItem.setLook_all_decribe(false);

					notifyDataSetChanged();
					introduceAllLinear.setVisibility(View.GONE);
					introduceAllPart.setVisibility(View.VISIBLE);

					break;
				default:
					break;
			}
		}
	}

	/**
	 * 异步解析描述 HTML
	 */
	public class LoadAsyncTask extends AsyncTask<String, Integer, Spanned> {
		private TextView tv;
		private View more_linear;

		public LoadAsyncTask(TextView tv, View more) {
			this.tv = tv;
			this.more_linear = more;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		protected Spanned doInBackground(String... params) {

			// fromHtml calls this getter for each image tag inside doInBackground, so the network
			// fetch blocks the worker thread, not the main thread.
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					URL url;
					try {
						//截取小图
						url = new URL(ImageTools.DetailIntroImageSize(source));
						drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
						// Every image gets fixed 185 by 135 bounds whatever its real size; on any
						// exception the getter returns null.
						int imgW = 185;
						int imgH = 135;
						drawable.setBounds(0, 0, imgW, imgH);
					} catch (Exception e) {
						e.printStackTrace();
						drawable = null;
					}
					return drawable;
				}
			};

			return Html.fromHtml((params[0]),imageGetter,null);
		}

		@Override
		public void onPostExecute(Spanned result) {
			tv.setText(result);

			// For example, a 31-character text shows "more" and a 30-character text hides it.
			if (tv.getText().length() > 30) {
				this.more_linear.setVisibility(View.VISIBLE);
			} else {
				
				this.more_linear.setVisibility(View.GONE);
			}

		}

	}

	class ViewHolder {
		View introduceAllPart;

		TextView introduceTitle;
		TextView introduceDesc;
		View instroduceMore;

		View introduceAllLinear;

		TextView introduceTitleAll; // 名称
		TextView introduceDescAll; // 描述
		View instroduceShouQi; // 收起。
	}
}
