/*
 * Builds one XMPPConnection object on the first getInstance call and hands that same object to
 * every caller. The static helper sends an available presence, with an optional mode, on whatever
 * connection it is given.
 */
package com.quarinia.dingding.manager;

import android.content.Context;

import com.quarinia.dingding.global.Contants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 全应用共用的一个XMPP连接（Contants.IM_HOST:IM_PORT，服务名Contants.IM_DOMAIN）。
 * 连接和登录由MainActivity完成。
 */
public class XmppConnectionManager {
	private static XmppConnectionManager xmppConnectionManager;

	private XMPPConnection connection;

	private XmppConnectionManager() {
		ConnectionConfiguration config = new ConnectionConfiguration(Contants.IM_HOST,
				Contants.IM_PORT, Contants.IM_DOMAIN);
		// 服务器不要求加密
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// Creating the object opens no socket.
		connection = new XMPPConnection(config);
	}

	public static synchronized XmppConnectionManager getInstance(Context context) {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * 发送在线状态；mode为null时只是在线
	 */
	public static void updateStateToAvailable(XMPPConnection connection, Presence.Mode mode) {
		// When the connection is down, the presence is dropped with no error and no retry.
		if (connection.isConnected()) {
			Presence presence = new Presence(Presence.Type.available);
			presence.setMode(mode);
			connection.sendPacket(presence);
		}
	}
}
