package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Offline messages. The IM server keeps none itself: a chat or normal message for a user who is
 * not online is posted here by stubs/prosody/mod_offline_keep.lua ({type, from, to, body}) and
 * kept as dao.im.HistoryMessageItem {type, from, to, payload: the body}, with the time it was
 * kept. /message/get_offline {timestamp} gives those kept after timestamp, and the last one's
 * time as the new timestamp; /message/send_offline_ack {timestamp} drops those kept up to it.
 * So a message is given once: by IM while the user is online, else here.
 */
public class MessageArea {
	public static final Map<String, List<JsonObject>> KEPT = new ConcurrentHashMap<String, List<JsonObject>>();
	private static final AtomicLong CLOCK = new AtomicLong();

	public static void register() {
		ApiServer.route("/message/keep", false, r -> {
			JsonElement payload = JsonParser.parseString(r.need("body"));
			if (!payload.isJsonObject())
				throw new ApiServer.Fail("不是应用的消息");
			JsonObject m = new JsonObject();
			m.addProperty("type", r.need("type"));
			m.addProperty("from", Long.parseLong(r.need("from")));
			m.addProperty("to", Long.parseLong(r.need("to")));
			m.add("payload", payload);
			m.addProperty("kept", CLOCK.updateAndGet(t -> Math.max(t + 1, System.currentTimeMillis())));
			kept(r.need("to")).add(m);
			return null;
		});
		ApiServer.route("/message/get_offline", true, r -> {
			long since = r.num("timestamp", 0), last = since;
			JsonArray list = new JsonArray();
			for (JsonObject m : kept(r.user.id))
				if (m.get("kept").getAsLong() > since) {
					list.add(m);
					last = Math.max(last, m.get("kept").getAsLong());
				}
			JsonObject info = new JsonObject();
			info.addProperty("timestamp", last);
			info.addProperty("totalsize", list.size());
			info.add("list", list);
			return info;
		});
		ApiServer.route("/message/send_offline_ack", true, r -> {
			long until = r.num("timestamp", 0);
			kept(r.user.id).removeIf(m -> m.get("kept").getAsLong() <= until);
			return null;
		});
	}

	static List<JsonObject> kept(String id) {
		return KEPT.computeIfAbsent(id, k -> new CopyOnWriteArrayList<JsonObject>());
	}
}
