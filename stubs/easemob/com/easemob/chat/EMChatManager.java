// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.EMChatManager). It talks JSON over HTTP
// to the chat relay of the stub server (stubs/server/stubserver/ChatRelay.java) at
// <norsalio.host>chat/<op>: login, logout, send, call, answer, end, and a long-poll thread (poll)
// that turns relay events into the SDK's broadcasts and listener calls. No audio.
package com.easemob.chat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMCallStateChangeListener.CallError;
import com.easemob.chat.EMCallStateChangeListener.CallState;
import com.easemob.exceptions.EMNetworkUnconnectedException;
import com.easemob.exceptions.EMNoActiveCallException;
import com.easemob.exceptions.EMServiceNotReadyException;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	public static EMChatManager getInstance() {
		return instance;
	}

	volatile boolean autoLogin = true;
	private Context context;
	// login, logout, sends and call requests run one by one, in call order
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "easemob-worker");
		t.setDaemon(true);
		return t;
	});
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final List<EMCallStateChangeListener> callListeners = new CopyOnWriteArrayList<EMCallStateChangeListener>();
	private String user;
	private String session;
	private int generation; // a poll thread stops once this changes
	private String callPeer;
	private boolean incomingCall;

	void init(Context ctx) {
		String old;
		synchronized (this) {
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			old = session;
			session = null;
			user = null;
			callPeer = null;
			incomingCall = false;
			generation++;
		}
		connectionListeners.clear();
		callListeners.clear();
		if (old != null) {
			logoutAt(old);
		}
		SharedPreferences prefs = prefs();
		String u = prefs.getString("user", null);
		if (autoLogin && u != null) {
			login(u, prefs.getString("pwd", u), null);
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("easemob_sdk", Context.MODE_PRIVATE);
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg." + context.getPackageName();
	}

	public String getIncomingCallBroadcastAction() {
		return "easemob.incomingcall." + context.getPackageName();
	}

	public synchronized String getCurrentUser() {
		return user;
	}

	public synchronized boolean isConnected() {
		return session != null;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void addVoiceCallStateChangeListener(EMCallStateChangeListener listener) {
		callListeners.add(listener);
	}

	/**
	 * Does nothing in this stub, whereas the SDK loads the stored conversations from its local
	 * database into memory.
	 */
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		// Always returns true without contacting any server, whereas the SDK sends the nickname to
		// its server and reports whether that worked.
		return true;
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		worker.execute(() -> {
			String old;
			int gen;
			synchronized (this) {
				old = session;
				session = null;
				gen = ++generation;
			}
			if (old != null) {
				logoutAt(old);
			}
			try {
				JSONObject r = post("login", new JSONObject().put("user", username).put("password", password), 10000);
				if (!r.optBoolean("ok")) {
					if (callback != null) callback.onError(r.optInt("code", -1005), r.optString("error"));
					return;
				}
				String s = r.getString("session");
				synchronized (this) {
					if (gen != generation) return;
					session = s;
					user = username;
				}
				prefs().edit().putString("user", username).putString("pwd", password).apply();
				startPolling(gen, s);
				for (final EMConnectionListener l : connectionListeners) {
					main(() -> l.onConnected());
				}
				if (callback != null) callback.onSuccess();
			} catch (Exception e) {
				if (callback != null) callback.onError(-1001, "network error: " + e);
			}
		});
	}

	public void logout() {
		worker.execute(() -> {
			String old;
			synchronized (this) {
				old = session;
				signedOut();
			}
			if (old != null) {
				logoutAt(old);
			}
		});
	}

	/** Drops the session, the call and the saved credentials. */
	private synchronized void signedOut() {
		session = null;
		user = null;
		callPeer = null;
		incomingCall = false;
		generation++;
		prefs().edit().remove("user").remove("pwd").apply();
	}

	private void logoutAt(final String s) {
		worker.execute(() -> {
			try {
				post("logout", new JSONObject().put("session", s), 10000);
			} catch (Exception e) {
			}
		});
	}

	public void sendMessage(final EMMessage msg, final EMCallBack callback) {
		worker.execute(() -> {
			String s = currentSession();
			try {
				if (s == null) {
					if (callback != null) callback.onError(-1005, "not logged in");
					return;
				}
				JSONObject r = post("send", new JSONObject().put("session", s).put("msg", msg.toJson()), 10000);
				if (callback == null) return;
				if (r.optBoolean("ok")) {
					callback.onSuccess();
				} else {
					callback.onError(r.optInt("code", -2), r.optString("error"));
				}
			} catch (Exception e) {
				if (callback != null) callback.onError(-1001, "network error: " + e);
			}
		});
	}

	public void makeVoiceCall(String username) throws EMServiceNotReadyException {
		final String s;
		synchronized (this) {
			s = session;
			if (s == null) throw new EMServiceNotReadyException("not logged in");
			callPeer = username;
			incomingCall = false;
		}
		callState(generation, CallState.CONNECTING, CallError.ERROR_NONE);
		request("call", s, username);
	}

	public void answerCall() throws EMNoActiveCallException, EMNetworkUnconnectedException {
		String s;
		synchronized (this) {
			if (!incomingCall) throw new EMNoActiveCallException("no incoming call");
			s = session;
			if (s == null) throw new EMNetworkUnconnectedException("not connected");
		}
		request("answer", s, null);
	}

	public void rejectCall() throws EMNoActiveCallException {
		String s;
		synchronized (this) {
			if (!incomingCall) throw new EMNoActiveCallException("no incoming call");
			s = session;
		}
		request("reject", s, null);
	}

	public void endCall() {
		request("end", currentSession(), null);
	}

	private synchronized String currentSession() {
		return session;
	}

	private void request(final String op, final String s, final String to) {
		if (s == null) return;
		worker.execute(() -> {
			try {
				JSONObject body = new JSONObject().put("session", s);
				if (to != null) body.put("to", to);
				post(op, body, 10000);
			} catch (Exception e) {
			}
		});
	}

	private synchronized boolean current(int gen) {
		return gen == generation;
	}

	private void startPolling(final int gen, final String s) {
		Thread t = new Thread(() -> {
			while (current(gen)) {
				try {
					// Incoming events arrive here through repeated HTTP long polls, each waiting
					// up to 40 seconds for a reply, whereas the SDK keeps one open connection to
					// its chat server.
					JSONObject r = post("poll", new JSONObject().put("session", s), 40000);
					if (!current(gen)) return;
					if (!r.optBoolean("ok")) {
						// the relay no longer knows this session (for example it restarted)
						synchronized (this) {
							if (gen == generation) session = null;
						}
						return;
					}
					JSONArray events = r.getJSONArray("events");
					for (int i = 0; i < events.length(); i++) {
						if (!event(gen, events.getJSONObject(i))) return;
					}
				} catch (Exception e) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		}, "easemob-poll-" + gen);
		t.setDaemon(true);
		t.start();
	}

	// one relay event; false when this session is over
	private boolean event(int gen, JSONObject e) throws Exception {
		String type = e.getString("type");
		if (type.equals("cmd")) {
			final EMMessage msg = EMMessage.fromJson(e.getJSONObject("msg"), EMMessage.Direct.RECEIVE);
			main(gen, () -> context.sendBroadcast(new Intent(getCmdMessageBroadcastAction()).putExtra("message", msg)));
		} else if (type.equals("incoming")) {
			final String from = e.getString("from");
			synchronized (this) {
				callPeer = from;
				incomingCall = true;
			}
			main(gen, () -> context.sendBroadcast(new Intent(getIncomingCallBroadcastAction()).putExtra("from", from).putExtra("type", "voice")));
		} else if (type.equals("call")) {
			CallState state = CallState.valueOf(e.getString("state"));
			synchronized (this) {
				if (state == CallState.ACCEPTED) incomingCall = false;
				if (state == CallState.DISCONNNECTED) {
					callPeer = null;
					incomingCall = false;
				}
			}
			callState(gen, state, CallError.valueOf(e.optString("error", "ERROR_NONE")));
		} else if (type.equals("conflict")) {
			synchronized (this) {
				if (gen != generation) return false;
				signedOut();
			}
			for (final EMConnectionListener l : connectionListeners) {
				main(() -> l.onDisconnected(-1014));
			}
			return false;
		}
		return true;
	}

	private void callState(int gen, final CallState state, final CallError error) {
		for (final EMCallStateChangeListener l : callListeners) {
			main(gen, () -> l.onCallStateChanged(state, error));
		}
	}

	private static void main(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	// an event of session gen, dropped if the client was signed out or started again meanwhile
	private void main(final int gen, final Runnable r) {
		main(() -> {
			if (current(gen)) r.run();
		});
	}

	private static JSONObject post(String op, JSONObject body, int readTimeout) throws Exception {
		// Every request goes over plain HTTP to the host named by this system property, or to a
		// local port when the property is unset, whereas the SDK connects to its own chat servers.
		String host = System.getProperty("norsalio.host", "http://127.0.0.1:8765/");
		if (!host.endsWith("/")) host += "/";
		HttpURLConnection c = (HttpURLConnection) new URL(host + "chat/" + op).openConnection();
		try {
			c.setConnectTimeout(5000);
			c.setReadTimeout(readTimeout);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; in != null && (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			return new JSONObject(new String(buf.toByteArray(), "UTF-8"));
		} finally {
			c.disconnect();
		}
	}
}
