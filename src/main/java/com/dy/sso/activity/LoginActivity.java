/*
 * Signs a user in with a name and password. Both fields must be non-empty before the POST to the
 * login address is sent. A reply with code 0 is parsed into SSOHTTP, handed to Dysso.logined and
 * the screen closes. Leaving without success reports a cancel to Dysso from onDestroy.
 */
package com.dy.sso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.google.gson.Gson;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 登录: user name (phone or e-mail) and password go to sso/api/login. On success Dysso keeps the
 * token and tells the waiting callers, and the screen closes; on failure the server's message is
 * shown and the screen stays.
 */
public class LoginActivity extends Activity implements OnClickListener {

	private EditText usr;

	private EditText pwd;

	/**
	 * Set before the screen closes after a successful login, so onDestroy can tell success from
	 * leaving.
	 */
	private boolean logined = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Dysso.createInstance(this);
		usr = (EditText) findViewById(R.id.usr);
		pwd = (EditText) findViewById(R.id.pwd);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.login) {
			login();
		} else if (i == R.id.register) {
			startActivity(new Intent(this, RegisterActivity.class));
		}
	}

	private void login() {
		String u = usr.getText().toString();
		String p = pwd.getText().toString();
		// Only emptiness is checked here; the server judges the name and password.
		if (u.length() < 1) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (p.length() < 1) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The same three arguments, including "m" set to "C", are sent by the register screen.
		H.doPost(Config.LoginAddr(), Args.A("usr", u).A("pwd", p).A("m", "C"), new LoginCallBack());
	}

	private class LoginCallBack extends HCallback.HCacheCallback {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			JSONObject json = new JSONObject(data);
			if (json.getInt("code") != 0) {
				Toast.makeText(LoginActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			SSOHTTP sso = new Gson().fromJson(json.getJSONObject("data").toString(), SSOHTTP.class);
			// Must be set before finish(); otherwise onDestroy would also report a cancel after
			// the login succeeded.
			logined = true;
			Dysso.logined(LoginActivity.this, sso);
			finish();
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			Toast.makeText(LoginActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen without a login ends the wait of the callers of Dysso.login.
		if (!logined && isFinishing()) {
			Dysso.canceled(this);
		}
		super.onDestroy();
	}
}
