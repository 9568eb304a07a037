package com.norsalio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsalio.activity.R;
import com.norsalio.activity.MainActivity;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.broadcastReceiver.MessageBroadcast;
import com.norsalio.util.LocalityJsonUtil;
import com.norsalio.util.StreamTool;
import com.norsalio.util.ZipUtil;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** What the job tests share: the backend on this machine, a media player that plays any file, waits, prefs, the app's prompt. */
public class TestSupport {

	/** The host device's media player plays every source for a second. */
	public static void playAnyMedia() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Each test is a new start of the app, but the app's static state outlives a test in this JVM:
	 * it is set back as a new process has it. Media plays as on the host device.
	 */
	public static void newProcess() {
		playAnyMedia();
		ResourceDataUitl.userlist.clear();
		MyApplication.cleanlist();
		ResourceDataUitl.oppgotyeid = "";
		ResourceDataUitl.phonestate = false;
		ResourceDataUitl.parent_state = false;
		ResourceDataUitl.eixt_login = false;
		ResourceDataUitl.baby_eixt_login = false;
		ResourceDataUitl.mutestate = false;
		ResourceDataUitl.who_colse = true;
		ResourceDataUitl.playstate = true;
		ResourceDataUitl.mediaPlayer = null;
		ResourceDataUitl.resourcemessage = null;
		ResourceDataUitl.time = 0;
		ResourceDataUitl.count = 0;
		MessageBroadcast.getInstance().setlistener(null);
		MainActivity.mainActivity = null;
	}

	/**
	 * Runs what the test left on the main looper (layout passes of its screens), so that none of
	 * them is still queued with the UI framework when the next test's app starts. The chat session
	 * ends as with the process, so that a late relay event (a hang-up, a peer's reply) is dropped and
	 * not run while the next test's app is being set up.
	 */
	public static void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		EMChatManager.getInstance().logout();
		waitFor(() -> !EMChatManager.getInstance().isConnected());
	}

	public static String pref(String key) {
		return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), key);
	}

	/** The text of the latest Promptutil popup. */
	public static String popupText() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null ? null : ((TextView) popup.getContentView().findViewById(R.id.record_title)).getText().toString();
	}

	public static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** What call gives while the device's time zone is zone (e.g. one half an hour off UTC). */
	public static <T> T inZone(String zone, Callable<T> call) throws Exception {
		java.util.TimeZone old = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(zone));
		try {
			return call.call();
		} finally {
			java.util.TimeZone.setDefault(old);
		}
	}

	/** Runs the main looper until the condition holds (background HTTP answers arrive there); 20 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** The body of a GET, or null when it fails. */
	public static String get(String url) {
		try {
			return read(new URL(url).openStream());
		} catch (Exception e) {
			return null;
		}
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}

	/** A form POST to the stub server, as another device would send it. */
	public static JsonObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("timestamp=1&format=json&v=1.0&sign=0&" + form).getBytes("UTF-8"));
		out.close();
		return JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
	}

	/** The first run's import, as GuiderActivity does it: unzip each bundled package, load its db.json. */
	public static void importBundled() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		LocalityJsonUtil json = new LocalityJsonUtil(app);
		for (String zip : app.getAssets().list("zip")) {
			String pid = zip.split("\\.")[0];
			ZipUtil.unZip(app, "zip/" + zip, MyApplication.FileurL + pid, true);
			File db = new File(MyApplication.FileurL + pid + "/db.json");
			json.locationinitDB(StreamTool.readText(new FileInputStream(db)));
			db.delete();
		}
	}

	/** Until closed, requests to that path fail at the network: they go through a proxy that drops each connection. */
	public static AutoCloseable networkDown(String path) throws Exception {
		java.net.ServerSocket drop = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				while (true)
					drop.accept().close();
			} catch (java.io.IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		java.net.ProxySelector old = java.net.ProxySelector.getDefault();
		java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
			@Override
			public java.util.List<java.net.Proxy> select(java.net.URI uri) {
				return uri.getPath().endsWith(path) ? java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, drop.getLocalSocketAddress()))
						: old.select(uri);
			}

			@Override
			public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
			}
		});
		return () -> {
			java.net.ProxySelector.setDefault(old);
			drop.close();
		};
	}
}
