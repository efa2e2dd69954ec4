// Stand-in for the app's discussion server (dms base): topics of a course, their comments and replies, likes.
package stubsrv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Topics (COMMENT, DISCUSS, QUESTION, NOTE, WEIBO) keyed by course id; comments with replies (pid); one vote per user, target and op. */
final class Topics {
	private Topics() {
	}

	static JsonObject handle(Store st, Http h, JsonObject me) {
		int uid = me == null ? 0 : Store.I(me, "uid");
		if (h.path.equals("/dms/listTopic")) {
			return listTopic(st, h, uid);
		}
		if (h.path.equals("/dms/listComment")) {
			return listComment(st, h, uid);
		}
		if (h.path.equals("/dms/usr/addComment")) {
			if (h.s("topicId").isEmpty()) {
				return Http.err(1, "缺少参数topicId");
			}
			JsonObject t = st.find("topics", "tid", h.s("topicId"));
			return t == null ? Http.err(2, "主题不存在") : addComment(st, h, me, t);
		}
		if (h.path.equals("/dms/usr/addTopic")) {
			String type = h.s("type");
			if (!type.matches("NOTE|QUESTION|DISCUSS|WEIBO")) {
				return Http.err(1, "主题类型不正确");
			}
			if (st.find("courses", "id", h.s("key")) == null) {
				return Http.err(2, "课程不存在");
			}
			if (h.s("msg").trim().isEmpty()) {
				return Http.err(3, "内容不能为空");
			}
			JsonObject t = topic(st, h.s("key"), type, h.s("name"), h.s("msg"), uid);
			t.addProperty("tag", h.s("tag"));
			t.add("attrs", attrs(h.s("attrs")));
			return Http.ok(null);
		}
		if (h.path.equals("/dms/usr/op")) {
			String type = h.s("type"), op = h.s("op");
			if (!type.matches("TOPIC|COMMENT") || !op.matches("UP|DOWN")) {
				return Http.err(2, "参数不正确");
			}
			JsonObject target = st.find(type.equals("TOPIC") ? "topics" : "comments", "tid", h.s("tid"));
			if (target == null) {
				return Http.err(3, "请求的数据未找到");
			}
			if (!st.votes.add(uid + "|" + type + "|" + h.s("tid") + "|" + op)) {
				return Http.err(1, op.equals("UP") ? "已赞过" : "已踩过");
			}
			String k = op.equals("UP") ? "up" : "down";
			target.addProperty(k, Store.I(target, k) + 1);
			return Http.ok(null);
		}
		return null;
	}

	/** The COMMENT topic of a course (it holds the ratings), made on first use. */
	static JsonObject commentTopic(Store st, int cid) {
		for (JsonObject t : st.list("topics")) {
			if (Store.S(t, "key").equals(String.valueOf(cid)) && Store.S(t, "type").equals("COMMENT")) {
				return t;
			}
		}
		JsonObject c = st.find("courses", "id", cid);
		return topic(st, String.valueOf(cid), "COMMENT", Store.S(c, "name"), "", Store.I(c, "user"));
	}

	private static JsonObject topic(Store st, String key, String type, String name, String msg, int uid) {
		JsonObject t = new JsonObject();
		t.addProperty("tid", st.nextId());
		t.addProperty("key", key);
		t.addProperty("type", type);
		t.addProperty("name", name);
		t.addProperty("msg", msg);
		t.addProperty("tag", "");
		t.addProperty("uid", uid);
		t.addProperty("time", Store.now());
		t.addProperty("status", "N");
		t.add("attrs", new JsonObject());
		st.add("topics", t);
		return t;
	}

