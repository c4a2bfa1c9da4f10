package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Friends, user cards and comment boards: /friend/* (apply sends the 1001 notice "addfriend" to the
 * other user, approve sends "friendok" back; a blocked user's applications are refused here and
 * messages by the IM server's blocklist), /user/get_detail, /user/send_comment,
 * /user/reply_comment, /user/comments.
 */
public class FriendArea {
	/** user id -> friend id -> since (ms) */
	public static final Map<String, Map<String, Long>> FRIENDS = new ConcurrentHashMap<String, Map<String, Long>>();
	/** user id -> ids of users who asked to be friends */
	public static final Map<String, Set<String>> APPLIES = new ConcurrentHashMap<String, Set<String>>();
	/** user id -> ids the user blocked */
	public static final Map<String, Set<String>> BLOCKED = new ConcurrentHashMap<String, Set<String>>();
	/** user id -> comments left on that user's board (dao.usercard.UserCommentItemInfo) */
	public static final Map<String, List<JsonObject>> COMMENTS = new ConcurrentHashMap<String, List<JsonObject>>();
	private static final AtomicLong IDS = new AtomicLong();

	public static void register() {
		ApiServer.route("/friend/apply", true, r -> {
			Store.User to = user(r.need("touserid"));
			if (set(BLOCKED, to.id).contains(r.user.id))
				throw new ApiServer.Fail("对方已将你屏蔽");
			if (friends(r.user.id).containsKey(to.id))
				throw new ApiServer.Fail("你们已是好友");
			set(APPLIES, to.id).add(r.user.id);
			JsonObject body = Im.from(r.user);
			body.addProperty("reason", r.str("reason"));
			Im.notice(to.id, "addfriend", body);
			return "申请已发送";
		});
		ApiServer.route("/friend/approve", true, r -> {
			Store.User from = user(r.need("touserid"));
			if (!set(APPLIES, r.user.id).remove(from.id))
				throw new ApiServer.Fail("没有该好友申请");
			long now = System.currentTimeMillis();
			friends(r.user.id).put(from.id, now);
			friends(from.id).put(r.user.id, now);
			JsonObject body = Im.from(r.user);
			Im.notice(from.id, "friendok", body);
			return "已添加好友";
		});
		ApiServer.route("/friend/block", true, r -> {
			String other = user(r.need("touserid")).id;
			imBlock(r.user, other, "block");
			set(BLOCKED, r.user.id).add(other);
			return "已屏蔽";
		});
		ApiServer.route("/friend/cancel_block", true, r -> {
			imBlock(r.user, r.need("touserid"), "unblock");
			set(BLOCKED, r.user.id).remove(r.need("touserid"));
			return "已取消屏蔽";
		});
		ApiServer.route("/friend/delete", true, r -> {
			String other = r.need("touserid");
			if (friends(r.user.id).remove(other) == null)
				throw new ApiServer.Fail("对方不是你的好友");
			friends(other).remove(r.user.id);
			return "已删除好友";
		});
		ApiServer.route("/friend/list", true, r -> {
			JsonArray list = new JsonArray();
			for (Map.Entry<String, Long> e : friends(r.user.id).entrySet()) {
				Store.User f = Store.USERS.get(e.getKey());
				JsonObject i = new JsonObject();
				i.addProperty("id", Long.parseLong(f.id));
				i.addProperty("friendid", f.id);
				i.add("friendnickname", f.profile.get("nickname"));
				i.add("friendavatar", f.profile.get("avatar"));
				i.add("friendgender", f.profile.get("gender"));
				i.addProperty("createdon", String.valueOf(e.getValue()));
				i.add("des", f.profile.get("signature"));
				list.add(i);
			}
			JsonObject info = new JsonObject();
			info.add("list", list);
			return info;
		});
		ApiServer.route("/user/get_detail", true, r -> {
			Store.User u = user(r.need("userid"));
			JsonObject card = new JsonObject();
			card.addProperty("black", set(BLOCKED, r.user.id).contains(u.id) ? 1 : 0);
			card.addProperty("isfriend", friends(r.user.id).containsKey(u.id) ? 1 : 0);
			card.add("userprofile", u.profile);
			card.add("joingroups", ApiServer.GSON.toJsonTree(GroupArea.groupsOf(u.id)));
			card.add("comments", ApiServer.GSON.toJsonTree(comments(u.id)));
			StatusArea.Status s = StatusArea.STATUSES.get(u.id);
			if (s != null) {
				JsonObject status = new JsonObject();
				status.addProperty("tagtype", String.valueOf(s.tagtype));
				status.addProperty("keyword", s.keyword);
				status.addProperty("description", s.content);
				card.add("status", status);
			}
			return card;
		});
		ApiServer.route("/user/send_comment", true, r -> {
			Store.User to = user(r.need("touserid"));
			JsonObject c = new JsonObject();
			c.addProperty("id", IDS.incrementAndGet());
			c.addProperty("fromuserid", r.user.id);
			c.add("fromnickname", r.user.profile.get("nickname"));
			c.add("fromavatar", r.user.profile.get("avatar"));
			c.addProperty("commentcontent", r.need("commentcontent"));
			c.addProperty("replycontent", "");
			c.addProperty("replytime", 0);
			comments(to.id).add(c);
			return new JsonObject();
		});
		ApiServer.route("/user/reply_comment", true, r -> {
			long id = r.num("id", -1);
			for (List<JsonObject> board : COMMENTS.values())
				for (JsonObject c : board)
					if (c.get("id").getAsLong() == id) {
						c.addProperty("replycontent", r.need("replycontent"));
						c.addProperty("replytime", System.currentTimeMillis());
						return "回复成功";
					}
			throw new ApiServer.Fail("留言不存在");
		});
		ApiServer.route("/user/comments", true, r -> {
			String id = r.str("userid");
			List<JsonObject> all = comments(id == null || id.isEmpty() ? r.user.id : id);
			JsonObject info = new JsonObject();
			info.addProperty("totalsize", all.size());
			info.add("list", ApiServer.GSON.toJsonTree(all));
			return info;
		});
	}

	/** The IM server refuses the blocked user's messages too: a XEP-0191 block or unblock from the user's account. */
	static void imBlock(Store.User u, String other, String action) throws Exception {
		XMPPConnection c = Im.connection(false);
		c.connect();
		try {
			c.login(u.id, u.token, "server");
			IQ iq = new IQ() {
				@Override
				public String getChildElementXML() {
					return "<" + action + " xmlns='urn:xmpp:blocking'><item jid='" + other + "@" + Im.DOMAIN + "'/></" + action + ">";
				}
			};
			iq.setType(IQ.Type.SET);
			PacketCollector reply = c.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
			c.sendPacket(iq);
			IQ result = (IQ) reply.nextResult(5000);
			if (result == null || result.getType() != IQ.Type.RESULT)
				throw new ApiServer.Fail("操作失败");
		} finally {
			c.disconnect();
		}
	}

	static Store.User user(String id) {
		Store.User u = Store.USERS.get(id);
		if (u == null)
			throw new ApiServer.Fail("用户不存在");
		return u;
	}

	public static Map<String, Long> friends(String id) {
		return FRIENDS.computeIfAbsent(id, k -> new ConcurrentHashMap<String, Long>());
	}

	static Set<String> set(Map<String, Set<String>> map, String id) {
		return map.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
	}

	static List<JsonObject> comments(String id) {
		return COMMENTS.computeIfAbsent(id, k -> new CopyOnWriteArrayList<JsonObject>());
	}
}
