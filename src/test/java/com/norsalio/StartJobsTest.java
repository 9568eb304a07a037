/*
 * Drives the app's start-up flows under Robolectric against the stub backend. These are first-run
 * unpacking of bundled zip packages into files and SQLite, the intro video, invite deep links,
 * phone registration, the waiting screen, the guest hub, guest connection over the relay and
 * start-up sync. Tests build activities directly and wait through the shared waitFor helper on
 * preferences, database rows or started intents. They cross-check the results with post() calls to
 * the same backend. The helpers read the database through DBManager's handle and open zip assets
 * to read each package's db.json.
 */
package com.norsalio;

import static com.norsalio.TestSupport.field;
import static com.norsalio.TestSupport.networkDown;
import static com.norsalio.TestSupport.popupText;
import static com.norsalio.TestSupport.post;
import static com.norsalio.TestSupport.pref;
import static com.norsalio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsalio.activity.ActivateActivity;
import com.norsalio.activity.BabyActivity;
import com.norsalio.activity.ConnectActivity;
import com.norsalio.activity.ExperienceContentActivity;
import com.norsalio.activity.GuiderActivity;
import com.norsalio.activity.OnlineConnectActivity;
import com.norsalio.activity.R;
import com.norsalio.activity.RegisterActivity;
import com.norsalio.activity.ResourceActivity;
import com.norsalio.activity.SelectModeActivity;
import com.norsalio.activity.ShareActivity;
import com.norsalio.activity.VideoActivity;
import com.norsalio.activity.WaitingActivity;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.service.FloatWindowService;
import com.norsalio.util.Constants;
import com.norsalio.util.DBManager;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.Resourcesuitl;
import com.norsalio.view.MyViewpager;
import com.norsalio.view.RoundProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Method;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.ChildDevice;
import stubserver.StubServer;

/** Jobs A1, A2 and A5–A10: first run, intro video, invite link, register, waiting, guest hub, guest connect, start-up sync. */
@RunWith(AppTestRunner.class)
public class StartJobsTest {

	/** The content table of each db.json type (LocalityJsonUtil). */
	private static final String[] TABLES = { null, "cosplay", "readtogether", "babysay", "recoding", "oldstory",
			"questionsanswers", "wikinovel", "chants", "learn", "manuscripts" };

