// Stand-in for the Easemob chat service: the chat relay of the stub server. Accounts (user =
// password = gotyeUid), one live session per user, per-user queues, voice calls (signalling only)
// and server-originated CMDs. Protocol: POST <host>chat/<op> with a JSON body, JSON reply.
//   login  {user,password}      -> {ok, session} ; an older session of the user gets "conflict"
//   logout {session}            -> {ok}
//   poll   {session}            -> {ok, events:[...]} waits up to 20 s for the first event
//   send   {session, msg:{id,to,action,attrs}} -> {ok} ; the relay sets msg.from
//   call   {session,to} / answer {session} / reject {session} / end {session} -> {ok}
// Events: {type:"cmd", msg:{id,from,to,action,attrs}}, {type:"incoming", from},
//   {type:"call", state: CONNECTED|ACCEPTED|DISCONNNECTED, error}, {type:"conflict"}.
// attrs values are JSON numbers (int), strings, booleans or arrays.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ChatRelay {
	static final long LAPSE_MS = 60000;
	private static volatile ChatRelay current;

	// the relay most recently created in this JVM (for tests)
	public static ChatRelay current() {
		return current;
	}

	static class Session {
		final String id = UUID.randomUUID().toString();
		final String user;
		final boolean local; // a device living in this process (ChildDevice): never lapses
		final LinkedBlockingQueue<JsonObject> events = new LinkedBlockingQueue<JsonObject>();
		volatile long seen = System.currentTimeMillis();
		volatile boolean dead;

		Session(String user, boolean local) {
			this.user = user;
			this.local = local;
		}
	}

	static class Call {
		final String caller, callee;
		boolean accepted;

		Call(String caller, String callee) {
			this.caller = caller;
			this.callee = callee;
		}
	}

	private final StubServer server;
	private final Gson gson = new Gson();
	private final Map<String, Session> online = new HashMap<String, Session>(); // user -> live session
	private final Map<String, Session> sessions = new HashMap<String, Session>(); // id -> session
	private final Map<String, List<JsonObject>> pending = new HashMap<String, List<JsonObject>>();
	private final Map<String, List<String>> delivered = new HashMap<String, List<String>>();
	private final Map<String, Call> calls = new HashMap<String, Call>(); // both parties -> call
	private final Map<String, Integer> uids = new HashMap<String, Integer>(); // learnt from online/switchModel pid
	private final Map<String, ChildDevice> children = new HashMap<String, ChildDevice>();

	public ChatRelay(StubServer server) {
		this.server = server;
		current = this;
		Thread reaper = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					return;
				}
				List<Session> lapsed = new ArrayList<Session>();
				synchronized (this) {
					for (Session s : online.values()) {
						if (!s.local && System.currentTimeMillis() - s.seen > LAPSE_MS) lapsed.add(s);
					}
				}
				for (Session s : lapsed) logout(s);
			}
		}, "chat-relay-reaper");
		reaper.setDaemon(true);
		reaper.start();
	}

	public void register(HttpServer http) {
		try {
			// long polls block a handler thread each
			http.setExecutor(Executors.newCachedThreadPool());
		} catch (IllegalStateException e) {
		}
		http.createContext("/chat/", ex -> {
			JsonObject reply;
			try {
				String op = ex.getRequestURI().getPath().substring("/chat/".length());
				reply = handle(op, JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject());
			} catch (Exception e) {
				reply = error(-1, String.valueOf(e));
			}
			byte[] out = reply.toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
	}

	private JsonObject handle(String op, JsonObject req) throws InterruptedException {
		if (op.equals("login")) {
			String user = str(req, "user");
			if (user.isEmpty() || !user.equals(str(req, "password"))) return error(-1005, "invalid user or password");
			JsonObject r = ok();
			r.addProperty("session", login(user, false).id);
			return r;
		}
		Session s;
		synchronized (this) {
			s = sessions.get(str(req, "session"));
		}
		if (s == null) return error(-1005, "no session");
		if (op.equals("poll")) {
			JsonObject r = ok();
			r.add("events", poll(s));
			return r;
		}
		if (s.dead) return error(-1014, "logged in elsewhere");
		if (op.equals("logout")) {
			logout(s);
		} else if (op.equals("send")) {
			send(s.user, req.getAsJsonObject("msg"));
		} else if (op.equals("call")) {
			call(s.user, str(req, "to"));
		} else if (op.equals("answer")) {
			answer(s.user);
		} else if (op.equals("reject") || op.equals("end")) {
			end(s.user, op.equals("reject"));
		} else {
			return error(-1, "unknown op " + op);
		}
		return ok();
	}

	private JsonArray poll(Session s) throws InterruptedException {
		s.seen = System.currentTimeMillis();
		JsonArray events = new JsonArray();
		JsonObject first = s.events.poll(20, TimeUnit.SECONDS);
		if (first != null) {
			events.add(first);
			for (JsonObject e; (e = s.events.poll()) != null;) {
				events.add(e);
			}
		}
		s.seen = System.currentTimeMillis();
		if (s.dead && s.events.isEmpty()) {
			synchronized (this) {
				sessions.remove(s.id);
			}
		}
		return events;
	}

	synchronized Session login(String user, boolean local) {
		Session old = online.get(user);
		if (old != null) {
			old.dead = true;
			old.events.add(event("conflict"));
			endLocked(user, false);
		}
		Session s = new Session(user, local);
		online.put(user, s);
		sessions.put(s.id, s);
		List<JsonObject> queued = pending.remove(user);
		if (queued != null) {
			for (JsonObject m : queued) {
				s.events.add(cmdEvent(m));
			}
		}
		return s;
	}

	void logout(Session s) {
		Integer uid;
		synchronized (this) {
			sessions.remove(s.id);
			if (online.get(s.user) != s) return;
			online.remove(s.user);
			endLocked(s.user, false);
			uid = uids.get(s.user);
		}
		if (uid == null) return;
		// tell the family (server lock taken outside the relay lock)
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("pid", uid);
		for (String member : server.familyGotyeUids(s.user)) {
			if (!member.equals(s.user)) serverCmd(member, "offline", attrs);
		}
	}

	public synchronized boolean isOnline(String user) {
		return online.containsKey(user);
	}

	// a CMD from a user: msg {id, to, action, attrs}
	synchronized void send(String from, JsonObject msg) {
		msg.addProperty("from", from);
		if (!msg.has("id")) msg.addProperty("id", UUID.randomUUID().toString());
		if (!msg.has("attrs")) msg.add("attrs", new JsonObject());
		JsonObject attrs = msg.getAsJsonObject("attrs");
		String action = str(msg, "action");
		if ((action.equals("online") || action.equals("switchModel")) && attrs.has("pid")) {
			uids.put(from, attrs.get("pid").getAsInt());
		}
		String to = str(msg, "to");
		List<String> log = delivered.get(to);
		if (log == null) delivered.put(to, log = new ArrayList<String>());
		log.add(action + " " + attrs);
		Session s = online.get(to);
		if (s != null) {
			s.events.add(cmdEvent(msg));
		} else {
			List<JsonObject> q = pending.get(to);
			if (q == null) pending.put(to, q = new ArrayList<JsonObject>());
			q.add(msg);
		}
	}

	// server-originated CMDs (joinFamily, quitFamily, offline); values Integer/String/Boolean/List
	public void serverCmd(String to, String action, Map<String, Object> attrs) {
		sendCmd("admin", to, action, attrs);
	}

	// a CMD from any user, as if that user's device sent it (also a test hook)
	public void sendCmd(String from, String to, String action, Map<String, Object> attrs) {
		JsonObject msg = new JsonObject();
		msg.addProperty("id", UUID.randomUUID().toString());
		msg.addProperty("to", to);
		msg.addProperty("action", action);
		msg.add("attrs", attrs == null ? new JsonObject() : gson.toJsonTree(attrs));
		send(from, msg);
	}

	// call, answer, end: also test hooks (a caller with no session just gets no events)
	public synchronized void call(String caller, String callee) {
		if (calls.containsKey(caller) || calls.containsKey(callee) || !online.containsKey(callee) || caller.equals(callee)) {
			push(caller, callEvent("DISCONNNECTED", online.containsKey(callee) ? "ERROR_BUSY" : "ERROR_INAVAILABLE"));
			return;
		}
		Call c = new Call(caller, callee);
		calls.put(caller, c);
		calls.put(callee, c);
		JsonObject incoming = event("incoming");
		incoming.addProperty("from", caller);
		push(callee, incoming);
		push(caller, callEvent("CONNECTED", "ERROR_NONE"));
	}

	public synchronized void answer(String user) {
		Call c = calls.get(user);
		if (c == null || !c.callee.equals(user) || c.accepted) return;
		c.accepted = true;
		push(c.caller, callEvent("ACCEPTED", "ERROR_NONE"));
		push(c.callee, callEvent("ACCEPTED", "ERROR_NONE"));
	}

	public synchronized void end(String user, boolean reject) {
		endLocked(user, reject);
	}

	private void endLocked(String user, boolean reject) {
		Call c = calls.get(user);
		if (c == null) return;
		calls.remove(c.caller);
		calls.remove(c.callee);
		push(c.caller, callEvent("DISCONNNECTED", reject ? "REJECTED" : "ERROR_NONE"));
		push(c.callee, callEvent("DISCONNNECTED", "ERROR_NONE"));
	}

	private void push(String user, JsonObject e) {
		Session s = online.get(user);
		if (s != null) s.events.add(e);
	}

	public void addChildDevice(String gotyeUid, int uid) {
		ChildDevice child = new ChildDevice(this, server, gotyeUid, uid);
		synchronized (this) {
			children.put(gotyeUid, child);
			uids.put(gotyeUid, uid);
		}
		child.start();
	}

	public synchronized ChildDevice child(String gotyeUid) {
		return children.get(gotyeUid);
	}

	// the CMDs routed to user so far, each as "action {attrs json}"
	public synchronized List<String> delivered(String user) {
		List<String> log = delivered.get(user);
		return log == null ? new ArrayList<String>() : new ArrayList<String>(log);
	}

	public synchronized boolean inCall(String user) {
		return calls.containsKey(user);
	}

	static JsonObject event(String type) {
		JsonObject e = new JsonObject();
		e.addProperty("type", type);
		return e;
	}

	private static JsonObject cmdEvent(JsonObject msg) {
		JsonObject e = event("cmd");
		e.add("msg", msg.deepCopy());
		return e;
	}

	private static JsonObject callEvent(String state, String error) {
		JsonObject e = event("call");
		e.addProperty("state", state);
		e.addProperty("error", error);
		return e;
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("ok", true);
		return r;
	}

	private static JsonObject error(int code, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("ok", false);
		r.addProperty("code", code);
		r.addProperty("error", message);
		return r;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), "UTF-8");
	}
}
