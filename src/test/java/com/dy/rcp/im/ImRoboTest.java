/*
 * Tests the app's IM service end to end. start() runs the servers, drops a service left from an
 * earlier test's application and calls ImSrv.init, and ready() waits until the app's user is
 * logged in to IM and stored in the local IM database, then gives that user's id. Peer is a second
 * IM user: it opens its own socket to the IM port, logs in with a token and reads JSON lines on a
 * background thread into a queue, so tests can send messages to the app and see what the app sends
 * back. Helpers read the conversation list and chat screens through their adapters, and
 * openedChat() builds the chat activity the app last started. Waits allow 30000 to Robo.waitFor,
 * as login and delivery happen on other threads.
 */
package com.dy.rcp.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.ImsActivity;
import com.dy.imsa.MslActivity;
import com.dy.imsa.R;
import com.dy.imsa.msl.MsL;
import com.dy.imsa.msl.MslChatAty;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrvStarter;
import com.dy.rcp.activity.MainActivity;
import com.dy.sso.activity.LoginActivity;
import com.dy.testing.Robo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cny.jwf.im.Msg;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The IM service against the stand-in IM server; a second user is a plain socket client (Peer). */
@RunWith(RobolectricTestRunner.class)
public class ImRoboTest {


	/**
	 * The current test's application; start() compares it with the service's to spot a service
	 * created for an earlier application.
	 */
	Application app;

	@Before
	public void start() throws Exception {
		Robo.servers();
		app = RuntimeEnvironment.getApplication();
		// a service, store or broadcast manager of an earlier test in this JVM is dropped first
		if (ImSrv.IMS != null && ImSrv.IMS.getApplication() != app) {
			reset();
		}
		// Runs for every test, after any leftover service has been dropped.
		ImSrv.init(app);
	}

	@After
	public void stop() throws Exception {
		// Teardown after every test; start() may call reset too, so both paths end the app through
		// Robo.endApp.
		reset();
	}

	static void reset() throws Exception {
		Robo.endApp();
	}

