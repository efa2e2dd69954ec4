/*
 * Fills each grid cell from one map in subjects: the "name" value goes to the text, and a
 * non-empty "pic" value, passed through ImageTools.AllCourseImageSize, goes to the image view. An
 * inflated cell keeps its two views in a ViewHolder set as its tag, so a recycled cell skips the
 * findViewById lookups.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.util.ImageTools;

import java.util.ArrayList;
import java.util.Map;

import org.cny.awf.view.ImageView;

/**
 * 功能描述:全部课程中一个分类的科目格子，图片加名称<br>
 * 每个格子的map有"name"和"pic"两个键
 */
public class AllCourseGridViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, String>> subjects;
	private LayoutInflater inflater;

	public AllCourseGridViewAdapter(Context context, ArrayList<Map<String, String>> subjects) {
		this.context = context;
		this.subjects = subjects;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// subjects must not be null; the adapter holds the caller's list, so changes to it show
		// after notifyDataSetChanged.
		return subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.allcourse_gridview_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.allcourse_gridview_item_subject_imageView);
			holder.name = (TextView) convertView.findViewById(R.id.allcourse_gridview_item_subject_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> subject = subjects.get(position);
		holder.name.setText(subject.get("name"));
		String pic = subject.get("pic");
		// A null or empty pic sets no URL and leaves the image view unchanged.
		if (pic != null && pic.length() > 0) {
			holder.image.setUrl(ImageTools.AllCourseImageSize(pic));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
	}
}
