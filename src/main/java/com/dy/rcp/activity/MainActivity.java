/*
 * Hosts the app's four main tabs in a FragmentTabHost under a custom title bar whose text follows
 * the selected tab. It also wires a customer-service button with a spinner, a search button, and
 * an unread-message dot driven by the local broadcast "ON_OUR". A global hook on HDataCallback
 * watches replies for code 301, then deletes the SSO token and starts a new login. onCreate
 * registers the hook and the receiver, and onDestroy removes them, so these two calls must stay
 * paired.
 */
package com.dy.rcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.rcp.R;
import com.dy.rcp.im.ImSrv;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.fragment.FragmentBuilding;
import com.dy.rcp.view.fragment.FragmentIM;
import com.dy.rcp.view.fragment.FragmentMainAty;
import com.dy.rcp.view.fragment.FragmentMyCourse;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

import org.cny.awf.net.http.HCallback;
import org.cny.jwf.hook.Hooks;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main
 * 
 */
public class MainActivity extends FragmentActivity {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost;

	/**
	 * fragmentArray, mImageViewArray and mTextviewArray are parallel and indexed together. The tab
	 * loop uses fragmentArray's length, so all three must have the same order and at least that
	 * many entries.
	 */
	private Class fragmentArray[] = { FragmentMainAty.class, FragmentMyCourse.class, FragmentBuilding.class, FragmentIM.class };
	private int mImageViewArray[] = { R.drawable.main_aty_home, 
			R.drawable.main_aty_mycourse, R.drawable.main_aty_dyn, R.drawable.main_aty_im };
	private String mTextviewArray[] = { "精选课程", "我的课程", "动态", "消息" };

	private Dysso sso;

	private TextView tittleBarText;
	private ImageView customerImg;
	private ImageView customerLoading;
	private Animation operatingAnim;
	private View messageSpot;
	private Hook hook;
	private UnReadMsgReceiver unReadMsgReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.item_titlebar);
		if (tittleBarText == null) {
			tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		}

		initViewHost();
		initViewIm();
		initHook();
		this.initMessageSpot();
		this.initSearch();
	}

	@Override
	protected void onDestroy() {
		Hooks.remove(HCallback.HDataCallback.class, hook);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(unReadMsgReceiver);
		super.onDestroy();
	}

	/**
	 * init main tab
	 */
	private void initViewHost() {
		logger.info("init initViewHost");
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.main_activity_tabhost);
		// Tab fragments are placed in the R.id.fragmentactivity container and managed by the
		// support fragment manager.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.fragmentactivity);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				logger.info("tab:" + tabId);
				// Each tab's id is its label from mTextviewArray, so picking the second tab sets
				// the title to "我的课程".
				tittleBarText.setText(tabId);
			}
		});
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// The label serves only as the tab id; the indicator view shows just the tab's image.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}
	
	/**
	 * init main tab item
	 * @param index
	 * @return
	 */
	private View getTabItemView(int index) {
		// The item is inflated with no parent because the tab host attaches it as the indicator.
		View view = layoutInflater.inflate(R.layout.activity_main_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.activity_main_imageview);
		imageView.setImageResource(mImageViewArray[index]);
		return view;
	}

	/**
	 * init im
	 */
	private void initViewIm() {
		this.customerImg = (ImageView) findViewById(R.id.customerImg);
		this.customerImg.setVisibility(View.VISIBLE);
		this.customerImg.setOnClickListener(new CustomerListener());
		this.customerLoading = (ImageView) findViewById(R.id.customerLoading);
		this.customerLoading.setVisibility(View.GONE);
		// The rotation animation is loaded once here and started on each customer-service click;
		// the linear interpolator keeps the spin at a constant speed.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_background);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	/**
	 * init sso hook
	 */
	private void initHook() {
		// The Dysso instance is created once and reused by the hook for deleteToken and login.
		if (sso == null) {
			this.sso = Dysso.createInstance(this);
		}
		this.hook = new Hook();
		// The hook is registered globally and holds this activity, which is why onDestroy removes
		// it.
		Hooks.add(HCallback.HDataCallback.class, hook);
	}

	/**
	 * sso callback
	 * 
	 *
	 */
	private class SsoCallBack implements SSOListener {
		@Override
		public void onComplete(SSOHTTP data) {
			logger.info("sso login success");
		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * sso callback hook
	 * 
	 *
	 */
	private class Hook implements Hooks.Hookable {
		@Override
		public int onCall(Object[] args) {
			// args[3] is read as the response body text. Bodies that are not JSON or have no
			// "code" are ignored, and the hook always returns 0.
			if (args.length >= 4) {
				try {
					JSONObject json = new JSONObject(args[3].toString());
					int code = json.getInt("code");
					// A 301 reply clears the stored token and opens the SSO login over this
					// activity; other codes pass through untouched.
					if (code == 301) {
						sso.deleteToken();
						sso.login(MainActivity.this, new SsoCallBack());
					}
				} catch (JSONException e) {
				}
			}
			return 0;
		}
	}
	
	private void initMessageSpot(){
		this.messageSpot=this.findViewById(R.id.messageSpot);
		this.unReadMsgReceiver = new UnReadMsgReceiver();
		// Only broadcasts sent through LocalBroadcastManager with action "ON_OUR" reach this
		// receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(unReadMsgReceiver, new IntentFilter("ON_OUR"));
	}
	
	private class UnReadMsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "unread" extra counts as 0. For example, unread 3 shows the dot, while 0
			// hides it with INVISIBLE, which keeps its layout space.
			int unread = intent.getIntExtra("unread", 0);
			if(unread > 0){
				messageSpot.setVisibility(View.VISIBLE);
			}else{
				messageSpot.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void initSearch(){
		View searchImg = this.findViewById(R.id.searchImg);
		searchImg.setVisibility(View.VISIBLE);
		this.findViewById(R.id.searchImg_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MainActivity.this,SearchActivity.class);
				MainActivity.this.startActivity(in);
			}
		});
	}

	/**
	 * call customer service
	 * 
	 *
	 */
	private class CustomerListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			logger.info("click to connect chinese kefu");
			if (operatingAnim != null) {
				// The spinner starts before the service call so that it shows while the chat is
				// being opened.
				customerLoading.startAnimation(operatingAnim);
			}
			customerLoading.setVisibility(View.VISIBLE);
			// A non-empty returned string is shown at once as a toast and the spinner is hidden.
			// With an empty string, the spinner stays until onCallback runs.
			String callback = ImSrv.callWaiter(MainActivity.this, new MslChatAtyStarter(MainActivity.this) {
				@Override
				public void onCallback(int code, Object... args) {
					// super runs first so the starter's own handling of the code still happens
					// before the spinner is cleared.
					super.onCallback(code, args);
					customerLoading.clearAnimation();
					customerLoading.setVisibility(View.GONE);
				}
			});
			if (!callback.isEmpty()) {
				customerLoading.clearAnimation();
				customerLoading.setVisibility(View.GONE);
				Tools.showToast(MainActivity.this, callback);
			}
		}
	}
}
