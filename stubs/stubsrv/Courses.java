// Stand-in for the app's course server (rcp base), exam server (ebs base) and file server (fs base).
package stubsrv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/** Courses and question banks, directory, study trace, joining; papers, answer sheets and grading; files. */
final class Courses {
	private Courses() {
	}

	/** me is the token's user or null; writes under usr/ have been refused before when it is null. */
	static JsonObject handle(Store st, Http h, JsonObject me) throws java.io.IOException {
		String p = h.path;
		int uid = me == null ? 0 : Store.I(me, "uid");
		if (p.equals("/rcp/get-course-list")) {
			return courseList(st, h, uid);
		}
		if (p.equals("/rcp/index-course-list")) {
			return indexList(st, uid);
		}
		if (p.equals("/rcp/usr/get-purchased-course")) {
			return purchased(st, h, uid);
		}
		if (p.equals("/rcp/mobile/json/all_course.json")) {
			return st.seed.getAsJsonObject("catalogue");
		}
		if (p.equals("/rcp/mobile/json/menu.json")) {
			return Http.ok(st.seed.get("menu"));
		}
		if (p.equals("/fs/Fsrv/srv/api/uload")) {
			return h.file == null ? Http.err(1, "没有上传文件") : Http.ok(new JsonPrimitive(saveFile(st, h, "f")));
		}
		String cidKey = p.equals("/rcp/get-course") || p.equals("/rcp/usr/purchase-course") || p.equals("/rcp/get-course-intro") ? "id"
				: p.equals("/rcp/get-section") || p.equals("/rcp/get-tqe") || p.equals("/rcp/usr/addComment") ? "courseId"
						: p.equals("/rcp/courseContent.html") || p.startsWith("/rcp/usr/student-") || p.equals("/rcp/usr/record-study")
								|| p.equals("/rcp/auth/bank/list-bank-paper") ? "cid" : null;
		if (cidKey != null) {
			if (h.s(cidKey).isEmpty()) {
				return Http.err(1, "缺少参数" + cidKey);
			}
			JsonObject c = st.find("courses", "id", h.s(cidKey));
			if (c == null) {
				return Http.err(2, "请求的数据未找到");
			}
			return course(st, h, uid, me, c);
		}
		if (p.startsWith("/ebs/")) {
			return exam(st, h, uid);
		}
		return null;
	}

