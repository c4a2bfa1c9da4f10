package com.quarinia.dingding.ui.im;

import static com.quarinia.dingding.AppRun.apiLogIn;
import static com.quarinia.dingding.AppRun.imLogIn;

import com.quarinia.dingding.AppRun;
import com.quarinia.dingding.global.Contants;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

/** The other side of a conversation: a user of the API stand-in on its own Smack 3.2.1 client. */
class Peer {
	final String id, token;
	XMPPConnection im;
	PacketCollector inbox, notices;

	/** Registers (or keeps) the phone and logs in through the API, as another app would. */
	Peer(String phone) throws Exception {
		JSONObject data = apiLogIn(phone);
		id = data.getString("userid");
		token = data.getString("token");
	}

	/** Logs this user in on the IM server; its chats and notices are collected from then on. */
	Peer online() throws Exception {
		im = imLogIn(id, token);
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

	/** Posts a JSON body as this user (its access token). */
	JSONObject post(String path, String json) throws Exception {
		return AppRun.post(token, path, json);
	}

	void close() {
		if (im != null)
			im.disconnect();
	}
}
