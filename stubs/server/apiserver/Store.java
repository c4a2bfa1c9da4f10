package apiserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The data the API stand-in holds in memory: users, access tokens and SMS codes. Where a phone
 * would get an SMS, its text (the code, signed 【我的微店】 as the app's SMS readers expect) is
 * printed and written to DATA/sms/PHONE (target/stubs/sms/PHONE
 * under the working directory unless apiserver.data says otherwise). A token lives until the
 * user logs out or logs in again, or for apiserver.token.ttl seconds when that is set.
 */
public class Store {

	public static class User {
		public final String id;
		public String phone, password, token;
		public long tokenTime;
		/** The user's profile, keyed as dao.newfound.UserDetail reads it. */
		public final JsonObject profile = new JsonObject();

		User(String id) {
			this.id = id;
		}
	}

	public static final Map<String, User> USERS = new ConcurrentHashMap<String, User>();
	private static final Map<String, User> BY_PHONE = new ConcurrentHashMap<String, User>();
	static final Map<String, User> TOKENS = new ConcurrentHashMap<String, User>();
	private static final Map<String, String> ENDED = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> VERIFIED = new ConcurrentHashMap<String, String>();
	private static final AtomicLong NEXT_ID = new AtomicLong(10000);
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long TTL = Long.getLong("apiserver.token.ttl", 0) * 1000;

	public static User byPhone(String phone) {
		return phone == null ? null : BY_PHONE.get(phone);
	}

	public static synchronized User create(String phone, String password) {
		User u = new User(String.valueOf(NEXT_ID.incrementAndGet()));
		u.phone = phone;
		u.password = password;
		USERS.put(u.id, u);
		BY_PHONE.put(phone, u);
		return u;
	}

	/** A new access token for the user (the old one ends); the IM account takes it as password. */
	public static String issueToken(User u) {
		endToken(u);
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.tokenTime = System.currentTimeMillis();
		TOKENS.put(u.token, u);
		Im.account(u.id, u.token);
		return u.token;
	}

	public static void endToken(User u) {
		if (u.token != null) {
			TOKENS.remove(u.token);
			ENDED.put(u.token, u.id);
			u.token = null;
		}
	}

	/** The user of a live token; else a Fail with 1003 (unknown token) or 1004 (ended or expired). */
	public static User session(String token) {
		User u = token == null ? null : TOKENS.get(token);
		if (u != null && TTL > 0 && System.currentTimeMillis() - u.tokenTime > TTL)
			endToken(u);
		else if (u != null)
			return u;
		if (token != null && ENDED.containsKey(token))
			throw new ApiServer.Fail(ApiServer.EXPIRED, "登录已过期，请重新登录");
		throw new ApiServer.Fail(ApiServer.NOT_LOGGED_IN, "请先登录");
	}

	/** Makes a new code for the phone and "sends" it in an SMS text: printed and written to DATA/sms/PHONE. */
	public static String sendCode(String phone) throws IOException {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(phone, code);
		File f = new File(ApiServer.DATA, "sms/" + phone);
		f.getParentFile().mkdirs();
		String text = "您的验证码是" + code + "，请勿告诉他人。【我的微店】";
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		System.out.println("SMS to " + phone + ": " + text);
		return code;
	}

	/** True for the code last sent to the phone; a code that passed check() stays good for it. */
	public static boolean codeOk(String phone, String code) {
		return code != null && (code.equals(CODES.get(phone)) || code.equals(VERIFIED.get(phone)));
	}

	public static boolean check(String phone, String code) {
		if (code == null || !code.equals(CODES.get(phone)))
			return codeOk(phone, code);
		VERIFIED.put(phone, code);
		return true;
	}
}
