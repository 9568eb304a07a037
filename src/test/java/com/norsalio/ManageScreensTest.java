/*
 * Drives the app's management screens end to end under Robolectric, against a test backend reached
 * through TestSupport.post and TestServer. Each test sets up preferences, database rows, files or
 * the simulated network, builds an activity, taps its views, and then checks several things:
 * screen text, started intents, the resourcesContent and record tables, preference counters and
 * what the backend reports. Download tests first wait until the start-up catalogue is in
 * resourcesContent, because the screens read their sections from that table. Background work is
 * awaited by polling with waitFor or by idling the main looper. The private helpers at the end
 * query the app's database directly, read private fields by reflection, lay out list rows and tap
 * entries of a row's action sheet.
 */
package com.norsalio;

import static com.norsalio.TestSupport.field;
import static com.norsalio.TestSupport.inZone;
import static com.norsalio.TestSupport.post;
import static com.norsalio.TestSupport.pref;
import static com.norsalio.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsalio.activity.AboutUsActivity;
import com.norsalio.activity.AgementAcitivity;
import com.norsalio.activity.BabySpeakActivity;
import com.norsalio.activity.CollectionActivity;
import com.norsalio.activity.ContentManageTwoActivity;
import com.norsalio.activity.ContentManagerActivity;
import com.norsalio.activity.FeedbackActivity;
import com.norsalio.activity.KownAppActivity;
import com.norsalio.activity.LocalRecordActivity;
import com.norsalio.activity.OldStoryActivity;
import com.norsalio.activity.PromptActivity;
import com.norsalio.activity.QuickCusActivity;
import com.norsalio.activity.R;
import com.norsalio.activity.RoledestityActivity;
import com.norsalio.activity.ShareActivity;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.db.CollectTable;
import com.norsalio.db.RecordTable;
import com.norsalio.db.ResourcesContentTable;
import com.norsalio.net.SendDataHttpclint;
import com.norsalio.util.Constants;
import com.norsalio.util.DBManager;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.view.TopBarView;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Jobs E1–E7: content manager, tabbed download manager, collection, local recordings, share, feedback and the small screens, SendDataHttpclint. */
@RunWith(AppTestRunner.class)
public class ManageScreensTest {

