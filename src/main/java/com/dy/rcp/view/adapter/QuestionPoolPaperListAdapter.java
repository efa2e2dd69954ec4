/*
 * Lists the papers of a question bank, one name per row, with an entry arrow shown only when the
 * bank has been purchased. The list and the purchased flag arrive together through changeData, and
 * rows are reused through a ViewHolder.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.QBTestItem;

import java.util.ArrayList;

/**
 * 题库试卷列表：每行一份试卷，参与题库后显示进入箭头
 */
public class QuestionPoolPaperListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts empty so getCount works before the first changeData.
	 */
	private ArrayList<QBTestItem> testItemList = new ArrayList<QBTestItem>();
	private boolean hasPurchased;

	public QuestionPoolPaperListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the list reference; the caller notifies.
	 */
	public void changeData(ArrayList<QBTestItem> testItemList, boolean hasPurchased) {
		this.testItemList = testItemList;
		this.hasPurchased = hasPurchased;
	}

	@Override
	public int getCount() {
		return testItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return testItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.qb_detail_item_test, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.qb_test_name);
			viewHolder.go = (ImageView) convertView.findViewById(R.id.qb_test_go_ico);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(testItemList.get(position).getName());
		// Set on every bind, because a recycled row keeps whatever visibility it had; the one flag
		// applies to all rows alike.
		viewHolder.go.setVisibility(hasPurchased ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView go;
	}
}
