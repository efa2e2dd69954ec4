// Stand-in for the app's sign-on server (sso base and SRV-SSO) and the HTTP side of its messaging server (SRV-D, SRV-U, SRV-I).
package stubsrv;

import java.util.LinkedHashSet;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Login, register, token check, anonymous login; device registration, contact lookup, file upload, customer service. */
final class Sign {
	private Sign() {
	}

	static JsonObject handle(Store st, Http h) {
		String path = h.path;
		if (path.equals("/sso/api/login")) {
			JsonObject u = st.find("users", "usr", h.s("usr").trim());
			if (h.s("usr").trim().isEmpty() || h.s("pwd").isEmpty()) {
				return Http.err(1, "用户名和密码不能为空");
			}
			if (u == null || !Store.S(u, "pwd").equals(h.s("pwd"))) {
				return Http.err(2, "用户名或密码错误");
			}
			return signedIn(st, u);
		}
		if (path.equals("/ucenter/api/addUser")) {
			return addUser(st, h.s("usr").trim(), h.s("pwd"));
		}
		if (path.equals("/sso/api/auth")) {
			JsonObject u = st.userOf(h.s("token"));
			if (u == null) {
				return Http.err(1, "登录已失效，请重新登录");
			}
			JsonObject d = new JsonObject();
			d.addProperty("uid", Store.I(u, "uid"));
			d.add("usr", usr(u));
			return Http.ok(d);
		}
		if (path.equals("/sso/api/anonymousLogin")) {
			JsonObject u = new JsonObject();
			int uid = st.nextId();
			u.addProperty("uid", uid);
			u.addProperty("usr", "anonymous-" + uid);
			u.addProperty("alias", "匿名用户" + uid);
			u.addProperty("anonymous", true);
			st.add("users", u);
			JsonObject d = new JsonObject();
			d.addProperty("token", st.newToken(uid));
			return Http.ok(d);
		}
		if (path.equals("/imd/pub/api/regDevice")) {
			JsonObject r;
			if (h.s("appkey").isEmpty()) {
				r = Http.err(1, "appkey is required");
			} else {
				JsonObject dev = new JsonObject();
				dev.addProperty("id", "D-" + st.nextId());
				dev.addProperty("type", h.s("type"));
				dev.addProperty("dat", h.s("dat"));
				dev.addProperty("appkey", h.s("appkey"));
				st.devices.put(Store.S(dev, "id"), dev);
				JsonObject d = new JsonObject();
				d.addProperty("id", Store.S(dev, "id"));
				r = Http.ok(d);
			}
			r.addProperty("err", Store.S(r, "msg").isEmpty() ? null : Store.S(r, "msg"));
			return r;
		}
		if (path.equals("/imd/usr/api/listRinfo")) {
			return listRinfo(st, h);
		}
		if (path.equals("/imu/get-grp-info")) {
			if (h.file == null) {
				return Http.err(1, "没有上传文件");
			}
			return Http.ok(new com.google.gson.JsonPrimitive(Courses.saveFile(st, h, "im")));
		}
		if (path.equals("/imi/client-srv-list")) {
			JsonArray a = new JsonArray();
			for (JsonObject u : st.list("users")) {
				if ("waiter".equals(Store.S(u, "role"))) {
					JsonObject w = new JsonObject();
					w.addProperty("uuid", "U-" + Store.I(u, "uid"));
					w.addProperty("alias", Store.S(u, "alias"));
					w.addProperty("img", Store.S(u, "img"));
					a.add(w);
				}
			}
			return Http.ok(a);
		}
		return null;
	}