	/**
	 * The Robolectric application the tests run in, used as the Context for the tables, the
	 * preferences and the connectivity service.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	// ---- E1 ----

	@Test
	public void contentManagerDownloadsSectionAndStops() throws Exception {
		// Wi-Fi must be simulated before the screen is built, because the sections check the
		// connection type; on mobile data they refuse with a toast (see
		// contentManagerRefusesWithoutWifi).
		wifi();
		waitForCatalogue();
		ContentManageTwoActivity a = Robolectric.buildActivity(ContentManageTwoActivity.class).setup().get();
		// The activity fills its private section lists in the background, so the test polls the
		// first one by reflection before reading its size.
		waitFor(() -> ((List<?>) field(a, "list")).size() > 0);
		List<Map<String, Object>> section1 = list(a, "list");
		TextView percent1 = a.findViewById(R.id.collection_class);
		// Before any download the section label shows a size ending in KB, not a percentage.
		assertTrue(percent1.getText().toString().endsWith("KB"));

		// the first section: every package downloaded, unzipped and imported
		a.findViewById(R.id.one_linearlayout).performClick();
		// The download, unzip and import run in the background; the label reaching 100% marks the
		// end of the whole section.
		waitFor(() -> "100%".equals(percent1.getText().toString()));
		for (Map<String, Object> m : section1) {
			int pid = (Integer) m.get("pid");
			String zip = m.get("zip") + "";
			// The zip on disk is named by the last path segment of its URL, e.g. "a/b/x.zip" gives
			// FileurL + "x.zip"; it must be deleted once unpacked.
			assertFalse(new File(MyApplication.FileurL + zip.substring(zip.lastIndexOf('/') + 1)).exists());
			// Unpacked media go into a folder named after the pid under FileurL, so an empty or
			// missing folder means unpacking failed.
			String[] media = new File(MyApplication.FileurL + pid).list();
			assertTrue(pid + " unpacked", media != null && media.length > 0);
			// selecttype returns the imported rows for that classify and pid; an empty result
			// means the import step did not run.
			assertTrue(pid + " imported", a.selecttype((Integer) m.get("classify"), pid).size() > 0);
			assertEquals("true", contentState(pid));
		}
		// The count1 preference counts installed packages of section 1 and must equal the
		// section's size.
		assertEquals(section1.size(), PreferencesUtils.getInt(app, "count1"));
		a.finish();

		// reopened: the section shows as downloaded
		ContentManageTwoActivity b = Robolectric.buildActivity(ContentManageTwoActivity.class).setup().get();
		TextView state1 = b.findViewById(R.id.collection_class);
		// After a reopen, the label of a completed section shows the fixed downloaded text in
		// place of a size or percentage.
		waitFor(() -> "已下载".equals(state1.getText().toString()));

		// the fourth section (the whole catalogue): started and stopped at once, only what is already installed counts
		TextView percent4 = b.findViewById(R.id.three_text);
		// Two clicks in a row: the first starts the whole-catalogue download, the second stops it
		// at once.
		b.findViewById(R.id.four_linearlayout).performClick();
		b.findViewById(R.id.four_linearlayout).performClick();
		List<Map<String, Object>> section4 = list(b, "list3");
		// Expected label after stopping: installed packages over catalogue size, in integer
		// division. For example, 6 of 40 gives 600 / 40 = 15, i.e. "15%". Multiplying first keeps
		// the result from truncating to 0.
		String stopped = section1.size() * 100 / section4.size() + "%";
		// Idling, sleeping 1.5 s and idling again shows that no background work moves the label
		// after the stop.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stopped, percent4.getText().toString());
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stopped, percent4.getText().toString());
		for (Map<String, Object> m : section4) {
			// Only packages outside section 1 with no imported rows must still be uninstalled;
			// those imported some other way are skipped.
			if (!section1.contains(m) && b.selecttype((Integer) m.get("classify"), (Integer) m.get("pid")).size() == 0)
				assertEquals("false", contentState((Integer) m.get("pid")));
		}
		// started again: it counts from 0 and ends at 100 %
		b.findViewById(R.id.four_linearlayout).performClick();
		// A third click restarts the section; each pid's state is polled until it turns "true".
		for (Map<String, Object> m : section4)
			waitFor(() -> "true".equals(contentState((Integer) m.get("pid"))));
		assertEquals("100%", percent4.getText().toString());
		// count4 ends at the full catalogue size, so the restart counted from 0 rather than adding
		// to an earlier value.
		assertEquals(section4.size(), PreferencesUtils.getInt(app, "count4"));

		// switches and the quick template
		((View) b.findViewById(R.id.mTogBtn2)).performClick();
		// The mTogBtn2 switch writes "true" into the wifistate preference.
		assertEquals("true", pref("wifistate"));
		b.findViewById(R.id.quick_Button).performClick();
		assertEquals(QuickCusActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Checks that sections left part-done are finished on their own when the screen is reopened,
	 * and that reopening offline only reports the missing network.
	 */
	@Test
	public void contentManagerResumesStoppedSections() throws Exception {
		wifi();
		waitForCatalogue();
		ContentManageTwoActivity a = Robolectric.buildActivity(ContentManageTwoActivity.class).setup().get();
		// list1 holds section 2; it needs at least two packages, because the second one is
		// installed first.
		waitFor(() -> ((List<?>) field(a, "list1")).size() > 1);
		List<Map<String, Object>> section2 = list(a, "list1");
		// one package of section 2 done, the second before the first, as a stopped download can leave it
		Map<String, Object> second = section2.get(1);
		// download1 is called directly with the section key "2", installing that single package
		// and raising count2 to 1.
		a.download1(second.get("zip") + "", (Integer) second.get("pid"), "2");
		waitFor(() -> "true".equals(contentState((Integer) second.get("pid"))));
		assertEquals(1, PreferencesUtils.getInt(app, "count2"));
		a.finish();

		// reopened offline: the section only says that there is no network, as the others do
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, building the screen must only show the no-network toast, like
		// the other sections.
		Robolectric.buildActivity(ContentManageTwoActivity.class).setup();
		// The toast comes from background work, so it is polled rather than read at once.
		waitFor(() -> "网络未连接".equals(ShadowToast.getTextOfLatestToast()));
		// Wi-Fi is restored so that the next reopen can resume the section.
		wifi();

		// reopened: the rest of the section is fetched by itself
		ContentManageTwoActivity b = Robolectric.buildActivity(ContentManageTwoActivity.class).setup().get();
		TextView text2 = b.findViewById(R.id.one_text);
		// one_text shows section 2's progress; reaching 100% with no click shows that the resume
		// started when the screen was created.
		waitFor(() -> "100%".equals(text2.getText().toString()));
		for (Map<String, Object> m : section2)
			assertEquals("true", contentState((Integer) m.get("pid")));
		assertEquals(section2.size(), PreferencesUtils.getInt(app, "count2"));

		// the same for section 4 (the whole catalogue), resumed after its first package
		List<Map<String, Object>> section4 = list(b, "list3");
		// Picks the first catalogue package not yet installed, falling back to the first entry if
		// every package is installed.
		Map<String, Object> next = section4.get(0);
		for (Map<String, Object> m : section4) {
			if ("false".equals(contentState((Integer) m.get("pid")))) {
				next = m;
				break;
			}
		}
		// Copied into a final local so the lambdas below can capture it.
		Map<String, Object> done = next;
		b.download1(done.get("zip") + "", (Integer) done.get("pid"), "4");
		waitFor(() -> "true".equals(contentState((Integer) done.get("pid"))));
		b.finish();
		// A fresh screen must resume section 4 on creation and finish every remaining package.
		ContentManageTwoActivity c = Robolectric.buildActivity(ContentManageTwoActivity.class).setup().get();
		TextView text4 = c.findViewById(R.id.three_text);
		waitFor(() -> "100%".equals(text4.getText().toString()));
		for (Map<String, Object> m : section4)
			assertEquals("true", contentState((Integer) m.get("pid")));
	}

