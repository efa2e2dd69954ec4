/*
 * Registers a new account by phone number or e-mail, with one form shared by both tabs. setMode
 * records the tab and changes the hint and keyboard type. register checks the name against the
 * pattern for that tab and requires a non-empty password before posting. A reply with code 0 shows
 * a success toast and closes the screen; any other code shows the server's message.
 */
package com.dy.sso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.dy.sso.config.Config;
import com.dy.ssosdk.R;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 注册: by phone number or by e-mail (the two tabs share one form). The input is checked here,
 * then sent to ucenter/api/addUser; a refused name shows the server's message.
 */
public class RegisterActivity extends Activity implements OnClickListener {

	private EditText regUsr;

	private EditText regPwd;

	/**
	 * Which tab is active; it decides which pattern register checks the name against.
	 */
	private boolean mail = false;

	/**
	 * Whether the password is shown as plain text; each tap on the eye area flips it.
	 */
	private boolean showPwd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		regUsr = (EditText) findViewById(R.id.regUsr);
		regPwd = (EditText) findViewById(R.id.regPwd);
		findViewById(R.id.phone_layout).setOnClickListener(this);
		findViewById(R.id.mail_layout).setOnClickListener(this);
		findViewById(R.id.hidePwdLayout).setOnClickListener(this);
		findViewById(R.id.backLogin).setOnClickListener(this);
		findViewById(R.id.registerUsr).setOnClickListener(this);
		// The phone tab is chosen when the screen opens.
		setMode(false);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.phone_layout) {
			setMode(false);
		} else if (i == R.id.mail_layout) {
			setMode(true);
		} else if (i == R.id.hidePwdLayout) {
			showPwd = !showPwd;
			// Changing the transformation method moves the cursor, so it is put back at the end of
			// the text.
			regPwd.setTransformationMethod(showPwd ? HideReturnsTransformationMethod.getInstance()
					: PasswordTransformationMethod.getInstance());
			regPwd.setSelection(regPwd.length());
		} else if (i == R.id.backLogin) {
			Intent it = new Intent(this, LoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to a login screen already in the stack instead of
			// stacking a new one.
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
			finish();
		} else if (i == R.id.registerUsr) {
			register();
		}
	}

	/**
	 * Phone tab or mail tab: the same fields, another hint and check.
	 */
	private void setMode(boolean mail) {
		this.mail = mail;
		findViewById(R.id.phone_layout).setSelected(!mail);
		findViewById(R.id.mail_layout).setSelected(mail);
		regUsr.setHint(mail ? R.string.regUsrtips_emai : R.string.regUsrtips);
		regUsr.setInputType(mail ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				: InputType.TYPE_CLASS_PHONE);
		regUsr.requestFocus();
	}

	private void register() {
		String u = regUsr.getText().toString();
		String p = regPwd.getText().toString();
		// A phone number is 1 followed by ten digits: "13800000000" passes, while "2380000000" and
		// a ten-digit number fail.
		if (!mail && !u.matches("1\\d{10}")) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mail && !u.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
			return;
		}
		if (p.length() < 1) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The password gets no length or strength check beyond being non-empty.
		H.doPost(Config.RegAddr(), Args.A("usr", u).A("pwd", p).A("m", "C"), new RegCallBack());
	}

	private class RegCallBack extends HCallback.HCacheCallback {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			JSONObject json = new JSONObject(data);
			if (json.getInt("code") != 0) {
				Toast.makeText(RegisterActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
			// A successful registration does not sign the user in; the screen just closes and the
			// previous screen shows again.
			finish();
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			Toast.makeText(RegisterActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
}