	private static JsonObject course(Store st, Http h, int uid, JsonObject me, JsonObject c) throws java.io.IOException {
		String p = h.path;
		int cid = Store.I(c, "id");
		boolean mine = uid != 0 && (st.enrolled(uid, cid) || Store.I(c, "user") == uid);
		if (p.equals("/rcp/get-course")) {
			JsonObject d = row(st, c, uid);
			d.add("allType", c.get("allType"));
			d.add("guideNames", c.has("guideNames") ? c.get("guideNames") : new JsonArray());
			return Http.ok(d);
		}
		if (p.equals("/rcp/usr/purchase-course")) {
			if (Store.I(c, "user") == uid) {
				return Http.err(3, "不允许参与自己的课程");
			}
			if (st.enrolled(uid, cid)) {
				return Http.err(4, "你已经参与过这门课程");
			}
			JsonObject e = new JsonObject();
			e.addProperty("uid", uid);
			e.addProperty("cid", cid);
			e.addProperty("time", Store.now());
			st.add("enrollments", e);
			return Http.ok(null);
		}
		if (p.equals("/rcp/get-course-intro")) {
			JsonArray a = new JsonArray();
			for (JsonObject i : st.list("intros")) {
				if (Store.I(i, "courseId") == cid) {
					JsonObject o = i.deepCopy();
					o.remove("courseId");
					a.add(o);
				}
			}
			return Http.ok(a);
		}
		if (p.equals("/rcp/get-section")) {
			List<JsonObject> chapters = sections(st, cid, 0);
			if (chapters.isEmpty()) {
				return Http.ok(null);
			}
			JsonObject d = new JsonObject();
			d.addProperty("cid", cid);
			d.addProperty("status", Store.S(c, "status"));
			d.addProperty("price", Store.I(c, "price"));
			d.addProperty("isbuy", mine);
			JsonArray items = new JsonArray();
			for (JsonObject ch : chapters) {
				JsonObject o = item(ch, mine);
				for (JsonObject s : sections(st, cid, Store.I(ch, "tid"))) {
					o.getAsJsonArray("childItems").add(item(s, mine));
				}
				items.add(o);
			}
			d.add("items", items);
			return Http.ok(d);
		}
		if (p.equals("/rcp/courseContent.html")) {
			return page(st, h, c);
		}
		if (p.equals("/rcp/usr/record-study")) {
			JsonObject s = st.find("sections", "tid", h.s("tid"));
			if (s == null || Store.I(s, "courseId") != cid) {
				return Http.err(2, "请求的数据未找到");
			}
			JsonObject r = new JsonObject();
			r.addProperty("uid", uid);
			r.addProperty("cid", cid);
			r.addProperty("tid", Store.I(s, "tid"));
			r.addProperty("time", Store.now());
			r.addProperty("duration", Math.max(0, h.i("d", 0)));
			st.add("studies", r);
			return Http.ok(null);
		}
		if (p.equals("/rcp/usr/student-study-progress")) {
			return Http.ok(trace(st, c, uid, true));
		}
		if (p.equals("/rcp/usr/student-time-line")) {
			JsonObject d = trace(st, c, uid, false);
			List<JsonObject> mineStudies = new ArrayList<JsonObject>();
			for (JsonObject r : st.list("studies")) {
				if (Store.I(r, "uid") == uid && Store.I(r, "cid") == cid) {
					mineStudies.add(0, r);
				}
			}
			JsonArray list = new JsonArray();
			for (JsonObject r : page(mineStudies, h.i("pageNo", 1), h.i("pageSize", 10))) {
				JsonObject s = st.find("sections", "tid", Store.I(r, "tid"));
				JsonObject ch = st.find("sections", "tid", Store.I(s, "pid"));
				JsonArray secs = new JsonArray();
				for (JsonObject x : ch == null ? new JsonObject[] { s } : new JsonObject[] { ch, s }) {
					JsonObject o = new JsonObject();
					o.addProperty("tid", Store.I(x, "tid"));
					o.addProperty("pid", Store.I(x, "pid"));
					o.addProperty("title", Store.S(x, "name"));
					secs.add(o);
				}
				JsonObject t = new JsonObject();
				t.addProperty("type", 10);
				t.addProperty("time", Store.S(r, "time"));
				JsonObject data = new JsonObject();
				data.add("sections", secs);
				t.add("data", data);
				list.add(t);
			}
			d.add("list", list);
			return Http.ok(d);
		}
		if (p.equals("/rcp/get-tqe")) {
			JsonArray items = new JsonArray();
			for (JsonObject t : st.list("tqe")) {
				if (Store.I(t, "courseId") != cid || Store.I(t, "type") != h.i("type", 0)) {
					continue;
				}
				JsonObject o = t.deepCopy();
				o.remove("courseId");
				if (t.has("teacher")) {
					JsonArray names = new JsonArray();
					for (JsonElement u : t.getAsJsonArray("teacher")) {
						names.add(Store.S(st.user(u.getAsInt()), "alias"));
					}
					o.add("teacherName", names);
				}
				if (t.has("paperId")) {
					// the evaluation's paper as ExtraRecord, with its id and the user's latest sheet (aid)
					JsonObject item = paperItem(st, st.find("bankPapers", "paperId", Store.I(t, "paperId")), uid);
					JsonObject paper = item.getAsJsonObject("extra");
					paper.addProperty("id", Store.I(item, "id"));
					paper.addProperty("aid", Store.I(item, "aid"));
					JsonObject extra = new JsonObject();
					extra.add("paper", paper);
					o.add("extra", extra);
					o.remove("paperId");
				}
				items.add(o);
			}
			JsonObject d = new JsonObject();
			d.add("items", items);
			return Http.ok(d);
		}
		if (p.equals("/rcp/usr/addComment")) {
			JsonObject topic = Topics.commentTopic(st, cid);
			if (!h.s("topicId").isEmpty() && !h.s("topicId").equals(Store.S(topic, "tid"))) {
				return Http.err(2, "评价主题与课程不符");
			}
			return Topics.addComment(st, h, me, topic);
		}
		// auth/bank/list-bank-paper: the papers of the course's question bank, with the user's latest answer sheet.
		JsonArray a = new JsonArray();
		for (JsonObject pb : st.list("bankPapers")) {
			if (Store.I(pb, "bankId") == Store.I(c, "bankId")) {
				a.add(paperItem(st, pb, uid));
			}
		}
		return Http.ok(a);
	}

