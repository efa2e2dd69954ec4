// Stand-in for org.cny.jwf.im.Msg of the outside library org.cny.jwf: one IM message.
package org.cny.jwf.im;

import java.io.Serializable;
import java.util.Arrays;

/**
 * i id, s sender, r receivers, a the conversation, t type, c content, time in ms; status is
 * the local state of the message (0 unread on arrival).
 */
public class Msg implements Serializable {

	private static final long serialVersionUID = 1L;

	public String i;
	public String s;
	public String[] r;
	public String a;
	public int t;
	public byte[] c;
	public long time;
	public int status;

	public Msg() {
	}

	public Msg(String s, String r, int t, byte[] c, int status) {
		this.s = s;
		this.r = new String[] { r };
		this.t = t;
		this.c = c;
		this.status = status;
		this.time = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return "Msg(i:" + this.i + ",s:" + this.s + ",r:" + Arrays.toString(this.r) + ",a:" + this.a + ",t:" + this.t + ",c:"
				+ (this.c == null ? null : new String(this.c)) + ",time:" + this.time + ")";
	}
}
