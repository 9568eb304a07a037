package com.norsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsalio.activity.ActivateActivity;
import com.norsalio.activity.BabyActivity;
import com.norsalio.activity.R;
import com.norsalio.activity.Syn_ContentActivity;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.view.ValidateImageView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.ChatRelay;
import stubserver.ChildDevice;

/** Jobs B6 (connect to the child's device) and B7 (this app as the child's device), through the chat relay. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	static {
		TestServer.start();
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private ChatRelay relay;

	@Before
	public void reset() {
		relay = TestServer.server().relay;
		// process-wide state of the app outlives one test in this JVM
		ResourceDataUitl.userlist.clear();
		ResourceDataUitl.parent_state = false;
		ResourceDataUitl.phonestate = false;
		ResourceDataUitl.eixt_login = false;
		ResourceDataUitl.oppgotyeid = "";
	}

	@Test
	public void connectToChildDevice() throws Exception {
		// a new family: this account and its child's device (online, baby mode)
		JsonObject me = post("api/user/temp", "uid=0&appv=1&dcode=b6").getAsJsonObject("result");
		final String gotye = me.get("gotyeUid").getAsString();
		final String childId = me.get("connectuid").getAsString();
		ChildDevice child = relay.child(childId);
		signIn(me);

		final ActivateActivity aa = Robolectric.buildActivity(ActivateActivity.class).setup().get();
		waitFor(() -> indexOf(childId) >= 0 && Boolean.TRUE.equals(ResourceDataUitl.userlist.get(indexOf(childId)).get("online")));
		assertEquals(false, ResourceDataUitl.userlist.get(indexOf(childId)).get("parent"));
		waitFor(() -> child.received().toString().contains("online {\"pid\":" + me.get("uid").getAsInt() + "}"));

		// parent mode behind the arithmetic question
		aa.findViewById(R.id.parent_select_but).performClick();
		int answer = ((ValidateImageView) aa.findViewById(R.id.code_img)).getAnwser();
		((EditText) aa.findViewById(R.id.code)).setText(String.valueOf(answer));
		assertTrue(ResourceDataUitl.parent_state);

		// the child's tile, then "连接对方": voice call, auto-answer, resources, "连接成功"
		aa.onItemClick((RecyclerView) aa.findViewById(R.id.facile_recyview), null, indexOf(childId));
		Button connect = (Button) aa.findViewById(R.id.condition_but2);
		assertEquals("连接对方", connect.getText().toString());
		connect.performClick();
		waitFor(() -> "连接成功".equals(popupText()));
		assertTrue(ResourceDataUitl.phonestate);
		assertEquals(childId, ResourceDataUitl.oppgotyeid);
		assertTrue(relay.inCall(gotye) && relay.inCall(childId));
		assertTrue(relay.delivered(gotye).contains("resources " + childResources(child)));

		// 1 s later the sync screen opens; it pushes what the child lacks (downloadResources)
		Intent sync = waitForStarted(Syn_ContentActivity.class);
		Robolectric.buildActivity(Syn_ContentActivity.class, sync).setup();
		waitFor(() -> child.received().toString().contains("downloadResources"));

		// hang up: both sides disconnected
		EMChatManager.getInstance().endCall();
		waitFor(() -> !ResourceDataUitl.phonestate && !relay.inCall(childId));
	}

	@Test
	public void actAsChildDevice() throws Exception {
		JsonObject me = post("api/user/temp", "uid=0&appv=1&dcode=b7").getAsJsonObject("result");
		final String gotye = me.get("gotyeUid").getAsString();
		signIn(me);
		final String parent = "parent-" + gotye; // the parent phone, played by the test through the relay

		// a call rings this device: it answers and opens BabyActivity for the caller
		relay.call(parent, gotye);
		Intent started = waitForStarted(BabyActivity.class);
		assertEquals(parent, started.getStringExtra("from"));
		waitFor(() -> ResourceDataUitl.phonestate);
		BabyActivity ba = Robolectric.buildActivity(BabyActivity.class, started).setup().get();
		waitFor(() -> relay.delivered(parent).toString().contains("resources {\"1\":["));
		assertTrue(relay.delivered(parent).get(0).contains("\"10\":["));

		// content of package 901 on this device
		File dir = new File(MyApplication.FileurL + "901");
		dir.mkdirs();
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(dir, "p1.png")));
		File sound = new File(dir, "s1.mp3");
		new FileOutputStream(sound).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));

		// display: the picture shows
		ImageView img = (ImageView) ba.findViewById(R.id.baby_img);
		relay.sendCmd(parent, gotye, "display", attrs(1, 901, "http://x/y/p1.png"));
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 8);

		// play: the sound plays to its end, then playEnd goes back to the parent
		relay.sendCmd(parent, gotye, "play", attrs(1, 901, "http://x/y/s1.mp3"));
		waitFor(() -> ResourceDataUitl.mediaPlayer != null && ResourceDataUitl.mediaPlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		waitFor(() -> relay.delivered(parent).contains("playEnd {}"));

		// the parent hangs up: DISCONNNECTED here, back to the home screen
		relay.end(parent, false);
		waitFor(() -> !ResourceDataUitl.phonestate);
		assertFalse(relay.inCall(gotye));
	}

	@Test
	public void loggedInElsewhere() throws Exception {
		JsonObject me = post("api/user/temp", "uid=0&appv=1&dcode=b9").getAsJsonObject("result");
		String gotye = me.get("gotyeUid").getAsString();
		signIn(me);
		// the same account logs in on another device: this one gets -1014 and shows the notice
		JsonObject other = new JsonObject();
		other.addProperty("user", gotye);
		other.addProperty("password", gotye);
		assertTrue(postJson("chat/login", other).get("ok").getAsBoolean());
		waitFor(() -> ResourceDataUitl.eixt_login);
		waitForStarted(ActivateActivity.class);
		assertFalse(EMChatManager.getInstance().isConnected());
		assertTrue(relay.isOnline(gotye));
	}

	@Test
	public void messageKeepsAttributeTypesThroughParcel() throws Exception {
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		msg.setReceipt("x");
		msg.addBody(new CmdMessageBody("mute"));
		msg.setAttribute("i", 7);
		msg.setAttribute("s", "7");
		msg.setAttribute("b", true);
		msg.setAttribute("a", new JSONArray("[1,{\"pid\":2}]"));
		Parcel parcel = Parcel.obtain();
		msg.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		EMMessage back = EMMessage.CREATOR.createFromParcel(parcel);
		assertEquals("mute", ((CmdMessageBody) back.getBody()).action);
		assertEquals(msg.getMsgId(), back.getMsgId());
		assertEquals(7, back.getIntAttribute("i"));
		assertEquals("7", back.getStringAttribute("s"));
		assertTrue(back.getBooleanAttribute("b"));
		assertEquals(2, back.getJSONArrayAttribute("a").getJSONObject(1).getInt("pid"));
		try {
			back.getStringAttribute("missing");
			throw new AssertionError("no EaseMobException");
		} catch (EaseMobException expected) {
		}
	}

	private void signIn(JsonObject me) throws Exception {
		PreferencesUtils.putString(app, "uid", me.get("uid").getAsInt() + "");
		PreferencesUtils.putString(app, "gotype_id", me.get("gotyeUid").getAsString());
		PreferencesUtils.putString(app, "contect_code", me.get("code").getAsString());
		final String gotye = me.get("gotyeUid").getAsString();
		EMChatManager.getInstance().login(gotye, gotye, new EMCallBack() {
			@Override
			public void onSuccess() {
			}
		});
		waitFor(() -> EMChatManager.getInstance().isConnected() && relay.isOnline(gotye));
	}

	private static String childResources(ChildDevice child) {
		StringBuilder s = new StringBuilder("{");
		for (int c = 1; c <= 10; c++) {
			s.append(c > 1 ? "," : "").append('"').append(c).append("\":").append(child.holds(c).toString().replace(" ", ""));
		}
		return s.append('}').toString();
	}

	private static Map<String, Object> attrs(int classify, int pid, String name) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("classify", classify);
		m.put("pid", pid);
		m.put("name", name);
		return m;
	}

	private static int indexOf(String gotyeUid) {
		List<Map<String, Object>> list = ResourceDataUitl.userlist;
		for (int i = 0; i < list.size(); i++) {
			if (gotyeUid.equals(list.get(i).get("gotyeUid"))) return i;
		}
		return -1;
	}

	private Intent waitForStarted(Class<?> activity) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private String popupText() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		return popup == null ? null : ((TextView) popup.getContentView().findViewById(R.id.record_title)).getText().toString();
	}

	/** Runs the main looper until the condition holds (chat events arrive there); 20 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	static JsonObject postJson(String path, JsonObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return read(c);
	}

	static JsonObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("timestamp=1&format=json&v=1.0&sign=0&" + form).getBytes("UTF-8"));
		out.close();
		return read(c);
	}

	private static JsonObject read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) bytes.write(buf, 0, n);
		in.close();
		return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
	}
}
