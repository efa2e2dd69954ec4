// Stand-in for the app's IM socket server (messaging): a plain ServerSocket on 127.0.0.1.
package stubsrv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/*
 * IM wire protocol (the stand-in client in org.cny.jwf/awf and this server both follow it)
 * ---------------------------------------------------------------------------------------
 * Framing: one JSON object per line, UTF-8, '\n' ends a line, both ways. Each object has a "cmd".
 * Unknown fields are ignored; a line with an unknown "cmd" is ignored. Integers are JSON integers.
 *
 * Client -> server
 *   login   {"cmd":"li","ctype":10,"token":"<device id from SRV-D /pub/api/regDevice>","appkey":"<appkey>"}
 *           {"cmd":"li","ctype":20,"token":"<user token: sso login, anonymous login, or test token>","appkey":"<appkey>"}
 *   logout  {"cmd":"lo","ctype":10|20,"token":"<token>","appkey":"<appkey>"}
 *   send    {"cmd":"sms","r":["<receiver R>",...],"t":<int type: 0 text, 1 url, 2 image>,"c":"<content bytes as a UTF-8 string>"}
 *   ur      {"cmd":"ur"}  (no meaning known; the server answers {"cmd":"ur","code":0})
 *
 * Server -> client
 *   login reply   {"cmd":"li","code":0,"err":null,"res":{"c":<ctype>,"r":"<own R>"}}
 *                 own R: "U-<uid>" for a user (ctype 20), the device id for a device (ctype 10).
 *                 failure: {"cmd":"li","code":1,"err":"<text>","res":{"c":<ctype>,"r":null}}
 *   logout reply  {"cmd":"lo", same fields as the login reply}
 *   send reply    {"cmd":"sms","code":0,"err":null,"i":"<message id>"}, sent before any message the send causes
 *                 (code 1 + err when no user is logged in on this connection or r is empty; the message is then
 *                 dropped). A client may ignore this line.
 *   message       {"cmd":"m","i":"<message id>","s":"<writer R>","a":"<conversation R>","r":["<R>",...],
 *                  "d":"<receiver R>","t":<int>,"c":"<content as UTF-8 string>","time":<epoch ms>}
 *                 Maps to org.cny.jwf.im.Msg fields i, s, a, r, t, c (bytes of the UTF-8 string), time.
 *                 One-to-one: s == a == sender "U-<uid>", r = the receivers as sent, d = this receiver.
 *                 Group "G-<gid>": s = the member who wrote, a = "G-<gid>" (the conversation), r = ["G-<gid>"].
 *                 Robot (a receiver starting "S-Robot"): the server echoes the content back to the sender
 *                 with s == a == the robot R, r = [sender R], d = sender R.
 *                 t 101 is a server notice, c = {"title":HTML,"content":HTML}.
 *
 * Server rules
 *   - A connection may bind one device (ctype 10) and one user (ctype 20); li again replaces the binding, lo removes it.
 *   - Sending needs a bound user; the message goes to every online connection of each receiver R
 *     ("G-x" expands to its members, the sender excepted). Receivers with no online connection keep the message;
 *     it is pushed (in order) right after their next successful user login.
 *   - A user login with an unknown token fails (code 1). A device login with an unregistered id fails (code 1).
 */
public class ImServer {
	private final Store st;
	private final ServerSocket ss;
	/** The connections of each online R (a user "U-<uid>" or a device id). */
	private final Map<String, Set<Conn>> online = new HashMap<String, Set<Conn>>();
	/** Messages kept for receivers that were offline. */
	private final Map<String, List<JsonObject>> pending = new HashMap<String, List<JsonObject>>();
	private int seq;

	ImServer(Store st, int port) throws IOException {
		this.st = st;
		this.ss = new ServerSocket();
		this.ss.bind(new InetSocketAddress("127.0.0.1", port));
	}

	void close() throws IOException {
		ss.close();
	}

	void start() {
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						daemon(new Conn(ss.accept()));
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "im-accept");
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void daemon(Conn c) {
		daemon(c, "im-conn");
	}

	/** One client connection: reads its lines and answers them. */
	private class Conn implements Runnable {
		final Socket s;
		String dev, usr;

