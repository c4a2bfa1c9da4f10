package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Own profile and what hangs on it: /user/improve_personinfo, /user/set_keywords, /user/pics/*,
 * /user/update_place and /place/get_nearby_users (the real distance in metres from the places sent).
 */
public class ProfileArea {
	/** Pictures by user id: dao.usercard.UserImg {id, url, urls}. */
	public static final Map<String, List<JsonObject>> PICS = new ConcurrentHashMap<String, List<JsonObject>>();
	/** Places by user id: {latitude, longitude}; a user who sent -1 shows no place. */
	public static final Map<String, double[]> PLACES = new ConcurrentHashMap<String, double[]>();
	private static final AtomicInteger PIC_ID = new AtomicInteger();

	public static void register() {
		// the level is not the user's to set (the app sends the index of a choice it never offers)
		ApiServer.route("/user/improve_personinfo", true, r -> {
			for (String key : new String[] { "avatar", "nickname", "username", "mobile", "region", "homepage", "signature" })
				if (r.json.has(key))
					r.user.profile.addProperty(key, r.str(key));
			for (String key : new String[] { "type", "gender", "age" })
				if (r.json.has(key))
					r.user.profile.addProperty(key, r.num(key, 0));
			return "保存成功";
		});
		ApiServer.route("/user/set_keywords", true, r -> {
			JsonObject keywords = r.user.profile.getAsJsonObject("keywords");
			for (String key : new String[] { "sale", "buy", "other" })
				if (r.json.has(key))
					keywords.addProperty(key, r.str(key));
			return "设置成功";
		});
		ApiServer.route("/user/pics/upload", true, r -> {
			ApiServer.Upload u = r.files.get("file");
			if (u == null)
				throw new ApiServer.Fail("没有上传文件");
			JsonObject pic = new JsonObject();
			pic.addProperty("id", PIC_ID.incrementAndGet());
			String url = ApiServer.saveFile("pics", u.name, u.bytes);
			pic.addProperty("url", url);
			pic.addProperty("urls", url);
			pics(r.user.id).add(pic);
			return pic;
		});
		ApiServer.route("/user/pics/get_list", true, r -> {
			String id = r.str("userid");
			JsonObject list = new JsonObject();
			list.add("list", ApiServer.GSON.toJsonTree(pics(id == null || id.isEmpty() ? r.user.id : id)));
			return list;
		});
		ApiServer.route("/user/pics/delete", true, r -> {
			long id = r.num("id", -1);
			if (!pics(r.user.id).removeIf(p -> p.get("id").getAsLong() == id))
				throw new ApiServer.Fail("图片不存在");
			return "删除成功";
		});
		// the app sends its place from start on; one sent before login has nobody to keep it for
		ApiServer.route("/user/update_place", false, r -> {
			if (r.user == null)
				return "未登录";
			PLACES.put(r.user.id, new double[] { Double.parseDouble(r.need("latitude")), Double.parseDouble(r.need("longitude")) });
			return "位置已更新";
		});
		// users with a place within range (metres) of the given point, nearest first, by page
		ApiServer.route("/place/get_nearby_users", true, r -> {
			double lat = Double.parseDouble(r.need("latitude")), lng = Double.parseDouble(r.need("longitude"));
			long range = r.num("range", 100000);
			List<JsonObject> near = new ArrayList<JsonObject>();
			for (Map.Entry<String, double[]> e : PLACES.entrySet()) {
				double[] p = e.getValue();
				Store.User u = Store.USERS.get(e.getKey());
				if (u == null || u == r.user || p[0] == -1 && p[1] == -1)
					continue;
				int distance = (int) Math.round(distance(lat, lng, p[0], p[1]));
				if (distance > range)
					continue;
				JsonObject n = new JsonObject();
				for (String key : new String[] { "userid", "nickname", "avatar", "gender", "authstatus" })
					n.add(key, u.profile.get(key));
				n.addProperty("tagtype", 0);
				StringBuilder keyword = new StringBuilder();
				for (Map.Entry<String, JsonElement> k : u.profile.getAsJsonObject("keywords").entrySet())
					if (!k.getValue().getAsString().isEmpty())
						keyword.append(keyword.length() > 0 ? " " : "").append(k.getValue().getAsString());
				n.addProperty("keyword", keyword.toString());
				n.addProperty("distance", distance);
				near.add(n);
			}
			near.sort((a, b) -> a.get("distance").getAsInt() - b.get("distance").getAsInt());
			return GroupArea.page(near, r);
		});
	}

	public static List<JsonObject> pics(String userId) {
		return PICS.computeIfAbsent(userId, k -> new java.util.concurrent.CopyOnWriteArrayList<JsonObject>());
	}

	/** Great-circle distance in metres, as the Baidu DistanceUtil stand-in gives it. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
