package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /status/*: each user's last status {tagtype 1 provide, 2 request, 3 dating, 4 ask; content
 * "keyword/text"} lives a day. Two statuses match when their kinds fit (provide with request,
 * dating with dating, ask with ask), their keywords share a word and each one's receive
 * conditions admit the other user: {gender 1 boys, 2 girls, 3 all; agestart, ageend; distance:
 * farthest metres; blockradius: nearest metres; presence 1 (空闲): users whose IM presence shows
 * chat, 2 (在线): users connected to the IM server}, sent with the status or else those of
 * set_match_conditions. The IM stand-in posts each user's presence {user, show} to /status/presence
 * (stubs/prosody/mod_presence_post.lua; show "offline" when the user's last session ended).
 * update stores the status, answers its matches (dao.main.SendMatchInfo) and pushes it to each
 * matched user as a chat from 1001 with source 1, as service.IMChatService reads it.
 * match_list pages the matches again: usergroup (ids shown) left out, the first
 * (sendtimes - 1) * pagesize skipped. match_keyword_list gives the users whose profile keywords
 * (buy for provide, sale for request, other for dating and ask) share a word with the status.
 */
public class StatusArea {
	static class Status {
		Store.User user;
		int tagtype;
		String keyword, content;
		long time;
		double[] place;
		JsonObject condition;
	}

	public static final Map<String, Status> STATUSES = new ConcurrentHashMap<String, Status>();
	public static final Map<String, JsonObject> CONDITIONS = new ConcurrentHashMap<String, JsonObject>();
	/** The show of each user connected to the IM server ("chat", "available", ...), by user id. */
	public static final Map<String, String> PRESENCE = new ConcurrentHashMap<String, String>();
	private static final long DAY = 24 * 3600 * 1000L;
	private static final int[] FITS = { 0, 2, 1, 3, 4 };
	private static final String[] PROFILE_KEYWORDS = { "", "buy", "sale", "other", "other" };

	public static void register() {
		ApiServer.route("/status/update", true, r -> {
			Status s = new Status();
			s.user = r.user;
			s.tagtype = (int) r.num("tagtype", 0);
			if (s.tagtype < 1 || s.tagtype > 4)
				throw new ApiServer.Fail("请选择类别");
			String text = r.need("content");
			int slash = text.indexOf('/');
			s.keyword = slash < 0 ? text : text.substring(0, slash);
			s.content = slash < 0 ? "" : text.substring(slash + 1);
			s.time = System.currentTimeMillis();
			s.place = place(r);
			JsonElement c = r.json.get("condition");
			s.condition = c != null && c.isJsonObject() ? c.getAsJsonObject() : CONDITIONS.get(r.user.id);
			STATUSES.put(r.user.id, s);
			List<Status> matches = matches(s);
			for (Status m : matches)
				try {
					Im.send("1001", m.user.id, Message.Type.chat, push(s, m.place));
				} catch (Exception e) {
					e.printStackTrace();
				}
			return page(r, matches, s.place, r.num("page", 1));
		});
		ApiServer.route("/status/match_list", true, r -> {
			Status s = live(STATUSES.get(r.user.id));
			return page(r, s == null ? new ArrayList<Status>() : matches(s), place(r), r.num("sendtimes", 1));
		});
		ApiServer.route("/status/match_keyword_list", true, r -> {
			Status s = live(STATUSES.get(r.user.id));
			List<Status> found = new ArrayList<Status>();
			for (Store.User u : s == null ? new ArrayList<Store.User>() : Store.USERS.values()) {
				JsonElement k = u.profile.getAsJsonObject("keywords").get(PROFILE_KEYWORDS[s.tagtype]);
				Status t = new Status();
				t.user = u;
				t.tagtype = FITS[s.tagtype];
				t.keyword = k == null ? "" : k.getAsString();
				t.content = "";
				t.place = ProfileArea.PLACES.get(u.id);
				if (u != s.user && share(s.keyword, t.keyword) && admits(s.condition, s.place, u, t.place))
					found.add(t);
			}
			return page(r, found, place(r), r.num("sendtimes", 1));
		});
		ApiServer.route("/status/presence", false, r -> {
			if ("offline".equals(r.need("show")))
				PRESENCE.remove(r.need("user"));
			else
				PRESENCE.put(r.need("user"), r.need("show"));
			return null;
		});
		ApiServer.route("/status/set_match_conditions", true, r -> {
			CONDITIONS.put(r.user.id, r.json);
			return "设置成功！";
		});
	}

