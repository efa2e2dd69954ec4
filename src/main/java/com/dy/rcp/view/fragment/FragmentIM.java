/*
 * Hosts the MsL message list on the home messages tab. init runs on each created view, before
 * onResume can call regRec, and every regRec in onResume is paired with an unregRec in onPause.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.imsa.R;
import com.dy.imsa.msl.MsL;

/**
 * 功能描述:首页"消息"页，承载消息列表MsL(同MslActivity)<br>
 */
public class FragmentIM extends Fragment {

	private MsL msl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_msl, container, false);
		msl = (MsL) view.findViewById(R.id.msl_rview);
		msl.init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		msl.regRec();
	}

	@Override
	public void onPause() {
		// Receivers and the service binding are dropped while paused, and onResume restores them.
		msl.unregRec();
		super.onPause();
	}
}
