/*
 * Drives the login screen through instrumentation: setUp launches LoginActivity in a new task and
 * waits up to 500 ms for it through a monitor. Each test then looks up views by id, types text as
 * key events and clicks, and tearDown finishes whatever activity is left in currentActivity. The
 * tests share instrumentation, currentActivity and monitor as fields, and testLoginReg replaces
 * monitor so it can catch the screen that the register view opens. Outcomes are observed by
 * waiting; the only checks are that views exist and, in one test, the typed text.
 */
package com.dy.test;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.test.InstrumentationTestCase;
import android.test.TouchUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dy.sso.activity.LoginActivity;
import com.dy.sso.activity.RegisterActivity;
import com.dy.ssosdk.R;

public class LoginActivityTest extends InstrumentationTestCase {

	public Instrumentation instrumentation;
	public Activity currentActivity;
	public Instrumentation.ActivityMonitor monitor;
	private static final String TAG = "LoginActivityTest";
	
	@Override
	protected void setUp() throws Exception {
		instrumentation = getInstrumentation();
		// A non-blocking monitor (null result, false) lets the activity start normally while
		// recording it, so waitForMonitorWithTimeout can hand it back.
		monitor = instrumentation.addMonitor(LoginActivity.class.getName(), null, false);	
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setClassName(instrumentation.getTargetContext(), LoginActivity.class.getName());
    	instrumentation.startActivitySync(intent);
    	// Returns null if no LoginActivity is seen within 500 ms, which is why tearDown checks for
    	// null before finishing.
    	currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 500);
		super.setUp();
	}
	
	@Override
	protected void tearDown() throws Exception {
		Log.i(TAG, "tearDown");
		if(currentActivity != null) {
			currentActivity.finish();
		}
		super.tearDown();
	}
	
	//测试第一个activity能否用
	public void testLoginSuccess() throws Exception {
		
		EditText usr = (EditText) currentActivity.findViewById(R.id.usr);
		assertNotNull(usr);
		// sendStringSync types into whichever view holds focus, so this relies on the user field
		// having focus at start and on ENTER moving focus on to the password field.
		instrumentation.sendStringSync("10002");
		sendKeys(KeyEvent.KEYCODE_ENTER);
		
		EditText pwd = (EditText) currentActivity.findViewById(R.id.pwd);
		assertNotNull(pwd);
		instrumentation.sendStringSync("123456");
		
		Button loginBtn = (Button) currentActivity.findViewById(R.id.login);
		assertNotNull(loginBtn);
		TouchUtils.clickView(this, loginBtn);
		// The 2000 ms sleep gives the screen time to react to the click before the activity is
		// finished.
		Thread.sleep(2000);
		currentActivity.finish();
	}
	
	//进入登录页面，输入用户名、密码，点击登录，登陆失败，提示错误内容
	public void testLoginPwdError() throws Exception {
		
		EditText usr = (EditText) currentActivity.findViewById(R.id.usr);
		assertNotNull(usr);
		instrumentation.sendStringSync("10002");
		sendKeys(KeyEvent.KEYCODE_ENTER);
		
		EditText pwd = (EditText) currentActivity.findViewById(R.id.pwd);
		assertNotNull(pwd);
		// Differs from testLoginSuccess only in the password, "1234567" instead of "123456".
		instrumentation.sendStringSync("1234567");
		
		Button loginBtn = (Button) currentActivity.findViewById(R.id.login);
		assertNotNull(loginBtn);
		TouchUtils.clickView(this, loginBtn);
		Thread.sleep(2000);
		currentActivity.finish();
	}
	
	//进入登录页面，不输入用户名，输入密码，点击登录，登陆失败，提示错误内容
	public void testLoginNotInputUsr() throws Exception {
		
		EditText pwd = (EditText) currentActivity.findViewById(R.id.pwd);
		assertNotNull(pwd);
		// Tapping the password field gives it focus, so the typed text lands there while the user
		// field stays empty; the assertEquals confirms that the text reached it.
		TouchUtils.clickView(this, pwd);
		instrumentation.sendStringSync("123456");
		assertEquals("123456", pwd.getText().toString());
		
		Button loginBtn = (Button) currentActivity.findViewById(R.id.login);
		assertNotNull(loginBtn);
		TouchUtils.clickView(this, loginBtn);

		currentActivity.finish();
	}
	
	
	//点击没有账号？返回注册页面
	public void testLoginReg() throws Exception {
		// Swaps the monitor to RegisterActivity so the wait below returns the screen opened by the
		// register view rather than another LoginActivity.
		instrumentation.removeMonitor(monitor);
		monitor = instrumentation.addMonitor(RegisterActivity.class.getName(), null, false);
		final RelativeLayout register = (RelativeLayout) currentActivity.findViewById(R.id.register);
		assertNotNull(register);  
	    // View clicks must run on the UI thread, so performClick is posted there; the 500 ms sleep
	    // gives the posted click time to run before the touch-driven click follows.
	    currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	register.performClick();
            }
        });
	    Thread.sleep(500);
		TouchUtils.clickView(this, register);
		currentActivity.finish();
		currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 500);
		currentActivity.finish();
	}
	
}