	/** A paper in a bank: {id, name, desc, bankId, p2bId, aid, status, extra{p2bId, bankId, answerIds, desc, a_status, name}}. */
	private static JsonObject paperItem(Store st, JsonObject pb, int uid) {
		JsonObject paper = st.find("papers", "id", Store.I(pb, "paperId"));
		JsonObject last = null;
		StringBuilder ids = new StringBuilder();
		for (JsonObject s : st.list("sheets")) {
			if (uid != 0 && Store.I(s, "uid") == uid && Store.I(s, "p2bId") == Store.I(pb, "p2bId")) {
				last = s;
				ids.append(ids.length() == 0 ? "" : ",").append(Store.I(s, "aId"));
			}
		}
		JsonObject extra = new JsonObject();
		extra.addProperty("p2bId", Store.I(pb, "p2bId"));
		extra.addProperty("bankId", Store.I(pb, "bankId"));
		extra.addProperty("answerIds", ids.toString());
		extra.addProperty("desc", Store.S(paper, "desc"));
		extra.addProperty("a_status", last == null ? "" : Store.S(last, "status"));
		extra.addProperty("name", Store.S(paper, "name"));
		JsonObject o = new JsonObject();
		o.addProperty("id", Store.I(paper, "id"));
		o.addProperty("name", Store.S(paper, "name"));
		o.addProperty("desc", Store.S(paper, "desc"));
		o.addProperty("bankId", Store.I(pb, "bankId"));
		o.addProperty("p2bId", Store.I(pb, "p2bId"));
		o.addProperty("aid", last == null ? 0 : Store.I(last, "aId"));
		o.addProperty("status", last == null ? "" : Store.S(last, "status"));
		o.add("extra", extra);
		return o;
	}

