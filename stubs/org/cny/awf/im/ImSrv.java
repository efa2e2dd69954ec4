// Stand-in for org.cny.awf.im.ImSrv of the outside library org.cny.awf: the IM service base (socket client of the IM server).
package org.cny.awf.im;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cny.jwf.im.Msg;
import org.cny.jwf.netw.bean.Con;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Keeps one connection to the IM server named by the service's meta-data host and port, and
 * opens a new one retry ms after it ends. The wire format is one JSON object per line with a
 * "cmd": li/lo (login, logout), sms (send), ur, and m (a message pushed by the server).
 */
public abstract class ImSrv extends Service implements NetwRunnable.EventListener {

	protected final Logger L = LoggerFactory.getLogger(this.getClass());

	// the service's meta-data (the application's when the service has none)
	protected ServiceInfo info;

	// ms to wait before reconnecting
	protected int retry = 8000;

	protected String host;
	protected int port;

	private NetwRunnable nr;
	private volatile boolean destroyed;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			this.info = this.getPackageManager().getServiceInfo(new ComponentName(this, this.getClass()), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			this.info = new ServiceInfo();
		}
		if (this.info.metaData == null) {
			try {
				this.info.metaData = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		if (this.info.metaData == null) {
			this.info.metaData = new Bundle();
		}
		Bundle md = this.info.metaData;
		this.host = md.get("host") == null ? "127.0.0.1" : String.valueOf(md.get("host"));
		this.port = md.get("port") == null ? 0 : Integer.parseInt(String.valueOf(md.get("port")));
		if (md.get("retry") != null) {
			this.retry = Integer.parseInt(String.valueOf(md.get("retry")));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.checkStart();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		this.destroyed = true;
		synchronized (this) {
			if (this.nr != null) {
				this.nr.stop();
			}
		}
		super.onDestroy();
	}

	/**
	 * Starts the connection thread unless one is running.
	 */
	public synchronized void checkStart() {
		if (this.nr != null || this.destroyed) {
			return;
		}
		final NetwRunnable r = new NetwRunnable(this.host, this.port, this);
		this.nr = r;
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				r.run();
				synchronized (ImSrv.this) {
					if (ImSrv.this.nr == r) {
						ImSrv.this.nr = null;
					}
				}
				if (ImSrv.this.destroyed) {
					return;
				}
				try {
					Thread.sleep(ImSrv.this.retry);
				} catch (InterruptedException e) {
					return;
				}
				if (!ImSrv.this.destroyed) {
					ImSrv.this.onRecon();
				}
			}
		}, "ImSrv-con");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void begCon(NetwRunnable nr) throws Exception {
		this.L.debug("connecting to {}:{}", this.host, this.port);
	}

	@Override
	public void onCon(NetwRunnable nr, Netw nw) throws Exception {
	}

	@Override
	public void onErr(NetwRunnable nr, Throwable e) {
		this.L.warn("im connection err", e);
	}

	@Override
	public void endRun() {
		this.L.debug("im connection ended, reconnect after {} ms", this.retry);
	}

	/**
	 * Connects again; called retry ms after a connection ended.
	 */
	public void onRecon() {
		this.checkStart();
	}

	@Override
	public void onLine(NetwRunnable nr, String line) throws Exception {
		JsonObject o = JsonParser.parseString(line).getAsJsonObject();
		String cmd = o.has("cmd") ? o.get("cmd").getAsString() : "";
		if ("li".equals(cmd)) {
			this.onLi(nr, new Gson().fromJson(o, Con.Res.class));
		} else if ("lo".equals(cmd)) {
			this.onLo(nr, new Gson().fromJson(o, Con.Res.class));
		} else if ("m".equals(cmd)) {
			this.onMsg(toMsg(o));
		} else {
			this.L.debug("im reply:{}", line);
		}
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	protected static Msg toMsg(JsonObject o) throws Exception {
		Msg m = new Msg();
		m.i = str(o, "i");
		m.s = str(o, "s");
		m.a = str(o, "a");
		JsonElement r = o.get("r");
		if (r != null && r.isJsonArray()) {
			JsonArray ra = r.getAsJsonArray();
			m.r = new String[ra.size()];
			for (int i = 0; i < ra.size(); i++) {
				m.r[i] = ra.get(i).getAsString();
			}
		}
		m.t = o.has("t") ? o.get("t").getAsInt() : 0;
		String c = str(o, "c");
		m.c = c == null ? new byte[0] : c.getBytes("UTF-8");
		m.time = o.has("time") ? o.get("time").getAsLong() : System.currentTimeMillis();
		return m;
	}

	protected void send(String cmd, Map<String, Object> kvs) throws Exception {
		NetwRunnable r;
		synchronized (this) {
			r = this.nr;
		}
		Netw nw = r == null ? null : r.netw();
		if (nw == null) {
			throw new IllegalStateException("im server not connected");
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("cmd", cmd);
		if (kvs != null) {
			o.putAll(kvs);
		}
		nw.writeLine(new Gson().toJson(o));
	}

	// login, answered in onLi
	protected void li(Map<String, Object> kvs) throws Exception {
		this.send("li", kvs);
	}

	// logout, answered in onLo
	protected void lo(Map<String, Object> kvs) throws Exception {
		this.send("lo", kvs);
	}

	protected void ur() throws Exception {
		this.send("ur", null);
	}

	public void sms(String[] r, int t, byte[] c) throws Exception {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("r", r);
		o.put("t", t);
		o.put("c", new String(c, "UTF-8"));
		this.send("sms", o);
	}

	public void sms(String r, int t, byte[] c) throws Exception {
		this.sms(new String[] { r }, t, c);
	}

	/**
	 * Tells the screens about m (ON_IMC and ON_IMC-A-&lt;a&gt;, with m under "msg") and posts its
	 * notification.
	 */
	protected void doBroadcast(Msg m) {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		Intent it = new Intent("ON_IMC");
		it.putExtra("msg", m);
		lbm.sendBroadcast(it);
		Intent ita = new Intent("ON_IMC-A-" + m.a);
		ita.putExtra("msg", m);
		lbm.sendBroadcast(ita);
		try {
			Notification n = this.createNotify(m);
			if (n != null) {
				((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).notify("IMC", 10, n);
			}
		} catch (Exception e) {
			this.L.warn("notify err", e);
		}
	}

	protected abstract void onLi(NetwRunnable nr, Con.Res m);

	protected abstract void onLo(NetwRunnable nr, Con.Res m);

	public abstract void onMsg(Msg m);

	protected abstract Notification createNotify(Msg m);

	public abstract ImDb Db();
}
