/*
 * Three levels of serializable holders. The item carries a type string, sender, receiver and group
 * ids as longs, and a Payload. The Payload carries message type, source, time, location and a
 * Body. The Body carries content, group and user ids, a reason and a User. Every field is read
 * through getters only.
 */
package com.quarinia.dingding.dao.im;

import java.io.Serializable;

/**
 * An offline message: type "chat", "normal" or "groupchat"; payload as the IM message body.
 */
public class HistoryMessageItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String type;
	private long from;
	private long to;
	/**
	 * Both the item and its Body have a gid field, and each is read separately through its own
	 * getGid.
	 */
	private long gid;
	private Payload payload;

	public String getType() {
		return type;
	}
	public long getFrom() {
		return from;
	}
	public long getTo() {
		return to;
	}
	public long getGid() {
		return gid;
	}
	public Payload getPayload() {
		return payload;
	}

	public static class Payload implements Serializable {
		private static final long serialVersionUID = 1L;
		private String mtype;
		private int source;
		/**
		 * time is a long here, while IMMessage keeps its time as a String.
		 */
		private long time;
		private double lat;
		private double lng;
		private Body body;

		public String getMtype() {
			return mtype;
		}
		public int getSource() {
			return source;
		}
		public long getTime() {
			return time;
		}
		public double getLat() {
			return lat;
		}
		public double getLng() {
			return lng;
		}
		public Body getBody() {
			return body;
		}
	}

	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;
		private String content;
		private long gid;
		private long uid;
		private String reason;
		private User user;

		public String getContent() {
			return content;
		}
		public long getGid() {
			return gid;
		}
		public long getUid() {
			return uid;
		}
		public String getReason() {
			return reason;
		}
		public User getUser() {
			return user;
		}
	}

	public static class User implements Serializable {
		private static final long serialVersionUID = 1L;
		private long uid;
		private String nick;
		private String avatar;
		/**
		 * gender is a String here, unlike the int gender in the chat beans.
		 */
		private String gender;

		public long getUid() {
			return uid;
		}
		public String getNick() {
			return nick;
		}
		public String getAvatar() {
			return avatar;
		}
		public String getGender() {
			return gender;
		}
	}
}