	@Test
	public void contentManagerFetchesAPackageThatFailedToUnpackAgain() throws Exception {
		wifi();
		waitForCatalogue();
		ContentManageTwoActivity a = Robolectric.buildActivity(ContentManageTwoActivity.class).setup().get();
		waitFor(() -> ((List<?>) field(a, "list1")).size() > 0);
		Map<String, Object> first = list(a, "list1").get(0);
		int pid = (Integer) first.get("pid");
		String zip = first.get("zip") + "";
		// a broken start of the package left on the disk: the resumed file does not unpack
		File part = new File(MyApplication.FileurL + zip.substring(zip.lastIndexOf('/') + 1));
		part.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(part);
		out.write(new byte[100]);
		out.close();
		a.download1(zip, pid, "2");
		// The unusable file is deleted rather than left in place to be resumed again.
		waitFor(() -> !part.exists());
		assertEquals("false", contentState(pid));
		// count2 is expected to read -1: no package of section 2 was counted for the failed
		// attempt.
		assertEquals(-1, PreferencesUtils.getInt(app, "count2"));
		// the next try fetches it whole, unpacks and counts it
		a.download1(zip, pid, "2");
		waitFor(() -> "true".equals(contentState(pid)));
		assertTrue(a.selecttype((Integer) first.get("classify"), pid).size() > 0);
		// The successful retry is counted once, taking count2 to 1.
		assertEquals(1, PreferencesUtils.getInt(app, "count2"));
	}

	// ---- E2 ----