	/**
	 * The Robolectric application, used for assets, preferences and the queue of started
	 * activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();


	// A1: first run unpacks assets/zip into the app folder and SQLite; a later start skips it
	@Test
	public void firstRunUnpacksBundledContent() throws Exception {
		// Only create() runs first, so the loading overlay's initial state is seen before the rest
		// of the lifecycle starts the unpacking.
		ActivityController<GuiderActivity> start = Robolectric.buildActivity(GuiderActivity.class).create();
		GuiderActivity guider = start.get();
		View loading = guider.findViewById(R.id.loading_relative);
		assertEquals(View.VISIBLE, loading.getVisibility());
		start.start().postCreate(null).resume().visible();
		// Unpacking counts as done only when both signals hold: zipstate is "true" and the overlay
		// is gone.
		waitFor(() -> "true".equals(pref("zipstate")) && loading.getVisibility() == View.GONE);

		String[] zips = app.getAssets().list("zip");
		assertTrue(zips.length > 0);
		for (String zip : zips) {
			// The package id is the file name before its first dot, e.g. "1101.zip" gives "1101".
			// It serves both as the row _id and as the folder name.
			String pid = zip.split("\\.")[0];
			// The type in db.json indexes TABLES: type 1 selects cosplay and type 2 readtogether,
			// while index 0 holds null.
			int type = dbJson(zip).get("type").getAsInt();
			assertEquals(zip, 1, count("select * from " + TABLES[type] + " where _id=?", pid));
			// db.json must be gone after the import, while the package's other unpacked files
			// remain.
			assertFalse(zip, new File(MyApplication.FileurL + pid + "/db.json").exists());
			assertTrue(zip, new File(MyApplication.FileurL + pid).list().length > 0);
		}
		RoundProgressBar ring = (RoundProgressBar) guider.findViewById(R.id.progre);
		// field() reads the ring's private counters, and both must equal the package count, one
		// step per package.
		assertEquals(zips.length, field(ring, "max"));
		assertEquals(zips.length, field(ring, "progress"));
		assertTrue(((MyViewpager) guider.findViewById(R.id.guider)).isCanScroll);
		guider.finish();

		// the next start goes straight to the join page and unpacks nothing
		File folder = new File(MyApplication.FileurL + zips[0].split("\\.")[0]);
		// Emptying one package folder proves the second start unpacks nothing, because a new
		// unpack would refill it.
		for (File f : folder.listFiles())
			f.delete();
		GuiderActivity again = Robolectric.buildActivity(GuiderActivity.class).setup().get();
		// Advances the main looper by one second so delayed UI posts run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, again.findViewById(R.id.loading_relative).getVisibility());
		// Index 3 is the last of the pager's four pages.
		assertEquals(3, ((MyViewpager) again.findViewById(R.id.guider)).getCurrentItem());
		assertEquals(0, folder.list().length);
	}

	// a package that cannot be unpacked: the guide still opens, the others load, and the next start unpacks it
	@Test
	public void firstRunGoesOnWhenAPackageFailsAndRetriesIt() throws Exception {
		// A plain file that occupies package 1101's folder path is what makes that package fail to
		// unpack.
		File blocked = new File(MyApplication.FileurL + "1101");
		blocked.getParentFile().mkdirs();
		assertTrue(blocked.createNewFile());
		GuiderActivity guider = Robolectric.buildActivity(GuiderActivity.class).setup().get();
		waitFor(() -> guider.findViewById(R.id.loading_relative).getVisibility() == View.GONE);
		// zipstate stays unset when a package fails, and that is what makes the next start retry.
		// Package 2101 still loads meanwhile.
		assertNull(pref("zipstate"));
		assertEquals(0, count("select * from cosplay where _id=1101"));
		assertEquals(1, count("select * from readtogether where _id=2101"));
		// Once the blocker is removed, a fresh start must complete the whole set, 1101 included.
		blocked.delete();
		Robolectric.buildActivity(GuiderActivity.class).setup();
		waitFor(() -> "true".equals(pref("zipstate")));
		assertEquals(1, count("select * from cosplay where _id=1101"));
	}

	// A1 from ResourceActivity: the same unpacking, plus the RECOMMD packages fetched and imported
	@Test
	public void resourceScreenUnpacksAndFetchesRecommended() throws Exception {
		Activity screen = Robolectric.buildActivity(ResourceActivity.class).setup().get();
		// The recommendation list comes from the same backend to say which packages and banners to
		// expect. Both lists must be non-empty so imported() cannot pass on an empty loop.
		JsonObject recommend = post("api/content/recommend", "uid=0").getAsJsonObject("result");
		assertTrue(recommend.getAsJsonArray("cosplay").size() > 0 && recommend.getAsJsonArray("chants").size() > 0);
		// The screen finishes itself, and the bundled zip packages must be imported by then.
		waitFor(() -> screen.isFinishing() && "true".equals(pref("zipstate")));
		for (String zip : app.getAssets().list("zip"))
			assertEquals(zip, 1, count("select * from " + TABLES[dbJson(zip).get("type").getAsInt()] + " where _id=?", zip.split("\\.")[0]));
		// Recommended imports and banner downloads are awaited separately after the screen has
		// closed.
		waitFor(() -> imported(recommend, "cosplay") && imported(recommend, "chants") && bannersSaved(recommend));
	}

	// a package that cannot be unpacked: the screen still closes, the others load, and the next start unpacks it
	@Test
	public void resourceScreenClosesWhenAPackageFailsAndRetriesIt() throws Exception {
		File blocked = new File(MyApplication.FileurL + "1101");
		blocked.getParentFile().mkdirs();
		assertTrue(blocked.createNewFile());
		Activity screen = Robolectric.buildActivity(ResourceActivity.class).setup().get();
		// Even with a failed package, the screen still finishes.
		waitFor(() -> screen.isFinishing());
		assertNull(pref("zipstate"));
		assertEquals(0, count("select * from cosplay where _id=1101"));
		assertEquals(1, count("select * from readtogether where _id=2101"));
		blocked.delete();
		Activity again = Robolectric.buildActivity(ResourceActivity.class).setup().get();
		waitFor(() -> again.isFinishing() && "true".equals(pref("zipstate")));
		assertEquals(1, count("select * from cosplay where _id=1101"));
	}

	/**
	 * Each banner URL is cut to its last path segment, e.g. ".../img/b1.png" becomes "b1.png",
	 * which must exist directly under FileurL.
	 */
	private static boolean bannersSaved(JsonObject recommend) {
		for (JsonElement e : recommend.getAsJsonArray("banner")) {
			String image = e.getAsJsonObject().get("image").getAsString();
			if (!new File(MyApplication.FileurL + image.substring(image.lastIndexOf('/') + 1)).exists())
				return false;
		}
		// An empty banner list returns false, so the wait cannot succeed without banners.
		return recommend.getAsJsonArray("banner").size() > 0;
	}