	/** Waits until the app's IM user is logged in; gives its R. */
	String ready() {
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All three must hold; a done login task alone could still leave findMine
				// returning null before the own user row is written.
				return ImSrv.IMS != null && ImSrv.IMS.isDone(ImSrv.ImTask.USR_LI) && ImDbI.loadDb_(app).findMine() != null;
			}
		}, 30000));
		// The wait above guarantees findMine is non-null here, and id_g is the id peers send to.
		return ImDbI.loadDb_(app).findMine().id_g;
	}

	static void waitFor(Callable<Boolean> c) {
		assertTrue(Robo.waitFor(c, 30000));
	}

	static JsonObject http(String path) throws Exception {
		// A plain GET to the local HTTP server on port 18080; the body must be a JSON object or
		// getAsJsonObject throws.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
		try {
			return JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	static String guestToken() throws Exception {
		// The token of an anonymous login lets a Peer sign in as a guest separate from the app's
		// user.
		return http("/sso/api/anonymousLogin").getAsJsonObject("data").get("token").getAsString();
	}

	/** A second user: one socket speaking the stand-in's line protocol. */
	static class Peer {
		final Socket s;
		/**
		 * Filled by the reader thread and drained by next(); the blocking queue is what the two
		 * threads share.
		 */
		final BlockingQueue<JsonObject> in = new LinkedBlockingQueue<JsonObject>();
		/**
		 * The peer's own id, taken from the res.r field of its login reply.
		 */
		final String r;

		Peer(String token) throws Exception {
			// The reader thread starts right after connecting and before the login is written, so
			// the login reply is not missed.
			s = new Socket("127.0.0.1", stubsrv.StubServers.IM_PORT);
			final BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						// One JSON object per line; the loop ends when the server closes the
						// stream, and any error, such as a line that is not JSON, quietly ends the
						// reading.
						for (String l; (l = br.readLine()) != null;) {
							in.add(JsonParser.parseString(l).getAsJsonObject());
						}
					} catch (Exception e) {
					}
				}
			});
			t.setDaemon(true);
			t.start();
			// LinkedHashMap keeps the keys in insertion order in the written JSON.
			Map<String, Object> li = new LinkedHashMap<String, Object>();
			li.put("cmd", "li");
			li.put("ctype", 20);
			li.put("token", token);
			write(li);
			// Blocks in next until the login reply arrives, so the constructor throws
			// AssertionError if none comes within 30 seconds.
			r = next("li").getAsJsonObject("res").get("r").getAsString();
		}

		void write(Map<String, Object> o) throws Exception {
			OutputStream out = s.getOutputStream();
			// Each command is one UTF-8 JSON line ending in a newline, flushed at once so the
			// server reads it without delay.
			out.write((new Gson().toJson(o) + "\n").getBytes("UTF-8"));
			out.flush();
		}

		void send(String to, String text) throws Exception {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("cmd", "sms");
			// r is an array of receivers, here only one; these messages use t 0, while the notify
			// test writes 101 with JSON content.
			o.put("r", new String[] { to });
			o.put("t", 0);
			o.put("c", text);
			write(o);
		}

		/** The next line with this cmd; the app's main looper runs meanwhile. */
		JsonObject next(String cmd) throws Exception {
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end) {
				// Lines of other commands are polled off and dropped, so a later call waiting for
				// one of them will not find it.
				JsonObject o = in.poll(50, TimeUnit.MILLISECONDS);
				if (o != null && cmd.equals(o.get("cmd").getAsString())) {
					return o;
				}
				// The app's callbacks run on the main looper, which only moves on when idled, so
				// without this the app's replies to the peer would never be sent.
				Robo.idle(20);
			}
			// Reached only after 30 seconds without a matching line.
			throw new AssertionError("no " + cmd + " line");
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Row idx of the conversation list as the list draws it. */
	static View listRow(MslActivity a, int idx) {
		ListView ls = (ListView) a.findViewById(R.id.msl_ms);
		// A null convertView makes getView inflate a fresh row, so it shows the adapter's current
		// data.
		return ls.getAdapter().getView(idx, null, ls);
	}

	/** How many chat rows show this text. */
	static int chatRows(MslChatAty a, String c) {
		ListView ls = (ListView) a.findViewById(R.id.msl_chat_ls);
		ListAdapter ad = ls.getAdapter();
		int n = 0;
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, ls);
			// Rows are matched by the tag on their text view; rows without that tag add 0 to the
			// count.
			View t = v.findViewWithTag("msl_chat_item_c");
			n += t != null && ((TextView) t).getText().toString().equals(c) ? 1 : 0;
		}
		return n;
	}

	MslChatAty openedChat() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in place so getNextStartedActivity below can take it off.
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(MslChatAty.class.getName(), it.getComponent().getClassName());
		// Built from the captured intent, so the chat screen gets the conversation the app asked
		// it to show.
		final MslChatAty chat = Robolectric.buildActivity(MslChatAty.class, it).setup().get();
		// the title loses its "(正在连线...)" once the screen has the service
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !((TextView) chat.findViewById(R.id.msl_chat_head_t)).getText().toString().endsWith(")");
			}
		});
		return chat;
	}

	@Test
	public void peerMessageShowsInListAndTheChatReplyReachesThePeer() throws Exception {
		String mine = ready();
		// The peer signs in as a guest, so the app's user and the peer are two separate IM users.
		Peer p = new Peer(guestToken());
		final MslActivity list = Robolectric.buildActivity(MslActivity.class).setup().get();
		p.send(mine, "你好");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView ls = (ListView) list.findViewById(R.id.msl_ms);
				// One conversation whose last text is the message and whose unread count shows 1.
				return ls.getAdapter().getCount() == 1 && text(listRow(list, 0), R.id.msl_item_n_text).equals("你好")
						&& text(listRow(list, 0), R.id.msl_item_n_notify).equals("1");
			}
		});
		// The info view is hidden once a conversation is listed.
		assertEquals(View.GONE, list.findViewById(R.id.msl_info_c).getVisibility());
		ListView ls = (ListView) list.findViewById(R.id.msl_ms);
		// The drawn row is passed as the clicked view for position 0.
		ls.performItemClick(listRow(list, 0), 0, 0);
		MslChatAty chat = openedChat();
		assertEquals(1, chatRows(chat, "你好"));
		((EditText) chat.findViewById(R.id.msl_chat_input)).setText("收到");
		chat.findViewById(R.id.msl_chat_send).performClick();
		// The reply reaches the peer with s set to the app user's id.
		JsonObject m = p.next("m");
		assertEquals("收到", m.get("c").getAsString());
		assertEquals(mine, m.get("s").getAsString());
		// After the chat is opened and the reply sent, the sum of unread messages for p.r is 0.
		assertEquals(0L, (long) ImDbI.loadDb_(app).sumNoReadMsg(p.r));
	}

	@Test
	public void listRowsShowTheirOwnConversationsLastMessageBeforeTheOwnUserIsStored() throws Exception {
		String mine = ready();
		final ImDbI db = ImDbI.loadDb_(app);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for the alias lets the login finish storing the own user before
				// clearMsgG runs.
				return db.findMine().alias_g.startsWith("匿名用户");
			}
		});
		// the conversations are kept, the own user is stored again at the next login
		db.clearMsgG();
		// A message from U-10001 to the app's user, given a fresh local id by nmid so a
		// conversation row can point at it.
		Msg m = new Msg("U-10001", mine, 0, "早上好".getBytes(), 0);
		m.i = db.nmid();
		db.add(m);
		// This conversation gets m.i where the next one gets null, so only the first has a stored
		// message to show.
		db.addMsgG(new ImDbI.MsgG("U-10001", "王老师", m.i, null, 1, 2, 1));
		db.addMsgG(new ImDbI.MsgG("U-10002", "张同学", null, null, 1, 1, 1));
		MslActivity list = Robolectric.buildActivity(MslActivity.class).setup().get();
		ListView ls = (ListView) list.findViewById(R.id.msl_ms);
		// Inflated fresh, so the row is bound for position 0 with no earlier view to reuse.
		View row = ls.getAdapter().getView(0, null, ls);
		assertEquals("早上好", text(row, R.id.msl_item_n_text));
		// the row scrolled away shows the conversation that has no message yet
		assertEquals("", text(ls.getAdapter().getView(1, row, ls), R.id.msl_item_n_text));
	}

	@Test
	public void notifyWithoutContentShowsItsTitleInTheChat() throws Exception {
		String mine = ready();
		final Peer p = new Peer(guestToken());
		// Written by hand because send() always uses t 0.
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("cmd", "sms");
		o.put("r", new String[] { mine });
		// Type 101 with content holding only a title; the chat is expected to show that title in
		// its notify row.
		o.put("t", 101);
		o.put("c", "{\"title\":\"系统通知\"}");
		p.write(o);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A stored conversation for p.r means the notify has arrived and been saved.
				return ImDbI.loadDb_(app).find(p.r, 1) != null;
			}
		});
		MsL.startChat(app, ImDbI.loadDb_(app).find(p.r, 1));
		ListView ls = (ListView) openedChat().findViewById(R.id.msl_chat_ls);
		// The newest message is the last adapter position.
		View row = ls.getAdapter().getView(ls.getAdapter().getCount() - 1, null, ls);
		assertEquals("系统通知", text(row, R.id.msl_chat_item_notify_title));
	}

	@Test
	public void aMessageThatCannotBeSentIsMarkedFailedAndAnnounced() throws Exception {
		ready();
		Peer p = new Peer(guestToken());
		// A one-element array lets the anonymous receiver store the intent the test then reads.
		final Intent[] ended = new Intent[1];
		// The action is SME_ACTION joined to the peer's id by "-", so only broadcasts for messages
		// to this peer are caught.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context ctx, Intent it) {
				ended[0] = it;
			}
		}, new IntentFilter(ImSrv.SME_ACTION + "-" + p.r));
		// the connection to the IM server ends
		ImSrv.IMS.onDestroy();
		// Calling onDestroy directly drops the IM login; the wait makes sure USR_LI is no longer
		// done before sending.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ImSrv.IMS.isDone(ImSrv.ImTask.USR_LI);
			}
		});
		Callable<Boolean> announced = new Callable<Boolean>() {
			public Boolean call() {
				return ended[0] != null;
			}
		};
		// sms returns the local message id, used below to look up the stored status.
		String id = ImSrv.IMS.sms(p.r, "还在吗");
		waitFor(announced);
		// Once the broadcast arrives the stored message must carry status 32.
		assertEquals(32, ImDbI.loadDb_(app).findByMid(id).status);
		// a file that cannot be uploaded
		ended[0] = null;
		// none.txt is never created, so the upload cannot happen and the same broadcast and status
		// are expected.
		id = ImSrv.IMS.sms_f(p.r, new File(app.getCacheDir(), "none.txt").getPath());
		waitFor(announced);
		assertEquals(32, ImDbI.loadDb_(app).findByMid(id).status);
	}

	@Test
	public void freeThenInitBindsTheServiceAgain() throws Exception {
		ready();
		// frequency counts every entry, since the same connection can be bound more than once.
		int bound = Collections.frequency(shadowOf(app).getBoundServiceConnections(), ImSrv.sc);
		ImSrv.free(app);
		ImSrv.init(app);
		// free followed by init must leave the count as it was, one unbind balanced by one bind.
		assertEquals(bound, Collections.frequency(shadowOf(app).getBoundServiceConnections(), ImSrv.sc));
		// The rebound service has to log in again before the test ends.
		ready();
	}

	@Test
	public void groupMembersMessageShowsInTheOpenGroupChatUnderItsWriter() throws Exception {
		ready();
		// 张同学 (10002) and 测试用户 (10004) are members of the seeded group G-1
		Robo.login("10002", "123456");
		// Waits until the own user has switched to U-10002 and the conversation for group G-1 is
		// stored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImDbI.MsgG mg = ImDbI.loadDb_(app).findMine();
				return mg != null && mg.id_g.equals("U-10002") && ImDbI.loadDb_(app).find("G-1", 1) != null;
			}
		});
		MsL.startChat(app, ImDbI.loadDb_(app).find("G-1", 1));
		final MslChatAty chat = openedChat();
		// Signing in as test gives the token of the other group member, whose peer then writes to
		// G-1.
		new Peer(Robo.signIn("sso/api/login", "test", "123456").get("token").getAsString()).send("G-1", "大家好");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The writer's user row must also be stored with its alias, since the chat shows
				// that alias as the sender.
				ImDbI.MsgG writer = ImDbI.loadDb_(app).find("U-10004", 1);
				return chatRows(chat, "大家好") == 1 && writer != null && writer.alias_g.equals("测试用户");
			}
		});
		// Starting the chat again builds a new screen whose last row holds the new message.
		MsL.startChat(app, ImDbI.loadDb_(app).find("G-1", 1));
		ListView ls = (ListView) openedChat().findViewById(R.id.msl_chat_ls);
		View row = ls.getAdapter().getView(ls.getAdapter().getCount() - 1, null, ls);
		assertEquals("测试用户", ((TextView) row.findViewWithTag("msl_chat_item_name")).getText().toString());
		// the group leads the conversation list with the message as its last one
		MslActivity list = Robolectric.buildActivity(MslActivity.class).setup().get();
		// getItem(0) is the conversation at the top of the list.
		assertEquals("G-1", ((ImDbI.MsgG) ((ListView) list.findViewById(R.id.msl_ms)).getAdapter().getItem(0)).id_g);
		// The list shows a group's last message as the writer's alias, a colon, a space and the
		// text.
		assertEquals("测试用户: 大家好", text(listRow(list, 0), R.id.msl_item_n_text));
	}

	@Test
	public void messageToAnOfflineUserArrivesWhenTheUserSignsIn() throws Exception {
		ready();
		// nanoTime makes the user name different on each run, so addUser never meets an existing
		// user.
		String usr = "im" + System.nanoTime() + "@test.cn";
		final int uid = http("/ucenter/api/addUser?usr=" + usr + "&pwd=123456").getAsJsonObject("data").get("uid").getAsInt();
		// Sent to U- plus the new uid before that user has signed in on the app.
		new Peer(guestToken()).send("U-" + uid, "离线留言");
		final MslActivity list = Robolectric.buildActivity(MslActivity.class).setup().get();
		// Signs in through the SSO login screen; the IM service then logs in as the new user and
		// receives the waiting message.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(com.dy.ssosdk.R.id.usr)).setText(usr);
		((EditText) login.findViewById(com.dy.ssosdk.R.id.pwd)).setText("123456");
		login.findViewById(com.dy.ssosdk.R.id.login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImDbI.MsgG mg = ImDbI.loadDb_(app).findMine();
				ListView ls = (ListView) list.findViewById(R.id.msl_ms);
				return mg != null && mg.id_g.equals("U-" + uid) && ls.getAdapter().getCount() == 1
						&& text(listRow(list, 0), R.id.msl_item_n_text).equals("离线留言")
						&& text(listRow(list, 0), R.id.msl_item_n_notify).equals("1");
			}
		});
	}

	@Test
	public void messageNoScreenShowsLightsTheDotAndPostsANotificationThatOpensTheApp() throws Exception {
		String mine = ready();
		// The main screen is built but no chat screen, so the new message should show the dot and
		// a notification.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		new Peer(guestToken()).send(mine, "在吗");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The notification is looked up by tag IMC and id 10.
				return shadowOf(nm).getNotification("IMC", 10) != null
						&& main.findViewById(com.dy.rcp.R.id.messageSpot).getVisibility() == View.VISIBLE;
			}
		});
		Notification n = shadowOf(nm).getNotification("IMC", 10);
		assertEquals("你有1新的消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("在吗", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Cleared so that the next started activity is the one the notification's PendingIntent
		// starts.
		shadowOf(app).clearNextStartedActivities();
		n.contentIntent.send();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatWithTheRobotEchoes() throws Exception {
		ready();
		// Sends hi to the robot's id as type 0 raw bytes; the wait then sees that conversation
		// stored.
		ImSrv.IMS.sms("S-Robot->im", 0, "hi".getBytes());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ImDbI.loadDb_(app).find("S-Robot->im", 1) != null;
			}
		});
		MsL.startChat(app, ImDbI.loadDb_(app).find("S-Robot->im", 1));
		final MslChatAty chat = openedChat();
		assertEquals(1, chatRows(chat, "hi"));
		((EditText) chat.findViewById(R.id.msl_chat_input)).setText("ping");
		chat.findViewById(R.id.msl_chat_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows: the sent ping and the robot's echo of it.
				return chatRows(chat, "ping") == 2;
			}
		});
	}

	@Test
	public void fileIsUploadedAndItsUrlSent() throws Exception {
		ready();
		Peer p = new Peer(guestToken());
		// A small file in the cache dir for the service to upload.
		File f = new File(app.getCacheDir(), "a.txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write("file body".getBytes());
		out.close();
		ImSrv.IMS.sms_f(p.r, f.getPath());
		// The peer gets type 1 with the file's URL as content, and a 200 from that URL shows the
		// upload was stored.
		JsonObject m = p.next("m");
		assertEquals(1, m.get("t").getAsInt());
		HttpURLConnection c = (HttpURLConnection) new URL(m.get("c").getAsString()).openConnection();
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void teacherAndCustomerServiceChatsOpen() throws Exception {
		ready();
		// what a course screen's teacher icon calls
		assertEquals("", ImSrv.startChat(app, 10001L));
		assertEquals("王老师", ((TextView) openedChat().findViewById(R.id.msl_chat_head_t)).getText().toString());
		// the headset icon of the main screen
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cleared so openedChat sees only the activity the headset tap starts.
		shadowOf(app).clearNextStartedActivities();
		main.findViewById(com.dy.rcp.R.id.customerImg).performClick();
		assertEquals("客服小美", ((TextView) openedChat().findViewById(R.id.msl_chat_head_t)).getText().toString());
		// The customer loading view is hidden again once the chat has opened.
		assertEquals(View.GONE, main.findViewById(com.dy.rcp.R.id.customerLoading).getVisibility());
	}

	@Test
	public void bootStartsTheAppsServiceAndImsButtonsWork() throws Exception {
		// Cleared so the next started service is the one the boot broadcast starts.
		shadowOf(app).clearStartedServices();
		// The boot broadcast is delivered by calling onReceive directly; the receiver must start
		// ImSrv.
		new ImSrvStarter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(ImSrv.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ImsActivity ims = Robolectric.buildActivity(ImsActivity.class).setup().get();
		ViewGroup root = (ViewGroup) ims.findViewById(android.R.id.content);
		// Buttons are found by position in the first child of the content view: the second opens
		// the conversation list, the third posts the IMC notification.
		ViewGroup buttons = (ViewGroup) root.getChildAt(0);
		buttons.getChildAt(1).performClick();
		assertEquals(MslActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		buttons.getChildAt(2).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification("IMC", 10));
	}
}
