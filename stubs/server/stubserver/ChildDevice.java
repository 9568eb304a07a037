// Stand-in for the child's device (this app in baby mode on another phone): a family member account
// living in the server process, logged into the chat relay. It announces itself (online,
// switchModel 0), auto-answers calls, sends its content lists (resources) after ACCEPTED, answers
// ping/exmodel/luminance/mute with directiveRes, fetches the zips of downloadResources (each
// answered with downloadEnd), and sends
// playEnd after each play. It records every CMD it gets (received()).
package stubserver;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ChildDevice {
	private final ChatRelay relay;
	private final StubServer server;
	public final String gotyeUid;
	public final int uid;
	private final Map<Integer, List<Integer>> holds = new TreeMap<Integer, List<Integer>>(); // classify -> pids
	private final List<String> received = new ArrayList<String>();
	private ChatRelay.Session session;

	public ChildDevice(ChatRelay relay, StubServer server, String gotyeUid, int uid) {
		this.relay = relay;
		this.server = server;
		this.gotyeUid = gotyeUid;
		this.uid = uid;
		for (int c = 1; c <= 10; c++) {
			holds.put(c, new ArrayList<Integer>());
		}
	}

	public void start() {
		session = relay.login(gotyeUid, true);
		Thread t = new Thread(() -> {
			for (Map<String, Object> p : server.packages()) {
				if (!Boolean.TRUE.equals(p.get("bundled"))) hold((Integer) p.get("classify"), (Integer) p.get("pid"));
			}
			announce();
			try {
				String caller = null;
				while (!session.dead) {
					JsonObject e = session.events.take();
					String type = ChatRelay.str(e, "type");
					if (type.equals("incoming")) {
						caller = ChatRelay.str(e, "from");
						relay.answer(gotyeUid);
					} else if (type.equals("call") && ChatRelay.str(e, "state").equals("ACCEPTED") && caller != null) {
						sendResources(caller);
					} else if (type.equals("cmd")) {
						cmd(e.getAsJsonObject("msg"));
					}
				}
			} catch (InterruptedException e) {
			}
		}, "child-device-" + gotyeUid);
		t.setDaemon(true);
		t.start();
	}

	// online and switchModel 0 to every other family member
	private void announce() {
		for (String member : server.familyGotyeUids(gotyeUid)) {
			if (member.equals(gotyeUid)) continue;
			JsonObject a = new JsonObject();
			a.addProperty("pid", uid);
			send(member, "online", a);
			a = new JsonObject();
			a.addProperty("model", 0);
			a.addProperty("pid", uid);
			send(member, "switchModel", a);
		}
	}

	private void cmd(JsonObject msg) {
		String action = ChatRelay.str(msg, "action");
		String from = ChatRelay.str(msg, "from");
		JsonObject attrs = msg.has("attrs") ? msg.getAsJsonObject("attrs") : new JsonObject();
		synchronized (this) {
			received.add(action + " " + attrs);
		}
		if (action.equals("ping") || action.equals("exmodel") || action.equals("luminance") || action.equals("mute")) {
			JsonObject a = new JsonObject();
			a.addProperty("mid", ChatRelay.str(msg, "id"));
			a.addProperty("name", action);
			a.addProperty("success", true);
			a.addProperty("msg", "");
			send(from, "directiveRes", a);
		} else if (action.equals("play")) {
			send(from, "playEnd", new JsonObject());
		} else if (action.equals("switchToBabyModel")) {
			announce();
		} else if (action.equals("downloadResources") && attrs.has("resources")) {
			final JsonArray list = attrs.getAsJsonArray("resources");
			Thread t = new Thread(() -> {
				for (JsonElement el : list) {
					JsonObject r = el.getAsJsonObject();
					if (download(ChatRelay.str(r, "zip"))) {
						hold(r.get("classify").getAsInt(), r.get("pid").getAsInt());
						JsonObject a = new JsonObject();
						a.addProperty("res", "success");
						a.add("pid", r.get("pid"));
						a.add("classify", r.get("classify"));
						send(from, "downloadEnd", a);
					}
				}
			}, "child-download");
			t.setDaemon(true);
			t.start();
		}
	}

	private void sendResources(String to) {
		JsonObject a = new JsonObject();
		synchronized (this) {
			for (Map.Entry<Integer, List<Integer>> e : holds.entrySet()) {
				JsonArray pids = new JsonArray();
				for (Integer pid : e.getValue()) {
					pids.add(pid);
				}
				a.add(String.valueOf(e.getKey()), pids);
			}
		}
		send(to, "resources", a);
	}

	private boolean download(String zip) {
		try {
			if (!zip.startsWith("http")) {
				String base = server.url();
				zip = (base.endsWith("/") ? base : base + "/") + (zip.startsWith("/") ? zip.substring(1) : zip);
			}
			HttpURLConnection c = (HttpURLConnection) new URL(zip).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(30000);
			if (c.getResponseCode() != 200) return false;
			InputStream in = c.getInputStream();
			byte[] b = new byte[8192];
			while (in.read(b) > 0) {
			}
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void send(String to, String action, JsonObject attrs) {
		JsonObject msg = new JsonObject();
		msg.addProperty("id", UUID.randomUUID().toString());
		msg.addProperty("to", to);
		msg.addProperty("action", action);
		msg.add("attrs", attrs);
		relay.send(gotyeUid, msg);
	}

	private synchronized void hold(int classify, int pid) {
		List<Integer> pids = holds.get(classify);
		if (pids != null && !pids.contains(pid)) pids.add(pid);
	}

	// the pids of one classify (1..10) this device holds
	public synchronized List<Integer> holds(int classify) {
		return new ArrayList<Integer>(holds.get(classify));
	}

	// every CMD received so far, each as "action {attrs json}"
	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}
}
