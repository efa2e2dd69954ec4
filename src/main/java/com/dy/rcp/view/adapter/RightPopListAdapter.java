/*
 * Shows the right-hand course menu, one row per MenuInfo with its icon resource and title. Rows
 * are reused, but the two child views are looked up again on each bind because no holder is kept.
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
import com.dy.rcp.bean.MenuInfo;

import java.util.ArrayList;

/**
 * Rows of the right-hand course menu: an icon and a title.
 */
public class RightPopListAdapter extends BaseAdapter {
	private ArrayList<MenuInfo> menuList;
	private LayoutInflater inflater;

	public RightPopListAdapter(Context context, ArrayList<MenuInfo> menuList) {
		this.menuList = menuList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null menu list counts as zero rows, so getItem and getView are never reached for it.
		return menuList == null ? 0 : menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_right_menu, parent, false);
		}
		// Both the icon and the name are reset on every bind so a recycled row never keeps another
		// entry's content.
		MenuInfo info = menuList.get(position);
		((ImageView) convertView.findViewById(R.id.item_right_ico)).setImageResource(info.getIcon());
		((TextView) convertView.findViewById(R.id.item_right_name)).setText(info.getName());
		return convertView;
	}
}