	private static double[] place(ApiServer.Req r) {
		String lat = r.str("latitude"), lng = r.str("longitude");
		return lat == null || lng == null ? null : new double[] { Double.parseDouble(lat), Double.parseDouble(lng) };
	}

	private static Status live(Status s) {
		return s != null && System.currentTimeMillis() - s.time < DAY ? s : null;
	}

	/** The other users' live statuses that match s, newest first. */
	private static List<Status> matches(Status s) {
		List<Status> found = new ArrayList<Status>();
		for (Status t : STATUSES.values())
			if (live(t) != null && t.user != s.user && FITS[s.tagtype] == t.tagtype && share(s.keyword, t.keyword)
					&& admits(s.condition, s.place, t.user, t.place) && admits(t.condition, t.place, s.user, s.place))
				found.add(t);
		found.sort(Comparator.comparingLong((Status t) -> t.time).reversed());
		return found;
	}

	private static boolean share(String a, String b) {
		Set<String> words = words(a);
		words.retainAll(words(b));
		return !words.isEmpty();
	}

	private static Set<String> words(String s) {
		Set<String> words = new HashSet<String>();
		for (String w : s.toLowerCase().split("[\\s,，、;；/]+"))
			if (!w.isEmpty())
				words.add(w);
		return words;
	}

	/** Whether a status sent from place with condition c may reach user u at where. */
	private static boolean admits(JsonObject c, double[] place, Store.User u, double[] where) {
		if (c == null)
			return true;
		long gender = num(c, "gender", 3), age = num(u.profile, "age", 0), d = distance(place, where);
		long presence = num(c, "presence", 0);
		return (gender == 3 || gender == num(u.profile, "gender", 3))
				&& (presence != 1 || "chat".equals(PRESENCE.get(u.id))) && (presence != 2 || PRESENCE.containsKey(u.id))
				&& age >= num(c, "agestart", 0) && age <= num(c, "ageend", Long.MAX_VALUE)
				&& (d < 0 || (num(c, "distance", 0) <= 0 || d <= num(c, "distance", 0)) && d >= num(c, "blockradius", 0));
	}

	private static long num(JsonObject o, String key, long def) {
		JsonElement e = o.get(key);
		try {
			return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsLong();
		} catch (NumberFormatException x) {
			return def;
		}
	}

	/** Metres between two places, -1 when one is unknown (none, or -1 sent). */
	static long distance(double[] a, double[] b) {
		if (a == null || b == null || a[0] == -1 || b[0] == -1)
			return -1;
		return Math.round(ProfileArea.distance(a[0], a[1], b[0], b[1]));
	}

	/** A status as dao.main.SendMatchItem, seen from where. */
	private static JsonObject item(Status s, double[] where) {
		JsonObject i = new JsonObject();
		i.addProperty("userid", Long.parseLong(s.user.id));
		for (String key : new String[] { "nickname", "avatar", "gender", "authstatus", "signature" })
			i.add(key, s.user.profile.get(key));
		i.addProperty("tagtype", String.valueOf(s.tagtype));
		i.addProperty("keyword", s.keyword);
		i.addProperty("content", s.content);
		i.addProperty("time", String.valueOf(s.time));
		i.addProperty("distance", Math.max(0, distance(s.place, where)));
		return i;
	}

	/** The source 1 message: body.content is the match item as text, body.user its user. */
	private static String push(Status s, double[] where) {
		JsonObject content = item(s, where);
		JsonObject user = Im.card(s.user);
		JsonObject body = new JsonObject();
		body.addProperty("content", content.toString());
		body.add("user", user);
		JsonObject m = new JsonObject();
		m.addProperty("mtype", "text");
		m.addProperty("source", 1);
		m.addProperty("time", s.time);
		m.add("body", body);
		return m.toString();
	}

	private static JsonObject page(ApiServer.Req r, List<Status> all, double[] where, long batch) {
		Set<String> shown = new HashSet<String>();
		if (r.json.has("usergroup") && r.json.get("usergroup").isJsonArray())
			for (JsonElement e : r.json.getAsJsonArray("usergroup"))
				shown.add(e.getAsString());
		long size = r.num("pagesize", 20), skip = (Math.max(batch, 1) - 1) * size;
		JsonArray list = new JsonArray();
		for (Status s : all)
			if (!shown.contains(s.user.id) && skip-- <= 0 && list.size() < size)
				list.add(item(s, where));
		JsonObject info = new JsonObject();
		info.addProperty("totalsize", all.size());
		info.add("list", list);
		return info;
	}
}
