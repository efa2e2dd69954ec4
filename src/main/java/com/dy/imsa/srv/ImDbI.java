/*
 * Keeps one process-wide SQLite message store, built from a classpath SQL script, and adds a group
 * table whose rows point at their latest message through MID_G and are listed newest first by
 * TIME_G. Callers get the shared instance through loadDb or loadDb_, read and update groups as
 * MsgG rows, and call free to close it so the next load opens a new one. nmid hands out sequential
 * message numbers kept in the environment table.
 */
package com.dy.imsa.srv;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.im.ImDb;
import org.cny.awf.util.SQLite;
import org.cny.awf.util.Util;
import org.cny.jwf.im.Msg;

public class ImDbI extends ImDb {

	/**
	 * Volatile so the double-checked lock in loadDb never hands another thread a half-built
	 * instance; free resets it to null.
	 */
	protected static volatile ImDbI IDB_;

	public static ImDbI loadDb_(Context ctx) {
		return loadDb_(ctx, DB_SCRIPT_F);
	}

	public static ImDbI loadDb_(Context ctx, String dbs) {
		try {
			return loadDb(ctx, dbs);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Once an instance exists, dbs is ignored and the existing store is returned until free is
	 * called.
	 */
	public static ImDbI loadDb(Context ctx, String dbs) throws IOException {
		if (IDB_ == null) { // 单例
			synchronized (ImDbI.class) {
				if (IDB_ == null) {
					IDB_ = new ImDbI(ctx, dbs);
				}
			}
		}
		return IDB_;
	}

	public static void free() {
		if (IDB_ != null) {
			IDB_.close();
			IDB_ = null;
		}
	}

	/**
	 * When the script resource is absent, this throws a RuntimeException before ctx or db_ is set;
	 * otherwise the script's whole text goes to SQLite.loadDb with the file name and the group
	 * table name.
	 */
	public ImDbI(Context ctx, String dbs) throws IOException {
		InputStream ins = ImDbI.class.getResourceAsStream(dbs);

		if (ins == null) {
			throw new RuntimeException(dbs + " not found");
		}

		String scp = Util.readAll(ins);

		// 数据库
		this.ctx = ctx;
		this.db_ = SQLite.loadDb(ctx, DB_F_NAME, "_MS_G_", scp);
	}

	/*
	 * 消息分组
	 */
	public static class MsgG extends Msg {

		private static final long serialVersionUID = -8081294725351677199L;

		public String id_g;
		public String alias_g;
		public String mid_g;
		public String img_g;
		public int type_g;

		public long time_g;
		public int status_g;
		
		public String sender_g;

		public MsgG() {
		}

		public MsgG(String id_g, String alias_g, String mid_g, String img_g,
				int type_g, long time_g, int status_g) {
			super();
			this.id_g = id_g;
			this.alias_g = alias_g;
			this.mid_g = mid_g;
			this.img_g = img_g;
			this.type_g = type_g;
			this.time_g = time_g;
			this.status_g = status_g;
		}

		/**
		 * Values follow the column order of the INSERT in addMsgG; sender_g is not part of that
		 * INSERT and is read from the SENDER_G alias in listMsgG.
		 */
		public Object[] toObjects_g() {
			return new Object[] { id_g, alias_g, mid_g, img_g, type_g, time_g,
					status_g };
		}

		public void setId_g(String id_g) {
			this.id_g = id_g;
		}

		public void setAlias_g(String alias_g) {
			this.alias_g = alias_g;
		}

		public void setMid_g(String mid_g) {
			this.mid_g = mid_g;
		}

		public void setImg_g(String img_g) {
			this.img_g = img_g;
		}

		public void setType_g(int type_g) {
			this.type_g = type_g;
		}

		public void setTime_g(long time_g) {
			this.time_g = time_g;
		}

		public void setStatus_g(int status_g) {
			this.status_g = status_g;
		}

		public void setSender_g(String sender_g) {
			this.sender_g = sender_g;
		}

		public boolean isGrp() {
			return ImDbI.isGrp(id_g);
		}

	}

	public static final String DB_F_NAME = "_iml_dy_.dbf";
	public static final String DB_SCRIPT_F = "_iml_dy_.sql";

	@Override
	public synchronized void close() {
		if (db_ != null) {
			db_.close();
		}
	}

	// 个人消息分组
	public static final int MSG_T_MINE = -10;
	// 系统消息分组
	public static final int MSG_T_N = 1;

	public static final int MG_S_N = 0;
	// 待发送
	public static final int MG_S_PENDING = 1;
	// 发送错误
	public static final int MG_S_ERR = 2;

	/**
	 * Lists groups of type MSG_T_N, each joined to its latest message via MID_G and to its
	 * sender's alias by matching M.S against another group's ID_G; a group with no such message
	 * still appears with empty message columns.
	 */
	public List<MsgG> listMsgG() {
		String sql = "";
		// 分组表和消息表
		sql += "SELECT DISTINCT G.*, M.*,MG.ALIAS_G AS SENDER_G FROM _MS_G_ G LEFT JOIN _IM_M_ M ON G.MID_G=M.I LEFT JOIN _MS_G_ MG ON M.S=MG.ID_G WHERE G.TYPE_G=? ";
		sql += "ORDER BY G.TIME_G DESC";

		return db_.rawQuery(sql, new String[] { MSG_T_N + "" }, MsgG.class,
				true);
	}

	public List<MsgG> listMsgG_() {
		String sql = "";
		// 分组表
		sql += "SELECT G.* FROM _MS_G_ G ";
		sql += "ORDER BY G.TIME_G DESC";

		return db_.rawQuery(sql, MsgG.class, true);
	}

	// 加载组内消息
	public List<MsgG> listMsgGs(MsgG t) {
		// A null group yields null, as does a one-to-one group when no MSG_T_MINE row exists,
		// rather than an empty list.
		if (t == null) {
			return null;
		}

		String sql = "";
		// 分组表和消息表
		sql += "SELECT G.*, M.* FROM _IM_M_ M LEFT JOIN _MS_G_ G ON G.ID_G=M.S WHERE ";

		// The group id is bound with no % signs, so only messages whose recipient R matches the
		// whole id are loaded, oldest first.
		if (t.isGrp()) {
			sql += " M.R LIKE ?";
			sql += "ORDER BY M.TIME ASC";
			return db_.rawQuery(sql, new String[] { t.id_g }, MsgG.class, true);
		} else {
			MsgG mg = findMine();
			if (mg != null) {// 我的消息
				sql += " (M.S=? AND M.R LIKE ?) OR (M.S=? AND M.R LIKE ?)";
				sql += "ORDER BY M.TIME ASC";
				return db_.rawQuery(sql, new String[] { t.id_g,
						"%" + mg.id_g + "%", mg.id_g, t.id_g }, MsgG.class,
						true);
			}
		}
		return null;
	}

	// 批量标记消息状态
	public void mask(List<MsgG> gss, int status) {
		if (gss == null || gss.isEmpty()) {
			return;
		}

		// Collects each entry's i and passes status to mark; a null or empty list
		// marks nothing.
		List<String> ids = new ArrayList<String>();
		for (MsgG g : gss) {
			ids.add(g.i);
		}

		mark(ids, status);
	}

	public void addMsgG(MsgG g) {
		db_.exec("INSERT INTO _MS_G_ (ID_G,ALIAS_G,MID_G,IMG_G,TYPE_G,TIME_G,STATUS_G) VALUES (?,?,?,?,?,?,?)",
				new Object[] { g.id_g, g.alias_g, g.mid_g, g.img_g, g.type_g,
						g.time_g, g.status_g });
	}

	public void updateMsgG(String g, String mid, long tm) {
		db_.exec("UPDATE _MS_G_ SET MID_G=?,TIME_G=? WHERE ID_G=?", new Object[] {
				mid, tm, g });
	}

	public void updateMsgG(String g, int status_g) {
		db_.exec("UPDATE _MS_G_ SET STATUS_G=? WHERE ID_G=?", new Object[] { status_g, g });
	}

	public void updateMsgG(String g, String alias_g, String imgg) {
		db_.exec("UPDATE _MS_G_ SET ALIAS_G=?,IMG_G=? WHERE ID_G=?",
				new Object[] { alias_g, imgg, g });
	}

	// 查找分组
	public MsgG find(String g, int type) {
		return db_.rawQueryOne("SELECT * FROM _MS_G_ WHERE ID_G=? AND TYPE_G=?", new String[] {
				g, type + "" }, MsgG.class, true);
	}

	// 查找消息分组
	public MsgG findByMid(String mid) {
		// Finds the group of message mid's sender by joining M.S to ID_G.
		String sql = "SELECT M.*,G.* FROM _MS_G_ G JOIN _IM_M_ M ON M.S=G.ID_G WHERE M.I=?";
		return db_.rawQueryOne(sql, new String[] { mid }, MsgG.class, true);
	}

	// 查找个人信息分组
	public MsgG findMine() {
		return db_.rawQueryOne("SELECT * FROM _MS_G_ WHERE TYPE_G=?", new String[] { MSG_T_MINE + "" },
				MsgG.class, true);
	}

	// 清空
	public void clearMsgG() {
		db_.exec("DELETE FROM _MS_G_");
	}

	// ++++ 功能函数

	// 递增消息编号
	public synchronized String nmid() {
		String sql = "SELECT VAL FROM _IM_ENV_ WHERE NAME='_IM_M_I' AND TYPE='_IM_'";
		Cursor cur = db_.Db().rawQuery(sql, null);
		if (cur.moveToNext()) {
			String mid = cur.getString(0);
			cur.close();
			sql = "UPDATE _IM_ENV_ SET VAL=VAL+1 WHERE NAME='_IM_M_I' AND TYPE='_IM_'";
			db_.exec(sql); // 更新
			return mid;
		} else {
			cur.close();
			sql = "INSERT INTO _IM_ENV_ VALUES('_IM_M_I','1','_IM_')";
			db_.exec(sql); // 初始化
		}

		return "0";
	}

	// 判断是否组
	public static boolean isGrp(String r) {
		// True only for ids beginning with "G-": "G-3" is a group, "U-3" or null is not.
		return r != null && r.matches("^G\\-.*$");
	}
}