	/** Every package of that RECOMMD list is in its table, unpacked, its zip deleted. */
	private static boolean imported(JsonObject recommend, String table) {
		for (JsonElement e : recommend.getAsJsonArray(table)) {
			// The pid arrives as a JSON number and becomes the string used as _id and folder name.
			String pid = e.getAsJsonObject().get("pid").getAsInt() + "";
			// Returns false at the first package that is missing or duplicated in its table, still
			// has its zip, or has no folder, so waitFor keeps polling.
			if (count("select * from " + table + " where _id=?", pid) != 1 || new File(MyApplication.FileurL + pid + ".zip").exists()
					|| !new File(MyApplication.FileurL + pid).isDirectory())
				return false;
		}
		return true;
	}

	// A2: the video page's button opens VideoActivity, which plays res/raw/video; a tap toggles the back overlay
	@Test
	public void introVideoPlaysBundledClip() throws Exception {
		// Marks bundled content as unpacked, so this start skips first-run unpacking as in the
		// second half of A1.
		PreferencesUtils.putString(app, "zipstate", "true");
		GuiderActivity guider = Robolectric.buildActivity(GuiderActivity.class).setup().get();
		((View) field(guider, "video_play")).performClick();
		Intent next = shadowOf(guider).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, video.getRequestedOrientation());
		VideoView view = (VideoView) video.findViewById(R.id.video_view);
		// The URI has the package as host and the raw resource id as its last segment. That id is
		// resolved back to its type and entry name.
		Uri uri = Uri.parse(shadowOf(view).getVideoURIString());
		assertEquals(app.getPackageName(), uri.getHost());
		int id = Integer.parseInt(uri.getLastPathSegment());
		Resources res = app.getResources();
		assertEquals("raw/video", res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
		InputStream clip = res.openRawResource(id);
		// Reading at least one byte proves the clip is really packaged, not only declared.
		assertTrue(clip.read(new byte[64]) > 0);
		clip.close();
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

		View overlay = video.findViewById(R.id.video_realtive);
		// Three taps show, hide and show the overlay again, so its back image can then be clicked.
		view.performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		view.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		view.performClick();
		video.findViewById(R.id.black_img).performClick();
		assertTrue(video.isFinishing());
	}

	// A5: an invite link opened before any login joins the link's family, then Waiting
	@Test
	public void inviteLinkJoinsFamily() throws Exception {
		// The owner is a separate guest account whose code goes into the link's id parameter.
		JsonObject owner = guest("a5");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("norsalio://family?id=" + owner.get("code").getAsString()));
		Robolectric.buildActivity(GuiderActivity.class, link).setup();
		// A stored uid shows that the join has run.
		waitFor(() -> pref("uid") != null);
		assertEquals("加入成功", popupText());
		assertNotNull(waitForStart(WaitingActivity.class));

