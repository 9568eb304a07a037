package com.norsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norsalio.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsalio.activity.ActivateActivity;
import com.norsalio.activity.BabyActivity;
import com.norsalio.activity.MainActivity;
import com.norsalio.activity.OfflineActivity;
import com.norsalio.activity.OfflineplayActivity;
import com.norsalio.activity.R;
import com.norsalio.activity.ShareActivity;
import com.norsalio.activity.Syn_ContentActivity;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.broadcastReceiver.MessageBroadcast;
import com.norsalio.service.FloatWindowService;
import com.norsalio.service.MsgSevice;
import com.norsalio.util.ClassifySelect;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.LocalityJsonUtil;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SoundUtil;
import com.norsalio.util.StreamTool;
import com.norsalio.util.ZipUtil;
import com.norsalio.view.ValidateImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ChatRelay;
import stubserver.ChildDevice;

/** Jobs B1–B11: home and family, calls, the child's device, call services, offline play; through the chat relay. */
@RunWith(AppTestRunner.class)
public class ChatJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ChatRelay relay;

	@Before
	public void reset() {
		relay = TestServer.server().relay;
	}

	@Test
	public void homeShowsFamily() throws Exception {
		JsonObject me = newFamily("b1");
		final String childId = me.get("connectuid").getAsString();
		ActivateActivity aa = home(me);
		// baby mode, own code; LOGIN: the strip holds this phone, the child's device and the add tile
		assertEquals("宝宝模式", text(aa, R.id.modle_tv));
		assertEquals("亲情号: " + me.get("code").getAsString(), text(aa, R.id.user_code));
		assertEquals(3, ResourceDataUitl.userlist.size());
		assertEquals("我的手机", text(tile(aa, 0), R.id.identity_phone));
		assertEquals("宝宝模式", text(tile(aa, 1), R.id.molde));
		assertEquals(R.drawable.online_select, resId((ImageView) tile(aa, 1).findViewById(R.id.online_state)));
		assertEquals("添加亲情号", text(tile(aa, 2), R.id.identity_phone));
		// this device announced itself to the child's device
		int uid = me.get("uid").getAsInt();
		assertTrue(relay.delivered(childId).contains("online {\"pid\":" + uid + "}"));
		assertTrue(relay.delivered(childId).contains("switchModel {\"model\":0,\"pid\":" + uid + "}"));
		String babyPhoto = TestSupport.pref("babyphoto");
		assertTrue(babyPhoto.endsWith("default_baby.png"));

		// the next start: own entry carries the stored baby avatar, shown from the downloaded file
		waitFor(() -> new File(MyApplication.FileurL + "default_baby.png").length() > 0);
		ResourceDataUitl.userlist.clear();
		ActivateActivity again = Robolectric.buildActivity(ActivateActivity.class).setup().get();
		assertEquals(babyPhoto, ResourceDataUitl.userlist.get(0).get("babyHeader"));
		ImageView head = (ImageView) again.findViewById(R.id.head);
		assertEquals(64, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void parentModeBehindArithmetic() throws Exception {
		JsonObject me = newFamily("b2");
		final int uid = me.get("uid").getAsInt();
		final String childId = me.get("connectuid").getAsString();
		ActivateActivity aa = home(me);
		aa.findViewById(R.id.parent_select_but).performClick();
		assertEquals(View.VISIBLE, aa.findViewById(R.id.code_line).getVisibility());
		EditText code = (EditText) aa.findViewById(R.id.code);
		int answer = ((ValidateImageView) aa.findViewById(R.id.code_img)).getAnwser();
		// a wrong answer (two digits when the answer has two) is refused and cleared
		code.setText(String.valueOf(answer >= 10 ? answer + 1 : (answer + 1) % 10));
		assertEquals("答案有误", popupText());
		assertEquals("", code.getText().toString());
		assertFalse(ResourceDataUitl.parent_state);
		assertEquals("宝宝模式", text(aa, R.id.modle_tv));

		code.setText(String.valueOf(answer));
		assertTrue(ResourceDataUitl.parent_state);
		assertEquals("父母模式", text(aa, R.id.modle_tv));
		assertEquals(View.VISIBLE, aa.findViewById(R.id.facile_recyview).getVisibility());
		assertEquals(View.GONE, aa.findViewById(R.id.code_line).getVisibility());
		// the family hears mode 1, the server stores it
		waitFor(() -> relay.delivered(childId).contains("switchModel {\"model\":1,\"pid\":" + uid + "}"));
		waitFor(() -> self(uid).get("parent").getAsBoolean());
	}

	@Test
	public void addAndRemoveFamilyMember() throws Exception {
		JsonObject me = newFamily("b3");
		JsonObject other = newFamily("b3o");
		final String otherId = other.get("gotyeUid").getAsString();
		final int uid = me.get("uid").getAsInt();
		ActivateActivity aa = home(me);
		parentMode(aa);
		// the add tile opens the join dialog
		tile(aa, ResourceDataUitl.userlist.size() - 1).performClick();
		Dialog join = ShadowDialog.getLatestDialog();
		assertTrue(join.isShowing());
		Button ok = (Button) join.findViewById(R.id.intivit_but);
		ok.performClick();
		assertEquals("请输入亲情号", popupText());
		((EditText) join.findViewById(R.id.intivit_code)).setText("000000");
		ok.performClick();
		waitFor(() -> "亲情号不存在".equals(popupText()));
		assertFalse(join.isShowing());

		tile(aa, ResourceDataUitl.userlist.size() - 1).performClick();
		((EditText) join.findViewById(R.id.intivit_code)).setText(other.get("code").getAsString());
		ok.performClick();
		waitFor(() -> "加入成功".equals(popupText()));
		final int k = indexOf(otherId);
		assertTrue(k >= 2);
		assertEquals("宝宝模式", text(tile(aa, k), R.id.molde));
		assertEquals("0", ResourceDataUitl.userlist.get(ResourceDataUitl.userlist.size() - 1).get("gotyeUid"));
		// the other family's child device comes along (joinFamily from the server)
		waitFor(() -> indexOf(other.get("connectuid").getAsString()) >= 2);

		// look at the child's tile, then long-press the new member: it is selected, and its delete removes it
		tile(aa, 1).performClick();
		tile(aa, k).performLongClick();
		View pressed = tile(aa, k);
		assertEquals(View.VISIBLE, pressed.findViewById(R.id.image_select).getVisibility());
		assertEquals(View.VISIBLE, pressed.findViewById(R.id.delete_phone).getVisibility());
		// its row's holder, bound again as the add tile, shows neither
		RecyclerView strip = (RecyclerView) aa.findViewById(R.id.facile_recyview);
		RecyclerView.ViewHolder holder = strip.getAdapter().createViewHolder(strip, 0);
		strip.getAdapter().bindViewHolder(holder, k);
		strip.getAdapter().bindViewHolder(holder, ResourceDataUitl.userlist.size() - 1);
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.image_select).getVisibility());
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.delete_phone).getVisibility());
		pressed.findViewById(R.id.delete_phone).performClick();
		assertEquals(-1, indexOf(otherId));
		waitFor(() -> !login(uid).getAsJsonArray("family").toString().contains("\"" + otherId + "\""));
	}

	@Test
	public void setMemberToBabyMode() throws Exception {
		JsonObject me = newFamily("b4");
		final String gotye = me.get("gotyeUid").getAsString();
		final int uid = me.get("uid").getAsInt();
		// another phone of the family, online and in parent mode
		JsonObject m = member(me, "b4m");
		final String mId = m.get("gotyeUid").getAsString();
		chatLogin(mId);
		post("api/user/model", "uid=" + m.get("uid").getAsInt() + "&model=1");
		ActivateActivity aa = home(me);
		parentMode(aa);
		int i = indexOf(mId);
		assertEquals(true, ResourceDataUitl.userlist.get(i).get("parent"));
		tile(aa, i).performClick();
		Button button = (Button) aa.findViewById(R.id.condition_but2);
		assertEquals("设为宝宝模式", button.getText().toString());
		button.performClick();
		waitFor(() -> relay.delivered(mId).contains("switchToBabyModel {}"));
		assertEquals(false, ResourceDataUitl.userlist.get(i).get("parent"));
		assertEquals("连接对方", button.getText().toString());

		// the same CMD reaching this phone: it leaves parent mode, reports SWICHMODEL 0, opens the home screen
		relay.sendCmd(mId, gotye, "switchToBabyModel", null);
		waitFor(() -> !ResourceDataUitl.parent_state);
		waitForStarted(ActivateActivity.class);
		waitFor(() -> !self(uid).get("parent").getAsBoolean());
		// with the network down that report fails quietly: no crash
		try (AutoCloseable down = networkDown("api/user/model")) {
			relay.sendCmd(mId, gotye, "switchToBabyModel", null);
			waitForStarted(ActivateActivity.class);
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void inviteOfflineMember() throws Exception {
		JsonObject me = newFamily("b5");
		JsonObject m = member(me, "b5m"); // never signed in: offline
		ActivateActivity aa = home(me);
		parentMode(aa);
		int i = indexOf(m.get("gotyeUid").getAsString());
		tile(aa, i).performClick();
		Button button = (Button) aa.findViewById(R.id.condition_but2);
		assertEquals("邀请上线", button.getText().toString());
		button.performClick();
		Intent share = shadowOf(aa).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("0", share.getStringExtra("state"));
		assertEquals(m.get("uid").getAsInt() + "", share.getStringExtra("tuid"));
		Robolectric.buildActivity(ShareActivity.class, share).setup();
		// "invite" in the title shares the own code
		aa.findViewById(R.id.invitation_tv).performClick();
		Intent own = shadowOf(aa).getNextStartedActivity();
		assertEquals("1", own.getStringExtra("state"));
		assertEquals("0", own.getStringExtra("tuid"));
	}

	@Test
	public void connectToChildDevice() throws Exception {
		// a new family: this account and its child's device (online, baby mode); this phone holds 5101
		JsonObject me = newFamily("b6");
		final String gotye = me.get("gotyeUid").getAsString();
		final String childId = me.get("connectuid").getAsString();
		ChildDevice child = relay.child(childId);
		importPackage("5101");
		ActivateActivity aa = home(me);
		assertEquals(false, ResourceDataUitl.userlist.get(indexOf(childId)).get("parent"));
		parentMode(aa);

		// the child's tile, then "连接对方": voice call, auto-answer, resources, "连接成功"
		tile(aa, indexOf(childId)).performClick();
		Button connect = (Button) aa.findViewById(R.id.condition_but2);
		assertEquals("连接对方", connect.getText().toString());
		connect.performClick();
		waitFor(() -> "连接成功".equals(popupText()));
		assertTrue(ResourceDataUitl.phonestate);
		assertEquals(childId, ResourceDataUitl.oppgotyeid);
		assertTrue(relay.inCall(gotye) && relay.inCall(childId));
		assertTrue(relay.delivered(gotye).contains("resources " + childResources(child)));
		assertEquals(child.holds(5), ResourceDataUitl.resourcelist5);
		assertEquals(child.holds(9), ResourceDataUitl.resourcelist9);

		// 1 s later the sync screen opens: what the child lacks goes to it, what this phone lacks is fetched
		Intent sync = waitForStarted(Syn_ContentActivity.class);
		Syn_ContentActivity sc = Robolectric.buildActivity(Syn_ContentActivity.class, sync).setup().get();
		waitFor(() -> child.received().toString().contains("downloadResources {\"resources\":[{\"pid\":5101,"));
		waitFor(() -> "正在下载100%".equals(text(sc, R.id.locatin_txt)));
		assertTrue(new ClassifySelect(app).selecttype5(0).toString().contains("pid=5201"));
		assertTrue(new File(MyApplication.FileurL + "5201/5201_story.mp3").exists());
		// the child reports its download: the other bar moves
		waitFor(() -> text(sc, R.id.opposite_txt).endsWith("100%") && (Integer) field(sc, "count2") == 1);
		sc.findViewById(R.id.interaction_but).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(sc).getNextStartedActivity().getComponent().getClassName());

		// hang up: both sides disconnected, the peer's lists dropped
		EMChatManager.getInstance().endCall();
		waitFor(() -> !ResourceDataUitl.phonestate && !relay.inCall(childId));
		assertTrue(ResourceDataUitl.resourcelist10.isEmpty());
	}

	@Test
	public void actAsChildDevice() throws Exception {
		JsonObject me = newFamily("b7");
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

		// play: the sound plays; a song's play mode switched: the track plays on from where it was
		relay.sendCmd(parent, gotye, "play", attrs(1, 901, "http://x/y/s1.mp3"));
		waitFor(() -> ResourceDataUitl.mediaPlayer != null && ResourceDataUitl.mediaPlayer.isPlaying());
		MediaPlayer first = ResourceDataUitl.mediaPlayer;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		relay.sendCmd(parent, gotye, "swithPlayModel", attrs(8, 901, "http://x/y/s1.mp3"));
		waitFor(() -> ResourceDataUitl.mediaPlayer != first && ResourceDataUitl.mediaPlayer.isPlaying());
		assertTrue(ResourceDataUitl.mediaPlayer.getCurrentPosition() >= 200);
		// stopped, then played again: from its start; stopped, then the play mode switched: it plays, from its start
		MediaPlayer switched = ResourceDataUitl.mediaPlayer;
		relay.sendCmd(parent, gotye, "stopPlay", null);
		relay.sendCmd(parent, gotye, "play", attrs(1, 901, "http://x/y/s1.mp3"));
		waitFor(() -> ResourceDataUitl.mediaPlayer != switched && ResourceDataUitl.mediaPlayer.isPlaying());
		assertTrue(ResourceDataUitl.mediaPlayer.getCurrentPosition() < 200);
		MediaPlayer again = ResourceDataUitl.mediaPlayer;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		relay.sendCmd(parent, gotye, "stopPlay", null);
		relay.sendCmd(parent, gotye, "swithPlayModel", attrs(8, 901, "http://x/y/s1.mp3"));
		waitFor(() -> ResourceDataUitl.mediaPlayer != again && ResourceDataUitl.mediaPlayer.isPlaying());
		assertTrue(ResourceDataUitl.mediaPlayer.getCurrentPosition() < 200);
		// at its end playEnd goes back to the parent
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> relay.delivered(parent).contains("playEnd {}"));

		// content pushed by the parent: downloaded, unzipped, imported, reported back
		Map<String, Object> pkg = new HashMap<String, Object>();
		pkg.put("pid", 5201);
		pkg.put("zip", TestServer.start() + "zip/5201.zip");
		pkg.put("classify", 5);
		Map<String, Object> resources = new HashMap<String, Object>();
		resources.put("resources", Arrays.asList(pkg));
		relay.sendCmd(parent, gotye, "downloadResources", resources);
		waitFor(() -> relay.delivered(parent).stream().anyMatch(s -> s.startsWith("downloadEnd ") && s.contains("\"pid\":5201")));
		assertTrue(new ClassifySelect(app).selecttype5(0).toString().contains("pid=5201"));

		// cheers: a frame animation with its sound, for 5 s
		relay.sendCmd(parent, gotye, "animateStar", null);
		View anim = ba.findViewById(R.id.anim);
		waitFor(() -> anim.getBackground() instanceof AnimationDrawable && ((AnimationDrawable) anim.getBackground()).isRunning());
		assertTrue(SoundUtil.mediaPlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(null, anim.getBackground());

		// sleep: the eyes picture, acknowledged
		relay.sendCmd(parent, gotye, "luminance", attrs(0, 0, null, "value", 1));
		waitFor(() -> relay.delivered(parent).toString().contains("directiveRes"));
		assertEquals(R.drawable.eyes, resId(img));

		// the parent hangs up: DISCONNNECTED here, back to the home screen
		relay.end(parent, false);
		waitFor(() -> !ResourceDataUitl.phonestate);
		assertFalse(relay.inCall(gotye));
		waitForStarted(ActivateActivity.class);
	}

	@Test
	public void familyPresence() throws Exception {
		JsonObject me = newFamily("b8");
		final String gotye = me.get("gotyeUid").getAsString();
		JsonObject m = member(me, "b8m");
		final String mId = m.get("gotyeUid").getAsString();
		final int mUid = m.get("uid").getAsInt();
		ActivateActivity aa = home(me);
		parentMode(aa);
		final int i = indexOf(mId);
		assertEquals(R.drawable.offline_select, resId((ImageView) tile(aa, i).findViewById(R.id.online_state)));

		// the member's phone starts: online, then parent mode
		String session = chatLogin(mId);
		relay.sendCmd(mId, gotye, "online", attrs(0, mUid, null));
		relay.sendCmd(mId, gotye, "switchModel", attrs(0, mUid, null, "model", 1));
		waitFor(() -> Boolean.TRUE.equals(ResourceDataUitl.userlist.get(i).get("parent")));
		assertEquals(R.drawable.online_select, resId((ImageView) tile(aa, i).findViewById(R.id.online_state)));
		assertEquals("父母模式", text(tile(aa, i), R.id.molde));

		// a newcomer joins by this family's code: joinFamily from the server, before the add tile
		JsonObject n = member(me, "b8n");
		final String nId = n.get("gotyeUid").getAsString();
		waitFor(() -> indexOf(nId) == ResourceDataUitl.userlist.size() - 2);

		// the member's chat ends: offline from the server
		JsonObject out = new JsonObject();
		out.addProperty("session", session);
		postJson("chat/logout", out);
		waitFor(() -> Boolean.FALSE.equals(ResourceDataUitl.userlist.get(i).get("online")));
		assertEquals(R.drawable.offline_select, resId((ImageView) tile(aa, i).findViewById(R.id.online_state)));

		// the member removes the newcomer: quitFamily, and the strip is loaded again
		post("api/family/remove", "uid=" + mUid + "&mid=" + n.get("uid").getAsInt());
		waitFor(() -> indexOf(nId) < 0 && indexOf(mId) > 0 && indexOf(gotye) == 0
				&& "0".equals(ResourceDataUitl.userlist.get(ResourceDataUitl.userlist.size() - 1).get("gotyeUid")));

		// these commands and calls come from the chat SDK inside this app; the receivers are not exported to other apps
		int cmdReceivers = 0, callReceivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver().getClass().getEnclosingClass() == MessageBroadcast.class
					&& w.getIntentFilter().hasAction(EMChatManager.getInstance().getCmdMessageBroadcastAction())) {
				assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
				cmdReceivers++;
			}
			if (w.getIntentFilter().hasAction(EMChatManager.getInstance().getIncomingCallBroadcastAction())) {
				assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
				callReceivers++;
			}
		}
		assertEquals(1, cmdReceivers);
		assertEquals(1, callReceivers);
	}

	@Test
	public void pushTokenAndLoggedInElsewhere() throws Exception {
		JsonObject me = newFamily("b9");
		final String gotye = me.get("gotyeUid").getAsString();
		final String childId = me.get("connectuid").getAsString();
		final int uid = me.get("uid").getAsInt();
		home(me);
		final String token = TestSupport.pref("youtoken");
		assertFalse(token.isEmpty());
		waitFor(() -> token.equals(TestSupport.field(account(uid), "pushToken")));
		// a later start with another device token uploads nothing
		app.getSharedPreferences("umeng_push_stub", 0).edit().putString("device_token", "other").commit();
		final int before = relay.delivered(childId).size();
		Robolectric.buildActivity(ActivateActivity.class).setup();
		waitFor(() -> relay.delivered(childId).size() > before);
		assertEquals(token, TestSupport.pref("youtoken"));
		assertEquals(token, TestSupport.field(account(uid), "pushToken"));

		// the same account logs in on another device: this one gets -1014 and shows the notice
		chatLogin(gotye);
		waitFor(() -> ResourceDataUitl.eixt_login);
		Intent home = waitForStarted(ActivateActivity.class);
		assertFalse(EMChatManager.getInstance().isConnected());
		assertTrue(relay.isOnline(gotye));
		Robolectric.buildActivity(ActivateActivity.class, home).setup();
		assertEquals("下线通知", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login_title)).getText().toString());
	}

	@Test
	public void callServices() throws Exception {
		JsonObject me = newFamily("b10");
		final String gotye = me.get("gotyeUid").getAsString();
		final String childId = me.get("connectuid").getAsString();
		ChildDevice child = relay.child(childId);
		signIn(me);
		// the parent phone (parent mode) calls its child's device, as "连接对方" does
		ResourceDataUitl.parent_state = true;
		ResourceDataUitl.oppgotyeid = childId;
		HuanxinUitls.getInstance().playcall(childId);
		waitFor(() -> ResourceDataUitl.phonestate);
		// ACCEPTED started the keep-alive: a ping every 5 s, answered by the child
		assertService(true, MsgSevice.class);
		ServiceController<MsgSevice> keepAlive = Robolectric.buildService(MsgSevice.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> child.received().contains("ping {}") && ResourceDataUitl.count == 0);

		// the main screen starts the floating call panel
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertService(true, FloatWindowService.class);
		ServiceController<FloatWindowService> panelService = Robolectric.buildService(FloatWindowService.class).create();
		View panel = (View) TestSupport.field(panelService.get(), "floatView");
		assertEquals("已连接", text(panel, R.id.contect_state));
		panel.findViewById(R.id.eye_reative).performClick();
		waitFor(() -> child.received().contains("luminance {\"value\":1}"));
		assertEquals("休眠中", text(panel, R.id.model_tv));
		panel.findViewById(R.id.mute_relatvie).performClick();
		waitFor(() -> child.received().contains("mute {\"mute\":true}") && ResourceDataUitl.mutestate);
		// stop: hang up; the main screen offers the way home, and this side counts as the one that hung up
		panel.findViewById(R.id.stop_reatilv).performClick();
		waitFor(() -> !ResourceDataUitl.phonestate && !relay.inCall(childId));
		assertFalse(ResourceDataUitl.baby_eixt_login);
		assertService(false, MsgSevice.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.quit_but).performClick();
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivateActivity.class.getName(), back.getComponent().getClassName());
		// the home screen takes the panel away
		Robolectric.buildActivity(ActivateActivity.class, back).setup();
		assertService(false, FloatWindowService.class);
		keepAlive.destroy();
		panelService.destroy();

		// a peer that answers no ping: after three missed the call is hung up
		final String quiet = "quiet-" + gotye;
		relay.call(quiet, gotye);
		waitFor(() -> ResourceDataUitl.phonestate);
		keepAlive = Robolectric.buildService(MsgSevice.class).create();
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		waitFor(() -> !relay.inCall(gotye) && !ResourceDataUitl.phonestate);
		assertEquals(3, relay.delivered(quiet).stream().filter(s -> s.equals("ping {}")).count());
		keepAlive.destroy();
	}

	@Test
	public void connectTimesOut() throws Exception {
		// a family phone in baby mode that is online but never answers
		JsonObject me = newFamily("b6t");
		final String gotye = me.get("gotyeUid").getAsString();
		final String mId = member(me, "b6m").get("gotyeUid").getAsString();
		chatLogin(mId);
		ActivateActivity aa = home(me);
		parentMode(aa);
		tile(aa, indexOf(mId)).performClick();
		aa.findViewById(R.id.condition_but2).performClick();
		assertEquals("连接中...", popupText());
		waitFor(() -> relay.inCall(gotye));
		// 15 s without an answer: the call is hung up, the keep-alive stopped, the user told
		Thread.sleep(14000);
		waitFor(() -> "请检查当前网络是否可用".equals(popupText()));
		waitFor(() -> !relay.inCall(gotye));
		assertService(false, MsgSevice.class);
		assertFalse(ResourceDataUitl.phonestate);
	}

	@Test
	public void offlinePlay() throws Exception {
		// no account on this device: the list request is refused, and the pages still switch
		OfflineActivity none = Robolectric.buildActivity(OfflineActivity.class).setup().get();
		none.findViewById(R.id.announcer_story_img).performClick();
		none.findViewById(R.id.parent_record_story_img).performClick();
		assertEquals(View.VISIBLE, ((View) TestSupport.field(none, "no_content1")).getVisibility());

		JsonObject me = newFamily("b11");
		int uid = me.get("uid").getAsInt();
		// a parent's recording on the server, and two announcer stories on this device
		upload("b11.amr", "voice".getBytes("UTF-8"));
		post("api/record/upload", "uid=" + uid + "&sid=5201&classify=4&totleTime=7&fileSize=5&file=b11.amr");
		importPackage("5101");
		importPackage("5102");
		ActivateActivity aa = home(me);
		aa.findViewById(R.id.condition_but).performClick();
		Intent offline = shadowOf(aa).getNextStartedActivity();
		assertEquals(OfflineActivity.class.getName(), offline.getComponent().getClassName());
		OfflineActivity oa = Robolectric.buildActivity(OfflineActivity.class, offline).setup().get();
		// page 0: the family's recording (GETRECOMMDING), its sound and picture downloaded
		GridView records = (GridView) TestSupport.field(oa, "listview1");
		waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
		waitFor(() -> "voice".equals(read(new File(MyApplication.FileurL + "5201/b11.amr"))));
		waitFor(() -> new File(MyApplication.FileurL + "5201/5201_cover.png").exists());
		// the list request failing at the network: page 0 comes from the table
		try (AutoCloseable down = networkDown("api/record/list")) {
			GridView kept = (GridView) TestSupport.field(Robolectric.buildActivity(OfflineActivity.class, offline).setup().get(), "listview1");
			waitFor(() -> kept.getAdapter() != null && kept.getAdapter().getCount() == 1);
		}
		// page 1: the announcer stories
		oa.findViewById(R.id.announcer_story_img).performClick();
		GridView stories = (GridView) TestSupport.field(oa, "listview2");
		assertEquals(2, stories.getAdapter().getCount());
		assertEquals("00:02", inZone("Asia/Kolkata", () -> ((TextView) stories.getAdapter().getView(0, null, stories).findViewById(R.id.offline_time)).getText().toString()));
		// a tile's play button: a story played to its end starts again at one tap
		View first = stories.getAdapter().getView(0, null, stories).findViewById(R.id.offline_play);
		first.performClick();
		assertPlaying("5101/5101_story.mp3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		first.performClick();
		assertPlaying("5101/5101_story.mp3");
		// stopped, then another story: one tap on that one stops it
		first.performClick();
		View second = stories.getAdapter().getView(1, null, stories).findViewById(R.id.offline_play);
		second.performClick();
		assertPlaying("5102/5102_story.mp3");
		second.performClick();
		assertFalse(ResourceDataUitl.mediaPlayer.isPlaying());
		stories.performItemClick(null, 1, 1);
		Intent play = shadowOf(oa).getNextStartedActivity();
		assertEquals(OfflineplayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("1", play.getStringExtra("type"));

		OfflineplayActivity op = Robolectric.buildActivity(OfflineplayActivity.class, play).setup().get();
		assertEquals("司马光砸缸", text(op, R.id.offline_name));
		assertPlaying("5102/5102_story.mp3");
		op.findViewById(R.id.pause).performClick();
		assertFalse(ResourceDataUitl.mediaPlayer.isPlaying());
		op.findViewById(R.id.pause).performClick();
		assertTrue(ResourceDataUitl.mediaPlayer.isPlaying());
		op.findViewById(R.id.image_last).performClick();
		assertEquals("孔融让梨", text(op, R.id.offline_name));
		assertPlaying("5101/5101_story.mp3");
		op.findViewById(R.id.image_next).performClick();
		assertPlaying("5102/5102_story.mp3");
		// the list popup picks a story
		op.findViewById(R.id.offline_list_image).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.offline_list_listview);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertPlaying("5101/5101_story.mp3");
	}

	@Test
	public void offlinePlayButtonsBeforeATrackOrTheList() throws Exception {
		// the screen was off at start, so nothing plays, and the parent's list has not come back
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		Intent play = new Intent(app, OfflineplayActivity.class).putExtra("type", "0").putExtra("index", "1")
				.putExtra("pid", "5201").putExtra("name", "我的录音").putExtra("image", "").putExtra("sound", "b11.amr");
		OfflineplayActivity op = Robolectric.buildActivity(OfflineplayActivity.class, play).setup().get();
		op.findViewById(R.id.pause).performClick();
		op.findViewById(R.id.image_next).performClick();
		op.findViewById(R.id.image_last).performClick();
		assertEquals("我的录音", text(op, R.id.offline_name));
	}

	// ---- helpers ----

	private static JsonObject newFamily(String dcode) throws Exception {
		return post("api/user/temp", "uid=0&appv=1&dcode=" + dcode).getAsJsonObject("result");
	}

	/** A new account that joins the family by its code (INVITE_CODE), as another phone would. */
	private static JsonObject member(JsonObject of, String dcode) throws Exception {
		return post("api/family/code", "code=" + of.get("code").getAsString() + "&dcode=" + dcode).getAsJsonObject("result");
	}

	/** Another device's chat session (user = password = gotyeUid). */
	private static String chatLogin(String gotye) throws Exception {
		JsonObject login = new JsonObject();
		login.addProperty("user", gotye);
		login.addProperty("password", gotye);
		JsonObject r = postJson("chat/login", login);
		assertTrue(r.get("ok").getAsBoolean());
		return r.get("session").getAsString();
	}

	private static JsonObject login(int uid) throws Exception {
		return post("api/user/login", "uid=" + uid).getAsJsonObject("result");
	}

	private static JsonObject self(int uid) throws Exception {
		return login(uid).getAsJsonObject("self");
	}

	private static Object account(int uid) throws Exception {
		return ((Map<?, ?>) TestSupport.field(TestServer.server(), "accounts")).get(uid);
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

	/** Signed in, the home screen opened; LOGIN filled the strip and SWICHMODEL 0 was answered. */
	private ActivateActivity home(JsonObject me) throws Exception {
		// the child's device announced itself when the family was made; this phone takes those CMDs in
		// before its home screen opens (one arriving between the home screen's start and its LOGIN
		// reply would put the add tile into the middle of the strip)
		final String gotye = me.get("gotyeUid").getAsString();
		final String childId = me.get("connectuid").getAsString();
		waitFor(() -> relay.delivered(gotye).stream().anyMatch(s -> s.startsWith("switchModel ")));
		final int[] cmds = new int[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				cmds[0]++;
			}
		}, new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction()));
		signIn(me);
		waitFor(() -> cmds[0] >= relay.delivered(gotye).size());
		ActivateActivity aa = Robolectric.buildActivity(ActivateActivity.class).setup().get();
		waitFor(() -> relay.delivered(childId).stream().filter(s -> s.startsWith("switchModel {\"model\":0")).count() >= 2
				&& ResourceDataUitl.userlist.size() > 2);
		return aa;
	}

	private static void parentMode(ActivateActivity aa) {
		aa.findViewById(R.id.parent_select_but).performClick();
		int answer = ((ValidateImageView) aa.findViewById(R.id.code_img)).getAnwser();
		((EditText) aa.findViewById(R.id.code)).setText(String.valueOf(answer));
		assertTrue(ResourceDataUitl.parent_state);
	}

	/** Tile i of the family strip as its adapter binds it (with the adapter's tap and long-press). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static View tile(ActivateActivity aa, int i) {
		RecyclerView rv = (RecyclerView) aa.findViewById(R.id.facile_recyview);
		RecyclerView.Adapter adapter = rv.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
		adapter.bindViewHolder(holder, i);
		return holder.itemView;
	}

	/** The first run's import of one bundled package (unzip, load its db.json). */
	private void importPackage(String pid) throws Exception {
		ZipUtil.unZip(app, "zip/" + pid + ".zip", MyApplication.FileurL + pid, true);
		new LocalityJsonUtil(app).locationinitDB(StreamTool.readText(new FileInputStream(MyApplication.FileurL + pid + "/db.json")));
	}

	/** A file put to the Qiniu stand-in, as the parent's phone uploads a recording. */
	private static void upload(String key, byte[] data) throws Exception {
		String token = post("api/qiniu/token", "").get("result").getAsString();
		String b = "b" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + key + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + key + "\"\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + "qiniu/up").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		c.getOutputStream().write(body.toByteArray());
		assertEquals(200, c.getResponseCode());
	}

	private static String read(File f) throws Exception {
		return f.exists() ? StreamTool.readText(new FileInputStream(f)) : null;
	}

	private static void assertPlaying(String file) {
		assertTrue(ResourceDataUitl.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(MyApplication.FileurL + file), shadowOf(ResourceDataUitl.mediaPlayer).getDataSource());
	}

	/** The app started (or stopped) that service since the last look. */
	private void assertService(boolean started, Class<?> service) {
		for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null;) {
			if (i.getComponent().getClassName().equals(service.getName())) return;
		}
		throw new AssertionError(service.getSimpleName() + (started ? " not started" : " not stopped"));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int resId(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static String childResources(ChildDevice child) {
		StringBuilder s = new StringBuilder("{");
		for (int c = 1; c <= 10; c++) {
			s.append(c > 1 ? "," : "").append('"').append(c).append("\":").append(child.holds(c).toString().replace(" ", ""));
		}
		return s.append('}').toString();
	}

	/** classify, pid and name (each left out when 0 or null), then more key/value pairs. */
	private static Map<String, Object> attrs(int classify, int pid, String name, Object... more) {
		Map<String, Object> m = new HashMap<String, Object>();
		if (classify != 0) m.put("classify", classify);
		if (pid != 0) m.put("pid", pid);
		if (name != null) m.put("name", name);
		for (int i = 0; i < more.length; i += 2) m.put((String) more[i], more[i + 1]);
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

	static JsonObject postJson(String path, JsonObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return JsonParser.parseString(TestSupport.read(c.getInputStream())).getAsJsonObject();
	}
}
