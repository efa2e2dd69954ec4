/*
 * Shows a centred popup listing the installed activities that accept ACTION_SEND with a JPEG image
 * type, and reports the user's pick to a Handler supplied by the caller. The constructor sizes the
 * window from the display, then initpop queries the package manager, wraps each result in an
 * AppInfo and binds the list to the adapter. Tapping a row sends a message whose arg1 is the row
 * position, which indexes into the list returned by GetAppList. Either the close button or a pick
 * dismisses the popup.
 */
package com.dy.ebs.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dy.ebs.R;
import com.dy.ebs.adapter.ShareListviewadapter;

import java.util.ArrayList;
import java.util.List;

public class MypopShare implements View.OnClickListener, AdapterView.OnItemClickListener {
	private PopupWindow pop;
	private View view;
	private ListView listview;
	private int screenw;
	private int screenh;
	private WindowManager windowm;
	private List<AppInfo> list;
	private ShareListviewadapter adapter;
	private Context context;
	private Handler handler;

	public MypopShare(Context context, Handler handler) {
		this.view = LayoutInflater.from(context).inflate(
				R.layout.share_layout, null);
		this.context = context;
		this.handler = handler;
		windowm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// screenSize must run before the PopupWindow is built, because the window takes its size
		// from it; on a 1080 by 1920 display the popup is 980 by 960 pixels.
		screenSize();
		pop = new PopupWindow(view, screenw-100, screenh / 2);
		initpop();
	}

	public void initpop() {
		// A non-null background lets the popup close on outside touches, and focusable lets it
		// receive key events such as back.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		view.findViewById(R.id.close).setOnClickListener(this);
		listview = ((ListView) this.view.findViewById(R.id.list));
		list = getShareAppList();
		adapter = new ShareListviewadapter(context, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	private void screenSize() {
		DisplayMetrics dmet = new DisplayMetrics();
		windowm.getDefaultDisplay().getMetrics(dmet);
		this.screenw = dmet.widthPixels;
		this.screenh = dmet.heightPixels;
	}

	/**
	 * Acts as a toggle: a second call while the popup is showing dismisses it instead of showing
	 * it again.
	 */
	public void openMypop() {
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation(LayoutInflater.from(context).inflate(
					R.layout.activity_main, null), Gravity.CENTER, 0, 0);
			pop.update();
		}
	}

	public void closeMypop() {
		pop.dismiss();
	}

	public boolean isOpen() {
		return pop.isShowing();
	}

	public List<ResolveInfo> getShareApps(Context context) {
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/jpeg"); // 分享图片
		mApps = context.getPackageManager().queryIntentActivities(intent, 0);
		System.out.println("()()()()()()" + mApps.size());
		return mApps;
	}

	private List<AppInfo> getShareAppList() {
		List<AppInfo> shareAppInfos = new ArrayList<AppInfo>();

		PackageManager packageManager = context.getPackageManager();

		List<ResolveInfo> resolveInfos = getShareApps(context);
		// Returns null rather than an empty list when the query gives null; an empty query result
		// gives an empty list.
		if (resolveInfos == null) {
			return null;
		}

		for (ResolveInfo resolveInfo : resolveInfos) {

			AppInfo appInfo = new AppInfo();
			appInfo.setAppPkgName(resolveInfo.activityInfo.packageName);
			appInfo.setAppLauncherClassName(resolveInfo.activityInfo.name);
			appInfo.setAppName((resolveInfo.loadLabel(packageManager))
					.toString());
			appInfo.setAppIcon(resolveInfo.loadIcon(packageManager));
			shareAppInfos.add(appInfo);
		}

		return shareAppInfos;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			pop.dismiss();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// what is 1 for a share pick, arg1 is the row position (tapping the third row sends 2) and
		// arg2 is fixed at -1.
		handler.sendMessage(Message.obtain(handler, 1, position, -1));
		pop.dismiss();
	}

	public List<AppInfo> GetAppList() {
		return list;
	}

	public PopupWindow getPopupWindow() {
		return pop;
	}

}
