// Stand-in for org.cny.jwf.netw.r.Netw of the outside library org.cny.jwf: one open IM connection.
package org.cny.jwf.netw.r;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Frames are lines of UTF-8 text (one JSON object each), both ways.
 */
public class Netw {

	protected final Socket s;
	protected final BufferedReader in;
	protected final OutputStream out;

	public Netw(Socket s) throws IOException {
		this.s = s;
		this.in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		this.out = s.getOutputStream();
	}

	// the next line, or null when the peer closed
	public String readLine() throws IOException {
		return this.in.readLine();
	}

	public synchronized void writeLine(String line) throws IOException {
		this.out.write((line + "\n").getBytes("UTF-8"));
		this.out.flush();
	}

	public void close() {
		try {
			this.s.close();
		} catch (IOException e) {
		}
	}
}
