// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.EMMessage): a CMD message with typed
// attributes (int, String, boolean, JSONArray), Parcelable so it travels as the broadcast extra "message".
package com.easemob.chat;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

public class EMMessage implements Parcelable {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	Type type;
	Direct direct;
	String from;
	String to;
	String msgId;
	MessageBody body;
	final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.SEND);
		msg.from = EMChatManager.getInstance().getCurrentUser();
		msg.msgId = UUID.randomUUID().toString();
		return msg;
	}

	public void setReceipt(String username) {
		to = username;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	// the other party: the sender of a received message, the receipt of a sent one
	public String getUserName() {
		return direct == Direct.RECEIVE ? from : to;
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, JSONArray value) {
		attributes.put(key, value);
	}

	private Object attribute(String key) throws EaseMobException {
		Object v = attributes.get(key);
		if (v == null || v == JSONObject.NULL) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return v;
	}

	public int getIntAttribute(String key) throws EaseMobException {
		Object v = attribute(key);
		if (v instanceof Number) return ((Number) v).intValue();
		throw new EaseMobException("attribute " + key + " is not an int");
	}

	public boolean getBooleanAttribute(String key) throws EaseMobException {
		Object v = attribute(key);
		if (v instanceof Boolean) return (Boolean) v;
		throw new EaseMobException("attribute " + key + " is not a boolean");
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object v = attribute(key);
		if (v instanceof String) return (String) v;
		throw new EaseMobException("attribute " + key + " is not a string");
	}

	public JSONArray getJSONArrayAttribute(String key) throws EaseMobException {
		Object v = attribute(key);
		if (v instanceof JSONArray) return (JSONArray) v;
		throw new EaseMobException("attribute " + key + " is not a JSONArray");
	}

	// the wire form: {id, from, to, action, attrs:{key: number|string|boolean|array}}
	JSONObject toJson() throws JSONException {
		JSONObject attrs = new JSONObject();
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			attrs.put(e.getKey(), e.getValue());
		}
		JSONObject o = new JSONObject();
		o.put("id", msgId);
		o.put("from", from);
		o.put("to", to);
		// Only a CmdMessageBody reaches the wire: any other body is sent with an empty action and
		// its content is dropped, whereas the SDK also sends text, image, voice and the other body
		// types.
		o.put("action", body instanceof CmdMessageBody ? ((CmdMessageBody) body).action : "");
		o.put("attrs", attrs);
		return o;
	}

	static EMMessage fromJson(JSONObject o, Direct direct) throws JSONException {
		// Whatever was sent, a message read back here is always CMD with a CmdMessageBody, unlike
		// the SDK, which rebuilds the message's own type and body.
		EMMessage msg = new EMMessage(Type.CMD, direct);
		msg.msgId = o.optString("id");
		msg.from = o.optString("from");
		msg.to = o.optString("to");
		msg.body = new CmdMessageBody(o.optString("action"));
		JSONObject attrs = o.optJSONObject("attrs");
		if (attrs != null) {
			Iterator<String> keys = attrs.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				msg.attributes.put(k, attrs.get(k));
			}
		}
		return msg;
	}

	public String toString() {
		return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type.name());
		dest.writeString(direct.name());
		try {
			dest.writeString(toJson().toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		public EMMessage createFromParcel(Parcel in) {
			Type type = Type.valueOf(in.readString());
			Direct direct = Direct.valueOf(in.readString());
			try {
				EMMessage msg = fromJson(new JSONObject(in.readString()), direct);
				msg.type = type;
				return msg;
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}

		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