	/**
	 * A comment on topic t (pid 0) or a reply to one of its comments. A rating (a comment on a COMMENT topic) needs a user
	 * who joined the course and is not its author.
	 */
	static JsonObject addComment(Store st, Http h, JsonObject me, JsonObject t) {
		int uid = Store.I(me, "uid"), pid = h.i("pid", 0);
		if (h.s("msg").trim().isEmpty()) {
			return Http.err(1, "评论内容不能为空");
		}
		if (pid != 0) {
			JsonObject parent = st.find("comments", "tid", pid);
			if (parent == null || Store.I(parent, "topicId") != Store.I(t, "tid")) {
				return Http.err(2, "回复的评论不存在");
			}
		} else if (Store.S(t, "type").equals("COMMENT")) {
			JsonObject c = st.find("courses", "id", Store.S(t, "key"));
			if (Store.I(c, "user") == uid) {
				return Http.err(3, "不允许评价自己的课程");
			}
			if (!st.enrolled(uid, Store.I(c, "id"))) {
				return Http.err(4, "请先参与课程");
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("tid", st.nextId());
		o.addProperty("topicId", Store.I(t, "tid"));
		o.addProperty("pid", pid);
		o.addProperty("uid", uid);
		o.addProperty("msg", h.s("msg"));
		o.addProperty("time", Store.now());
		o.addProperty("up", 0);
		o.addProperty("accepted", 0);
		JsonObject attrs = attrs(h.s("attrs"));
		if (Store.S(t, "type").equals("COMMENT") && pid == 0 && !attrs.has("SCORE")) {
			attrs.addProperty("SCORE", "3");
		}
		o.add("attrs", attrs);
		st.add("comments", o);
		return Http.ok(null);
	}

	private static JsonObject attrs(String json) {
		try {
			JsonElement e = JsonParser.parseString(json);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	/** listTopic: the topics of course searchKey whose type is in topic, newest first, paged; mine=1 or uid=U keeps one author's. */
	private static JsonObject listTopic(Store st, Http h, int uid) {
		String key = h.s("searchKey");
		List<String> types = java.util.Arrays.asList(h.s("topic").split(","));
		if (types.contains("COMMENT") && st.find("courses", "id", key) != null) {
			commentTopic(st, Integer.parseInt(key));
		}
		int author = h.s("mine").equals("1") ? uid : h.i("uid", -1);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject t : st.list("topics")) {
			if (Store.S(t, "key").equals(key) && types.contains(Store.S(t, "type")) && (author == -1 || Store.I(t, "uid") == author)) {
				l.add(t);
			}
		}
		sort(l, false);
		int pn = h.i("pageNo", 1), ps = h.i("pageSize", 10);
		JsonArray a = new JsonArray();
		for (JsonObject t : Courses.page(l, pn, ps)) {
			a.add(topicOut(st, t, uid, h.i("commenets", 0)));
		}
		return Http.ok(listData(a, l.size(), pn, ps, null));
	}

	/** listComment: the comments of a topic (attrKey/attrValue filter them), or with commentId the replies to one comment. */
	private static JsonObject listComment(Store st, Http h, int uid) {
		JsonObject t = st.find("topics", "tid", h.s("topicId"));
		if (t == null) {
			JsonObject r = Http.err(h.s("topicId").isEmpty() ? 1 : 2, h.s("topicId").isEmpty() ? "缺少参数topicId" : "主题不存在");
			r.add("data", new JsonObject());
			return r;
		}
		int parent = h.i("commentId", 0);
		List<JsonObject> top = new ArrayList<JsonObject>(), l = new ArrayList<JsonObject>();
		for (JsonObject c : st.list("comments")) {
			if (Store.I(c, "topicId") == Store.I(t, "tid") && Store.I(c, "pid") == parent) {
				top.add(c);
			}
		}
		sort(top, true);
		for (JsonObject c : top) {
			JsonObject attrs = c.has("attrs") ? c.getAsJsonObject("attrs") : new JsonObject();
			if (h.s("attrKey").isEmpty() || Store.S(attrs, h.s("attrKey")).equals(h.s("attrValue"))) {
				l.add(c);
			}
		}
		if (h.s("order").equals("desc")) {
			Collections.reverse(l);
		}
		int pn = h.i("pageNo", 1), ps = h.i("pageSize", 10);
		if (parent == 0 && pn == 1) {
			t.addProperty("clicks", Store.I(t, "clicks") + 1);
		}
		JsonArray a = new JsonArray();
		for (JsonObject c : Courses.page(l, pn, ps)) {
			JsonObject o = c.deepCopy();
			o.addProperty("uName", Store.S(st.user(Store.I(c, "uid")), "alias"));
			o.addProperty("up", Store.I(c, "up"));
			o.addProperty("isUp", st.votes.contains(uid + "|COMMENT|" + Store.I(c, "tid") + "|UP"));
			o.addProperty("floorNo", top.indexOf(c) + (parent == 0 ? 2 : 1));
			if (!o.has("attrs")) {
				o.add("attrs", new JsonObject());
			}
			a.add(o);
		}
		return Http.ok(listData(a, l.size(), pn, ps, topicOut(st, t, uid, 0)));
	}

	private static JsonObject listData(JsonArray list, int total, int pn, int ps, JsonObject topic) {
		JsonObject d = new JsonObject();
		d.add("list", list);
		d.addProperty("total", total);
		d.addProperty("pageNo", pn);
		d.addProperty("pageSize", ps);
		if (topic != null) {
			d.add("topic", topic);
		}
		return d;
	}

	/** A topic with counts and the flags of user uid, and its latest n comments. */
	private static JsonObject topicOut(Store st, JsonObject t, int uid, int n) {
		JsonObject o = t.deepCopy();
		int tid = Store.I(t, "tid");
		List<JsonObject> cs = new ArrayList<JsonObject>();
		boolean commented = false, accepted = false;
		for (JsonObject c : st.list("comments")) {
			if (Store.I(c, "topicId") == tid) {
				cs.add(c);
				commented |= Store.I(c, "uid") == uid && Store.I(c, "pid") == 0;
				accepted |= Store.I(c, "accepted") == 1;
			}
		}
		o.addProperty("uname", Store.S(st.user(Store.I(t, "uid")), "alias"));
		o.addProperty("up", Store.I(t, "up"));
		o.addProperty("down", Store.I(t, "down"));
		o.addProperty("clicks", Store.I(t, "clicks"));
		o.addProperty("floorsCount", 1 + cs.size());
		o.addProperty("ADD1", Store.S(t, "ADD1"));
		o.addProperty("isUp", st.votes.contains(uid + "|TOPIC|" + tid + "|UP"));
		o.addProperty("isDown", st.votes.contains(uid + "|TOPIC|" + tid + "|DOWN"));
		o.addProperty("isComment", commented);
		o.addProperty("isAccepted", accepted);
		JsonObject attrs = t.has("attrs") ? t.getAsJsonObject("attrs").deepCopy() : new JsonObject();
		attrs.addProperty("IMG", Store.S(attrs, "IMG"));
		attrs.addProperty("img", Store.S(attrs, "IMG"));
		o.add("attrs", attrs);
		sort(cs, false);
		JsonArray latest = new JsonArray();
		for (JsonObject c : cs.subList(0, Math.min(n, cs.size()))) {
			JsonObject r = new JsonObject();
			r.addProperty("msg", Store.S(c, "msg"));
			r.addProperty("time", Store.S(c, "time"));
			r.addProperty("uName", Store.S(st.user(Store.I(c, "uid")), "alias"));
			r.addProperty("up", Store.I(c, "up"));
			latest.add(r);
		}
		o.add("comments", latest);
		return o;
	}

	/** Orders by time, then by id (ids grow with time). */
	private static void sort(List<JsonObject> l, final boolean asc) {
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject x, JsonObject y) {
				int c = Store.S(x, "time").compareTo(Store.S(y, "time"));
				c = c != 0 ? c : Store.I(x, "tid") - Store.I(y, "tid");
				return asc ? c : -c;
			}
		});
	}
}