	/** Register: a phone (11 digits starting with 1) or an e-mail address, a non-empty password, not taken. */
	private static JsonObject addUser(Store st, String usr, String pwd) {
		if (usr.isEmpty()) {
			return Http.err(1, "请输入手机号或邮箱");
		}
		if (usr.matches("\\d+") && !usr.matches("1\\d{10}")) {
			return Http.err(2, "手机号格式不正确");
		}
		if (!usr.matches("\\d+") && !usr.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Http.err(3, "邮箱格式不正确");
		}
		if (pwd.isEmpty()) {
			return Http.err(4, "密码不能为空");
		}
		if (st.find("users", "usr", usr) != null) {
			return Http.err(5, "该账号已被注册");
		}
		JsonObject u = new JsonObject();
		u.addProperty("uid", st.nextId());
		u.addProperty("usr", usr);
		u.addProperty("pwd", pwd);
		u.addProperty("alias", usr);
		u.addProperty("role", "student");
		st.add("users", u);
		return signedIn(st, u);
	}

	/** {"code":0,"data":{"token","uid","usr"},"token"} with a new token for u. */
	private static JsonObject signedIn(Store st, JsonObject u) {
		String token = st.newToken(Store.I(u, "uid"));
		JsonObject d = new JsonObject();
		d.addProperty("token", token);
		d.addProperty("uid", Store.I(u, "uid"));
		d.add("usr", usr(u));
		JsonObject r = Http.ok(d);
		r.addProperty("token", token);
		return r;
	}

	static JsonObject usr(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("tid", Store.I(u, "uid"));
		o.addProperty("usr", Store.S(u, "usr"));
		o.addProperty("alias", Store.S(u, "alias"));
		o.addProperty("img", Store.S(u, "img"));
		o.add("attrs", u.has("attrs") ? u.get("attrs") : new JsonArray());
		return o;
	}

	/** Contact info: own (self=1), one R (tr), the R of an app user (tuid), or all conversations and groups. */
	private static JsonObject listRinfo(Store st, Http h) {
		JsonObject me = st.userOf(h.s("token"));
		if (me == null) {
			return Http.err(301, "请先登录");
		}
		String mine = "U-" + Store.I(me, "uid");
		Set<String> rs = new LinkedHashSet<String>();
		if (h.s("self").equals("1")) {
			rs.add(mine);
		} else if (!h.s("tr").isEmpty()) {
			rs.add(h.s("tr"));
		} else if (!h.s("tuid").isEmpty()) {
			rs.add("U-" + h.s("tuid"));
		} else {
			for (JsonObject g : st.list("groups")) {
				if (g.getAsJsonArray("members").toString().contains("\"" + mine + "\"")) {
					rs.add(Store.S(g, "id"));
				}
			}
			for (JsonObject m : st.list("messages")) {
				if (Store.S(m, "s").equals(mine)) {
					rs.add(Store.S(m, "a").startsWith("G-") ? Store.S(m, "a") : Store.S(m, "d"));
				} else if (Store.S(m, "d").equals(mine)) {
					rs.add(Store.S(m, "a"));
				}
			}
		}
		JsonArray a = new JsonArray();
		for (String r : rs) {
			JsonObject ri = rinfo(st, r);
			if (ri != null) {
				a.add(ri);
			}
		}
		return Http.ok(a);
	}

	/** {r, alias, img, type}: type 0 user, 1 group, 2 robot; null when r names nobody. */
	static JsonObject rinfo(Store st, String r) {
		JsonObject o = new JsonObject();
		o.addProperty("r", r);
		if (r.startsWith("U-")) {
			JsonObject u = st.find("users", "uid", r.substring(2));
			if (u == null) {
				return null;
			}
			o.addProperty("alias", Store.S(u, "alias"));
			o.addProperty("img", Store.S(u, "img"));
			o.addProperty("type", 0);
		} else if (r.startsWith("G-")) {
			JsonObject g = st.find("groups", "id", r);
			if (g == null) {
				return null;
			}
			o.addProperty("alias", Store.S(g, "name"));
			o.addProperty("img", Store.S(g, "img"));
			o.addProperty("type", 1);
		} else if (r.startsWith("S-Robot")) {
			o.addProperty("alias", r);
			o.addProperty("img", Store.S(st.seed.getAsJsonObject("robot"), "img"));
			o.addProperty("type", 2);
		} else {
			return null;
		}
		return o;
	}
}
