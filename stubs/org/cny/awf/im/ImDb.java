// Stand-in for org.cny.awf.im.ImDb of the outside library org.cny.awf: the message store of the IM service.
package org.cny.awf.im;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.util.SQLite;
import org.cny.jwf.im.Msg;

import android.content.Context;
import android.database.Cursor;

/**
 * Messages in table _IM_M_(I,S,R,A,T,C,TIME,STATUS); R holds the receivers joined by ",".
 * STATUS 0 is unread.
 */
public abstract class ImDb {

	protected Context ctx;
	protected SQLite db_;

	public void close() {
		if (this.db_ != null) {
			this.db_.close();
		}
	}

	public void add(Msg m) {
		String r = null;
		if (m.r != null) {
			StringBuilder sb = new StringBuilder();
			for (String x : m.r) {
				sb.append(sb.length() > 0 ? "," : "").append(x);
			}
			r = sb.toString();
		}
		this.db_.exec("INSERT INTO _IM_M_ (I,S,R,A,T,C,TIME,STATUS) VALUES (?,?,?,?,?,?,?,?)", m.i, m.s, r, m.a, m.t, m.c, m.time, m.status);
	}

	// "" deletes all messages, otherwise those from or to r
	public void clearMsg(String r) {
		if (r == null || r.isEmpty()) {
			this.db_.exec("DELETE FROM _IM_M_");
		} else {
			this.db_.exec("DELETE FROM _IM_M_ WHERE S=? OR R=?", r, r);
		}
	}

	public void mark(List<String> ids, int status) {
		List<Object> args = new ArrayList<Object>();
		args.add(status);
		StringBuilder in = new StringBuilder();
		for (String i : ids) {
			if (i != null) {
				in.append(in.length() > 0 ? ",?" : "?");
				args.add(i);
			}
		}
		if (in.length() > 0) {
			this.db_.exec("UPDATE _IM_M_ SET STATUS=? WHERE I IN (" + in + ")", args.toArray());
		}
	}

	public void update(String i, int status) {
		this.db_.exec("UPDATE _IM_M_ SET STATUS=? WHERE I=?", status, i);
	}

	public Long sumNoReadMsg() {
		return this.count("SELECT COUNT(*) FROM _IM_M_ WHERE STATUS=0", null);
	}

	// unread messages of conversation g
	public Long sumNoReadMsg(String g) {
		return this.count("SELECT COUNT(*) FROM _IM_M_ WHERE STATUS=0 AND A=?", new String[] { g });
	}

	private Long count(String sql, String[] args) {
		Cursor cur = this.db_.Db().rawQuery(sql, args);
		try {
			return cur.moveToNext() ? cur.getLong(0) : 0L;
		} finally {
			cur.close();
		}
	}
}
