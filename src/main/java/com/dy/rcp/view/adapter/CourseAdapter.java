/*
 * Binds each Course in courseList to an item_course_list row (name, description, join count, price
 * and first image), keeping a ViewHolder in the row's tag for recycling. courseList starts empty,
 * so the list shows nothing until changeCourseList is called and the adapter is notified.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.Course;
import com.dy.rcp.util.ImageTools;

import java.util.ArrayList;

import org.cny.awf.view.ImageView;

/**
 * 功能描述:课程列表(搜索结果、分类课程)的适配器<br>
 */
public class CourseAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Course> courseList = new ArrayList<Course>();

	public CourseAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 功能描述:设置课程列表<br>
	 * 保存调用者的列表本身，调用者改动列表后notifyDataSetChanged即可
	 */
	public void changeCourseList(ArrayList<Course> courseList) {
		this.courseList = courseList;
	}

	@Override
	public int getCount() {
		return courseList.size();
	}

	@Override
	public Object getItem(int position) {
		return courseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_course_list, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.course_image);
			holder.title = (TextView) convertView.findViewById(R.id.course_title);
			holder.price = (TextView) convertView.findViewById(R.id.course_price);
			holder.source = (TextView) convertView.findViewById(R.id.course_source);
			holder.hot = (TextView) convertView.findViewById(R.id.course_hot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Course course = courseList.get(position);
		holder.title.setText(course.getName());
		holder.source.setText(course.getDescription() == null ? "" : course.getDescription());
		// The join count is followed by a suffix: 35 shows as 35人学习.
		holder.hot.setText(course.getJoinCnt() + "人学习");
		String price = course.getPrice();
		// A null price, or one that parses to zero, shows 免费: "0.00" parses to 0 and is free,
		// while "12.5" shows as Y:12.5. A price that is not a number makes parseDouble throw
		// NumberFormatException.
		if (price == null || Double.parseDouble(price) == 0) {
			holder.price.setText("免费");
		} else {
			holder.price.setText("Y:" + price);
		}
		// The placeholder is set before any URL, so a recycled row drops the previous course's
		// picture while the new one loads or when this course has none.
		holder.image.setImageResource(R.drawable.blank_icon);
		// getFirstImg must not return null; an empty string means there is no image.
		if (course.getFirstImg().length() > 0) {
			holder.image.setUrl(ImageTools.TableListImageSize(course.getFirstImg()));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView title;
		TextView price;
		TextView source;
		TextView hot;
	}
}
