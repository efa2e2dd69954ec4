/*
 * Shows one course's study page in a WebView, with a pop-up chapter and section directory loaded
 * as JSON, a bottom bar for posting a study note, and title-bar actions for exit, the directory,
 * course dynamics, teacher chat and a screenshot. onCreate reads the course extras, wires the
 * bars, starts the directory request and then loads the page. The directory reply and the first
 * opening of the popup can come in either order, and whichever comes second attaches the adapter
 * and applies autoSkipId. Picking a leaf section calls the page's jumpPage script, but only once
 * onPageFinished has set onloadfinish. Fullscreen video is moved into mFullscreenContainer by
 * xWebChromeClient, and the back key leaves fullscreen before leaving the screen.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.ebs.util.ScreenShot;
import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.im.ImSrv;
import com.dy.rcp.view.adapter.CourseDirctoryBaseAdapter;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.List;

import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements OnClickListener only for the send-note button registered in initBotNoteBar; the other
 * buttons use the inner listener classes below.
 */
public class CourseContentActivity extends BaseAty implements View.OnClickListener{
	/**	pop window，directory,right btn*/
	private View directory_layoutview,titleLayout,rela_exit,rela_directory,rela_dynamic,teacherLayout;
	private ImageView all,marked,noted;
	private EditText note;
	private ImageView note_button;
	private ListView directory_listview;
	private TextView text_all,text_marked,text_noted;
	private WebView webview;
	private PopupWindow directorywinodw;
	private CourseDirctoryBaseAdapter courseDirectoryAdapter;
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
	/**
	 * Parsed directory reply; the adapter is built from it only when its code is 0.
	 */
	private CourseDirectory directorycontent;//目录内容
	/**
	 * skipId and uid default to 0, which later means no automatic jump and no known teacher;
	 * autoSkipId is reset to 0 once a matching section is selected.
	 */
	private int courseId,autoSkipId,authorId;
	private String courseName;
	private Context context;
	private LinearLayout mainview;
	private RCPApp shareHandler;

	private FrameLayout mFullscreenContainer;
	/**
	 * Non-null exactly while a fullscreen custom view is shown; inCustomView relies on this.
	 */
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private xWebChromeClient xwebchromeclient;

	private final String TAG = CourseContentActivity.class.getName();
	private final Logger L = LoggerFactory.getLogger(getClass());
	/**
	 * oldcousesection is the chapter whose child rows are currently inserted into the list, and
	 * coursesectionago is the leaf section last marked open.
	 */
	private CourseDirctoryBaseAdapter.CourseSection oldcousesection,coursesectionago;//用于记录历史选择列表
	private EditText noteEditText;
	private Button sendNoteBtn;
	private ProgressDialog loadingProgressDialog;
	/**
	 * Set by onPageFinished; until then a picked section only updates the directory and no
	 * jumpPage script is sent.
	 */
	private boolean onloadfinish=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// All four values come from the same "Course_ID" bundle extra.
		courseId=getIntent().getBundleExtra("Course_ID").getInt("ID");
		courseName = getIntent().getBundleExtra("Course_ID").getString("courseName");
		autoSkipId=getIntent().getBundleExtra("Course_ID").getInt("skipId", 0);
		authorId = getIntent().getBundleExtra("Course_ID").getInt("uid", 0);

		setContentView(R.layout.activity_course_content);
		context=CourseContentActivity.this;

		mainview=(LinearLayout)findViewById(R.id.course_rootview);

		// Assigned before loaddirectoryData issues the first request through H.
		H.CTX = getApplicationContext();
		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgressDialog.setMessage("数据加载中，请稍等.....");
		loadingProgressDialog.setIndeterminate(false);

		shareHandler=(RCPApp) getApplication();
		// The handler comes from the application object and may be null; sendCallBack checks it
		// before sending.
		courseDiscussOneHandler=shareHandler.getCourseDiscussOneHandler();

		initBotNoteBar();
		initTitleContent();
		// The directory request starts before the WebView loads, so its reply may arrive before or
		// after the page and the popup exist.
		loaddirectoryData();

