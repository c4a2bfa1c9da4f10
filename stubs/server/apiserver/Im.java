package apiserver;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * The API stand-in's side of the IM server (Prosody, stubs/prosody.cfg.lua): it makes or updates
 * accounts with prosodyctl and sends messages over Smack from the system senders 1001 (system
 * notices), 1002 (news), 1003 (adverts) and 1004 (announcements), whose password is
 * apiserver.system.password ("dingding-system").
 * System properties: apiserver.prosody.cfg (stubs/prosody.cfg.lua), apiserver.im.host (apiserver.host).
 */
public class Im {
	public static final String DOMAIN = "im.chatservice.example";
	public static final String CONFERENCE = "conference." + DOMAIN;
	public static final String IM_HOST = System.getProperty("apiserver.im.host", ApiServer.HOST);
	public static final String SYSTEM_PASSWORD = System.getProperty("apiserver.system.password", "dingding-system");
	private static final String CONFIG = System.getProperty("apiserver.prosody.cfg", "stubs/prosody.cfg.lua");
	private static final Map<String, XMPPConnection> SENDERS = new HashMap<String, XMPPConnection>();

	static void start() {
		for (int id = 1001; id <= 1004; id++)
			account(String.valueOf(id), SYSTEM_PASSWORD);
	}

	/** Creates the IM account user@DOMAIN, or sets its password when it exists. */
	public static void account(String user, String password) {
		try {
			Process p = new ProcessBuilder("prosodyctl", "--config", CONFIG, "register", user, DOMAIN, password)
					.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0)
				System.out.println("prosodyctl register " + user + " failed: " + out);
		} catch (Exception e) {
			System.out.println("prosodyctl register " + user + " failed: " + e);
		}
	}

	/** Sends body from a system sender (1001..1004) to a user id, as a chat or normal message. */
	public static synchronized void send(String from, String to, Message.Type type, String body) throws Exception {
		XMPPConnection c = SENDERS.get(from);
		if (c == null || !c.isConnected()) {
			c = connection(true);
			c.connect();
			c.login(from, SYSTEM_PASSWORD, "server");
			SENDERS.put(from, c);
		}
		Message m = new Message(to + "@" + DOMAIN, type);
		m.setBody(body);
		c.sendPacket(m);
	}

	/**
	 * A connection to the IM server, not yet made. A user's own account is used without presence:
	 * the IM stand-in tells the API stand-in each presence, which stays the user's app's.
	 */
	static XMPPConnection connection(boolean presence) {
		ConnectionConfiguration cc = new ConnectionConfiguration(IM_HOST, 5222, DOMAIN);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cc.setSendPresence(presence);
		return new XMPPConnection(cc);
	}

	/** A system notice from 1001 as service.IMChatService reads it: {mtype, source 0, time, body}. */
	public static void notice(String to, String mtype, JsonObject body) throws Exception {
		JsonObject m = new JsonObject();
		m.addProperty("mtype", mtype);
		m.addProperty("source", 0);
		m.addProperty("time", String.valueOf(System.currentTimeMillis()));
		m.add("body", body);
		send("1001", to, Message.Type.normal, m.toString());
	}

	/** A notice body from the user: {user: card(u), uid}. */
	public static JsonObject from(Store.User u) {
		JsonObject body = new JsonObject();
		body.add("user", card(u));
		body.addProperty("uid", Long.parseLong(u.id));
		return body;
	}

	/** The "user" part of a notice body: {uid, nick, avatar, gender}. */
	public static JsonObject card(Store.User u) {
		JsonObject c = new JsonObject();
		c.addProperty("uid", Long.parseLong(u.id));
		c.addProperty("nick", u.profile.get("nickname").getAsString());
		c.addProperty("avatar", u.profile.get("avatar").getAsString());
		c.addProperty("gender", u.profile.get("gender").getAsString());
		return c;
	}
}
