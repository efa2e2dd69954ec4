/*
 * Shows the home "dynamic" tab as a fixed layout inflated on each onCreateView; it keeps no state
 * and sends no requests.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.R;

/**
 * 功能描述:首页"动态"页<br>
 * 只显示静态布局，不加载数据
 */
public class FragmentBuilding extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_building, container, false);
	}
}
