// Stand-in for the app's servers: the HTTP plumbing they share (parameters, uploads, JSON replies).
package stubsrv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

/** One request: query and form (or multipart) parameters merged, the uploaded file part, and the reply helpers. */
final class Http {
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	/** Returned by a handler that has sent its reply itself. */
	static final JsonObject SENT = new JsonObject();

	final HttpExchange ex;
	final String path;
	final Map<String, String> p = new HashMap<String, String>();
	byte[] file;
	String fileName;

	Http(HttpExchange ex) throws IOException {
		this.ex = ex;
		this.path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery());
		byte[] body = read(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data")) {
			multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0) {
			form(new String(body, UTF8));
		}
	}

	String s(String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	/** The int parameter k, or def when it is missing or not a number. */
	int i(String k, int def) {
		try {
			return Integer.parseInt(s(k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** {"code":code,"data":data,"msg":msg}. */
	static JsonObject env(int code, JsonElement data, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.add("data", data == null ? JsonNull.INSTANCE : data);
		o.addProperty("msg", msg);
		return o;
	}

	static JsonObject ok(JsonElement data) {
		return env(0, data, "");
	}

	static JsonObject err(int code, String msg) {
		return env(code, null, msg);
	}

	void json(JsonElement o) throws IOException {
		send(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF8));
	}

	void send(int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private void form(String q) throws IOException {
		if (q == null) {
			return;
		}
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int eq = kv.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
			p.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	/** Text parts become parameters; the part with a filename is the uploaded file. */
	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(UTF8);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0 || start > body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
			String head = new String(body, start, headEnd - start, UTF8);
			byte[] val = new byte[Math.max(0, next - 2 - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, val, 0, val.length);
			String name = attr(head, "name");
			String fn = attr(head, "filename");
			if (fn != null) {
				file = val;
				fileName = fn;
			} else if (name != null) {
				p.put(name, new String(val, UTF8));
			}
			at = next;
		}
	}

	private static String attr(String head, String a) {
		int i = head.indexOf(" " + a + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + a + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + a.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] b, byte[] sub, int from) {
		outer: for (int i = from; i <= b.length - sub.length; i++) {
			for (int j = 0; j < sub.length; j++) {
				if (b[i + j] != sub[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