	@Test
	public void tabbedDownloadManagerListsGroupsAndDownloaded() throws Exception {
		// The tabbed manager reads its groups and downloaded packages from the catalogue tables,
		// so these must be filled first.
		waitForCatalogue();
		// a package that stands in two groups
		Cursor c = DBManager.getInstance().mDb.rawQuery("select pid from resourcesContent group by pid having count(*) > 1 limit 1", null);
		c.moveToFirst();
		new ResourcesContentTable(app).update(c.getInt(0), "true");
		c.close();

		ContentManagerActivity a = Robolectric.buildActivity(ContentManagerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView groups = a.findViewById(R.id.dowload_listview);
		// The group list has one row per resourcesVersion row.
		assertEquals(count("resourcesVersion"), groups.getAdapter().getCount());
		View row = groups.getAdapter().getView(0, null, groups);
		// The first group row is the recommended group, and its size text ends in KB.
		assertEquals("推荐", ((TextView) row.findViewById(R.id.dowload_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.download_text)).getText().toString().endsWith("KB"));

		((View) a.findViewById(R.id.btn_topic_tag)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		ListView downloaded = a.findViewById(R.id.content_listview);
		// Counted by distinct pid, so a package in two groups adds one row only.
		assertEquals(rows("select distinct pid from resourcesContent where state='true'"), downloaded.getAdapter().getCount());
		a.findViewById(R.id.top_close_View).performClick();
		assertTrue(a.isFinishing());
	}

	// ---- E3 ----

	@Test
	public void collectionOpensTheRightPlayer() throws Exception {
		// With no collected rows, the empty-state view is shown.
		CollectionActivity empty = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_content).getVisibility());

		// The first argument selects the player: type "1" must open RoledestityActivity and "5"
		// OldStoryActivity, with the pid and name passed as extras.
		new CollectTable(app).insert("1", "角色扮演", "", "小猪过河", "p1.png", "1101");
		new CollectTable(app).insert("5", "听听老故事", "", "龟兔赛跑", "p2.png", "5101");
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.no_content).getVisibility());
		AdapterView<?> grid = a.findViewById(R.id.collection_gridview);
		assertEquals(2, grid.getAdapter().getCount());

		// Item clicks are done at positions 0 and 1; each started intent is read in order from the
		// shadow.
		grid.performItemClick(null, 0, 0);
		Intent role = shadowOf(a).getNextStartedActivity();
		assertEquals(RoledestityActivity.class.getName(), role.getComponent().getClassName());
		assertEquals("1101", role.getStringExtra("pid"));
		assertEquals("小猪过河", role.getStringExtra("name"));
		grid.performItemClick(null, 1, 1);
		Intent story = shadowOf(a).getNextStartedActivity();
		assertEquals(OldStoryActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("5101", story.getStringExtra("pid"));
	}

	// ---- E4 ----

	@Test
	public void localRecordingUploadedSharedDeleted() throws Exception {
		// Registers a temporary user. Storing its uid makes the app fetch an upload token into
		// qin_token, which is awaited before uploading.
		JsonObject user = post("api/user/temp", "uid=0&appv=1&dcode=e4").getAsJsonObject("result");
		int uid = user.get("uid").getAsInt();
		PreferencesUtils.putString(app, "uid", uid + "");
		waitFor(() -> pref("qin_token") != null);
		// A random file name keeps reruns against the same backend from finding an earlier
		// recording.
		String name = "record_android_e4" + new Random().nextInt(100000) + ".amr";
		File file = new File(MyApplication.FileurL + "1101/" + name);
		file.getParentFile().mkdirs();
		// The content starts with the AMR file header; the exact bytes are later compared with
		// what the backend serves.
		byte[] sound = "#!AMR\n recorded voice".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(file);
		out.write(sound);
		out.close();
		// The row stores a duration of "7" and rid "0", which the screens read as not uploaded
		// yet.
		new RecordTable(app).insert("1101", "小猪过河", name, "7", "2024-05-01 10:00:00", file.getPath(), "1", sound.length, uid, "", "0");

		LocalRecordActivity a = Robolectric.buildActivity(LocalRecordActivity.class, new Intent().putExtra("typeid", "1")).setup().get();
		ListView list = a.findViewById(R.id.local_listview);
		View row = row(list, 0);
		// The duration of 7 is shown as minutes:seconds, "00:07".
		assertEquals("00:07", ((TextView) row.findViewById(R.id.local_time)).getText().toString());
		// The same text in another time zone shows that the duration is not formatted as a local
		// time of day, which would shift it by the zone offset.
		assertEquals("00:07", inZone("Asia/Kolkata", () -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.local_time)).getText().toString()));
		assertEquals("未上传", ((TextView) row.findViewById(R.id.upload_txt)).getText().toString());

		// play
		list.performItemClick(row, 0, 0);
		// Tapping the row starts playback in the shared ResourceDataUitl player.
		assertTrue(ResourceDataUitl.mediaPlayer.isPlaying());
		// its play icon: a recording played to its end plays again at one tap
		row(list, 0).findViewById(R.id.local_paly).performClick();
		// Advancing the looper 1.1 s lets playback reach its end, so the next tap must start it
		// again rather than pause it.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		row(list, 0).findViewById(R.id.local_paly).performClick();
		assertTrue(ResourceDataUitl.mediaPlayer.isPlaying());

		// upload: the file to Qiniu, the recording to UPLOAD_RECORD, also with no token stored yet
		PreferencesUtils.putString(app, "qin_token", null);
		// Item 1 of the sheet uploads; the row's rid changes from "0" once the backend has
		// registered the recording.
		sheet(row, 1);
		waitFor(() -> !"0".equals(recordColumn("rid")));
		String rid = recordColumn("rid");
		JsonObject listed = recording(uid, rid);
		assertNotNull(listed);
		assertEquals(7, listed.get("totalTime").getAsInt());
		// The bytes served at the recording's sound URL must equal the file written above.
		waitFor(() -> java.util.Arrays.equals(sound, get(listed.get("sound").getAsString())));
		assertEquals("已上传", ((TextView) row(list, 0).findViewById(R.id.upload_txt)).getText().toString());

		// share opens the share screen with the recording
		sheet(row(list, 0), 0);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share intent carries the rid in "state" and "0" in "tuid".
		assertEquals(rid, share.getStringExtra("state"));
		assertEquals("0", share.getStringExtra("tuid"));
		ShareActivity shared = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		assertTrue(((TextView) shared.findViewById(R.id.share_content_txt)).getText().toString().contains("录了一则故事"));

		// delete: from the backend, the table and the disk
		sheet(row(list, 0), 2);
		waitFor(() -> recording(uid, rid) == null);
		// The backend's list reports deleted rids in its "delete" array.
		JsonArray deleted = post("api/record/list", "uid=" + uid + "&page=1").getAsJsonObject("result").getAsJsonArray("delete");
		assertTrue(deleted.toString().contains(rid));
		assertFalse(file.exists());
		// With the record table empty, recordColumn returns null.
		assertNull(recordColumn("rid"));
		assertEquals(0, list.getAdapter().getCount());

		// another tab, and its quick record
		a.findViewById(R.id.localrecord_img_baby).performClick();
		// Idling applies the tab change, after which the empty baby tab shows no_content.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_content).getVisibility());
		a.findViewById(R.id.speediness_record).performClick();
		Intent quick = shadowOf(a).getNextStartedActivity();
		assertEquals(BabySpeakActivity.class.getName(), quick.getComponent().getClassName());
		// The quick-record button opens BabySpeakActivity with environment "1" for this tab.
		assertEquals("1", quick.getStringExtra("environment"));
	}

	/**
	 * Checks that sections refuse on mobile data and that a click with no network installs
	 * nothing.
	 */
	@Test
	public void contentManagerRefusesWithoutWifi() throws Exception {
		waitForCatalogue();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		ContentManageTwoActivity a = Robolectric.buildActivity(ContentManageTwoActivity.class).setup().get();
		waitFor(() -> ((List<?>) field(a, "list")).size() > 0);
		a.findViewById(R.id.one_linearlayout).performClick();
		// Section 1 on mobile data only shows the Wi-Fi refusal toast.
		assertEquals("请在wifi网络下载", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.two_linearlayout).performClick();
		// A click on section 2 sets its private state2 flag to true.
		assertEquals(true, field(a, "state2"));

		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.three_linearlayout).performClick();
		// With no network at all, section 3 shows its error in a popup, read through
		// TestSupport.popupText.
		assertEquals("网络错误", TestSupport.popupText());
		// After waiting and idling, not a single package is installed.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows("select * from resourcesContent where state='true'"));
	}

	@Test
	public void recordingUploadRules() throws Exception {
		// not registered: nothing to share, no upload
		recording("record_android_n" + new Random().nextInt(100000) + ".amr", 0, "4");
		LocalRecordActivity guest = Robolectric.buildActivity(LocalRecordActivity.class, new Intent().putExtra("typeid", "4")).setup().get();
		ListView guestList = guest.findViewById(R.id.local_listview);
		// Share on a recording with rid "0" is refused; upload with uid 0 asks to register first.
		sheet(row(guestList, 0), 0);
		assertEquals("录音未上传", ShadowToast.getTextOfLatestToast());
		sheet(row(guestList, 0), 1);
		assertEquals("请先注册", ShadowToast.getTextOfLatestToast());
		guest.finish();

		// registered: two recordings uploaded one after the other each reach the backend under their own file
		int uid = post("api/user/temp", "uid=0&appv=1&dcode=e4b").getAsJsonObject("result").get("uid").getAsInt();
		PreferencesUtils.putString(app, "uid", uid + "");
		waitFor(() -> pref("qin_token") != null);
		String[] names = { "record_android_a" + new Random().nextInt(100000) + ".amr", "record_android_b" + new Random().nextInt(100000) + ".amr" };
		// Both recordings sit under the same pid folder; each file's content embeds its own name,
		// so the two served files differ.
		byte[][] sounds = { recording(names[0], uid, "4"), recording(names[1], uid, "4") };
		LocalRecordActivity a = Robolectric.buildActivity(LocalRecordActivity.class, new Intent().putExtra("typeid", "4")).setup().get();
		ListView list = a.findViewById(R.id.local_listview);
		// a file that the store refuses (its token's sign is stale) is not registered either
		String token = pref("qin_token");
		PreferencesUtils.putString(app, "qin_token", "stub:stale:" + token.substring(token.lastIndexOf(':') + 1));
		// The failed attempt logs under the "info" tag; the count taken here lets the test wait
		// for that entry.
		int logged = ShadowLog.getLogsForTag("info").size();
		sheet(row(list, 0), 1);
		waitFor(() -> ShadowLog.getLogsForTag("info").size() > logged);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// After the refused file, the backend holds no recording for this user.
		assertEquals(0, post("api/record/list", "uid=" + uid + "&page=1").getAsJsonObject("result").getAsJsonArray("content").size());
		// The row keeps rid "0", so it can still be uploaded later.
		assertEquals("0", ((Map<?, ?>) list.getAdapter().getItem(0)).get("rid"));
		PreferencesUtils.putString(app, "qin_token", token);
		// Uploads the rows one after another, each awaited until its rid changes; the index is
		// copied for the lambda.
		for (int i = 0; i < 2; i++) {
			int row = i;
			sheet(row(list, row), 1);
			waitFor(() -> !"0".equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("rid")));
		}
		for (JsonElement e : post("api/record/list", "uid=" + uid + "&page=1").getAsJsonObject("result").getAsJsonArray("content")) {
			String sound = e.getAsJsonObject().get("sound").getAsString();
			// Matches each backend entry to a file by name suffix, then checks that its served
			// bytes are that file's own.
			int i = sound.endsWith(names[0]) ? 0 : 1;
			assertTrue(sound, sound.endsWith(names[i]));
			waitFor(() -> java.util.Arrays.equals(sounds[i], get(sound)));
		}
		// A row that already has a rid is refused with the duplicate-upload toast.
		sheet(row(list, 0), 1);
		assertEquals("不能重复上传", ShadowToast.getTextOfLatestToast());
		// one recording playing, a tap on the other's play icon switches to it
		row(list, 0).findViewById(R.id.local_paly).performClick();
		row(list, 1).findViewById(R.id.local_paly).performClick();
		assertTrue(ResourceDataUitl.mediaPlayer.isPlaying());
		assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(((Map<?, ?>) list.getAdapter().getItem(1)).get("url") + ""),
				shadowOf(ResourceDataUitl.mediaPlayer).getDataSource());
	}

	// ---- E5 ----

	@Test
	public void shareReportsInviteOnline() throws Exception {
		// Two temporary users: the sender, whose uid and contact code are stored, and the member
		// sent as tuid.
		JsonObject me = post("api/user/temp", "uid=0&appv=1&dcode=e5a").getAsJsonObject("result");
		JsonObject member = post("api/user/temp", "uid=0&appv=1&dcode=e5b").getAsJsonObject("result");
		PreferencesUtils.putString(app, "uid", me.get("uid").getAsInt() + "");
		PreferencesUtils.putString(app, "contect_code", me.get("code").getAsString());
		Intent intent = new Intent().putExtra("state", "1").putExtra("tuid", member.get("uid").getAsInt() + "");
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// The share text includes the sender's contact code.
		assertTrue(((TextView) a.findViewById(R.id.share_content_txt)).getText().toString().contains(me.get("code").getAsString()));

		// SMS: the messaging app gets the text and the link
		a.findViewById(R.id.shortMessageImageView).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body is the share text followed by the image host URL and the contact code.
		assertEquals(((TextView) a.findViewById(R.id.share_content_txt)).getText() + Constants.getHostImageUrl() + me.get("code").getAsString(),
				sms.getStringExtra("sms_body"));

		// QQ: the contact-code link is shared, the success is reported to the backend and the screen closes
		a.findViewById(R.id.qqImageView).performClick();
		// The social controller is read by reflection to check the link it was given for QQ.
		UMSocialService social = (UMSocialService) field(a, "mController");
		assertEquals(Constants.getHostImageUrl() + me.get("code").getAsString(), social.getShareMedia().getTargetUrl());
		waitFor(() -> a.isFinishing());
		// the backend's answer to INVITE_ONLINE, as the screen logs it
		waitFor(() -> inviteReply() != null);
		assertEquals(1, inviteReply().get("ret").getAsInt());
	}

	/**
	 * Scans the "result" log tag for the message containing the invite-sent text and parses that
	 * whole message as JSON; returns null until it is logged.
	 */
	private static JsonObject inviteReply() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("result")) {
			if (item.msg.contains("邀请已发送"))
				return JsonParser.parseString(item.msg).getAsJsonObject();
		}
		return null;
	}

	// ---- E6 ----

	@Test
	public void feedbackReachesBackend() throws Exception {
		// A temporary account, so the final feedback is accepted and stored under this uid.
		JsonObject user = post("api/user/temp", "uid=0&appv=1&dcode=e6").getAsJsonObject("result");
		String uid = user.get("uid").getAsInt() + "";
		PreferencesUtils.putString(app, "uid", uid);
		// The server's feedback list is read before sending, so that added entries can be counted.
		List<String> received = feedback();
		int before = received.size();
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText text = a.findViewById(R.id.feedback_connect);
		// The send button is the title bar's right_title view.
		View send = a.findViewById(R.id.title).findViewById(R.id.right_title);

		// blank text is refused, nothing is sent
		text.setText("   ");
		// Whitespace-only text is refused with a toast; after a wait, the server list is unchanged
		// and the screen stays open.
		send.performClick();
		assertEquals("亲，请发表你的意见", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, feedback().size());
		assertFalse(a.isFinishing());

		// the backend refuses it (no such account): its message shows, the screen stays open
		PreferencesUtils.putString(app, "uid", "0");
		text.setText("希望多些儿歌");
		send.performClick();
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		PreferencesUtils.putString(app, "uid", uid);

		// Leading and trailing spaces are trimmed; the server stores the entry as "uid: text".
		text.setText("  希望多些儿歌  ");
		send.performClick();
		waitFor(() -> a.isFinishing());
		assertTrue(feedback().contains(uid + ": 希望多些儿歌"));
	}

	@Test
	public void aboutAgreementKnowAppAndPrompt() throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The email link opens a chooser wrapping an ACTION_SEND intent addressed to the
		// product_email string.
		about.findViewById(R.id.product_email_link).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { about.getString(R.string.product_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The treaty link opens the agreement screen, which is then built from that intent.
		about.findViewById(R.id.product_treaty).performClick();
		Intent agreement = shadowOf(about).getNextStartedActivity();
		assertEquals(AgementAcitivity.class.getName(), agreement.getComponent().getClassName());

		AgementAcitivity agree = Robolectric.buildActivity(AgementAcitivity.class, agreement).setup().get();
		agree.findViewById(R.id.back_img).performClick();
		assertTrue(agree.isFinishing());

		KownAppActivity know = Robolectric.buildActivity(KownAppActivity.class).setup().get();
		TopBarView bar = know.findViewById(R.id.topbar);
		// The title shown on the know-app screen's top bar and its back view, which finishes the
		// screen.
		assertEquals("了解亲陪", bar.mTvTitle.getText().toString());
		bar.mTvBack.performClick();
		assertTrue(know.isFinishing());

		PromptActivity prompt = Robolectric.buildActivity(PromptActivity.class).setup().get();
		// The prompt screen only needs to inflate its good_linlayout view.
		assertNotNull(prompt.findViewById(R.id.good_linlayout));
	}

	// ---- E7 ----

	@Test
	public void sendDataHttpclintAgainstBackend() throws Exception {
		// A random 11-digit number: "139" plus a value from 10000000 to 99999998.
		String phone = "139" + (10000000 + new Random().nextInt(89999999));
		// Requests an SMS code, reads it from the test server and registers the phone with it.
		post("api/user/sendcode", "phone=%2B86+" + phone + "&dcode=e7");
		String code = TestServer.server().smsCode(phone);
		JsonObject account = post("api/user/register", "phone=%2B86+" + phone + "&code=" + code + "&dcode=e7").getAsJsonObject("result");

		// A known phone logs in with ret 1 and the registered uid; an unknown one gets ret 0.
		JsonObject login = JsonParser.parseString(SendDataHttpclint.httpClientPOST("+86 " + phone, "460001234567890")).getAsJsonObject();
		assertEquals(1, login.get("ret").getAsInt());
		assertEquals(account.get("uid").getAsInt(), login.getAsJsonObject("result").get("uid").getAsInt());
		JsonObject stranger = JsonParser.parseString(SendDataHttpclint.httpClientPOST("+86 13000000000", "0")).getAsJsonObject();
		assertEquals(0, stranger.get("ret").getAsInt());

		// httpClientAuth with the account's code and gotyeUid resolves to the same uid.
		JsonObject auth = JsonParser.parseString(SendDataHttpclint.httpClientAuth(account.get("code").getAsString(),
				account.get("gotyeUid").getAsString(), "key")).getAsJsonObject();
		assertEquals(account.get("uid").getAsInt(), auth.getAsJsonObject("result").get("uid").getAsInt());

		// A served image decodes to a Bitmap 64 pixels wide; a missing file gives null.
		Bitmap image = SendDataHttpclint.getBitmap(Constants.HOST + "upload/default_baby.png");
		assertEquals(64, image.getWidth());
		assertNull(SendDataHttpclint.getBitmap(Constants.HOST + "upload/none.png"));
	}

	// ---- helpers ----

	private void wifi() {
		// Reports an active, connected Wi-Fi network to code that reads the connectivity service.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The start-up CONTENT_UPDATE catalogue is all in the tables. */
	private void waitForCatalogue() throws Exception {
		// Asks the backend for the full catalogue with uid, rc and ages all 0, then counts its
		// files.
		JsonObject result = post("api/content/update", "uid=0&rc=0&ages=0").getAsJsonObject("result");
		// The expected file count is the recommended group plus every age group.
		int files = files(result.getAsJsonObject("recommend"));
		for (JsonElement age : result.getAsJsonArray("ages"))
			files += files(age.getAsJsonObject());
		int expected = files;
		// Waits for at least that many rows, since the table may already hold more.
		waitFor(() -> count("resourcesContent") >= expected);
	}

	/**
	 * Sums the sizes of the "files" arrays of every entry in the group's "resources" object.
	 */
	private static int files(JsonObject group) {
		int n = 0;
		for (Map.Entry<String, JsonElement> e : group.getAsJsonObject("resources").entrySet())
			n += e.getValue().getAsJsonObject().getAsJsonArray("files").size();
		return n;
	}

	private static int count(String table) {
		return rows("select * from " + table);
	}

	private static int rows(String sql) {
		// Wraps any query in count(*), so rows works for any select statement.
		Cursor c = DBManager.getInstance().mDb.rawQuery("select count(*) from (" + sql + ")", null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private static String contentState(int pid) {
		// Returns the state of the first matching row only, though a pid can appear in several
		// rows; null if none.
		Cursor c = DBManager.getInstance().mDb.rawQuery("select state from resourcesContent where pid=?", new String[] { pid + "" });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static String recordColumn(String column) {
		// Reads a column of the first record row, or null when the table is empty.
		Cursor c = DBManager.getInstance().mDb.rawQuery("select " + column + " from record", null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** A recording as the recorders store it: the file under a package folder and its row (rid "0"). */
	private byte[] recording(String name, int uid, String type) throws Exception {
		// Files go under the 4101 folder, with rid "0" and the given type; the returned bytes are
		// the file content.
		File file = new File(MyApplication.FileurL + "4101/" + name);
		file.getParentFile().mkdirs();
		byte[] sound = ("#!AMR\n" + name).getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(file);
		out.write(sound);
		out.close();
		new RecordTable(app).insert("4101", "小熊的故事", name, "12", "2024-05-02 09:00:00", file.getPath(), type, sound.length, uid, "", "0");
		return sound;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object o, String name) throws Exception {
		// Reads a private list field by reflection and casts it to rows of string keys.
		return (List<Map<String, Object>>) field(o, name);
	}

	/** The backend's GETRECOMMDING entry of that recording, or null. */
	private static JsonObject recording(int uid, String rid) throws Exception {
		// Only page 1 of the list is searched; an entry matches when its "pid" field equals the
		// rid.
		for (JsonElement e : post("api/record/list", "uid=" + uid + "&page=1").getAsJsonObject("result").getAsJsonArray("content")) {
			if (e.getAsJsonObject().get("pid").getAsString().equals(rid))
				return e.getAsJsonObject();
		}
		return null;
	}

	/**
	 * Reads the whole response body; any failure gives null, which never equals the expected
	 * bytes, so waitFor keeps polling.
	 */
	private static byte[] get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static List<String> feedback() throws Exception {
		// The test server's private feedback list, read by reflection.
		return (List<String>) field(TestServer.server(), "feedback");
	}

	/** The list's row at that position, as laid out on screen. */
	private static View row(ListView list, int position) {
		// Idles first so adapter changes are applied, then measures and lays out at 480x800 so
		// child views exist. getChildAt matches the position only while the list is not scrolled.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	/** Opens the row's "more" sheet and taps its item (0 share, 1 upload, 2 delete). */
	private static void sheet(View row, int item) {
		// Taps the row's more button and takes the dialog it opened as the latest one; the item
		// index picks a child of its content layout.
		row.findViewById(R.id.local_more).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.lLayout_content)).getChildAt(item).performClick();
	}
}
