// Stand-in for org.cny.jwf.netw.r.NetwRunnable of the outside library org.cny.jwf: the connect/read loop of the IM connection.
package org.cny.jwf.netw.r;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One connection's life on its own thread: begCon, connect, onCon, then each line read goes to
 * onLine until the connection ends; errors go to onErr and endRun closes it all.
 */
public class NetwRunnable implements Runnable {

	public interface EventListener {
		void begCon(NetwRunnable nr) throws Exception;

		void onCon(NetwRunnable nr, Netw nw) throws Exception;

		void onLine(NetwRunnable nr, String line) throws Exception;

		void onErr(NetwRunnable nr, Throwable e);

		void endRun();
	}

	protected final String host;
	protected final int port;
	protected final EventListener l;
	protected volatile Netw nw;
	protected volatile boolean stopped;

	public NetwRunnable(String host, int port, EventListener l) {
		this.host = host;
		this.port = port;
		this.l = l;
	}

	// the open connection, or null
	public Netw netw() {
		return this.nw;
	}

	public void stop() {
		this.stopped = true;
		Netw n = this.nw;
		if (n != null) {
			n.close();
		}
	}

	@Override
	public void run() {
		try {
			this.l.begCon(this);
			Socket s = new Socket();
			s.connect(new InetSocketAddress(this.host, this.port), 10000);
			Netw n = new Netw(s);
			this.nw = n;
			if (this.stopped) {
				return;
			}
			this.l.onCon(this, n);
			String line;
			while ((line = n.readLine()) != null) {
				try {
					this.l.onLine(this, line);
				} catch (Exception e) {
					this.l.onErr(this, e);
				}
			}
		} catch (Throwable e) {
			if (!this.stopped) {
				this.l.onErr(this, e);
			}
		} finally {
			Netw n = this.nw;
			this.nw = null;
			if (n != null) {
				n.close();
			}
			this.l.endRun();
		}
	}
}