		JsonObject login = post("api/user/login", "uid=" + pref("uid")).getAsJsonObject("result");
		assertEquals(login.getAsJsonObject("self").get("gotyeUid").getAsString(), pref("gotype_id"));
		assertEquals(login.getAsJsonObject("self").get("code").getAsString(), pref("contect_code"));
		// Matching "uid":N followed by a comma avoids a false hit on a longer uid, e.g. 12 inside
		// "uid":123.
		assertTrue(login.getAsJsonArray("family").toString().contains("\"uid\":" + owner.get("uid").getAsInt() + ","));
	}

	// A5 branches: experience links (logged in or not), and a family link when already logged in
	@Test
	public void inviteLinkBranches() throws Exception {
		JsonObject other = guest("a5b");
		String code = other.get("code").getAsString();

		// not logged in: the experience link opens the guest connect screen with the link's id
		Robolectric.buildActivity(GuiderActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("norsalio://experience?id=" + code))).setup();
		// waitForStart discards any other activities started before the connect screen.
		Intent connect = waitForStart(OnlineConnectActivity.class);
		assertEquals(code, connect.getStringExtra("code"));

		// logged in: the experience link is refused with a toast, then Waiting
		JsonObject me = guest("a5c");
		// A stored uid makes the following starts behave as logged in.
		PreferencesUtils.putString(app, "uid", me.get("uid").getAsInt() + "");
		Robolectric.buildActivity(GuiderActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("norsalio://experience?id=" + code))).setup();
		// Checked without waiting: the toast is already shown when setup() returns.
		assertEquals("请在正式版中进行连接", ShadowToast.getTextOfLatestToast());
		assertNotNull(waitForStart(WaitingActivity.class));

		// logged in: a family link joins the two families (InviteJoinFamily), then Waiting
		Robolectric.buildActivity(GuiderActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("norsalio://family?id=" + code))).setup();
		assertNotNull(waitForStart(WaitingActivity.class));
		JsonArray family = post("api/user/login", "uid=" + me.get("uid").getAsInt()).getAsJsonObject("result").getAsJsonArray("family");
		assertTrue(family.toString().contains("\"uid\":" + other.get("uid").getAsInt() + ","));
		// The stored uid is unchanged, so joining while logged in keeps the current account.
		assertEquals(me.get("uid").getAsInt() + "", pref("uid"));
	}

	// A6: a bad number is refused; a good one gets a code, 5 typed chars register, then Waiting
	@Test
	public void registerByPhone() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText phone = (EditText) register.findViewById(R.id.phone);
		EditText code = (EditText) register.findViewById(R.id.code);
		Button send = (Button) register.findViewById(R.id.send_code);
		// The code field is not focusable until a code has been sent.
		assertFalse(code.isFocusable());

		// An 11-digit number the app rejects. The backend must then hold no code for it, so no
		// request reached it.
		phone.setText("12345678901");
		send.performClick();
		assertEquals("手机号码有误", popupText());
		assertTrue(send.isEnabled());
		assertNull(server().smsCode("12345678901"));

		// The prefix 152 plus eight zero-padded random digits, e.g. 42 gives 15200000042, so each
		// run uses a fresh number.
		String number = "152" + String.format("%08d", new Random().nextInt(100000000));
		phone.setText(number);
		send.performClick();
		// The button is disabled at once on click, before any reply arrives.
		assertFalse(send.isEnabled());
		waitFor(() -> "验证码发送成功".equals(popupText()));
		assertTrue(code.isFocusable());
		assertFalse(phone.isFocusable());
		// The button label becomes a countdown while the code is valid.
		waitFor(() -> send.getText().toString().endsWith("秒后重新发送"));

		// The stub server exposes the code it would have sent by SMS.
		String sms = server().smsCode(number);
		assertEquals(5, sms.length());
		// Setting the code text alone starts registration; no button is clicked.
		code.setText(sms);
		assertNotNull(waitForStart(WaitingActivity.class));
		JsonObject self = post("api/user/login", "uid=" + pref("uid")).getAsJsonObject("result").getAsJsonObject("self");
		assertEquals(self.get("gotyeUid").getAsString(), pref("gotype_id"));
		assertEquals(self.get("code").getAsString(), pref("contect_code"));
		// the same number registers into the same account
		assertEquals(pref("uid"), post("api/user/auth", "account=" + number + "&password=" + pref("gotype_id"))
				.getAsJsonObject("result").get("uid").getAsInt() + "");

		// the network fails: the send button comes back at once
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button resend = (Button) again.findViewById(R.id.send_code);
		((EditText) again.findViewById(R.id.phone)).setText(number);
		// networkDown makes that endpoint fail until closed, and try-with-resources restores it.
		try (AutoCloseable down = networkDown("api/user/sendcode")) {
			resend.performClick();
			assertFalse(resend.isEnabled());
			waitFor(() -> "网络错误".equals(popupText()));
		}
		// After the failure, the button is re-enabled without waiting for a countdown.
		waitFor(() -> resend.isEnabled());
	}

	// A7: the waiting screen leads on to ActivateActivity and closes
	@Test
	public void waitingLeadsToHome() throws Exception {
		ActivityController<WaitingActivity> waiting = Robolectric.buildActivity(WaitingActivity.class).setup();
		// Nothing starts at once; the next screen appears only after the main looper has advanced
		// 1.5 s.
		assertNull(shadowOf(waiting.get()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(waiting.get()).getNextStartedActivity();
		assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(waiting.get().isFinishing());
	}

	// A8: the guest hub shows the own code, invites through ShareActivity, previews content, connects as a user
	@Test
	public void guestHub() throws Exception {
		String code = guest("a8").get("code").getAsString();
		// The hub shows the code stored under contect_code.
		PreferencesUtils.putString(app, "contect_code", code);
		ConnectActivity hub = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		assertEquals(code, ((TextView) hub.findViewById(R.id.content_id)).getText().toString());

		hub.findViewById(R.id.me_connect_but).performClick();
		Intent invite = shadowOf(hub).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("1", invite.getStringExtra("state"));
		assertEquals("0", invite.getStringExtra("tuid"));
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, invite).setup().get();
		String text = ((TextView) share.findViewById(R.id.share_content_txt)).getText().toString();
		assertTrue(text, text.contains(code));
		share.findViewById(R.id.shortMessageImageView).performClick();
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body is the share text, then the image host URL, then the code.
		assertEquals(text + Constants.getHostImageUrl() + code, sms.getStringExtra("sms_body"));

		hub.findViewById(R.id.lock_content_but).performClick();
		Intent preview = shadowOf(hub).getNextStartedActivity();
		assertEquals(ExperienceContentActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(ExperienceContentActivity.class, preview).setup().get().getWindow().getDecorView().isShown());
		// Opening the preview also starts the floating window service.
		assertEquals(FloatWindowService.class.getName(), shadowOf(hub).getNextStartedService().getComponent().getClassName());

		hub.findViewById(R.id.already_user).performClick();
		Intent user = shadowOf(hub).getNextStartedActivity();
		assertEquals(OnlineConnectActivity.class.getName(), user.getComponent().getClassName());
		// The already-a-user path opens the connect screen with code "0".
		assertEquals("0", user.getStringExtra("code"));
	}

	// A9: connect this guest device to another device's code: call, accepted, mode chosen, exmodel CMD sent
	@Test
	public void connectGuestDevice() throws Exception {
		// this device's guest account, made by the launcher (A3), logged in to chat
		PreferencesUtils.putString(app, "zipstate", "true");
		// With unpacking skipped, the launcher's start creates the guest account and logs it into
		// the relay. The wait needs both.
		Robolectric.buildActivity(GuiderActivity.class).setup();
		waitFor(() -> pref("user_tempid") != null && server().relay.isOnline(pref("gotype_id")));
		String self = pref("gotype_id");
		// the other side: the child device of another guest family, reached by its connect code
		ChildDevice child = otherChildDevice("a9");
		String childCode = memberCode(child);

		OnlineConnectActivity connect = Robolectric.buildActivity(OnlineConnectActivity.class,
				new Intent(app, OnlineConnectActivity.class).putExtra("code", "0")).setup().get();
		((EditText) connect.findViewById(R.id.connect_id)).setText(childCode);
		connect.findViewById(R.id.content_id).performClick();
		// phonestate turning true marks the call as established; oppgotyeid then holds the peer's
		// relay id.
		waitFor(() -> ResourceDataUitl.phonestate);
		assertEquals(child.gotyeUid, ResourceDataUitl.oppgotyeid);
		assertEquals(self, pref("gotype_id"));
		assertTrue(server().relay.inCall(child.gotyeUid));
		Intent select = waitForStart(SelectModeActivity.class);
		assertEquals("连接成功", popupText());

		// parent: exmodel 0 to the peer, then the content preview
		SelectModeActivity mode = Robolectric.buildActivity(SelectModeActivity.class, select).setup().get();
		mode.findViewById(R.id.start_use_but).performClick();
		assertNotNull(waitForStart(ExperienceContentActivity.class));
		// The stub child records every command it receives, and the parent choice sends model 0.
		waitFor(() -> child.received().toString().contains("exmodel {\"model\":0}"));

		// baby: exmodel 1, then the child's screen talking to the peer
		SelectModeActivity baby = Robolectric.buildActivity(SelectModeActivity.class, select).setup().get();
		// Choosing baby before starting sends model 1 and opens BabyActivity with the peer as
		// "from".
		baby.findViewById(R.id.baby).performClick();
		baby.findViewById(R.id.start_use_but).performClick();
		Intent babyScreen = waitForStart(BabyActivity.class);
		assertEquals(child.gotyeUid, babyScreen.getStringExtra("from"));
		waitFor(() -> child.received().toString().contains("exmodel {\"model\":1}"));

		// Closing the chat client ends the call, which clears phonestate and then oppgotyeid.
		HuanxinUitls.getInstance().close();
		waitFor(() -> !ResourceDataUitl.phonestate);

		// the call is over: no peer to send the mode to, only the prompt
		waitFor(() -> "".equals(ResourceDataUitl.oppgotyeid));
		SelectModeActivity after = Robolectric.buildActivity(SelectModeActivity.class, select).setup().get();
		// Drains the application's queue of started activities, so earlier starts cannot satisfy
		// the final null check.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		after.findViewById(R.id.start_use_but).performClick();
		assertEquals("请选连接", popupText());
		assertNull(shadowOf(after).getNextStartedActivity());
	}

	// A9: back while the connection is polled; the peer's answer then opens no mode screen
	@Test
	public void connectLeftWhilePolling() throws Exception {
		PreferencesUtils.putString(app, "zipstate", "true");
		Robolectric.buildActivity(GuiderActivity.class).setup();
		waitFor(() -> pref("user_tempid") != null && server().relay.isOnline(pref("gotype_id")));
		ChildDevice child = otherChildDevice("a9d");
		ActivityController<OnlineConnectActivity> connect = Robolectric.buildActivity(OnlineConnectActivity.class,
				new Intent(app, OnlineConnectActivity.class).putExtra("code", "0")).setup();
		((EditText) connect.get().findViewById(R.id.connect_id)).setText(memberCode(child));
		connect.get().findViewById(R.id.content_id).performClick();
		waitFor(() -> server().relay.inCall(child.gotyeUid));
		// The screen is left and destroyed while the connection is pending, but the call itself
		// still completes.
		connect.get().findViewById(R.id.back_img).performClick();
		connect.pause().stop().destroy();
		waitFor(() -> ResourceDataUitl.phonestate);
		// past the 10 s poll and the 1 s delay before the mode screen
		for (long end = System.currentTimeMillis() + 12000; System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		// Every activity started in that time is checked, and none may be the mode screen.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			assertFalse(SelectModeActivity.class.getName().equals(i.getComponent().getClassName()));
		HuanxinUitls.getInstance().close();
	}

	// A9 refusals: empty code, unknown code (server msg), outdated app
	@Test
	public void connectRefusals() throws Exception {
		// Only a guest uid is stored, without going through the launcher.
		PreferencesUtils.putString(app, "user_tempid", guest("a9b").get("uid").getAsInt() + "");
		OnlineConnectActivity connect = Robolectric.buildActivity(OnlineConnectActivity.class,
				new Intent(app, OnlineConnectActivity.class).putExtra("code", "0")).setup().get();
		EditText id = (EditText) connect.findViewById(R.id.connect_id);
		View button = connect.findViewById(R.id.content_id);
		// An empty field is refused right away, with no wait.
		button.performClick();
		assertEquals("连接号有误", popupText());
		// A code that no account has, so the refusal comes from the server's message.
		id.setText("000000");
		button.performClick();
		waitFor(() -> "连接号不存在".equals(popupText()));
		assertFalse(ResourceDataUitl.phonestate);

		// Raising the stub's latest version above the app's marks the app as outdated. The finally
		// block resets it so other tests are unaffected.
		StubServer.latestVersion = 2;
		try {
			OnlineConnectActivity old = Robolectric.buildActivity(OnlineConnectActivity.class,
					new Intent(app, OnlineConnectActivity.class).putExtra("code", "0")).setup().get();
			// isupdatestate is the private flag that becomes true once the version check has run.
			waitFor(() -> (Boolean) field(old, "isupdatestate"));
			((EditText) old.findViewById(R.id.connect_id)).setText(memberCode(otherChildDevice("a9c")));
			old.findViewById(R.id.content_id).performClick();
			assertEquals("发现新版本，请更新", popupText());
		} finally {
			StubServer.latestVersion = 1;
		}
	}

	/** A10's app: started with a stored uid whose family has a baby profile on the backend. */
	public static class StoredUidApp extends MyApplication {
		/**
		 * Set in onCreate and read by startUpSync to query the same account.
		 */
		static String uid;

		@Override
		public void onCreate() {
			// The account and its baby profile are created before super.onCreate(), so the
			// start-up sync already finds them.
			try {
				uid = post("api/user/temp", "uid=0&appv=1&dcode=a10").getAsJsonObject("result").get("uid").getAsInt() + "";
				// The name is URL-encoded UTF-8 and is read back as 小明.
				post("api/baby/save", "uid=" + uid + "&name=%E5%B0%8F%E6%98%8E&gender=2&birthday=1400000000&identity=1"
						+ "&toys=1&colors=2&players=3");
			} catch (Exception e) {
				// onCreate cannot throw checked exceptions, so they are wrapped.
				throw new RuntimeException(e);
			}
			// The uid must be stored before super.onCreate() for the sync to use it.
			PreferencesUtils.putString(this, "uid", uid);
			super.onCreate();
		}
	}

	// A10: start-up sync: option lists, one user row with the baby info, catalogue, upload token
	@Test
	@Config(application = StoredUidApp.class)
	public void startUpSync() throws Exception {
		JsonObject options = post("api/baby/options", "").getAsJsonObject("result");
		// Each option table must reach the size of the backend's list; only counts are compared
		// here.
		waitFor(() -> count("select * from color") == options.getAsJsonArray("color").size()
				&& count("select * from friend") == options.getAsJsonArray("friend").size()
				&& count("select * from toy") == options.getAsJsonArray("toys").size()
				&& count("select * from identity") == options.getAsJsonArray("identity").size());
		// The backend's first colour must be the row stored at position '0'.
		assertEquals(options.getAsJsonArray("color").get(0).getAsJsonObject().get("name").getAsString(),
				text("select name from color where postion='0'"));

		JsonObject baby = post("api/baby/info", "uid=" + StoredUidApp.uid).getAsJsonObject("result");
		// The name appearing marks the user row as written.
		waitFor(() -> "小明".equals(text("select b_name from user")));
		assertEquals(1, count("select * from user"));
		assertEquals("2", text("select b_sex from user"));
		assertEquals(baby.get("birthday").getAsString(), text("select b_birthday from user"));
		assertEquals("1", text("select u_identity from user"));
		assertEquals("1", text("select toys from user"));

		JsonObject update = post("api/content/update", "uid=" + StoredUidApp.uid + "&rc=0&ages=0").getAsJsonObject("result");
		// The expected file count sums the files arrays of every resource kind, across the
		// recommend group and each age group.
		int files = files(update.getAsJsonObject("recommend"));
		for (JsonElement g : update.getAsJsonArray("ages"))
			files += files(g.getAsJsonObject());
		// One version row for recommend plus one per age group.
		int groups = 1 + update.getAsJsonArray("ages").size();
		// files is reassigned above, so an effectively final copy is needed for the lambda.
		int all = files;
		waitFor(() -> count("select * from resourcesVersion") == groups && count("select * from resourcesContent") == all);
		assertEquals(update.getAsJsonObject("recommend").get("name").getAsString(), text("select name from resourcesVersion where type=0"));
		// the same reply stored again adds no rows
		Method store = Resourcesuitl.class.getDeclaredMethod("updateIntoDatabase", String.class);
		store.setAccessible(true);
		store.invoke(null, post("api/content/update", "uid=" + StoredUidApp.uid + "&rc=0&ages=0").toString());
		assertEquals(all, count("select * from resourcesContent"));

		waitFor(() -> pref("qin_token") != null);
		// The token must have the stub's form: "stub" and two more parts, separated by colons.
		assertTrue(pref("qin_token"), pref("qin_token").matches("stub:[^:]+:[^:]+"));
	}

	// ---- helpers ----

	private static StubServer server() {
		// The single backend instance shared through TestServer.
		return TestServer.server();
	}

	/** A new guest account on the backend (another device). */
	private static JsonObject guest(String device) throws Exception {
		// uid 0 requests a new guest account; each test passes its own device code.
		return post("api/user/temp", "uid=0&appv=1&dcode=" + device).getAsJsonObject("result");
	}

	/** The child device of a new guest family, online in the relay. */
	private static ChildDevice otherChildDevice(String device) throws Exception {
		JsonObject owner = guest(device);
		// The relay stub supplies the child device for the new owner's connectuid and keeps it
		// online.
		ChildDevice child = server().relay.child(owner.get("connectuid").getAsString());
		waitFor(() -> server().relay.isOnline(child.gotyeUid));
		return child;
	}

	/** The connect code of a family member, as its family's LOGIN lists it. */
	private static String memberCode(ChildDevice member) throws Exception {
		// Finds the member in its own family's login list by relay id.
		for (JsonElement m : post("api/user/login", "uid=" + member.uid).getAsJsonObject("result").getAsJsonArray("family")) {
			if (m.getAsJsonObject().get("gotyeUid").getAsString().equals(member.gotyeUid))
				return m.getAsJsonObject().get("code").getAsString();
		}
		throw new AssertionError("no code for " + member.gotyeUid);
	}

	/** Waits until an activity of that class has been started; the intents started before it are dropped. */
	private Intent waitForStart(Class<? extends Activity> cls) throws Exception {
		// A one-element array lets the lambda hand the matching intent back.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Every intent pulled while searching is consumed. Earlier non-matching ones are
			// dropped, and a later wait starts after this match.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static int count(String sql, String... args) {
		// Arguments bind to the ? placeholders in order, and the result is the number of rows.
		Cursor c = DBManager.getInstance().mDb.rawQuery(sql, args);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private static String text(String sql) {
		Cursor c = DBManager.getInstance().mDb.rawQuery(sql, null);
		try {
			// Returns the first column of the first row, or null when the query yields no rows.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static int files(JsonObject group) {
		int n = 0;
		// Each resource kind under "resources" contributes the length of its files array.
		for (java.util.Map.Entry<String, JsonElement> kind : group.getAsJsonObject("resources").entrySet())
			n += kind.getValue().getAsJsonObject().getAsJsonArray("files").size();
		return n;
	}

	private JsonObject dbJson(String zip) throws Exception {
		// Reads the bundled zip as a stream up to the db.json entry.
		ZipInputStream in = new ZipInputStream(app.getAssets().open("zip/" + zip));
		try {
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				if (e.getName().equals("db.json"))
					return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		} finally {
			in.close();
		}
		// Reached only when the zip holds no db.json.
		throw new AssertionError("no db.json in " + zip);
	}
}
