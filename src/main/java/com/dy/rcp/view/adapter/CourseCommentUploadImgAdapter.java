/*
 * Shows the images in imgs followed by one extra cell, so getCount is always one more than the
 * list size. Image cells load their URL through CommentListImageSize and show the delete mark; the
 * last cell shows the empty drawable with the mark hidden.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.rcp.R;
import com.dy.rcp.util.ImageTools;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * The images of an evaluation being written. The last cell is the "add" cell that picks a new
 * image; a tap on an uploaded image removes it.
 */
public class CourseCommentUploadImgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> imgs = new ArrayList<String>();

	public CourseCommentUploadImgAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setUploadImgAdapterData(List<String> imgs) {
		// Keeps the caller's list, which must not be null because getCount reads its size; the
		// caller notifies after changing it.
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		return imgs.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The extra cell has no item: with two images, positions 0 and 1 give URLs and position 2
		// gives null.
		return position < imgs.size() ? imgs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_course_comment_upload_image, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.comment_up_img);
		View del = convertView.findViewById(R.id.comment_up_img_del);
		if (position < imgs.size()) {
			// Clearing the drawable first stops a recycled cell's old picture, or the empty
			// drawable, from showing while the URL loads.
			img.setImageDrawable(null);
			img.setUrl(ImageTools.CommentListImageSize(imgs.get(position)));
			del.setVisibility(View.VISIBLE);
		} else {
			img.setImageResource(R.drawable.empty);
			del.setVisibility(View.GONE);
		}
		return convertView;
	}
}
