/*
 * Shows a course's reviews (tests) in a lazily loaded tab and lets the user join the course to
 * open them. onCreateView builds or reuses the views, then lazyLoad fetches the review list once
 * the fragment is both prepared and visible. courseReviewsCallBack parses the reply into
 * reviewsItemList and switches the prompt, list, buy bar and loading animation. The buy button, or
 * the Token login callback after signing in, sends a join request; purchaseCallBack sets
 * hasPurchased, tells a host activity that implements ReviewBtnClickListener, and reloads the
 * reviews.
 */
package com.dy.rcp.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebs.activity.EbsMainActivity;
import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseReviewsAdapter;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCourseReviews extends LazyFragment {

	/** 日志 */
	private Logger L = LoggerFactory.getLogger(FragmentCourseReviews.class);
	private FragmentActivity context;
	private View rootView;
	private Dysso sso;
	private int uid;
	private int courseId;
	private int bankId;
	private String status;
	private ProgressDialog progressDialog;
	/**
	 * Backs the list view: a tapped row's position indexes this list directly. It is cleared and
	 * refilled only when a parse yields a list, so a failed reload keeps the earlier items.
	 */
	private ArrayList<ReviewsItem> reviewsItemList = new ArrayList<ReviewsItem>();
	private View reviewsSelectBuy;
	private Button reviewsBuyBtn;
	private TextView reviewPrompt;
	public boolean hasPurchased;//是否购买此课程
	public boolean isPrepared;// 标识fragment完成创建
	private CourseReviewsAdapter reviewsAdapter;
	private ListView reviewsLv;
	private AnimationDrawable animationDrawable;
	private ImageView animationLoading;
	private View noInternetView;
	private LinearLayout topLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras give 0 and false. uid is compared with Dysso.getUid() to stop a user
		// joining a course whose uid is their own.
		courseId = getActivity().getIntent().getIntExtra("courseId", 0);
		uid = getActivity().getIntent().getIntExtra("uid", 0);
		hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased",false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The root view and each view field are looked up once and reused when the view is
		// rebuilt. Detaching the root from its old parent lets the new container add it again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_course_detail_reviews, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null){
			parent.removeView(rootView);
		}
		// H's static context is pointed at the current activity before any request below is sent.
		H.CTX=getActivity();
		context = getActivity();
		if (sso == null){
			sso = Dysso.createInstance(getActivity());
		}
		if (animationLoading == null){
			animationLoading = (ImageView) rootView.findViewById(R.id.loading_animation);
		}
		if (animationDrawable == null){
			animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
		}
		
		if (reviewPrompt == null){
			reviewPrompt = (TextView) rootView.findViewById(R.id.review_prompt);
		}
		// The empty prompt stays hidden until a load finds no items.
		reviewPrompt.setText("该课程没有添加评测");
		reviewPrompt.setVisibility(View.GONE);
		
		if (this.reviewsLv == null) {
			this.reviewsLv = (ListView) rootView.findViewById(R.id.reviews_lv);
			// The adapter starts with the intent's hasPurchased; later changes reach it through
			// changePurchased after each reload.
			reviewsAdapter = new CourseReviewsAdapter(context, hasPurchased);
			this.reviewsLv.setAdapter(this.reviewsAdapter);
		}
		
		if (noInternetView == null){
			noInternetView = rootView.findViewById(R.id.fragment_course_detail_reviews_no_internet);
		}
		
		if (topLayout == null){
			topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_reviews_top);
		}
		
		reviewsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				// A joined tap opens the test's paper, with the user's latest answer sheet on it.
				if(hasPurchased){
					// Passes the paper's ids, answer status and aid to EbsMainActivity; rows of
					// users who have not joined do nothing on tap.
					ReviewsItem.Paper paper = reviewsItemList.get(position).getExtra().paper;
					Intent intent = new Intent(context, EbsMainActivity.class);
					intent.putExtra("paperId", paper.id);
					intent.putExtra("bankId", paper.bankId);
					intent.putExtra("p2bId", paper.p2bId);
					intent.putExtra("status", paper.a_status);
					intent.putExtra("aid", paper.aid);
					startActivity(intent);
				}
			}
		});

		if (this.reviewsSelectBuy == null) {
			this.reviewsSelectBuy = rootView.findViewById(R.id.reviews_select_Buy);
		}
		this.reviewsSelectBuy.setVisibility(View.GONE);//默认不显示购买按钮
		if (this.reviewsBuyBtn == null) {
			this.reviewsBuyBtn = (Button) rootView.findViewById(R.id.reviews_buy_btn);
		}
		reviewsBuyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a valid session the user is sent to log in, and Token.onComplete then
				// runs the same join steps as the else branch.
				if (!sso.isSessionValid()) {
					sso.login(context, new Token(){});
				} else {
					if(uid == Dysso.getUid()){
						Tools.showToast(context, "不允许参与自己的课程");
					}else{
						// The dialog is created further down in this method, and the click can
						// only come after the method returns, so it exists by then.
						progressDialog.show();
						H.doGet(Config.getJoinCourseDirectoryURL()+courseId+"&token="+Dysso.getToken(), purchaseCallBack);
					}
				}
			}
		});
		if (progressDialog == null){
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据加载中,请稍等...");
		progressDialog.setIndeterminate(false);
		// isPrepared must be set before lazyLoad, or the first call would not fetch.
		isPrepared = true;
		lazyLoad();//加载网络数据
		return rootView;
	}

	/**参与课程回调*/
	protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase request, HResp response, String data)
				throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase request, String cache, Throwable err)throws Exception {
			// A non-empty cached reply is handled like a fresh one; with no cache the dialog is
			// closed and the review list is requested again.
			if( cache!=null && !cache.isEmpty() ){
				dealData(cache);
			}else{
				L.warn("参与课程失败");
				progressDialog.dismiss();
				//加载数据失败
				reloadReviewsData();
			}
		}

		public void dealData(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					String msg = "参与课程成功";
					Tools.showToast(context, msg);
					hasPurchased = true;
				}else{
					String msg = jsonObject.get("msg").toString();
					// A non-zero code still counts as joined when the message equals the
					// already-joined text; any other message sets hasPurchased to false.
					hasPurchased = msg.equals("你已经参与过这门课程")?true:false;
					Tools.showToast(context, msg);
				}
				// Only a joined state is reported to the host, so it can refresh its own buy
				// button.
				if (hasPurchased && getActivity() instanceof ReviewBtnClickListener){
					//更新按钮
					((ReviewBtnClickListener)getActivity()).updateReviewBuyBtn();
				}
				//重新加载评测数据
				reloadReviewsData();
			} catch (Exception e) {
				L.warn("解析课程评测数据失败", e);
			}
			// Reached after a parsed reply and after a parse exception alike, so the dialog always
			// closes here.
			progressDialog.dismiss();
		}
	};
	
	/**重新加载评测数据*/
	private void reloadReviewsData() {
		// The logged URL leaves out the token that the request adds.
		L.info(Config.getCourseReviewsURL()+courseId+"&type=30&t=r");
		H.doGet(Config.getCourseReviewsURL()+courseId+"&type=30&t=r"+"&token="+Dysso.getToken(), courseReviewsCallBack);
	}

	/**课程评测缓存回调*/
	protected HCallback.HCacheCallback courseReviewsCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase request, HResp response, String data)throws Exception {
			dealData(data);
		}
		
		@Override
		public void onError(CBase request, String cache, Throwable err) throws Exception {
			// The cache argument is not read here; the no-network view replaces the list until a
			// reload succeeds.
			L.warn("加载课程详情评测数据失败");
			//加载数据失败
			animationLoading.setVisibility(View.GONE);
			animationDrawable.stop();
			noInternetView.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(getActivity())) {
						// lazyLoad fetches again only while the list is still empty and the empty
						// prompt is not shown.
						lazyLoad();//加载数据
					} else {
						Tools.showToast(getActivity(), "当前网络不可用，请检查");
					}
				}
			},noInternetView);
		}

		/**处理评测数据*/
		public void dealData(String data) {
			// reviews stays null when the code is non-zero or parsing throws, so the list keeps
			// its old contents.
			String reviews = null;
			Gson gson = new Gson();
			ArrayList<ReviewsItem> resultList = null;

			try {
				JSONObject jsonObject = new JSONObject(data);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					JSONObject reviewObject = new JSONObject(jsonObject.get("data").toString());
					reviews = reviewObject.get("items").toString();
				} else {
					String msg = jsonObject.get("msg").toString();
					Tools.showToast(context, msg);
				}
				if (reviews != null) {
					resultList = gson.fromJson(reviews,new TypeToken<ArrayList<ReviewsItem>>() {}.getType());
				}
			} catch (Exception e) {
				L.warn("解析课程详情评测数据失败", e);
			}
			
			//加载的评测数据不为空的情况下
			if (resultList != null) {
				reviewsItemList.clear();//先将列表清空
				reviewsItemList.addAll(resultList);
			}
			//判断该试库的评测是否为空
			if (reviewsItemList == null || reviewsItemList.size() <= 0) {
				reviewPrompt.setVisibility(View.VISIBLE);
				reviewsSelectBuy.setVisibility(View.GONE);
			} else {
				reviewsAdapter.changeData(reviewsItemList);
				reviewsAdapter.changePurchased(hasPurchased);
				reviewsAdapter.notifyDataSetChanged();
				// Example: with hasPurchased true the bar is GONE; with false it becomes VISIBLE
				// over a non-empty list.
				reviewsSelectBuy.setVisibility(hasPurchased?View.GONE:View.VISIBLE);//如果已经购买课程,则不再显示购买按钮
			}
			// The loading animation is hidden and stopped whatever the reply held.
			animationLoading.setVisibility(View.GONE);
			animationDrawable.stop();
		}

	};

	 /**登录回调，登录成功后参与课程*/
    public abstract class Token implements SSOListener{
		@Override
		public void onComplete(SSOHTTP data) {
			// Repeats the buy button's own-course check and join request once login completes.
			if(uid == Dysso.getUid()){
				Tools.showToast(context, "不允许参与自己的课程");
			}else{
				progressDialog.show();
				H.doGet(Config.getJoinCourseDirectoryURL()+courseId+"&token="+Dysso.getToken(), purchaseCallBack);
			}
		}

		@Override
		public void onCancel() {
			
		}
    }

    
    /**是否购买课程接口回调*/
    public interface ReviewBtnClickListener{
    	/**
    	 * Called on the host activity after a join succeeds or the course was already joined.
    	 */
    	public void updateReviewBuyBtn();
    }
    
    /**更新购买按钮*/
	public void updateBuyBtn() {
		// Unlike lazyLoad, this always requests the list, so a changed hasPurchased reaches the
		// adapter and buy bar.
		H.doGet(Config.getCourseReviewsURL()+courseId+"&type=30&t=r"+"&token="+Dysso.getToken(), courseReviewsCallBack);
	}

	/**延迟加载*/
	@Override
	protected void lazyLoad() {
		// Both flags must be set: isPrepared after onCreateView and isVisible from LazyFragment.
		if(isPrepared && isVisible){//fragment已创建并且可见
			topLayout.setVisibility(View.VISIBLE);//重新显示评测页面
			noInternetView.setVisibility(View.GONE);
			// Skips the request when items are already loaded or the course was found to have
			// none, so returning to the tab does not fetch again.
			if (reviewsItemList.size() <= 0 && reviewPrompt.getVisibility() != View.VISIBLE){
				animationLoading.setVisibility(View.VISIBLE);
				animationDrawable.start();
				H.doGet(Config.getCourseReviewsURL()+courseId+"&type=30&t=r"+"&token="+Dysso.getToken(), courseReviewsCallBack);
			}
		}
	}
}
