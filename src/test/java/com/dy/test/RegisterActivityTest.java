/*
 * Exercises the registration screen through instrumentation: each test starts its own
 * RegisterActivity with a new-task intent, takes it from a non-blocking monitor within 500 ms,
 * fills fields and clicks views, then waits and finishes the activity. Text reaches a field either
 * by relying on focus and ENTER or by requesting focus on the main thread and waiting for idle,
 * since sendStringSync types into whatever view is focused. Phone and mail values in the success
 * cases come from RandomNumberGeneratorTest.generateNumber, while the error cases use short,
 * malformed, fixed or missing inputs. No test calls getActivity; setUp and tearDown only delegate
 * and log.
 */
package com.dy.test;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dy.sso.activity.RegisterActivity;
import com.dy.ssosdk.R;

public class RegisterActivityTest extends
		ActivityInstrumentationTestCase2<RegisterActivity> {
	
	private static final String TAG = "RegisterActivityTest";

	/**
	 * Passes RegisterActivity.class to the base class, which ties this test case to that activity
	 * type.
	 */
	public RegisterActivityTest() {
		super(RegisterActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	@Override  
	protected void tearDown() throws Exception {
		Log.i(TAG, "tearDown");
		super.tearDown();
	}
	
	//点击注册，填写手机号、密码，点击注册，跳转成功页面
	public void testRegSuc() throws Exception {
		// The log tags "1" to "7" mark in the log which test has started.
		Log.i(TAG, "1");
		Instrumentation instrumentation = getInstrumentation();	
		Instrumentation.ActivityMonitor monitor = instrumentation.addMonitor(RegisterActivity.class.getName(), null, false);
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setClassName(instrumentation.getTargetContext(), RegisterActivity.class.getName());
    	instrumentation.startActivitySync(intent);
    	// Null if RegisterActivity does not appear within 500 ms; the findViewById calls below
    	// depend on it being found.
    	Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 500);
		EditText regUsr = (EditText) currentActivity.findViewById(R.id.regUsr);
		
		assertNotNull(regUsr);
		// Prefixes the generated number with "134"; for example, a generated "12345678" gives
		// "13412345678", so the phone number varies with the generator's output.
		String mail = "134"+RandomNumberGeneratorTest.generateNumber();
		instrumentation.sendStringSync(mail);
		// ENTER after typing is relied on to move focus from regUsr to regPwd before the password
		// is typed.
		sendKeys(KeyEvent.KEYCODE_ENTER);
		
		EditText regPwd = (EditText) currentActivity.findViewById(R.id.regPwd);
		assertNotNull(regPwd);
		instrumentation.sendStringSync("12345678");
		
		Button regBtn = (Button) currentActivity.findViewById(R.id.registerUsr);
		assertNotNull(regBtn);
		TouchUtils.clickView(this, regBtn);
		// The 1000 ms sleep lets the screen react to the click before the activity is finished.
		Thread.sleep(1000);
		currentActivity.finish();
	}
	
	//输入错误的手机号，输入密码，点击注册，注册失败，提示错误内容
	public void testRegPhoneError() throws Exception {
		Instrumentation instrumentation = getInstrumentation();	
		Instrumentation.ActivityMonitor monitor = instrumentation.addMonitor(RegisterActivity.class.getName(), null, false);
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setClassName(instrumentation.getTargetContext(), RegisterActivity.class.getName());
    	instrumentation.startActivitySync(intent);
    	Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 500);
    	Log.i(TAG, "2");
		final EditText regUsr = (EditText) currentActivity.findViewById(R.id.regUsr);
		
		assertNotNull(regUsr);
		// Focus is requested on the main thread and waitForIdleSync waits for it to take effect,
		// so the next sendStringSync goes to this field instead of relying on ENTER.
		instrumentation.runOnMainSync(new Runnable() {
			public void run() {
				regUsr.requestFocus();
			}
		});
		instrumentation.waitForIdleSync();

		// Only "134", three digits, is typed; this is the malformed phone number the test submits.
		instrumentation.sendStringSync("134");
		
		final EditText regPwd = (EditText) currentActivity.findViewById(R.id.regPwd);
		assertNotNull(regPwd);
		instrumentation.runOnMainSync(new Runnable() {
			public void run() {
				regPwd.requestFocus();
			}
		});
		instrumentation.waitForIdleSync();
		instrumentation.sendStringSync("12345699");
		
		final Button regBtn = (Button) currentActivity.findViewById(R.id.registerUsr);
		assertNotNull(regBtn);
		 // runOnMainSync blocks until requestFocus and performClick have run on the main thread;
		 // the synchronized block holds this test object's monitor around that call.
		 synchronized (this){
		 instrumentation.runOnMainSync(new Runnable() {
                 public void run() {
                	 regBtn.requestFocus();
                	 regBtn.performClick();
                 }
         });
         }
		 // Waiting for idle and then sleeping 1000 ms lets the click's effects show before the
		 // activity is finished.
		 instrumentation.waitForIdleSync();
		 Thread.sleep(1000);
		currentActivity.finish();
	}
	
	//输入手机号，不输入密码，点击注册，注册失败，提示错误内容
	public void testRegPhonePwdNull() throws Exception {
		Instrumentation instrumentation = getInstrumentation();	
		Instrumentation.ActivityMonitor monitor = instrumentation.addMonitor(RegisterActivity.class.getName(), null, false);
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setClassName(instrumentation.getTargetContext(), RegisterActivity.class.getName());
    	instrumentation.startActivitySync(intent);
    	Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 500);
    	Log.i(TAG, "3");
		EditText regUsr = (EditText) currentActivity.findViewById(R.id.regUsr);
		
		assertNotNull(regUsr);
		String mail = "134"+RandomNumberGeneratorTest.generateNumber();
		instrumentation.sendStringSync(mail);
		sendKeys(KeyEvent.KEYCODE_ENTER);
		
		// The password field is looked up and checked, but nothing is typed into it, so
		// registration is submitted with an empty password.
		EditText regPwd = (EditText) currentActivity.findViewById(R.id.regPwd);
		assertNotNull(regPwd);
	
		final Button regBtn = (Button) currentActivity.findViewById(R.id.registerUsr);
		assertNotNull(regBtn);
		 synchronized (this){
		 instrumentation.runOnMainSync(new Runnable() {
                 public void run() {
                	 regBtn.requestFocus();
                	 regBtn.performClick();
                 }
         });
         }
		 instrumentation.waitForIdleSync();
		 Thread.sleep(1000);
		currentActivity.finish();
	}
	
	//注册页面点击邮箱注册，输入错误的邮箱，输入密码，点击注册，注册失败，提示错误内容
	public void testRegMailError() throws Exception {
		Instrumentation instrumentation = getInstrumentation();	
		Instrumentation.ActivityMonitor monitor = instrumentation.addMonitor(RegisterActivity.class.getName(), null, false);
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setClassName(instrumentation.getTargetContext(), RegisterActivity.class.getName());
    	instrumentation.startActivitySync(intent);
    	Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 500);
    	Log.i(TAG, "4");
		// mail_layout is clicked on the main thread, and the wait for idle after it lets the
		// screen settle, before any field is focused or filled.
		final LinearLayout mailLinearLayout = (LinearLayout) currentActivity.findViewById(R.id.mail_layout);
		Thread.sleep(500);
		 synchronized (this){
		 instrumentation.runOnMainSync(new Runnable() {
                 public void run() {
                	 mailLinearLayout.requestFocus();
                	 mailLinearLayout.performClick();
                 }
         });
         }
		 instrumentation.waitForIdleSync();
		final EditText regUsr = (EditText) currentActivity.findViewById(R.id.regUsr);
		
		assertNotNull(regUsr);
		instrumentation.runOnMainSync(new Runnable() {
			public void run() {
				regUsr.requestFocus();
			}
		});
		instrumentation.waitForIdleSync();
		
		// The generated number is typed with no "@" or domain, unlike testRegMailSuc, which
		// appends "@qq.com"; that makes this the malformed mail case.
		instrumentation.sendStringSync(RandomNumberGeneratorTest.generateNumber());
		sendKeys(KeyEvent.KEYCODE_ENTER);
		
		final EditText regPwd = (EditText) currentActivity.findViewById(R.id.regPwd);
		assertNotNull(regPwd);
		instrumentation.runOnMainSync(new Runnable() {
			public void run() {
				regPwd.requestFocus();
			}
		});
		instrumentation.waitForIdleSync();
		instrumentation.sendStringSync("12345622");

		final Button regBtn = (Button) currentActivity.findViewById(R.id.registerUsr);
		assertNotNull(regBtn);
		 instrumentation.runOnMainSync(new Runnable() {
                 public void run() {
                	 regBtn.requestFocus();
                	 regBtn.performClick();
                 }
         });
		 instrumentation.waitForIdleSync();
		// Unlike the other error cases, there is no sleep after the click, so the activity is
		// finished as soon as the main thread is idle.
		currentActivity.finish();
	}
	
	//注册页面点击邮箱注册，输入邮箱，输入密码，点击注册，注册成功
	public void testRegMailSuc() throws Exception {
		Instrumentation instrumentation = getInstrumentation();	
		Instrumentation.ActivityMonitor monitor = instrumentation.addMonitor(RegisterActivity.class.getName(), null, false);
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setClassName(instrumentation.getTargetContext(), RegisterActivity.class.getName());
    	instrumentation.startActivitySync(intent);
    	Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 500);
    	Log.i(TAG, "5");
		final LinearLayout mailLinearLayout = (LinearLayout) currentActivity.findViewById(R.id.mail_layout);
		Log.i(TAG, "start run un ");

		 instrumentation.runOnMainSync(new Runnable() {
                 public void run() {
                	 mailLinearLayout.requestFocus();
                	 mailLinearLayout.performClick();
                 }
         });
		 instrumentation.waitForIdleSync();
		 Thread.sleep(1000);
		final EditText regUsr = (EditText) currentActivity.findViewById(R.id.regUsr);
		assertNotNull(regUsr);
		instrumentation.runOnMainSync(new Runnable() {
			public void run() {
				regUsr.requestFocus();
			}
		});
		instrumentation.waitForIdleSync();
		
		String mail = RandomNumberGeneratorTest.generateNumber()+"@qq.com";
		instrumentation.sendStringSync(mail);
		sendKeys(KeyEvent.KEYCODE_ENTER);
		Log.i(TAG, "send keys");
		Thread.sleep(1000);
		
		final EditText regPwd = (EditText) currentActivity.findViewById(R.id.regPwd);
		assertNotNull(regPwd);
		// A further ENTER is sent and then regPwd is focused explicitly, so the password goes into
		// regPwd whether or not ENTER already moved focus there.
		sendKeys(KeyEvent.KEYCODE_ENTER);
		instrumentation.runOnMainSync(new Runnable() {
			public void run() {
				regPwd.requestFocus();
			}
		});
		instrumentation.waitForIdleSync();
		instrumentation.sendStringSync("12345645");
		
		RelativeLayout hidePwdLayout = (RelativeLayout) currentActivity.findViewById(R.id.hidePwdLayout);
		assertNotNull(hidePwdLayout);
		// hidePwdLayout is tapped twice, 500 ms apart, so that view's click handling runs twice
		// before registration is submitted.
		TouchUtils.clickView(this, hidePwdLayout);
		Thread.sleep(500);
		TouchUtils.clickView(this, hidePwdLayout);
		
		final Button regBtn = (Button) currentActivity.findViewById(R.id.registerUsr);
		assertNotNull(regBtn);
		 instrumentation.runOnMainSync(new Runnable() {
                 public void run() {
                	 regBtn.requestFocus();
                	 regBtn.performClick();
                 }
         });
		 instrumentation.waitForIdleSync();
		Thread.sleep(1000);
		currentActivity.finish();
	}
	
	
	//注册页面点击手机号注册，输入已被注册的手机号，点击注册，提示注册失败，提示错误内容
	public void testRegSamePhone() throws Exception {
		Instrumentation instrumentation = getInstrumentation();	
		final Instrumentation.ActivityMonitor monitor = instrumentation.addMonitor(RegisterActivity.class.getName(), null, false);
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setClassName(instrumentation.getTargetContext(), RegisterActivity.class.getName());
    	instrumentation.startActivitySync(intent);
    	Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 500);
    	Log.i(TAG, "6");
		// phone_layout is clicked on the main thread before typing, mirroring the mail tests'
		// click on mail_layout.
		final LinearLayout phone_layout = (LinearLayout) currentActivity.findViewById(R.id.phone_layout);
		 synchronized (this){
		 instrumentation.runOnMainSync(new Runnable() {
                 public void run() {
                	 phone_layout.requestFocus();
                	 phone_layout.performClick();
                 }
         });
         }
		 instrumentation.waitForIdleSync();
		EditText regUsr = (EditText) currentActivity.findViewById(R.id.regUsr);
		assertNotNull(regUsr);
		// A fixed number rather than a generated one, so every run submits the same phone; once it
		// has been registered, this becomes the already-registered case the test's comment names.
		instrumentation.sendStringSync("13900000000");
		sendKeys(KeyEvent.KEYCODE_ENTER);
		
		EditText regPwd = (EditText) currentActivity.findViewById(R.id.regPwd);
		assertNotNull(regPwd);
		instrumentation.sendStringSync("1234566");
				
		final Button regBtn = (Button) currentActivity.findViewById(R.id.registerUsr);
		assertNotNull(regBtn);
	
		synchronized (this){
        instrumentation.runOnMainSync(new Runnable() {
                public void run() {
               	 regBtn.requestFocus();
               	 regBtn.performClick();
                }
        });
        }
		instrumentation.waitForIdleSync();
		Thread.sleep(1000);
		currentActivity.finish();
	}
	
	//点击返回登录，关闭该界面，打开登录界面
	public void testRegBackFinish() throws Exception {
		Instrumentation instrumentation = getInstrumentation();	
		Instrumentation.ActivityMonitor monitor = instrumentation.addMonitor(RegisterActivity.class.getName(), null, false);
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setClassName(instrumentation.getTargetContext(), RegisterActivity.class.getName());
    	instrumentation.startActivitySync(intent);
    	Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 500);
    	Log.i(TAG, "7");
		// backLogin is clicked on the main thread; the test then only waits for idle and finishes
		// this activity if it was found.
		final LinearLayout backLogin = (LinearLayout) currentActivity.findViewById(R.id.backLogin);
		 instrumentation.runOnMainSync(new Runnable() {
                 public void run() {
                	 backLogin.requestFocus();
                	 backLogin.performClick();
                 }
         });
		 instrumentation.waitForIdleSync();
		// currentActivity is null when the monitor saw no RegisterActivity within 500 ms; this is
		// the only test in this class that checks for that before finishing.
		if(currentActivity != null) {
			currentActivity.finish();
		}
	}
}
