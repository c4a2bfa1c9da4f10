package apiserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /user/*: register, log in and out, passwords, own profile, help key config.
 * register {username (phone), password, verification (SMS code)} and login {username (phone, user
 * id, or the username the profile save sent), password} answer dao.login.LoginInfo {userid, token};
 * reset_password {mobile, password, verification}; change_password {oldpassword, password}.
 */
public class UserArea {
	/** Help key configs by user id, as /user/set_help_conf got them. */
	public static final Map<String, JsonObject> HELP_CONF = new ConcurrentHashMap<String, JsonObject>();

	public static void register() {
		ApiServer.route("/user/register", false, r -> {
			String phone = r.need("username");
			if (Store.byPhone(phone) != null)
				throw new ApiServer.Fail("该手机号已注册");
			if (!Store.codeOk(phone, r.need("verification")))
				throw new ApiServer.Fail("验证码错误");
			Store.User u = Store.create(phone, r.need("password"));
			u.profile.addProperty("userid", u.id);
			u.profile.addProperty("nickname", phone);
			u.profile.addProperty("avatar", "");
			u.profile.addProperty("mobile", phone);
			u.profile.addProperty("gender", 3);
			u.profile.addProperty("age", 0);
			u.profile.addProperty("type", 1);
			u.profile.addProperty("level", "1");
			u.profile.addProperty("authstatus", 0);
			u.profile.addProperty("region", "");
			u.profile.addProperty("homepage", "");
			u.profile.addProperty("signature", "");
			JsonObject keywords = new JsonObject();
			keywords.addProperty("sale", "");
			keywords.addProperty("buy", "");
			keywords.addProperty("other", "");
			u.profile.add("keywords", keywords);
			return loginInfo(u);
		});
		ApiServer.route("/user/login", false, r -> {
			String name = r.need("username");
			Store.User u = Store.byPhone(name) != null ? Store.byPhone(name) : Store.USERS.get(name);
			for (Store.User v : Store.USERS.values())
				if (u == null && v.profile.has("username") && name.equals(v.profile.get("username").getAsString()))
					u = v;
			if (u == null || !u.password.equals(r.need("password")))
				throw new ApiServer.Fail("用户名或密码错误");
			return loginInfo(u);
		});
		ApiServer.route("/user/logout", true, r -> {
			Store.endToken(r.user);
			return "已注销";
		});
		ApiServer.route("/user/reset_password", false, r -> {
			Store.User u = Store.byPhone(r.need("mobile"));
			if (u == null)
				throw new ApiServer.Fail("该手机号未注册");
			if (!Store.codeOk(u.phone, r.need("verification")))
				throw new ApiServer.Fail("验证码错误");
			u.password = r.need("password");
			return "密码已重置";
		});
		ApiServer.route("/user/change_password", true, r -> {
			if (!r.user.password.equals(r.need("oldpassword")))
				throw new ApiServer.Fail("原密码错误");
			r.user.password = r.need("password");
			return "密码已修改";
		});
		ApiServer.route("/user/get_myprofile", true, r -> r.user.profile);
		// no data until the help key is set: the app reads that as "not set"
		ApiServer.route("/user/get_help_conf", true, r -> HELP_CONF.get(r.user.id));
		ApiServer.route("/user/set_help_conf", true, r -> {
			if (!Store.codeOk(r.need("mobile"), r.need("verification")))
				throw new ApiServer.Fail("验证码错误");
			JsonObject conf = new JsonObject();
			for (String key : new String[] { "mobile", "linkman1", "linkman2", "items" })
				if (r.json.has(key))
					conf.add(key, r.json.get(key));
			HELP_CONF.put(r.user.id, conf);
			return "设置成功";
		});
	}

	private static JsonObject loginInfo(Store.User u) {
		JsonObject info = new JsonObject();
		info.addProperty("userid", u.id);
		info.addProperty("token", Store.issueToken(u));
		return info;
	}
}
