/*
 * Robolectric tests of RegisterActivity against the local servers. register() fills the user and
 * password fields and clicks the register button, and each test then checks the toast, waiting
 * through LoginRoboTest.toast, and whether the screen finished. Random digits keep new accounts
 * distinct from one run to the next, because an account that is already taken is refused. setUp
 * and endApp follow the same pattern as in LoginRoboTest.
 */
package com.dy.sso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.dy.testing.Robo;

import java.util.Random;
import java.util.concurrent.Callable;

import org.cny.awf.net.http.H;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegisterRoboTest {

	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}

	@Before
	public void setUp() {
		Robo.servers();
		// The plain Application sets no HTTP context, so the test sets H.CTX before any screen
		// sends a request.
		H.CTX = RuntimeEnvironment.getApplication();
	}

	static void register(RegisterActivity reg, String usr, String pwd) {
		((EditText) reg.findViewById(R.id.regUsr)).setText(usr);
		((EditText) reg.findViewById(R.id.regPwd)).setText(pwd);
		reg.findViewById(R.id.registerUsr).performClick();
	}

	/**
	 * n random decimal digits, each in 0–9, leading zeros allowed; for example digits(8) can give
	 * "05817263", and "134" + that is an 11-character phone number.
	 */
	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		Random r = new Random();
		for (int i = 0; i < n; i++) {
			sb.append(r.nextInt(10));
		}
		return sb.toString();
	}

	@Test
	public void newPhoneRegistersFromLoginAndThenLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen's register button starts RegisterActivity; the intent is taken from the
		// login screen's shadow and used to build the screen.
		login.findViewById(R.id.register).performClick();
		Intent it = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), it.getComponent().getClassName());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, it).setup().get();
		assertTrue(reg.findViewById(R.id.regUsr).isFocused());
		// A random number, so repeated runs don't hit an account that an earlier run already
		// created.
		String phone = "134" + digits(8);
		register(reg, phone, "12345678");
		assertTrue(LoginRoboTest.toast("注册成功", 5000));
		// After a successful registration the screen closes itself, which brings the test back to
		// the login screen.
		assertTrue(reg.isFinishing());
		// Logs in on the same login screen that opened registration, using the new credentials.
		LoginRoboTest.submit(login, phone, "12345678");
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The token is empty until the login reply has been kept.
				return Dysso.getToken().length() > 0;
			}
		}, 5000));
		assertEquals(phone, Dysso.getUsrDataObj().getUsr());
	}

	@Test
	public void mailTabRegistersAnAddress() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Clicking mail_layout switches the form to mail addresses, so the next input is checked
		// as an address.
		reg.findViewById(R.id.mail_layout).performClick();
		register(reg, digits(8), "12345622");
		// Eight digits with no "@" are refused during the click, hence the 0 ms wait.
		assertTrue(LoginRoboTest.toast("请输入正确的邮箱", 0));
		// The same digits with an "@" domain pass the local check and go to the server.
		register(reg, digits(8) + "@qq.com", "12345645");
		assertTrue(LoginRoboTest.toast("注册成功", 5000));
	}

	@Test
	public void takenPhoneIsRefused() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A fixed number that the server must already know, so the refusal comes back in its reply
		// and the screen stays open.
		register(reg, "13900000000", "1234566");
		assertTrue(LoginRoboTest.toast("该账号已被注册", 5000));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void shortPhoneIsRefusedHere() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Three digits fail the local phone check during the click, before any request is sent.
		register(reg, "134", "12345699");
		assertTrue(LoginRoboTest.toast("请输入正确的手机号", 0));
		assertFalse(reg.isFinishing());
	}
}
