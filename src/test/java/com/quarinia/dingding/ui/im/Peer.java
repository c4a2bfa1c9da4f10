package com.quarinia.dingding.ui.im;

import static com.quarinia.dingding.AppRun.register;

import com.quarinia.dingding.global.Contants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The other side of a conversation: a user of the API stand-in on its own Smack 3.2.1 client. */
class Peer {
	final String id, token;
	XMPPConnection im;
	PacketCollector inbox, notices;

	/** Registers (or keeps) the phone and logs in through the API, as another app would. */
	Peer(String phone) throws Exception {
		register(phone, "secret12");
		JSONObject data = call(null, null, "/user/login", "{\"username\":\"" + phone + "\",\"password\":\"secret12\"}")
				.getJSONObject("data");
		id = data.getString("userid");
		token = data.getString("token");
	}

	/** Logs this user in on the IM server, or a system sender (1001..1004) when id is one. */
	static XMPPConnection connect(String user, String password) throws Exception {
		ConnectionConfiguration cc = new ConnectionConfiguration(Contants.IM_HOST, Contants.IM_PORT, Contants.IM_DOMAIN);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(cc);
		c.connect();
		c.login(user, password, "peer");
		return c;
	}

	Peer online() throws Exception {
		im = connect(id, token);
		inbox = im.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		notices = im.createPacketCollector(new MessageTypeFilter(Message.Type.normal));
		return this;
	}

	/** The next chat message (or, from notices, system notice) this user gets, as JSON. */
	JSONObject receive(PacketCollector from) throws Exception {
		Message m = (Message) from.nextResult(20000);
		if (m == null)
			throw new AssertionError("no message for " + id);
		return new JSONObject(m.getBody());
	}

	/** Sends a chat message to a user id in the form the app sends (mtype text or image). */
	void send(String to, String mtype, String key, String value) throws Exception {
		JSONObject body = new JSONObject().put(key, value)
				.put("user", new JSONObject().put("uid", Long.parseLong(id)).put("nick", "peer").put("avatar", "").put("gender", 1));
		send(im, to, Message.Type.chat, new JSONObject().put("mtype", mtype).put("headImage", "").put("nickname", "peer")
				.put("gender", 1).put("body", body));
	}

	/** Sends {mtype, source 0, time, lat, lng, body ...} to a user id over a connection. */
	static void send(XMPPConnection c, String to, Message.Type type, JSONObject m) throws Exception {
		m.put("source", 0).put("time", String.valueOf(System.currentTimeMillis())).put("lat", -1).put("lng", -1);
		Message msg = new Message(to + "@" + Contants.IM_DOMAIN, type);
		msg.setBody(m.toString());
		c.sendPacket(msg);
	}

	/** Posts a JSON body as this user (headers access_token and userid). */
	JSONObject post(String path, String json) throws Exception {
		return call(id, token, path, json);
	}

	static JSONObject call(String id, String token, String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Contants.SERVER_ADDRESS + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		if (token != null) {
			c.setRequestProperty("access_token", token);
			c.setRequestProperty("userid", id);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	void close() {
		if (im != null)
			im.disconnect();
	}
}
