package apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Groups: /group/* (join_apply sends the 1001 notice "joingroup" to the owner, approve_join_apply
 * sends "groupok" to the applicant). The chat room is <groupid>@Im.CONFERENCE on Prosody, made by
 * the first member who joins it.
 */
public class GroupArea {
	public static class Group {
		long groupid, owner;
		String groupname, groupavatar, description;
		final Set<String> members = ConcurrentHashMap.newKeySet();
		final Set<String> applies = ConcurrentHashMap.newKeySet();
	}

	public static final Map<Long, Group> GROUPS = new ConcurrentHashMap<Long, Group>();
	private static final AtomicLong IDS = new AtomicLong(20000);

	public static void register() {
		ApiServer.route("/group/create", true, r -> {
			Group g = new Group();
			g.groupid = IDS.incrementAndGet();
			g.owner = Long.parseLong(r.user.id);
			g.groupname = r.need("groupname");
			g.groupavatar = r.str("groupavatar");
			g.description = r.str("description");
			g.members.add(r.user.id);
			GROUPS.put(g.groupid, g);
			return info(g);
		});
		ApiServer.route("/group/update", true, r -> {
			Group g = owned(r);
			if (r.json.has("groupname"))
				g.groupname = r.str("groupname");
			if (r.json.has("groupavatar"))
				g.groupavatar = r.str("groupavatar");
			if (r.json.has("description"))
				g.description = r.str("description");
			return "群资料已更新";
		});
		ApiServer.route("/group/get_detail", true, r -> info(group(r)));
		// by name (or id) containing keyword, by page
		ApiServer.route("/group/queryname", true, r -> {
			String key = r.str("keyword") == null ? "" : r.str("keyword");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (Group g : GROUPS.values())
				if (g.groupname.contains(key) || String.valueOf(g.groupid).equals(key))
					found.add(info(g));
			return page(found, r);
		});
		ApiServer.route("/group/my_join_list", true, r -> page(groupsOf(r.user.id), r));
		ApiServer.route("/group/exit", true, r -> {
			Group g = group(r);
			if (String.valueOf(g.owner).equals(r.user.id))
				throw new ApiServer.Fail("群主不能退群，请解散群");
			if (!g.members.remove(r.user.id))
				throw new ApiServer.Fail("你不在该群中");
			return "已退出群";
		});
		ApiServer.route("/group/disband", true, r -> {
			GROUPS.remove(owned(r).groupid);
			return "群已解散";
		});
		ApiServer.route("/group/join_apply", true, r -> {
			Group g = group(r);
			if (g.members.contains(r.user.id))
				throw new ApiServer.Fail("你已在该群中");
			g.applies.add(r.user.id);
			JsonObject body = Im.from(r.user);
			body.addProperty("gid", g.groupid);
			body.addProperty("reason", r.str("reason"));
			Im.notice(String.valueOf(g.owner), "joingroup", body);
			return "申请已发送";
		});
		ApiServer.route("/group/approve_join_apply", true, r -> {
			Group g = owned(r);
			String applicant = r.need("userid");
			if (!g.applies.remove(applicant))
				throw new ApiServer.Fail("没有该入群申请");
			g.members.add(applicant);
			JsonObject body = Im.from(r.user);
			body.addProperty("gid", g.groupid);
			Im.notice(applicant, "groupok", body);
			return "已同意入群";
		});
	}

	/** dao.group.GroupInfo of every group the user is in. */
	public static List<JsonObject> groupsOf(String userId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Group g : GROUPS.values())
			if (g.members.contains(userId))
				list.add(info(g));
		return list;
	}

	static Group group(ApiServer.Req r) {
		Group g = GROUPS.get(r.num("groupid", -1));
		if (g == null)
			throw new ApiServer.Fail("群不存在");
		return g;
	}

	static Group owned(ApiServer.Req r) {
		Group g = group(r);
		if (!String.valueOf(g.owner).equals(r.user.id))
			throw new ApiServer.Fail("只有群主可以这样做");
		return g;
	}

	static JsonObject info(Group g) {
		JsonObject i = new JsonObject();
		i.addProperty("groupid", g.groupid);
		i.addProperty("groupname", g.groupname);
		i.addProperty("groupavatar", g.groupavatar);
		i.addProperty("description", g.description);
		i.addProperty("owner", g.owner);
		List<JsonObject> members = new ArrayList<JsonObject>();
		for (String id : g.members) {
			Store.User u = Store.USERS.get(id);
			JsonObject m = new JsonObject();
			m.addProperty("userid", id);
			m.add("nickname", u.profile.get("nickname"));
			m.add("avatar", u.profile.get("avatar"));
			members.add(m);
		}
		i.add("members", ApiServer.GSON.toJsonTree(members));
		return i;
	}

	/** dao SearchGroupInfo {totalsize, list} of one page (page from 1, pagesize). */
	static JsonObject page(List<JsonObject> all, ApiServer.Req r) {
		long size = r.num("pagesize", 20), from = (r.num("page", 1) - 1) * size;
		JsonObject p = new JsonObject();
		p.addProperty("totalsize", all.size());
		p.add("list", ApiServer.GSON.toJsonTree(all.subList((int) Math.min(Math.max(from, 0), all.size()),
				(int) Math.min(Math.max(from, 0) + size, all.size()))));
		return p;
	}
}
