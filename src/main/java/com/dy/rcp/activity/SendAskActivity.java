/*
 * Composes and posts a new note, question, discussion or weibo entry for a course; the "operation"
 * extra picks the kind and the "courseId" extra picks the course. The kind sets the title text and
 * which input panel shows. reportTopic reads the fields, rejects empty input and sends the values
 * as encoded query parameters in a GET to the add-dynamic URL, together with the sign-on token.
 * SendCallBack handles the reply: on code 0 it passes the posted text to the shared discussion
 * handler, tells the matching list handler to reload and closes the screen. The name, msg and tag
 * fields carry the posted values from reportTopic to that callback.
 */
package com.dy.rcp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.RCPApp;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.sso.util.Dysso;

import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendAskActivity extends BaseAty implements View.OnClickListener {
	public static String courseName;
	/**
	 * Static and overwritten from the intent each time this screen is created, so other classes
	 * see the latest course id.
	 */
	public static int courseId;
	/**
	 * Kind codes matched against the "operation" extra; SendCallBack reuses them as the
	 * Message.what sent to the discussion handler.
	 */
	private static final int NOTE = 0;
	private static final int ASK = 1;
	private static final int DISCUSS = 2;
	private static final int WEIBO = 3;
	private int operation;
	private ImageView backImg;
	private TextView publishText;
	private TextView topText;
	private ProgressDialog loadingProgressDialog;
	private Context context;
	private View askLinear;
	private EditText askSendContent;
	private View discussLinear;
	private EditText discussSendTitle;
	private EditText discussSendContent;
	private TextView discussTag;
	/**
	 * Last submitted values, kept in fields so SendCallBack can forward exactly what was sent.
	 */
	private String msg = "";
	private String name = "";
	private String tag = "";
	/**
	 * Request code for the tag editor launched from the tag field.
	 */
	private static final int TAG_REQUEST_C = 100;
	private static final String TAG = "SendAskActivity";
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
	private RCPApp shareHandler;
	private Bundle bundle;
	private ImageView add;
	private ImageView keyboard;
	private View additionalLinear;
	
	private static Logger L = LoggerFactory
			.getLogger(SendAskActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or Android throws; setFeatureInt
		// after it installs the publish title bar layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.send_ask_c_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.publishmsg_titlebar);

		H.CTX = SendAskActivity.this;
		context = this;

		// Sets up the sign-on helper that reportTopic later asks for the token.
		Dysso.createInstance(this);

		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgressDialog.setMessage("发送中，请稍等.....");
		loadingProgressDialog.setIndeterminate(false);
		shareHandler = (RCPApp) getApplication();
		// Handlers come from the application object so that a successful post can reach the list
		// screens; courseDiscussOneHandler is checked for null before use.
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();

		initView();
		setListener();
	}

	private void initView() {
		// 获取Intent属性

		bundle = this.getIntent().getExtras();
		// Both extras default to 0 when absent, so a missing operation extra means a note.
		operation = bundle.getInt("operation");
		courseId = bundle.getInt("courseId");
		// initTitleBar has to run before swithStyle, which writes to topText.
		initTitleBar();
		askLinear = findViewById(R.id.send_ask_activity_ask_linear);
		askSendContent = (EditText) findViewById(R.id.send_ask_activity_ask_sendContent);
		discussLinear = findViewById(R.id.send_ask_activity_discuss_linear);
		discussSendTitle = (EditText) findViewById(R.id.send_ask_activity_discuss_sendTitle);
		discussSendContent = (EditText) findViewById(R.id.send_ask_activity_discuss_sendContent);
		discussTag = (TextView) findViewById(R.id.send_ask_activity_discuss_tag);
		add=(ImageView)findViewById(R.id.send_ask_activity_add);
		keyboard=(ImageView)findViewById(R.id.send_ask_activity_keyboard);
		additionalLinear=findViewById(R.id.send_ask_activity_additional_linear);

		swithStyle();
	}

	private void setListener() {
		backImg.setOnClickListener(this);
		publishText.setOnClickListener(this);
		add.setOnClickListener(this);
		keyboard.setOnClickListener(this);
		discussTag.setOnClickListener(this);
	}

	private void initTitleBar() {
		topText = (TextView) findViewById(R.id.publish_titlebar_toptext);
		backImg = (ImageView) findViewById(R.id.publish_titlebar_backImg);
		backImg.setVisibility(View.VISIBLE);
		publishText = (TextView) findViewById(R.id.publish_titlebar_publish_text);
	}

	/**
	 * Question and discussion swap the single content box for the title, content and tag panel
	 * that reportTopic reads for them; note and weibo keep the layout's own visibility and are
	 * read from askSendContent.
	 */
	public void swithStyle() {
		switch (operation) {
		case NOTE:
			topText.setText("发笔记");
			break;
		case ASK:
			topText.setText("发问答");
			askLinear.setVisibility(View.GONE);
			discussLinear.setVisibility(View.VISIBLE);
			break;
		case DISCUSS:
			askLinear.setVisibility(View.GONE);
			discussLinear.setVisibility(View.VISIBLE);
			topText.setText("发讨论");
			break;
		case WEIBO:
			topText.setText("发微博");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_titlebar_publish_text:
			reportTopic();
			break;
		case R.id.publish_titlebar_backImg:
			finish();
			break;
		case R.id.send_ask_activity_discuss_tag:
			Bundle bundle = new Bundle();
			bundle.putString("tag", discussTag.getText().toString().trim());
			Intent tagIntent = new Intent();
			tagIntent.setClass(context, EditTagActivity.class);
			tagIntent.putExtras(bundle);

			// The result comes back in onActivityResult, which copies the edited tag into
			// discussTag.
			startActivityForResult(tagIntent, TAG_REQUEST_C);
			break;
		case R.id.send_ask_activity_add:
			// The add and keyboard icons swap places, showing or hiding the additional panel.
			add.setVisibility(View.GONE);
			keyboard.setVisibility(View.VISIBLE);
			additionalLinear.setVisibility(View.VISIBLE);
			break;
		case R.id.send_ask_activity_keyboard:
			additionalLinear.setVisibility(View.GONE);
			keyboard.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
			break;			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result whose code equals EditTagActivity.TAG_RESULT_C replaces the shown tag with
		// its "tag" extra.
		if (EditTagActivity.TAG_RESULT_C == resultCode) {
			Bundle bundle = data.getExtras();
			String tag = bundle.getString("tag");
			discussTag.setText(tag);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each kind shows the progress dialog first and dismisses it at once if input is empty;
	 * otherwise the dialog stays up until SendCallBack answers. Note and weibo use a fixed name,
	 * so only their message can be empty.
	 */
	public void reportTopic() {
		switch (operation) {
		case NOTE:
			loadingProgressDialog.show();
			name = "逗比来着";
			msg = askSendContent.getText().toString().trim();
			if (name.equals("") || msg.equals("")) {
				loadingProgressDialog.dismiss();
				Tools.showToast(context, "内容不能为空");
			} else {
				// Name, message and tag go through Uri.encode so spaces and Chinese text stay
				// intact; a title "a b" is sent as name=a%20b. The course id goes as key, m=C is
				// sent as given, and the token comes from Dysso.
				H.doGet(Config.getAddCDynamicASKURL() + "type=NOTE&name=" + Uri.encode(name)
						+ "&msg=" + Uri.encode(msg) + "&key=" + courseId
						+ "&m=C&token=" + Dysso.getToken(), new SendCallBack(
						NOTE));
			}
			break;
		case ASK:
			loadingProgressDialog.show();
			name = discussSendTitle.getText().toString().trim();
			msg = discussSendContent.getText().toString().trim();
			tag = discussTag.getText().toString().trim();
			if (name.equals("") || msg.equals("")) {
				loadingProgressDialog.dismiss();
				Tools.showToast(context, "内容不能为空");
			} else {
				// Questions and discussions also send the tag, which may be empty; only the title
				// and content are required.
				H.doGet(Config.getAddCDynamicASKURL() + "type=QUESTION&name="
						+ Uri.encode(name) + "&msg=" + Uri.encode(msg) + "&key=" + courseId + "&tag="
						+ Uri.encode(tag) + "&m=C&token=" + Dysso.getToken(),
						new SendCallBack(ASK));
			}
			break;
		case DISCUSS:
			loadingProgressDialog.show();
			name = discussSendTitle.getText().toString().trim();
			msg = discussSendContent.getText().toString().trim();
			tag = discussTag.getText().toString().trim();
			if (name.equals("") || msg.equals("")) {
				loadingProgressDialog.dismiss();
				Tools.showToast(context, "标题和内容不能为空");
			} else {
				H.doGet(Config.getAddCDynamicASKURL() + "type=DISCUSS&name="
						+ Uri.encode(name) + "&msg=" + Uri.encode(msg) + "&key=" + courseId + "&tag="
						+ Uri.encode(tag) + "&m=C&token=" + Dysso.getToken(),
						new SendCallBack(DISCUSS));
			}
			break;
		case WEIBO:
			loadingProgressDialog.show();
			name = "逗比来着";
			msg = askSendContent.getText().toString().trim();
			if (name.equals("") || msg.equals("")) {
				loadingProgressDialog.dismiss();
				Tools.showToast(context, "内容不能为空");
			} else {
				H.doGet(Config.getAddCDynamicASKURL() + "type=WEIBO&name="
						+ Uri.encode(name) + "&msg=" + Uri.encode(msg) + "&key=" + courseId
						+ "&m=C&token=" + Dysso.getToken(), new SendCallBack(
						WEIBO));
			}
			break;
		default:
			break;
		}
	}

	// 发送返回数据处理
	public class SendCallBack extends HCallback.HCacheCallback {
		/**
		 * Kind this request was sent for, one of NOTE, ASK, DISCUSS or WEIBO.
		 */
		public int key;

		public SendCallBack(int key) {
			this.key = key;
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			// The dialog is closed before parsing, so it goes away whatever the reply holds.
			loadingProgressDialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(data.toString());
				int code = (Integer) jsonObject.get("code");
				if (code == 0) {
					com.dy.ebs.util.Tools.showToast(context, "发送成功");
					Bundle bundle = new Bundle();
					bundle.putString("msg", msg);
					bundle.putString("name", name);
					// Only question and discussion posts carry a tag.
					if (key == DISCUSS || key == ASK) {
						bundle.putString("tag", tag);
					}
					// The discussion handler gets the name, message and tag, with what set to the
					// kind so the receiver can tell the kinds apart.
					if (courseDiscussOneHandler != null) {
						Message message = new Message();
						message.what = key;
						message.setData(bundle);
						courseDiscussOneHandler.sendMessage(message);
					}
					// The course dynamic list of this kind reloads (what 0), so the post shows
					// there.
					Handler listHandler = null;
					switch (key) {
					case NOTE:
						listHandler = shareHandler.getCourseNoteHandler();
						break;
					case ASK:
						listHandler = shareHandler.getCourseAskHandler();
						break;
					case DISCUSS:
						listHandler = shareHandler.getCourseDiscussHandler();
						break;
					case WEIBO:
						listHandler = shareHandler.getWeiboHandler();
						break;
					}
					if (listHandler != null) {
						listHandler.sendEmptyMessage(0);
					}
					// The screen closes only on success; on any failure the input stays for
					// another try.
					finish();
				} else {
					com.dy.ebs.util.Tools.showToast(context, "发送失败");
					L.info(TAG, "发送失败：" + "code=" + code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				com.dy.ebs.util.Tools.showToast(context, "发送失败");
				L.warn(TAG, "解析发送返回的数据失败");
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// On a network failure the dialog closes and the input stays, so publish can be
			// pressed again.
			loadingProgressDialog.dismiss();
			com.dy.ebs.util.Tools.showToast(context, "当前网络不可用，请检查");
		}

	}

}
