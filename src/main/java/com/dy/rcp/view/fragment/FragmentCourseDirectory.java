/*
 * Fetches a course's directory (chapters and sections) over HTTP, shows it in a list, and drives a
 * button that either joins the course or opens it. onCreateView finds and caches the views, then
 * calls lazyLoad, which fetches only when the fragment is prepared and visible and no directory is
 * loaded yet. cback parses the reply into courseDirectory and fills the adapter. hasPurchased,
 * read from the launching intent and set after a join, decides what the button and list rows do. A
 * successful join marks every item purchased and rebuilds the list.
 */
package com.dy.rcp.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseDirectoryAdapter;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 延迟加载  课程目录
 * 
 */
public class FragmentCourseDirectory extends LazyFragment {

	private static final String LOG_TAG = FragmentCourseDirectory.class.getName();
	public int courseId;
	private int uid;
	public boolean hasPurchased;
	private View rootView;
	private CourseDirectoryAdapter adapter;
	private Button enterdirectory;
	private RelativeLayout freebuy;
	private ListView listView;
	private CourseDirectory courseDirectory;
	public boolean isPrepared;
	private AnimationDrawable animationDrawable;
	private ImageView animation_loading;
	private TextView cdDirectoryTopic;
	private ProgressDialog progressDialog;
	/**
	 * Section id passed as skipId when a row opens content; -1 means no section chosen.
	 */
	public int chapterId = -1;
	/**
	 * 顶部差异化
	 */
	private LinearLayout topLayout;
	private View noInternetView;
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Handles the directory request; on failure it swaps the list header for the no-network view.
	 */
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase arg0, HResp arg1, String arg2) throws Exception {
			logger.info("loadDiretorykData()   success");
			if (arg2 != null) {
				doCallBreakResult(arg2);
			}
		}

		@Override
		public void onError(CBase arg0, String arg1, Throwable arg2) throws Exception {
			logger.info("loadDiretorykData()   error");
			animation_loading.setVisibility(View.GONE);
			animationDrawable.stop();
			noInternetView.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			// 注册重连监听器
			NetTools.createInstance().onReload(new NetRecoverListener() {

				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(getActivity())) {
						lazyLoad();
					} else {
						Tools.showToast(getActivity(), "当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}

		// Code 0 fills the list and picks the button's action from hasPurchased; any other code
		// hides the button and toasts the server's msg. The loading animation stops after the try
		// block, so it also stops when parsing throws.
		private void doCallBreakResult(final String result) {
			logger.info("请求成功:directory DATA :" + result);
			try {
				final JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if (code == 0) {
					freebuy.setVisibility(View.VISIBLE);
					Gson gson = new Gson();
					courseDirectory = gson.fromJson(result, CourseDirectory.class);
					// A directory with no data shows the "no directory" text instead of the
					// button.
					if (courseDirectory.data == null) {
						cdDirectoryTopic.setVisibility(View.VISIBLE);
						enterdirectory.setVisibility(View.GONE);
					}
					adapter.refreshData(courseDirectory);
					listView.setAdapter(adapter);
					if (hasPurchased) {
						enterdirectory.setOnClickListener(new EnterClickListener());
						setJoinBg();
					} else {
						enterdirectory.setOnClickListener(new JoinOnClickListener());
					}
				} else {
					enterdirectory.setVisibility(View.GONE);
					Tools.showToast(getActivity(), json.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			animation_loading.setVisibility(View.GONE);
			animationDrawable.stop();
		}
	};

	/**
	 * Handles the join request; both paths dismiss the dialog and parse the given text through
	 * processBuy.
	 */
	protected HCallback.HCacheCallback joincback = new HCallback.HCacheCallback() {
		@Override
		public void onError(CBase arg0, String arg1, Throwable arg2) throws Exception {
			logger.info(LOG_TAG,"send  error");
			progressDialog.dismiss();
			if (arg1 != null) {
				processBuy(arg1);
			}
		}

		@Override
		public void onSuccess(CBase arg0, HResp arg1, String arg2) throws Exception {
			logger.info(LOG_TAG,"send  success");
			progressDialog.dismiss();
			if (arg2 != null) {
				processBuy(arg2);
			}
		}

		private void processBuy(String result) {
			logger.info("DoSendCallBreakResult()  " + result);
			try {
				JSONObject json = new JSONObject(result);
				Gson gson = new Gson();
				RequestData request = gson.fromJson(result, RequestData.class);
				int code = json.getInt("code");
				if (code == 0) {
					hasPurchased = true;
					updateData();
				} else {
					// The "already joined" reply is treated as a successful join, and the message
					// is still toasted.
					if (request.msg.equals("你已经参与过这门课程")) {
						hasPurchased = true;
						updateData();
					}
					Tools.showToast(getActivity(), request.msg);
				}
				// Whenever the user ends up joined, a host activity that implements
				// DirectoryBtnClickListener is told to update its own buy button.
				if(hasPurchased && getActivity() instanceof DirectoryBtnClickListener){
					((DirectoryBtnClickListener)getActivity()).updateDirectoryBuyBtn();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Tools.showToast(getActivity(), "请求失败");
			}
		}

		// Does nothing until a directory has loaded. It rewires the button to enter, styles it,
		// and flags each item and each child item as purchased. It then re-attaches the adapter so
		// the rows redraw with the new flags.
		private void updateData() {
			if (courseDirectory != null) {
				enterdirectory.setOnClickListener(new EnterClickListener());
				setJoinBg();
				List<CourseDirectory.DirectoryItem> class_list = courseDirectory.data.items;
				for (int i = 0; i < class_list.size(); i++) {
					class_list.get(i).hasPurchased = true;
					for (int j = 0; j < class_list.get(i).childItems.size(); j++) {
						class_list.get(i).childItems.get(j).hasPurchased = true;
					}
				}
				adapter.refreshData(courseDirectory);
				listView.setAdapter(adapter);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras default to course 0, uid 0 and not purchased.
		courseId = getActivity().getIntent().getIntExtra("courseId", 0);
		uid = getActivity().getIntent().getIntExtra("uid", 0);
		hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view and found widgets are kept across onCreateView calls. The view is
		// detached from any old parent because Android refuses to add a view that already has one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_course_detail_directory, container, false);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		if (animation_loading == null) {
			animation_loading = (ImageView) rootView.findViewById(R.id.loading_animation);
		}
		if (animationDrawable == null) {
			animationDrawable = (AnimationDrawable) animation_loading.getDrawable();
		}

		logger.info("onCreateView directory");

		if (listView == null) {
			listView = (ListView) rootView.findViewById(R.id.directoryListView);
		}
		if (adapter == null) {
			adapter = new CourseDirectoryAdapter(getActivity());
		}
		if (noInternetView == null) {
			noInternetView = rootView.findViewById(R.id.fragment_course_detail_directory_no_internet);
		}
		if (topLayout == null) {
			topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_directory_top);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());

		if (freebuy == null) {
			freebuy = (RelativeLayout) rootView.findViewById(R.id.join_course_layout);
		}
		if (enterdirectory == null) {
			enterdirectory = (Button) rootView.findViewById(R.id.join_course_btn);
		}
		if (cdDirectoryTopic == null) {
			cdDirectoryTopic = (TextView) rootView.findViewById(R.id.cd_directory_topic);
			cdDirectoryTopic.setText("该课程没有添加目录");
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据加载中,请稍等...");
		progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
		// Set before lazyLoad so that a fragment visible at creation fetches at once.
		isPrepared = true;
		lazyLoad();
		return rootView;

	}

	@Override
	protected void lazyLoad() {
		if (isPrepared && isVisible) {
			topLayout.setVisibility(View.VISIBLE);
			noInternetView.setVisibility(View.GONE);
			// A loaded courseDirectory acts as a cache, so showing the fragment again sends no
			// request.
			if (courseDirectory == null) {
				animation_loading.setVisibility(View.VISIBLE);
				animationDrawable.start();
				H.doGet(Config.getCourseDirectoryURL() + courseId + "&token="+Dysso.getToken(), cback );
			}
		}
	}

	/**
	 * Refetches unconditionally, without the cache check or loading animation; cback then replaces
	 * courseDirectory and reassigns the button.
	 */
	public void updateBuyBtn() {
		H.doGet(Config.getCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), cback );
	}

	public interface DirectoryBtnClickListener {
		void updateDirectoryBuyBtn();
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows are ChapterSection entries, either chapter headers or sections.
			CourseDirectoryAdapter.ChapterSection chaptersection = (CourseDirectoryAdapter.ChapterSection) listView.getAdapter().getItem(position);
			if (hasPurchased) {
				getChapterId(chaptersection, position);
				Intent it = new Intent(getActivity(), CourseContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("uid", uid);
				bundle.putInt("ID", courseId);
				bundle.putInt("skipId", chapterId);
				it.putExtra("Course_ID", bundle); // 将课程ID放入Intent
				getActivity().startActivity(it);
			} else {
				Tools.showToast(getActivity(), "您还未参与该课程");
			}
		}

		/**
		 * A chapter row scans forward to the first section row and takes its id. For example, with
		 * a chapter at 0 and a section at 1, the calls go (chapter,0) then (chapter,1) then
		 * (section,2), which sets the section's id. If no section follows, chapterId keeps its
		 * previous value.
		 */
		public void getChapterId(CourseDirectoryAdapter.ChapterSection chaptersection, int position) {
			if (chaptersection.isChapter) {
				if (position < listView.getCount()) {
					CourseDirectoryAdapter.ChapterSection next = (CourseDirectoryAdapter.ChapterSection) listView.getAdapter().getItem(position);
					getChapterId(next, position + 1);
				}
			} else {
				chapterId = chaptersection.id;
			}
			Log.i(LOG_TAG, "Course_id_class " + chapterId);
		}
	}

	public class EnterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// A uid from the intent equal to the signed-in user's uid blocks entry with a toast.
			if (uid == Dysso.getUid()) {
				Tools.showToast(getActivity(), "不允许参与自己的课程");
			} else {
				logger.info("free 进入课程 enter ");
				Intent it = new Intent(getActivity(), CourseContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ID", courseId);
				bundle.putInt("uid", uid);
				it.putExtra("Course_ID", bundle); // 将课程ID放入Intent
				getActivity().startActivity(it);
				// This path passes no skipId; the reset clears any section left from an earlier
				// row tap.
				chapterId=-1;
			}

		}

	}

	public class JoinOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// The dialog shows after the request is queued; both joincback paths dismiss it.
			H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), joincback );
			progressDialog.show();
		}
	}

	/**
	 * Switches the button to its "enter course" text on an orange background.
	 */
	private void setJoinBg() {
		enterdirectory.setText("进入课程");
		enterdirectory.setBackgroundColor(Color.parseColor("#ff8900"));
	}

	/**
	 * Gson target for the join reply; only msg is used, and code is read separately from the
	 * JSONObject.
	 */
	public class RequestData {
		public int code;
		public String msg;
		public String data;
	}
}
