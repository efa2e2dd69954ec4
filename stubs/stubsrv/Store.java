// Stand-in for the app's servers: the in-memory store they share, loaded at start from seed.json.
package stubsrv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Every kind of record is a JSON object in a list named as in seed.json (users, courses, intros, sections, tqe,
 * topics, comments, questions, papers, bankPapers, sheets, enrollments, studies, groups); callers hold the lock
 * (the Store itself) while they read or change it.
 */
final class Store {
	static final String BASE = "http://127.0.0.1:" + StubServers.HTTP_PORT;

	final JsonObject seed;
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Set<String> votes = new HashSet<String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();
	private int seq = 100000;

	Store(String json) {
		seed = JsonParser.parseString(json).getAsJsonObject();
		for (JsonObject u : list("users")) {
			if (u.has("tokens")) {
				for (JsonElement t : u.getAsJsonArray("tokens")) {
					tokens.put(t.getAsString(), I(u, "uid"));
				}
				u.remove("tokens");
			}
		}
		// Every seeded picture is served by the file server as a plain PNG.
		Matcher m = Pattern.compile(Pattern.quote(BASE) + "(/fs/[A-Za-z0-9_./-]+\\.png)").matcher(json);
		while (m.find()) {
			files.put(m.group(1), png(m.group(1).hashCode()));
		}
	}

	/** Reads stubs/stubsrv/seed.json from the working directory or from a folder above the classes. */
	static Store load() throws Exception {
		String f = "stubs/stubsrv/seed.json";
		File file = new File(System.getProperty("stubsrv.seed", f));
		java.security.CodeSource cs = Store.class.getProtectionDomain().getCodeSource();
		File dir = file.isFile() || cs == null ? null : new File(cs.getLocation().toURI());
		while (!file.isFile() && dir != null) {
			file = new File(dir, f);
			dir = dir.getParentFile();
		}
		InputStream in = new FileInputStream(file);
		try {
			return new Store(new String(Http.read(in), Http.UTF8));
		} finally {
			in.close();
		}
	}

	List<JsonObject> list(String kind) {
		if (!seed.has(kind)) {
			seed.add(kind, new JsonArray());
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(kind)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	void add(String kind, JsonObject o) {
		list(kind);
		seed.getAsJsonArray(kind).add(o);
	}

	/** The first record of kind whose field k holds v (compared as text), or null. */
	JsonObject find(String kind, String k, Object v) {
		for (JsonObject o : list(kind)) {
			if (o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsString().equals(String.valueOf(v))) {
				return o;
			}
		}
		return null;
	}

	int nextId() {
		return ++seq;
	}

	JsonObject user(int uid) {
		return find("users", "uid", uid);
	}

	/** The user the token belongs to, or null. */
	JsonObject userOf(String token) {
		Integer uid = token == null ? null : tokens.get(token);
		return uid == null ? null : user(uid);
	}

	String newToken(int uid) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, uid);
		return t;
	}

	boolean enrolled(int uid, int cid) {
		for (JsonObject e : list("enrollments")) {
			if (I(e, "uid") == uid && I(e, "cid") == cid) {
				return true;
			}
		}
		return false;
	}

	static int I(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
	}

	static String S(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A 60x40 PNG of one colour picked by seed. */
	static byte[] png(int seed) {
		try {
			int w = 60, h = 40;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(new byte[] { (byte) (seed >> 16), (byte) (seed >> 8), (byte) seed });
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		byte[] t = type.getBytes(Http.UTF8);
		out.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length });
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(t);
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}