		InitWebView();
	}

	private void initBotNoteBar(){
		noteEditText = (EditText)findViewById(R.id.activity_course_content_edit_note);
		sendNoteBtn = (Button)findViewById(R.id.activity_course_content_send_note_btn);
		sendNoteBtn.setOnClickListener(this);
	}

	private void initTitleContent() {
		titleLayout = findViewById(R.id.titlelayout);

		rela_exit=findViewById(R.id.rela_exit);
		rela_exit.setOnClickListener(new ExitClickListener());

		rela_directory=findViewById(R.id.rela_directory);
		rela_directory.setOnClickListener(new DirectoryClickListener());

		rela_dynamic=findViewById(R.id.rela_dynamic);
		rela_dynamic.setOnClickListener(new DynamicCilckListener());
		teacherLayout = findViewById(R.id.learn_page_teacher_layout);
		teacherLayout.setOnClickListener(new TeacherClickListener());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i(TAG, "onWindowFocusChanged");
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	private void InitWebView() {
		mFullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);

		webview=(WebView)findViewById(R.id.course_webView);
		
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		WebSettings webSettings=webview.getSettings(); 
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); 

		webSettings.setPluginState(WebSettings.PluginState.ON); 
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setSaveFormData(true); 

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDatabaseEnabled(true); 
		// The database and the app cache share one directory under the app's private files
		// directory.
		String cacheDirPath=getFilesDir().getAbsolutePath()+"/webcache"; 
		webSettings.setDatabasePath(cacheDirPath); 
		webSettings.setAppCachePath(cacheDirPath); 
		webSettings.setAppCacheEnabled(true); 
		webSettings.setDomStorageEnabled(true); 
		
		webview.setScrollbarFadingEnabled(false);
		
		// Kept in a field so hideCustomView can call onHideCustomView directly when back is
		// pressed.
		xwebchromeclient = new xWebChromeClient();
		webview.setWebChromeClient(xwebchromeclient);
		webview.setWebViewClient(webviewClient);

		Log.i("AAAAA", Config.getCourseContentStudyURL() + courseId);
		// Page URL is the study prefix followed by courseId and a token query parameter.
		webview.loadUrl(Config.getCourseContentStudyURL() + courseId + "&token=" + Dysso.getToken());

		// Returning true consumes every long press, so the WebView's own long-press handling never
		// runs.
		webview.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
	}

	protected WebViewClient webviewClient=new WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			progressDialog.dismiss();
			onloadfinish=true;
			if(webview!=null&&autoSkipId!=0){
				webview.loadUrl("javascript:jumpPage("+autoSkipId+")");
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
			// The dialog is created on the first page start and reused for all later ones.
			if (progressDialog==null) {
				progressDialog= new ProgressDialog(CourseContentActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("数据加载中,请稍等...");
				progressDialog.setIndeterminate(false);
			}
			progressDialog.show();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading------->"+url);
			// This special URL reloads the study page; any other URL loads in the same WebView,
			// and returning true keeps it from being handed to another app.
			if(url.equals("data:text/html,chromewebdata")){
				view.loadUrl(Config.getCourseContentStudyURL()+ courseId + "&token=" + Dysso.getToken());
			} else {
				view.loadUrl(url);
			}
			return true;
		}	
		
	};
	
	
	private ProgressDialog progressDialog;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is blanked and removed from mainview before destroy, and the field is nulled
		// so the null checks in onPageFinished skip it.
		if(webview!=null){
			webview.clearHistory();
			webview.clearCache(true);
			webview.loadUrl("about:blank");
			mainview.removeView(webview);
			webview.removeAllViews();
			webview.destroy();
			webview=null;
		}
	}

	/*================目录内容接口地址===========================*/
	private void loaddirectoryData() {
		L.info(Config.getCourseDirectoryURL() + courseId);
		// Directory URL is the directory prefix followed by courseId; the reply goes to cback.
		H.doGet(Config.getCourseDirectoryURL()+courseId,cback);
	}

	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback(){

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			L.info("loadDiretorykData()   success ："+data);
			// A null body is ignored, leaving the directory empty.
			if(data!=null)
				doDirectoryCallBreakResult(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// Any request error shows the no-network toast; the cache argument is not used.
			Tools.showToast(CourseContentActivity.this, "当前无网络连接，请检查");
		}
		
	};

	/**
	 * Parses the JSON into CourseDirectory and, for code 0, builds the adapter. If the popup's
	 * list already exists it attaches the adapter and applies autoSkipId; otherwise
	 * initLeftPopuptWindow does both later. A parse failure shows the exception message as a
	 * toast.
	 */
	private void doDirectoryCallBreakResult(String t) {
		L.info("doDirectoryCallBreakResult()");
		try {
			Gson gson=new Gson();
			directorycontent=gson.fromJson(t, CourseDirectory.class);
			if(directorycontent.code==0){
				courseDirectoryAdapter = new CourseDirctoryBaseAdapter(context,directorycontent);
				L.info("DIRECTORY ADAPTER GET COUNT :"+courseDirectoryAdapter.getCount());
			}
			if(directory_listview!=null){
				directory_listview.setAdapter(courseDirectoryAdapter);
				L.info("setAdapter ");
				Log.i(TAG, "directory_listview.getCount() "+directory_listview.getCount()+"  ClassID "+autoSkipId);
				if(autoSkipId!=0)
					SetItemSelectedWithClassID();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Tools.showToast(this, e.getMessage());
		}
	}

	//通过classID 改变选项  与传ID相同
	private void SetItemSelectedWithClassID() {
		// Without a directory (not yet arrived, or an error reply) there is nothing to select.
		if(courseDirectoryAdapter==null)
			return;
		// Top-level rows are checked first, then each row's child sections. A child match expands
		// its chapter through ItemSelect(i) and marks the child open, e.g. tid 12 as a child of
		// the chapter at row 3 inserts that chapter's children after row 3. The loop stops at the
		// first match, so the inserted rows never shift a later index it uses.
		List<CourseDirctoryBaseAdapter.CourseSection> resultlist = courseDirectoryAdapter.getResultlist();
		for (int i = 0; i < resultlist.size(); i++) {
			CourseDirctoryBaseAdapter.CourseSection section = resultlist.get(i);
			if(section.tid==autoSkipId){
				ItemSelect(i);
				autoSkipId=0;
				break;
			}
			List<CourseDirctoryBaseAdapter.CourseSection> childlist = section.childsection;
			for (int j = 0; j < childlist.size(); j++) {
				CourseDirctoryBaseAdapter.CourseSection section1 = childlist.get(j);
				if(section1.tid==autoSkipId){
					ItemSelect(i);
					section1.isopen=true;
					coursesectionago=section1;
					oldcousesection=resultlist.get(i);
					autoSkipId=0;
					return;
				}
			}
		}
	}

	/**
	 * Builds the popup only on the first call; later calls dismiss the existing one, and
	 * DirectoryClickListener then shows it again, so one popup instance is reused.
	 */
	private void getLeftPopupWindow() {
		if(directorywinodw!=null)
		{

			directorywinodw.dismiss();
			L.info("getLeftPopupWindow ---null !=");
		}
		else{
			initLeftPopuptWindow();
			L.info("initLeftPopuptWindow ---s");
		}

	}

	protected void initLeftPopuptWindow() {
		L.info("initLeftPopuptWindow");
		directory_layoutview = getLayoutInflater().inflate(R.layout.pop_left_course_content, null, false);

		View space_exit=directory_layoutview.findViewById(R.id.space);
		// Tapping the empty area beside the directory closes the popup.
		space_exit.setOnClickListener(new PopuWindowSpaceClickListener());

		text_all=(TextView)directory_layoutview.findViewById(R.id.text_all);
		text_marked=(TextView)directory_layoutview.findViewById(R.id.text_market);
		text_noted=(TextView)directory_layoutview.findViewById(R.id.text_noted);

		all=(ImageView)directory_layoutview.findViewById(R.id.CheckBox_all);
		all.setClickable(true);
		// The three filter tabs only swap icons and text colours and refresh the adapter; they
		// change no adapter data themselves.
		all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text_marked.setTextColor(android.graphics.Color.BLACK);
				text_noted.setTextColor(android.graphics.Color.BLACK);
				text_all.setTextColor(android.graphics.Color.WHITE);

				marked.setImageResource(R.drawable.markrt_un);
				noted.setImageResource(R.drawable.noted_un);
				all.setImageResource(R.drawable.all);
				if(courseDirectoryAdapter!=null){
					courseDirectoryAdapter.notifyDataSetChanged();
					L.info("ALL notifyDataSetChanged");
				}

			}
		});

		marked=(ImageView)directory_layoutview.findViewById(R.id.CheckBox_market);
		marked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text_marked.setTextColor(android.graphics.Color.WHITE);
				text_noted.setTextColor(android.graphics.Color.BLACK);
				text_all.setTextColor(android.graphics.Color.BLACK);	
				marked.setImageResource(R.drawable.market);
				noted.setImageResource(R.drawable.noted_un);
				all.setImageResource(R.drawable.all_un);
				if(courseDirectoryAdapter!=null){
					courseDirectoryAdapter.notifyDataSetChanged();
					L.info("marked notifyDataSetChanged");
				}
			}
		});

		noted=(ImageView)directory_layoutview.findViewById(R.id.CheckBox_noted);
		noted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text_marked.setTextColor(android.graphics.Color.BLACK);
				text_noted.setTextColor(android.graphics.Color.WHITE);
				text_all.setTextColor(android.graphics.Color.BLACK);	
				marked.setImageResource(R.drawable.markrt_un);
				noted.setImageResource(R.drawable.noted);
				all.setImageResource(R.drawable.all_un);
				if(courseDirectoryAdapter!=null){
					courseDirectoryAdapter.notifyDataSetChanged();
					L.info("noted notifyDataSetChanged");
				}
			}
		});



		// If the directory has not arrived yet, the list stays empty until
		// doDirectoryCallBreakResult attaches the adapter.
		directory_listview=(ListView) directory_layoutview.findViewById(R.id.chapter_section_listview);

		if(courseDirectoryAdapter!=null)
			directory_listview.setAdapter(courseDirectoryAdapter);
		directory_listview.setOnItemClickListener(new ListviewItemOnClickLitener());
		Log.i(TAG, "directory_listview.getCount() "+directory_listview.getCount()+"  ClassID "+autoSkipId);
		if(autoSkipId!=0)
			SetItemSelectedWithClassID();



		// A full-screen, focusable popup with a transparent background and outside touch enabled,
		// so touches outside its content can dismiss it.
		directorywinodw = new PopupWindow(directory_layoutview,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
		directorywinodw.setAnimationStyle(R.style.AnimationFade);
		directorywinodw.setBackgroundDrawable(getResources().getDrawable(R.color.ftransparent));
		directorywinodw.setFocusable(true);
		directorywinodw.setTouchable(true);
		directorywinodw.setOutsideTouchable(true);
		// The dismiss listener does nothing, so closing the popup keeps the list's expansion and
		// selection state.
		directorywinodw.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		L.info("initLeftPopuptWindow ---s");
	}

	private class ListviewItemOnClickLitener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View itemview, int position,
				long arg3) {
			ItemSelect(position);
			
		}			
	}
	
	/**
	 * Chapter rows toggle their children in the adapter's shared result list, keeping at most one
	 * chapter open. The clicked chapter's children are inserted or removed first and the previous
	 * chapter's children are removed after, since position refers to the list as shown. Example: A
	 * open at 0 with children at 1 and 2, B at 3; clicking B inserts B's children at 4, then
	 * removing A's leaves B at 1 with its children from 2. Leaf rows become the marked section and
	 * close the popup.
	 */
	private void ItemSelect(int position){
		CourseDirctoryBaseAdapter.CourseSection coursesection=(CourseDirctoryBaseAdapter.CourseSection)directory_listview.getAdapter().getItem(position);
		if (coursesection.ischapter) {
			List<CourseDirctoryBaseAdapter.CourseSection> resultlist = courseDirectoryAdapter.getResultlist();
			List<CourseDirctoryBaseAdapter.CourseSection> closelist=null;
			if(oldcousesection!=null&&oldcousesection!=coursesection){
				oldcousesection.isopen=false;
				L.info("CHAP oldposition isopen false"+oldcousesection.isopen);
				closelist=oldcousesection.childsection;
			}
			if(coursesection.isopen){
				resultlist.get(position).isopen=false;
				// removeAll drops the child section objects that were inserted for this chapter.
				resultlist.removeAll(resultlist.get(position).childsection);
			}else{
				Log.i(TAG, "CHAP position isopentrue");
				resultlist.get(position).isopen=true;
				resultlist.addAll(position+1, resultlist.get(position).childsection);
			}
			if(closelist!=null){
				resultlist.removeAll(closelist);
				Log.i(TAG, "remove");
			}
			oldcousesection=coursesection;
			courseDirectoryAdapter.notifyDataSetChanged();
		} else {
			// Only the previous leaf with a different tid is cleared, so picking the same section
			// twice leaves it marked.
			if (coursesectionago != null&&coursesectionago.tid!=coursesection.tid) {
				coursesectionago.isopen=false;
			}
			coursesection.isopen=true;
			coursesectionago=coursesection;
			L.info("课程>+position="+position);
			directorywinodw.dismiss();
			// Before the page finishes loading the pick is not sent; only an autoSkipId jump is
			// replayed by onPageFinished.
			if(onloadfinish){
				L.info("WEB URL :"+webview.getUrl() + " coursesection "+coursesection.tid);
				webview.loadUrl("javascript:jumpPage(" + coursesection.tid + ")");
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first leaves fullscreen video; otherwise it blanks the page and finishes, and it
		// never steps back through WebView history as ExitClickListener does.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if ( inCustomView() )
			{
				hideCustomView();
			}else{
				webview.loadUrl("about:blank");
				finish();
				Log.i("testwebview", "===>>>2");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 是否是全屏 */
	public boolean inCustomView() {
		return (xCustomView != null);
	}

	/** 全屏时按返加键执行退出全屏方法 */
	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
	}

	/**
	 * Moves the page's fullscreen view into mFullscreenContainer, turning to landscape on show and
	 * back to portrait on hide.
	 */
	private class xWebChromeClient extends WebChromeClient {
		@Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
			// The orientation changes even when the request is rejected below.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// A second fullscreen request while one is shown is refused at once through its own
			// callback.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			mFullscreenContainer.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			mFullscreenContainer.setVisibility(View.VISIBLE);
		}

		@Override
        public void onHideCustomView() {
            if (xCustomView == null) {
                return;
            }
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//横屏--》竖屏
			xCustomView.setVisibility(View.GONE);
			mFullscreenContainer.removeView(xCustomView);
			xCustomView = null;
			mFullscreenContainer.setVisibility(View.GONE);
			// The WebView is told the view is hidden only after the view has been removed and the
			// container hidden.
			xCustomViewCallback.onCustomViewHidden();
		}
	}
	
	public PopupWindow getPopuWindow(){
		return directorywinodw;
	}
	

	
	/**
	 * On focus the note field widens, drops its hint, moves the cursor to the end and shows the
	 * keyboard; on losing focus it restores the hint, the left padding captured at construction
	 * and hides the keyboard. It must be built after note exists.
	 */
	public class NoteActionListener implements View.OnFocusChangeListener {
		private int padding;

		public NoteActionListener() {
			padding = note.getPaddingLeft();
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				note_button.setVisibility(View.INVISIBLE);
				note.setPadding(30, 0, 0, 0);
				note.setHint("");
				note.setTextColor(R.color.darkgrey);
				note.setTextSize(18);
				note.setSelection(note.getText().length());
				note.requestFocus();
				/* 强制设置虚拟键盘显示 */
				InputMethodManager imm = (InputMethodManager) note.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				note_button.setVisibility(View.VISIBLE);
				note.setHint(" 写笔记");
				note.setPadding(padding, 0, 0, 0);
				note.setTextColor(R.color.textcolor);
				note.setTextSize(14);
				/* 隐藏虚拟键盘 */
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	public class PopuWindowSpaceClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(directorywinodw.isShowing())
				directorywinodw.dismiss();
		}
	}
	
	/**
	 * Steps back through WebView history while possible and finishes only when there is none.
	 */
	private class ExitClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			if(webview.canGoBack()){
				webview.goBack();
			}
			else
				finish();
		}
	}
	
	private class DirectoryClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			getLeftPopupWindow();
			// Shows the popup from the top-left corner of mainview after getLeftPopupWindow has
			// built it or dismissed it.
			directorywinodw.showAtLocation(mainview,Gravity.TOP | Gravity.LEFT, 0, 0);
	
		}
	}
	
	private class DynamicCilckListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Opens the course dynamics screen on its first page with hasPurchased always true and
			// the teacher id from the extras.
			Bundle bundle = new Bundle();
			bundle.putInt("courseId", courseId);
			bundle.putString("courseName", courseName);
			bundle.putInt("pageNumber", 0);
			bundle.putInt("courseAuthorId", authorId);
			bundle.putBoolean("hasPurchased", true);
			Intent courseDynamic = new Intent();
			courseDynamic.setClass(context, CourseDynamicActivity.class);
			courseDynamic.putExtras(bundle);
			context.startActivity(courseDynamic);
		}
	}

	/** 截图 in the title bar (android:onClick): the page as the screenshot screen's background. */
	public void screenShot(View v) {
		// Captures mainview at its current size before the screenshot screen starts.
		ScreenShot.ShotBGBitmap(mainview.getWidth(), mainview.getHeight(), mainview);
		startActivity(new Intent(context, CourseScreenShotActivity.class));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.activity_course_content_send_note_btn:
				loadingProgressDialog.show();
				String name = "学习笔记";
				// The note text is trimmed, so input of only spaces counts as empty and shows the
				// empty-content toast instead of sending.
				String msg = noteEditText.getText().toString().trim();
				if(name.equals("") || msg.equals("")){
					loadingProgressDialog.dismiss();
					com.dy.rcp.util.Tools.showToast(context, "内容不能为空");
				} else {
					Log.i(TAG, "note url---->" + Config.getAddCDynamicASKURL() + "type=NOTE&name=" + name + "&msg=" + msg + "&key=" + courseId + "&m=C");
					// Only msg is URL-encoded; the request sends type NOTE, the fixed title, key
					// as courseId, m=C and the token, and the logged URL above shows the raw msg
					// without the token.
					H.doGet(Config.getAddCDynamicASKURL() + "type=NOTE&name=" + name + "&msg=" + Uri.encode(msg) + "&key=" + courseId + "&m=C&token=" + Dysso.getToken(), sendCallBack);
				}
			break;
			default:
			break;
		}
	}

	/**
	 * The loading dialog is dismissed on both success and error. A reply that is not valid JSON
	 * only logs a warning and shows no toast.
	 */
	protected HCallback.HCacheCallback sendCallBack = new HCallback.HCacheCallback(){
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			loadingProgressDialog.dismiss();
			try {
				// The code field is cast to Integer, so the reply must carry code as a JSON
				// number.
				int code = (Integer) new JSONObject(data.toString()).get("code");
				if(code==0){
					Tools.showToast(context, "发送成功");
					// The note field is cleared only on a successful post, so a failed note can be
					// sent again.
					noteEditText.setText("");
					// A message with what set to 0 goes to the discussion handler only after a
					// successful post, when a course detail screen has registered one.
					Message msg = new Message();
					msg.what=0;
					if(courseDiscussOneHandler!=null)
						courseDiscussOneHandler.sendMessage(msg);
				}else{
					Tools.showToast(context, "发送失败");
					L.info(TAG, "发送失败：code="+code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				L.warn(TAG, "解析发送返回的数据失败");
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(context, "发送失败");
		}
	};
	private class TeacherClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			L.info("Guid click");
			// A uid of 0 from the extras means no teacher; otherwise startChat's returned text,
			// when non-empty, is shown as a toast.
			if(authorId==0) {
				Tools.showToast(CourseContentActivity.this,"未找到老师");
			} else {
				String callback = ImSrv.startChat(CourseContentActivity.this,authorId);
				if(!callback.isEmpty()) {
					Tools.showToast(CourseContentActivity.this,callback);
				}
			}
		}
	}

}