		Conn(Socket s) {
			this.s = s;
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), Http.UTF8));
				for (String line; (line = in.readLine()) != null;) {
					JsonObject o;
					try {
						o = JsonParser.parseString(line).getAsJsonObject();
					} catch (RuntimeException e) {
						continue;
					}
					synchronized (st) {
						command(this, o);
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				synchronized (st) {
					bind(this, 10, null);
					bind(this, 20, null);
				}
				try {
					s.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		synchronized void send(JsonObject o) {
			try {
				OutputStream out = s.getOutputStream();
				out.write((Http.GSON.toJson(o) + "\n").getBytes(Http.UTF8));
				out.flush();
			} catch (IOException e) {
				// the reader side notices the broken connection
			}
		}
	}

	private void command(Conn c, JsonObject o) {
		String cmd = Store.S(o, "cmd");
		if (cmd.equals("li") || cmd.equals("lo")) {
			int ctype = Store.I(o, "ctype");
			String r = null, err = null;
			if (cmd.equals("lo")) {
				bind(c, ctype, null);
			} else if (ctype == 10) {
				r = st.devices.containsKey(Store.S(o, "token")) ? Store.S(o, "token") : null;
				err = r == null ? "unknown device" : null;
			} else if (ctype == 20) {
				JsonObject u = st.userOf(Store.S(o, "token"));
				r = u == null ? null : "U-" + Store.I(u, "uid");
				err = u == null ? "unknown token" : null;
			} else {
				err = "unknown ctype";
			}
			if (r != null) {
				bind(c, ctype, r);
			}
			JsonObject res = new JsonObject();
			res.addProperty("c", ctype);
			res.addProperty("r", r);
			JsonObject reply = new JsonObject();
			reply.addProperty("cmd", cmd);
			reply.addProperty("code", err == null ? 0 : 1);
			reply.addProperty("err", err);
			reply.add("res", res);
			c.send(reply);
			List<JsonObject> kept = r != null && ctype == 20 ? pending.remove(r) : null;
			if (kept != null) {
				for (JsonObject m : kept) {
					c.send(m);
				}
			}
		} else if (cmd.equals("sms")) {
			JsonObject reply = new JsonObject();
			reply.addProperty("cmd", "sms");
			JsonArray rs = o.has("r") && o.get("r").isJsonArray() ? o.getAsJsonArray("r") : new JsonArray();
			if (c.usr == null || rs.size() == 0) {
				reply.addProperty("code", 1);
				reply.addProperty("err", c.usr == null ? "not logged in" : "no receiver");
			} else {
				List<JsonObject> out = new ArrayList<JsonObject>();
				reply.addProperty("code", 0);
				reply.add("err", null);
				reply.addProperty("i", sms(c.usr, rs, Store.I(o, "t"), Store.S(o, "c"), out));
				c.send(reply);
				for (JsonObject m : out) {
					deliver(m);
				}
				return;
			}
			c.send(reply);
		} else if (cmd.equals("ur")) {
			JsonObject reply = new JsonObject();
			reply.addProperty("cmd", "ur");
			reply.addProperty("code", 0);
			c.send(reply);
		}
	}

	/** Binds (r != null) or unbinds the device (ctype 10) or user (ctype 20) of a connection. */
	private void bind(Conn c, int ctype, String r) {
		String old = ctype == 10 ? c.dev : c.usr;
		if (old != null && online.containsKey(old)) {
			online.get(old).remove(c);
			if (online.get(old).isEmpty()) {
				online.remove(old);
			}
		}
		if (ctype == 10) {
			c.dev = r;
		} else if (ctype == 20) {
			c.usr = r;
		} else {
			return;
		}
		if (r != null) {
			if (!online.containsKey(r)) {
				online.put(r, new LinkedHashSet<Conn>());
			}
			online.get(r).add(c);
		}
	}

	/** Makes the messages (each with its receiver d) that user R from sends: a group's go to its members, a robot answers back. */
	private String sms(String from, JsonArray rs, int t, String content, List<JsonObject> out) {
		String id = null;
		for (JsonElement re : rs) {
			String to = re.getAsString();
			JsonObject m;
			if (to.startsWith("S-Robot")) {
				out.add(to(m = msg(from, from, rs, t, content), to));
				JsonArray back = new JsonArray();
				back.add(from);
				out.add(to(msg(to, to, back, t, content), from));
			} else if (to.startsWith("G-")) {
				JsonObject g = st.find("groups", "id", to);
				JsonArray only = new JsonArray();
				only.add(to);
				m = msg(from, to, only, t, content);
				for (JsonElement member : g == null ? new JsonArray() : g.getAsJsonArray("members")) {
					if (!member.getAsString().equals(from)) {
						out.add(to(m, member.getAsString()));
					}
				}
			} else {
				out.add(to(m = msg(from, from, rs, t, content), to));
			}
			id = id == null ? Store.S(m, "i") : id;
		}
		return id;
	}

	private JsonObject msg(String s, String a, JsonArray r, int t, String c) {
		JsonObject m = new JsonObject();
		m.addProperty("cmd", "m");
		m.addProperty("i", "M-" + (++seq));
		m.addProperty("s", s);
		m.addProperty("a", a);
		m.add("r", r);
		m.addProperty("t", t);
		m.addProperty("c", c);
		m.addProperty("time", System.currentTimeMillis());
		return m;
	}

	private static JsonObject to(JsonObject m, String d) {
		JsonObject one = m.deepCopy();
		one.addProperty("d", d);
		return one;
	}

	/** To every online connection of receiver d, or kept until d logs in; a robot has no connection and keeps nothing. */
	private void deliver(JsonObject m) {
		String d = Store.S(m, "d");
		st.add("messages", m);
		if (online.containsKey(d)) {
			for (Conn c : new ArrayList<Conn>(online.get(d))) {
				c.send(m);
			}
		} else if (!d.startsWith("S-Robot")) {
			if (!pending.containsKey(d)) {
				pending.put(d, new ArrayList<JsonObject>());
			}
			pending.get(d).add(m);
		}
	}
}
