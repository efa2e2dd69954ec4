// Stand-in for org.cny.awf.util.SQLite of the outside library org.cny.awf: a SQLite database that maps rows to objects.
package org.cny.awf.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rows map to new objects through their public fields (inherited ones too), by column name.
 */
public class SQLite {

	protected final SQLiteDatabase db;

	public SQLite(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Opens or creates the database file; runs the script's statements when checkTable is
	 * missing.
	 */
	public static SQLite loadDb(Context ctx, String dbFile, String checkTable, String script) {
		java.io.File f = ctx.getDatabasePath(dbFile);
		f.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cur = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { checkTable });
		boolean has = cur.moveToNext();
		cur.close();
		if (!has) {
			db.beginTransaction();
			try {
				for (String sql : script.split(";")) {
					if (!sql.trim().isEmpty()) {
						db.execSQL(sql);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return new SQLite(db);
	}

	public SQLiteDatabase Db() {
		return this.db;
	}

	public void exec(String sql, Object... args) {
		this.db.execSQL(sql, args);
	}

	public <T> List<T> rawQuery(String sql, Class<T> cls, boolean icase) {
		return this.rawQuery(sql, null, cls, icase);
	}

	public <T> List<T> rawQuery(String sql, String[] args, Class<T> cls, boolean icase) {
		Cursor cur = this.db.rawQuery(sql, args);
		try {
			List<T> rs = new ArrayList<T>();
			while (cur.moveToNext()) {
				rs.add(row(cur, cls, icase));
			}
			return rs;
		} finally {
			cur.close();
		}
	}

	public <T> T rawQueryOne(String sql, String[] args, Class<T> cls, boolean icase) {
		Cursor cur = this.db.rawQuery(sql, args);
		try {
			return cur.moveToNext() ? row(cur, cls, icase) : null;
		} finally {
			cur.close();
		}
	}

	public void close() {
		this.db.close();
	}

	protected static <T> T row(Cursor cur, Class<T> cls, boolean icase) {
		try {
			Map<String, Field> fs = new HashMap<String, Field>();
			for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					String n = icase ? f.getName().toLowerCase(Locale.ENGLISH) : f.getName();
					if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !Modifier.isFinal(m) && !fs.containsKey(n)) {
						fs.put(n, f);
					}
				}
			}
			T o = cls.newInstance();
			for (int i = 0; i < cur.getColumnCount(); i++) {
				String n = icase ? cur.getColumnName(i).toLowerCase(Locale.ENGLISH) : cur.getColumnName(i);
				Field f = fs.get(n);
				if (f == null || cur.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == String.class) {
					f.set(o, cur.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(o, cur.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(o, cur.getLong(i));
				} else if (t == float.class || t == Float.class) {
					f.set(o, cur.getFloat(i));
				} else if (t == double.class || t == Double.class) {
					f.set(o, cur.getDouble(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(o, cur.getInt(i) != 0);
				} else if (t == byte[].class) {
					f.set(o, cur.getType(i) == Cursor.FIELD_TYPE_BLOB ? cur.getBlob(i) : cur.getString(i).getBytes("UTF-8"));
				} else if (t == String[].class) {
					f.set(o, cur.getString(i).split(","));
				}
			}
			return o;
		} catch (Exception e) {
			throw new RuntimeException("map row to " + cls.getName() + " err", e);
		}
	}
}
