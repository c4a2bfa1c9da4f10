package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * /user/send_help_message {longitude, latitude, message}: the help key's long press. The sender's
 * help key config (UserArea.HELP_CONF) names up to two contacts by phone; each contact who is a
 * user gets, from the sender's own IM account, a chat message as service.IMChatService reads it:
 * {mtype "text", source 2, time, lat, lng, body {content, user {uid, nick, avatar, gender}}}.
 */
public class HelpArea {

	public static void register() {
		ApiServer.route("/user/send_help_message", true, r -> {
			JsonObject conf = UserArea.HELP_CONF.get(r.user.id);
			if (conf == null)
				throw new ApiServer.Fail("未设置救命键");
			JsonObject body = new JsonObject();
			body.addProperty("content", r.str("message"));
			body.add("user", Im.card(r.user));
			JsonObject m = new JsonObject();
			m.addProperty("mtype", "text");
			m.addProperty("source", 2);
			m.addProperty("time", String.valueOf(System.currentTimeMillis()));
			m.addProperty("lat", Double.parseDouble(r.need("latitude")));
			m.addProperty("lng", Double.parseDouble(r.need("longitude")));
			m.add("body", body);
			XMPPConnection c = Im.connection(false);
			c.connect();
			try {
				c.login(r.user.id, r.user.token, "server");
				for (String key : new String[] { "linkman1", "linkman2" }) {
					JsonElement phone = conf.get(key);
					Store.User to = phone == null || phone.isJsonNull() ? null : Store.byPhone(phone.getAsString());
					if (to != null) {
						Message msg = new Message(to.id + "@" + Im.DOMAIN, Message.Type.chat);
						msg.setBody(m.toString());
						c.sendPacket(msg);
					}
				}
			} finally {
				c.disconnect();
			}
			return "救命信息已发送";
		});
	}
}
