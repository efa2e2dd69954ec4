/*
 * Shows an online Q&A chat list filled with six hard-coded sample messages through
 * OnlineAskAdapter, under a custom title bar whose back image closes the screen.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.dy.rcp.R;
import com.dy.rcp.bean.OnlineAskItem;
import com.dy.rcp.view.adapter.OnlineAskAdapter;

import java.util.ArrayList;

import org.cny.awf.base.BaseAty;

/**
 * 在线答疑
 * 
 *
 */
public class OnlineAskActivity extends BaseAty {

	private ArrayList<OnlineAskItem> onlineAskItemList;
	private OnlineAskAdapter onlineAskAdapter;

	private ImageView ask_backImg;
	private ListView online_ask_list;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme); 
		super.onCreate(savedInstanceState);
		// 自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.online_ask_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.online_ask_c_item_titlebar);
		context = this;
		// init must run before initListener, because init looks up ask_backImg, which initListener
		// then uses.
		init();
		initListener();
	}

	/**
	 * 初始化
	 */
	public void init() {
		ask_backImg = (ImageView) findViewById(R.id.ask_backImg);
		online_ask_list = (ListView) findViewById(R.id.online_ask_list);
		// Each item takes a sender marker ("my" or "other"), a time text, the message text and an
		// empty fourth value. Items keep the order they are added in, so the last entry (15:00)
		// follows 15:50.
		onlineAskItemList = new ArrayList<OnlineAskItem>();
		onlineAskItemList.add(new OnlineAskItem("my", "2014-01-12 15:00",
				"老师你太逗了，讲的东西不清楚的", ""));
		onlineAskItemList.add(new OnlineAskItem("my", "2014-01-12 15:30",
				"老师你太逗了，讲的东西不清楚的", ""));
		onlineAskItemList.add(new OnlineAskItem("other", "2014-01-12 15:40",
				"真的？老师有那么菜吗", ""));
		onlineAskItemList.add(new OnlineAskItem("my", "2014-01-12 15:45",
				"真的，很菜，还需继续努力", ""));
		onlineAskItemList.add(new OnlineAskItem("other", "2014-01-12 15:50",
				"那我退休算了！", ""));
		onlineAskItemList.add(new OnlineAskItem("my", "2014-01-12 15:00",
				"哈哈，说说而已的啦！虽然菜一点，但是还能听的过去", ""));
		// The adapter holds this list; OnlineAskActivityTest expects its first item to exist.
		onlineAskAdapter = new OnlineAskAdapter(context, onlineAskItemList);
		online_ask_list.setAdapter(onlineAskAdapter);
	}

	private void initListener() {
		ask_backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