	/** The list-row fields of a course, with joinCnt counted and hasUserPurchased for uid. */
	static JsonObject row(Store st, JsonObject c, int uid) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "courseType", "name", "imgs", "description", "user", "price", "teachPrice", "score", "startTime",
				"bankId", "status" }) {
			o.add(k, c.get(k));
		}
		int n = 0;
		for (JsonObject e : st.list("enrollments")) {
			n += Store.I(e, "cid") == Store.I(c, "id") ? 1 : 0;
		}
		o.addProperty("joinCnt", n);
		o.addProperty("hasUserPurchased", uid != 0 && (st.enrolled(uid, Store.I(c, "id")) || Store.I(c, "user") == uid));
		return o;
	}

	/** get-course-list: param={"pa":{"pn","ps"},"filter":text or {menu key: value}}, matching courses paged. */
	private static JsonObject courseList(Store st, Http h, int uid) {
		JsonObject param;
		try {
			param = h.s("param").isEmpty() ? new JsonObject() : JsonParser.parseString(h.s("param")).getAsJsonObject();
		} catch (RuntimeException e) {
			return Http.err(2, "参数格式不正确");
		}
		JsonObject pa = param.has("pa") ? param.getAsJsonObject("pa") : new JsonObject();
		int pn = Math.max(1, pa.has("pn") ? pa.get("pn").getAsInt() : 1), ps = Math.max(1, pa.has("ps") ? pa.get("ps").getAsInt() : 10);
		JsonElement f = param.get("filter");
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject c : st.list("courses")) {
			boolean ok = true;
			if (f != null && f.isJsonPrimitive()) {
				ok = matches(c, f.getAsString());
			} else if (f != null && f.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : f.getAsJsonObject().entrySet()) {
					ok &= e.getValue().isJsonNull() || matches(c, e.getKey(), e.getValue().getAsString());
				}
			}
			if (ok) {
				hits.add(c);
			}
		}
		JsonArray a = new JsonArray();
		for (JsonObject c : page(hits, pn, ps)) {
			a.add(row(st, c, uid));
		}
		JsonObject r = Http.ok(a);
		r.add("pa", pa(pn, ps, hits.size()));
		return r;
	}

	/** Every word of text is found in the name, description or a filter attribute of c. */
	private static boolean matches(JsonObject c, String text) {
		String hay = Store.S(c, "name") + " " + Store.S(c, "description") + " " + (c.has("attrs") ? c.get("attrs").toString() : "");
		for (String w : text.trim().split("\\s+")) {
			if (!hay.contains(w)) {
				return false;
			}
		}
		return true;
	}

	/** One menu key: 评分 "N分以上", 价格 免费/收费, 类型 课程/题库, others compare the course attribute; 全部 or "" match all. */
	private static boolean matches(JsonObject c, String key, String v) {
		if (v.isEmpty() || v.equals("全部")) {
			return true;
		}
		if (key.equals("评分")) {
			return c.get("score").getAsFloat() >= Float.parseFloat(v.replaceAll("[^0-9.]", ""));
		}
		if (key.equals("价格")) {
			return v.equals("免费") == (c.get("price").getAsFloat() == 0);
		}
		if (key.equals("类型")) {
			return v.equals("课程") == Store.S(c, "courseType").equals("10");
		}
		JsonObject attrs = c.has("attrs") ? c.getAsJsonObject("attrs") : new JsonObject();
		return attrs.has(key) ? Store.S(attrs, key).equals(v) : matches(c, v);
	}

	/** index-course-list: [{title, list}] of the most joined courses, the newest courses and the question banks. */
	private static JsonObject indexList(Store st, int uid) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject c : st.list("courses")) {
			all.add(row(st, c, uid));
		}
		JsonArray a = new JsonArray();
		a.add(group("热门课程", all, "joinCnt", true));
		a.add(group("最新课程", all, "startTime", true));
		a.add(group("精选题库", all, "id", false));
		return Http.ok(a);
	}

	private static JsonObject group(String title, List<JsonObject> all, final String key, final boolean course) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : all) {
			if (Store.S(c, "courseType").equals("10") == course) {
				l.add(c);
			}
		}
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject x, JsonObject y) {
				return key.equals("startTime") ? Store.S(y, key).compareTo(Store.S(x, key)) : Store.I(y, key) - Store.I(x, key);
			}
		});
		JsonArray list = new JsonArray();
		for (JsonObject c : l.subList(0, Math.min(4, l.size()))) {
			list.add(c);
		}
		JsonObject g = new JsonObject();
		g.addProperty("title", title);
		g.add("list", list);
		return g;
	}

	/** usr/get-purchased-course: the courses the user joined (courseType=* for all kinds), paged, with study progress. */
	private static JsonObject purchased(Store st, Http h, int uid) {
		JsonObject pa;
		try {
			pa = JsonParser.parseString(h.s("param")).getAsJsonObject().getAsJsonObject("pa");
		} catch (RuntimeException e) {
			pa = new JsonObject();
		}
		int pn = Math.max(1, pa.has("pn") ? pa.get("pn").getAsInt() : 1), ps = Math.max(1, pa.has("ps") ? pa.get("ps").getAsInt() : 10);
		String type = h.s("courseType").isEmpty() ? "*" : h.s("courseType");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject e : st.list("enrollments")) {
			JsonObject c = st.find("courses", "id", Store.I(e, "cid"));
			if (Store.I(e, "uid") == uid && c != null && (type.equals("*") || type.equals(Store.S(c, "courseType")))) {
				l.add(0, c);
			}
		}
		JsonArray a = new JsonArray();
		for (JsonObject c : page(l, pn, ps)) {
			JsonObject t = trace(st, c, uid, false);
			JsonObject o = new JsonObject();
			o.addProperty("id", Store.I(c, "id"));
			o.addProperty("cid", Store.I(c, "id"));
			o.addProperty("bankId", Store.I(c, "bankId"));
			o.addProperty("name", Store.S(c, "name"));
			o.addProperty("description", Store.S(c, "description"));
			o.addProperty("imgs", Store.S(c, "imgs"));
			o.addProperty("courseType", Store.S(c, "courseType"));
			int total = Store.I(t, "totalSectionCount");
			o.addProperty("process", total == 0 ? 0f : (float) Store.I(t, "FinishSectionCount") / total);
			o.addProperty("uid", Store.I(c, "user"));
			a.add(o);
		}
		JsonObject r = Http.ok(a);
		r.add("pa", pa(pn, ps, l.size()));
		return r;
	}

	/** Study counters of uid in course c; studyTime in ns when nanos, in seconds otherwise. */
	private static JsonObject trace(Store st, JsonObject c, int uid, boolean nanos) {
		int cid = Store.I(c, "id");
		TreeSet<Integer> leaves = new TreeSet<Integer>(), done = new TreeSet<Integer>();
		for (JsonObject s : st.list("sections")) {
			if (Store.I(s, "courseId") == cid && Store.I(s, "pid") != 0) {
				leaves.add(Store.I(s, "tid"));
			}
		}
		long secs = 0;
		for (JsonObject r : st.list("studies")) {
			if (Store.I(r, "uid") == uid && Store.I(r, "cid") == cid) {
				secs += Store.I(r, "duration");
				if (leaves.contains(Store.I(r, "tid"))) {
					done.add(Store.I(r, "tid"));
				}
			}
		}
		int asks = 0, answered = 0, best = 0;
		for (JsonObject t : st.list("topics")) {
			if (Store.I(t, "uid") == uid && Store.S(t, "key").equals(String.valueOf(cid)) && Store.S(t, "type").equals("QUESTION")) {
				asks++;
				answered += st.find("comments", "topicId", Store.I(t, "tid")) != null ? 1 : 0;
			}
		}
		for (JsonObject s : st.list("sheets")) {
			if (Store.I(s, "uid") == uid && Store.S(s, "status").equals("REMARKED") && examOf(st, cid, s)) {
				best = Math.max(best, Store.I(s, "score"));
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("totalSectionCount", leaves.size());
		d.addProperty("FinishSectionCount", done.size());
		d.addProperty("studyTime", nanos ? secs * 1000000000L : secs);
		d.addProperty("examScore", best);
		d.addProperty("askCount", asks);
		d.addProperty("answeredQuestionCount", answered);
		return d;
	}

	/** Whether answer sheet s belongs to course cid: its bank is the course's, or its paper is one of the course's evaluations. */
	private static boolean examOf(Store st, int cid, JsonObject s) {
		JsonObject c = st.find("courses", "id", cid);
		if (Store.I(c, "bankId") != 0 && Store.I(c, "bankId") == Store.I(s, "bankId")) {
			return true;
		}
		for (JsonObject t : st.list("tqe")) {
			if (Store.I(t, "courseId") == cid && Store.I(t, "paperId") == Store.I(s, "paperId")) {
				return true;
			}
		}
		return false;
	}

	/** The chapters (pid 0) or the sections of one chapter of a course, in tid order. */
	private static List<JsonObject> sections(Store st, int cid, int pid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject s : st.list("sections")) {
			if (Store.I(s, "courseId") == cid && Store.I(s, "pid") == pid) {
				l.add(s);
			}
		}
		return l;
	}

	private static JsonObject item(JsonObject s, boolean bought) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "tid", "pid", "name", "content", "extra", "price", "status", "time" }) {
			o.add(k, s.has(k) ? s.get(k) : new JsonPrimitive(k.equals("price") ? "0" : ""));
		}
		for (String k : new String[] { "preTag", "nextTag", "refTag" }) {
			o.add(k, s.has(k) ? s.get(k) : new JsonArray());
		}
		o.addProperty("hasPurchased", bought);
		o.add("childItems", new JsonArray());
		return o;
	}

	/** courseContent.html: every section of the course; jumpPage(tid) shows one and reports the time spent on the one before. */
	private static JsonObject page(Store st, Http h, JsonObject c) throws java.io.IOException {
		int cid = Store.I(c, "id");
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(Store.S(c, "name"))
				.append("</title><script>var cur=0,since=0;function jumpPage(tid){if(cur){new Image().src='usr/record-study?cid=").append(cid)
				.append("&tid='+cur+'&d='+Math.round((Date.now()-since)/1000)+'&token=").append(h.s("token").replaceAll("[^0-9A-Za-z_-]", ""))
				.append("';}var s=document.querySelectorAll('.sec');for(var i=0;i<s.length;i++){s[i].style.display=s[i].id=='s'+tid?'block':'none';}")
				.append("cur=tid;since=Date.now();}</script></head><body>");
		int first = 0;
		for (JsonObject ch : sections(st, cid, 0)) {
			b.append("<h2>").append(Store.S(ch, "name")).append("</h2>");
			for (JsonObject s : sections(st, cid, Store.I(ch, "tid"))) {
				first = first == 0 ? Store.I(s, "tid") : first;
				b.append("<div class=\"sec\" id=\"s").append(Store.I(s, "tid")).append("\"><h3>").append(Store.S(s, "name")).append("</h3>")
						.append(Store.S(s, "content")).append("</div>");
			}
		}
		b.append("<script>jumpPage(").append(first).append(");</script></body></html>");
		h.send(200, "text/html; charset=utf-8", b.toString().getBytes(Http.UTF8));
		return Http.SENT;
	}

	// ---- exam server (ebs) ----

	private static JsonObject exam(Store st, Http h, int uid) {
		String p = h.path;
		if (p.equals("/ebs/auth/list-bank-question")) {
			if (h.s("bankId").isEmpty()) {
				return Http.err(1, "缺少参数bankId");
			}
			JsonArray a = new JsonArray();
			for (int type : new int[] { 10, 20, 30, 70 }) {
				int n = 0;
				for (JsonObject q : st.list("questions")) {
					n += Store.I(q, "bankId") == h.i("bankId", -1) && Store.I(q, "type") == type ? 1 : 0;
				}
				if (n > 0) {
					JsonObject o = new JsonObject();
					o.addProperty("type", type);
					o.addProperty("name", typeName(type));
					o.addProperty("count", n);
					a.add(o);
				}
			}
			return Http.ok(a);
		}
		if (p.equals("/ebs/usr/begin-answer")) {
			JsonObject pb = st.find("bankPapers", "p2bId", h.s("p2bId"));
			if (pb == null || Store.I(pb, "paperId") != h.i("pId", -1) || Store.I(pb, "bankId") != h.i("bankId", -1)) {
				return Http.err(2, "试卷不存在");
			}
			JsonObject sheet = null;
			for (JsonObject s : st.list("sheets")) {
				if (Store.I(s, "uid") == uid && Store.I(s, "p2bId") == Store.I(pb, "p2bId") && Store.S(s, "status").equals("ANSWERING")) {
					sheet = s;
				}
			}
			if (sheet == null) {
				sheet = new JsonObject();
				sheet.addProperty("aId", st.nextId());
				sheet.addProperty("uid", uid);
				sheet.addProperty("paperId", Store.I(pb, "paperId"));
				sheet.addProperty("bankId", Store.I(pb, "bankId"));
				sheet.addProperty("p2bId", Store.I(pb, "p2bId"));
				sheet.addProperty("status", "ANSWERING");
				sheet.add("answers", new JsonArray());
				st.add("sheets", sheet);
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", Store.I(sheet, "aId"));
			return Http.ok(d);
		}
		if (p.equals("/ebs/usr/get-paper")) {
			JsonObject paper = st.find("papers", "id", h.s("id"));
			if (paper == null) {
				return Http.err(2, "试卷不存在");
			}
			JsonObject last = null;
			for (JsonObject s : st.list("sheets")) {
				if (Store.I(s, "uid") == uid && Store.I(s, "paperId") == Store.I(paper, "id") && Store.I(s, "bankId") == h.i("bankId", 0)) {
					last = s;
				}
			}
			JsonArray grps = new JsonArray();
			int seq = 0;
			for (JsonElement ge : paper.getAsJsonArray("groups")) {
				JsonArray qs = new JsonArray();
				for (JsonElement qe : ge.getAsJsonObject().getAsJsonArray("questions")) {
					JsonObject q = st.find("questions", "id", qe.getAsInt());
					JsonObject o = new JsonObject();
					o.addProperty("id", Store.I(q, "id"));
					o.addProperty("seq", ++seq);
					for (String k : new String[] { "type", "desc", "name", "options" }) {
						o.add(k, q.get(k));
					}
					JsonObject an = new JsonObject();
					an.addProperty("id", Store.I(q, "id"));
					an.add("ans", new JsonArray());
					o.add("analyze", an);
					JsonObject ua = answerOf(last, Store.I(q, "id"));
					if (ua == null) {
						ua = new JsonObject();
						ua.addProperty("qId", Store.I(q, "id"));
						ua.addProperty("seq", String.valueOf(seq));
						ua.add("aItem", new JsonArray());
					}
					o.add("answers", ua);
					qs.add(o);
				}
				JsonObject g = new JsonObject();
				g.addProperty("name", Store.S(ge.getAsJsonObject(), "name"));
				g.add("questions", qs);
				grps.add(g);
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", Store.I(paper, "id"));
			d.addProperty("name", Store.S(paper, "name"));
			d.addProperty("desc", Store.S(paper, "desc"));
			d.add("qParse", grps);
			return Http.ok(d);
		}
		JsonObject sheet = st.find("sheets", "aId", h.s("aId"));
		if (p.equals("/ebs/usr/submit-answer") || p.equals("/ebs/usr/chk-analyze")) {
			if (sheet == null) {
				return Http.err(2, "答卷不存在");
			}
			if (Store.I(sheet, "uid") != uid) {
				return Http.err(3, "这不是你的答卷");
			}
		}
		if (p.equals("/ebs/usr/submit-answer")) {
			JsonArray a;
			try {
				a = JsonParser.parseString(h.s("a")).getAsJsonArray();
			} catch (RuntimeException e) {
				return Http.err(4, "答案格式不正确");
			}
			return Http.ok(new JsonPrimitive(grade(st, sheet, a)));
		}
		if (p.equals("/ebs/usr/chk-analyze")) {
			if (!Store.S(sheet, "status").equals("REMARKED")) {
				return Http.err(5, "答卷正在批改,暂时无法查看解析");
			}
			JsonArray an = new JsonArray(), ua = new JsonArray();
			for (JsonElement qe : questionsOf(st, Store.I(sheet, "paperId"))) {
				JsonObject q = st.find("questions", "id", qe.getAsInt());
				JsonObject o = new JsonObject();
				o.addProperty("id", Store.I(q, "id"));
				o.add("ans", q.get("correct"));
				an.add(o);
			}
			for (JsonElement e : sheet.getAsJsonArray("answers")) {
				ua.add(e);
			}
			JsonObject d = new JsonObject();
			d.add("analyze", an);
			d.add("answer", ua);
			d.addProperty("score", Store.I(sheet, "score"));
			return Http.ok(d);
		}
		return null;
	}

	/**
	 * Stores the answers of a sheet and grades them: 10/20/70 compare the set of chosen option codes (sent run together,
	 * as "AC") with the correct codes, 30 compares the blanks run together. A paper with another type stays SUBMITTED.
	 */
	private static String grade(Store st, JsonObject sheet, JsonArray a) {
		JsonArray stored = new JsonArray();
		int score = 0;
		boolean all = true;
		for (JsonElement qe : questionsOf(st, Store.I(sheet, "paperId"))) {
			JsonObject q = st.find("questions", "id", qe.getAsInt());
			JsonObject sent = null;
			for (JsonElement e : a) {
				if (e.isJsonObject() && Store.I(e.getAsJsonObject(), "qId") == Store.I(q, "id")) {
					sent = e.getAsJsonObject();
				}
			}
			StringBuilder text = new StringBuilder();
			if (sent != null && sent.has("aItem")) {
				for (JsonElement x : sent.getAsJsonArray("aItem")) {
					text.append(x.getAsString());
				}
			}
			int type = Store.I(q, "type");
			JsonArray items = new JsonArray();
			boolean right;
			StringBuilder correct = new StringBuilder();
			for (JsonElement x : q.getAsJsonArray("correct")) {
				correct.append(x.getAsString());
			}
			if (type == 30) {
				if (text.length() > 0) {
					items.add(text.toString());
				}
				right = text.toString().trim().equals(correct.toString().trim());
			} else {
				TreeSet<String> codes = new TreeSet<String>(), want = new TreeSet<String>();
				for (char ch : text.toString().toCharArray()) {
					codes.add(String.valueOf(ch));
				}
				for (char ch : correct.toString().toCharArray()) {
					want.add(String.valueOf(ch));
				}
				for (String s : codes) {
					items.add(s);
				}
				right = codes.equals(want);
			}
			all &= type == 10 || type == 20 || type == 30 || type == 70;
			score += right ? (q.has("score") ? Store.I(q, "score") : 10) : 0;
			JsonObject o = new JsonObject();
			o.addProperty("qId", Store.I(q, "id"));
			o.addProperty("seq", sent == null ? "" : Store.S(sent, "seq"));
			o.add("aItem", items);
			o.addProperty("right", right);
			stored.add(o);
		}
		sheet.add("answers", stored);
		sheet.addProperty("score", score);
		sheet.addProperty("status", all ? "REMARKED" : "SUBMITTED");
		sheet.addProperty("time", Store.now());
		return Store.S(sheet, "status");
	}

	private static JsonObject answerOf(JsonObject sheet, int qid) {
		if (sheet != null) {
			for (JsonElement e : sheet.getAsJsonArray("answers")) {
				if (Store.I(e.getAsJsonObject(), "qId") == qid) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonArray questionsOf(Store st, int paperId) {
		JsonArray a = new JsonArray();
		for (JsonElement g : st.find("papers", "id", paperId).getAsJsonArray("groups")) {
			a.addAll(g.getAsJsonObject().getAsJsonArray("questions"));
		}
		return a;
	}

	private static String typeName(int type) {
		return type == 10 ? "单选题" : type == 20 ? "多选题" : type == 30 ? "填空题" : "判断题";
	}

	// ---- shared ----

	static <T> List<T> page(List<T> l, int pn, int ps) {
		int from = Math.min(l.size(), (Math.max(1, pn) - 1) * Math.max(1, ps));
		return l.subList(from, Math.min(l.size(), from + Math.max(1, ps)));
	}

	static JsonObject pa(int pn, int ps, int total) {
		JsonObject o = new JsonObject();
		o.addProperty("pn", pn);
		o.addProperty("ps", ps);
		o.addProperty("total", total);
		return o;
	}

	/** Keeps an uploaded file under /fs/Fsrv/dir/ and answers its absolute URL. */
	static String saveFile(Store st, Http h, String dir) {
		String fn = h.fileName == null ? "" : h.fileName;
		String ext = fn.lastIndexOf('.') > 0 ? fn.substring(fn.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
		String path = "/fs/Fsrv/" + dir + "/" + st.nextId() + ext;
		st.files.put(path, h.file);
		return Store.BASE + path;
	}
}
