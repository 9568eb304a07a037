/*
 * Robolectric tests that drive MainActivity's four tabs and the quick-customise, colour,
 * experience and picture screens by clicking views and reading the intents each click starts.
 * Results are checked in three places: the app's SQLite tables through DBManager, the stored
 * preferences, and a local test server reached through post, get and self. Helpers from
 * TestSupport do the waiting (waitFor), the posting (post) and the lookups (pref, popupText,
 * field). Tests that touch server data call account() before building MainActivity, so a uid is
 * stored and the start-up tables are filled first. Static flags and lists on ResourceDataUitl,
 * ShadowBuild and ShadowDialog outlive a test, so the tests that change them set them back.
 */
package com.norsalio;

import static com.norsalio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.norsalio.activity.*;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.frament.PickPhotoFrament;
import com.norsalio.service.FloatWindowService;
import com.norsalio.db.PlayTable;
import com.norsalio.db.UserTable;
import com.norsalio.util.DBManager;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.LocalityJsonUtil;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.StreamTool;
import com.norsalio.util.ZipUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs C1–C6: MainActivity's four tabs, the baby profile, the me tab, quick customise, the hints. */
@RunWith(AppTestRunner.class)
public class MainTabsTest {

	/**
	 * The Robolectric application is the context for the tables and preferences written directly
	 * here. shadowOf(app) reads the services the app stops and switches activity resolution checks
	 * on.
	 */
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before each test so any storage-state check in the app sees mounted external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// ---- C1 ----

	@Test
	public void recommendTabTilesAndRecentPlay() throws Exception {
		// The tiles read content that importBundled puts in place, so it runs before MainActivity
		// is built.
		TestSupport.importBundled();
		// Gives the recently-played gallery this book (pid 10102) to list; the assertions below
		// expect it as child 0.
		new PlayTable(app).insert("10102", "10", "大象的鼻子", "10102_cover.png");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tile names arrive after setup returns, so this polls until the first one is set
		// before reading the rest.
		waitFor(() -> "小兔乖乖".equals(text(main, R.id.role_name1)));
		assertEquals("三只小猪", text(main, R.id.role_name2));
		assertEquals("小星星", text(main, R.id.sing_name));
		assertEquals("拔萝卜", text(main, R.id.sing_name3));

		// click returns the intent that the tap started. The pid must equal the cosplay table's
		// _id for that title, found by id().
		Intent role = click(main, R.id.readtime_lin2);
		assertEquals(RoledestityActivity.class.getName(), role.getComponent().getClassName());
		assertEquals("三只小猪", role.getStringExtra("name"));
		assertEquals(id("cosplay", "三只小猪"), role.getStringExtra("pid"));
		assertOpens(main, R.id.sing_lin3, SingAlongSongsActivity.class);
		// assertOpens hands back the intent, so the extra can be read straight off it: pid "0" for
		// the ask screen, environment "1" for baby speak.
		assertEquals("0", assertOpens(main, R.id.ask_img, AskActivity.class).getStringExtra("pid"));
		assertEquals("1", assertOpens(main, R.id.babyspeak_img, BabySpeakActivity.class).getStringExtra("environment"));
		assertOpens(main, R.id.recommd_banner2, RoleWallTwoActivity.class);
		// Banner 3 is clicked only while the pager shows item 2; item 0 is restored before the
		// customization tile is tapped.
		ViewPager banners = (ViewPager) main.findViewById(R.id.contentviewpage);
		banners.setCurrentItem(2);
		assertOpens(main, R.id.recommd_banner3, BabySolitaireActivity.class);
		banners.setCurrentItem(0);
		assertOpens(main, R.id.customization, QuickCusActivity.class);

		// recently played: the gallery lists the play table, a tap opens that book
		main.findViewById(R.id.recently_play_img).performClick();
		RecyclerView gallery = (RecyclerView) main.findViewById(R.id.recommend_gallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		// The RecyclerView makes its child views during layout, so getChildAt(0) has nothing to
		// return before this runs.
		layout(main);
		assertEquals("大象的鼻子", ((TextView) gallery.getChildAt(0).findViewById(R.id.recommend_name_tv)).getText().toString());
		gallery.getChildAt(0).performClick();
		Intent book = shadowOf(main).getNextStartedActivity();
		assertEquals(PicterActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("10102", book.getStringExtra("pid"));
		// Opening a book also hides the gallery again.
		assertEquals(View.GONE, gallery.getVisibility());
		// the book opens on the book asked for
		PicterActivity picter = Robolectric.buildActivity(PicterActivity.class, book).setup().get();
		assertTrue(((TextView) picter.findViewById(R.id.title_tv)).getText().toString().startsWith("大象的鼻子"));
	}

	@Test
	public void recreatedMainScreenKeepsOneFragmentPerTab() throws Exception {
		// Opens the second tab before recreating, so two tab fragments exist when the activity is
		// rebuilt.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.navigation_icon2).performClick();
		controller.recreate();
		List<android.support.v4.app.Fragment> tabs = controller.get().getSupportFragmentManager().getFragments();
		// Re-adding the tabs on top of the restored ones would raise this count above two; exactly
		// one of the two may be visible.
		assertEquals(2, tabs.size());
		int shown = 0;
		for (android.support.v4.app.Fragment f : tabs)
			shown += f.isHidden() ? 0 : 1;
		assertEquals(1, shown);
	}

	/** Connected to the child's device, the tiles offer what that device holds, not what this one holds. */
	@Test
	public void recommendTilesFollowTheChildsContent() throws Exception {
		TestSupport.importBundled();
		// Fetches the 1201 package from the test server, unpacks it under FileurL and loads its
		// db.json, so cosplay row 1201 exists locally.
		File zip = new File(MyApplication.FileurL + "1201.zip");
		Files.write(zip.toPath(), get("zip/1201.zip"));
		ZipUtil.Unzip(zip.getPath(), MyApplication.FileurL + "1201/");
		new LocalityJsonUtil(app).locationinitDB(StreamTool.readText(new FileInputStream(MyApplication.FileurL + "1201/db.json")));
		// The lists and the phonestate flag are static, so finally clears them for the tests that
		// follow, even when an assertion fails.
		try {
			// Marks the connected child's holdings: ids 1102 and 1201 in list 1, ids 8103, 8102
			// and 8101 in list 8. phonestate true makes the tiles read from these lists.
			ResourceDataUitl.resourcelist1.addAll(java.util.Arrays.asList(1102, 1201));
			ResourceDataUitl.resourcelist8.addAll(java.util.Arrays.asList(8103, 8102, 8101));
			ResourceDataUitl.phonestate = true;
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Waits for any name, because the expected names differ from those in
			// recommendTabTilesAndRecentPlay.
			waitFor(() -> text(main, R.id.role_name1).length() > 0);
			assertEquals("三只小猪", text(main, R.id.role_name1));
			assertEquals(title("cosplay", 1201), text(main, R.id.role_name2));
			assertEquals("拔萝卜", text(main, R.id.sing_name));
			// The second role tile is now 1201, the item that only the child's list adds.
			assertEquals("1201", click(main, R.id.readtime_lin2).getStringExtra("pid"));
		} finally {
			MyApplication.cleanlist();
			ResourceDataUitl.phonestate = false;
		}
	}

	// ---- C2 ----

	@Test
	public void categoryTilesAndEventsPage() throws Exception {
		TestSupport.importBundled();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.navigation_icon2);
		// Fragment 1 is the category tab: the recommend tab's fragment was added first.
		View category = main.getSupportFragmentManager().getFragments().get(1).getView();
		assertEquals("分类", ((TextView) category.findViewById(R.id.title_tv)).getText().toString());
		// tiles and screens are paired by index, so the two arrays must keep the same length and
		// order.
		int[] tiles = { R.id.role_line, R.id.readingtime_line, R.id.babyspeak_line, R.id.ask_line, R.id.babysolitaire_line,
				R.id.sing_song_line, R.id.picter_line, R.id.happy_study_line, R.id.oldstory_line, R.id.parent_tell_story_line };
		Class<?>[] screens = { RoleWallTwoActivity.class, ReadingTimeActivity.class, BabySpeakActivity.class, AskActivity.class,
				BabySolitaireActivity.class, SingAlongSongsActivity.class, PicterActivity.class, HappyStudyActivity.class,
				OldStoryActivity.class, ParentsTellStoriesActivity.class };
		// Each screen is started from the intent its tile sent and then finished, so a screen that
		// cannot open on those extras fails here.
		for (int i = 0; i < tiles.length; i++) {
			Intent opened = assertOpens(main, tiles[i], screens[i]);
			// each tile's screen opens on what the tile sends
			Robolectric.buildActivity((Class<? extends Activity>) screens[i], opened).setup().get().finish();
		}

		// events page: the indicator's second tab
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		ViewGroup indicator = (ViewGroup) main.findViewById(R.id.top_indicator);
		// The indicator's child 1 must move the pager to page 1.
		indicator.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		ListView read = (ListView) main.findViewById(R.id.sleep_listview);
		// position finds the row by its map's name value, not by a fixed index, so the row order
		// can change without breaking the test.
		int row = position(read, "name", "月亮船");
		read.performItemClick(null, row, row);
		Intent reading = shadowOf(main).getNextStartedActivity();
		assertEquals(ReadingTimePlayActivity.class.getName(), reading.getComponent().getClassName());
		// Like cosplay, readtogether is matched on its title column in column(), so this is the
		// _id of the 月亮船 row.
		assertEquals(id("readtogether", "月亮船"), reading.getStringExtra("pid"));
		assertEquals("月亮船", reading.getStringExtra("name"));
		// a row whose picture is missing shows none, not that of the row whose view it reuses
		java.util.Map<?, ?> next = (java.util.Map<?, ?>) read.getAdapter().getItem(1);
		// Deletes row 1's picture file at FileurL/pid/<image file name>; assertTrue also proves
		// the file was there.
		assertTrue(new File(MyApplication.FileurL + next.get("pid") + "/" + new File("" + next.get("image")).getName()).delete());
		// Row 0's view is passed in as the convertView, as a ListView does when it recycles a row.
		View reused = read.getAdapter().getView(1, read.getAdapter().getView(0, null, read), read);
		assertNull(((ImageView) reused.findViewById(R.id.sleep_events_img)).getDrawable());

		main.findViewById(R.id.happy_events_image).performClick();
		// The happy events button swaps the two lists: happy shown, sleep gone.
		assertEquals(View.VISIBLE, main.findViewById(R.id.happy_line).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.sleep_line).getVisibility());
		ListView roles = (ListView) main.findViewById(R.id.role_listview);
		roles.performItemClick(null, 0, 0);
		Intent rolePlay = shadowOf(main).getNextStartedActivity();
		assertEquals(RoledestityActivity.class.getName(), rolePlay.getComponent().getClassName());
		// The pid must be the cosplay _id of whatever name the first role row sends, so it holds
		// whatever order the rows have.
		assertEquals(id("cosplay", rolePlay.getStringExtra("name")), rolePlay.getStringExtra("pid"));
		// a song plays in place
		ListView songs = (ListView) main.findViewById(R.id.sing_listview);
		// its length, the same in a zone half an hour off UTC; pause before any play does nothing
		int length = Integer.parseInt("" + ((java.util.Map<?, ?>) songs.getAdapter().getItem(0)).get("totle_time"));
		// totle_time is in seconds; 125 gives "02:05". A formatter that read the seconds as a
		// clock time in local time would show 32:05 in Kolkata, five and a half hours off UTC.
		assertEquals(String.format("%02d:%02d", length / 60 % 60, length % 60),
				inZone("Asia/Kolkata", () -> ((TextView) songs.getAdapter().getView(0, null, songs).findViewById(R.id.events_time)).getText().toString()));
		// Reads the private eventsTimeAdapter2 field of the category fragment by reflection so
		// pause and stop can be called on it directly.
		com.norsalio.adapter.EventsTimeAdapter2 songList = (com.norsalio.adapter.EventsTimeAdapter2) field(main.getSupportFragmentManager().getFragments().get(1), "eventsTimeAdapter2");
		// No song has started yet; this call must simply return.
		songList.pause();
		View song = songs.getAdapter().getView(0, null, songs);
		song.findViewById(R.id.play_music).performClick();
		// The play button uses the single static ResourceDataUitl.mediaPlayer, so this checks the
		// state of that shared player.
		assertTrue(ResourceDataUitl.mediaPlayer.isPlaying());
		java.util.Map<?, ?> first = (java.util.Map<?, ?>) songs.getAdapter().getItem(0);
		File ost = new File(MyApplication.FileurL + first.get("pid") + "/" + first.get("ost"));
		assertTrue(ost.exists());
		// The player must be fed the row's ost file under FileurL/pid/, which is checked to exist
		// first.
		assertEquals(DataSource.toDataSource(ost.getPath()), shadowOf(ResourceDataUitl.mediaPlayer).getDataSource());
		// nor once it is stopped
		songList.stop();
		songList.pause();
		// After stop, pause must not leave the player playing.
		assertFalse(ResourceDataUitl.mediaPlayer.isPlaying());
	}

	// ---- C3 ----

	@Test
	public void babyProfileTabSavesWithEmptyName() throws Exception {
		// A new account comes with an empty baby profile, which the empty name field below depends
		// on.
		String uid = account();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.navigation_icon3);
		assertEquals("", ((EditText) main.findViewById(R.id.baby_name_edit)).getText().toString());

		// Each *_lin row opens its chooser before its options can be clicked.
		main.findViewById(R.id.baby_sex_lin).performClick();
		((RadioButton) main.findViewById(R.id.radio_sex_two)).performClick();
		main.findViewById(R.id.baby_birthday_lin).performClick();
		((DatePicker) main.findViewById(R.id.datePicker)).updateDate(2012, 2, 4);
		main.findViewById(R.id.baby_toy_lin).performClick();
		ListView common = (ListView) main.findViewById(R.id.cate_common_listview);
		common.performItemClick(null, 1, 1); // 皮球
		common.performItemClick(null, 3, 3); // 布娃娃
		// A second tap on the same toy removes it, so the toys column holds only 皮球's id.
		common.performItemClick(null, 3, 3); // 布娃娃 off again
		main.findViewById(R.id.baby_color_lin).performClick();
		common.performItemClick(null, 4, 4); // 蓝色
		main.findViewById(R.id.identity_lin).performClick();
		ListView identity = (ListView) main.findViewById(R.id.cate_identity_listview);
		identity.performItemClick(null, 1, 1); // 妈妈
		main.findViewById(R.id.submit_txt).performClick();
		// The save reply arrives later, so this waits for the popup before reading it.
		waitFor(() -> popupText() != null);
		assertEquals("保存成功", popupText());

		// Birthdays are stored as whole seconds since the epoch. The date is parsed in the default
		// zone and the milliseconds are divided by 1000.
		String birthday = "" + new SimpleDateFormat("yyyy-MM-dd").parse("2012-03-04").getTime() / 1000;
		String toy = id("toy", "皮球"), color = id("color", "蓝色"), mum = id("identity", "妈妈");
		// Order from userRow: name, sex, birthday, identity, friends, colours, toys. radio_sex_two
		// is stored as "1", and no friend is chosen.
		assertArrayEquals(new String[] { "", "1", birthday, mum, "", color, toy }, userRow());
		assertEquals("true", pref(GlobalConfig.custom));
		// The same profile read back from the server, so the local row and the server copy are
		// compared field by field.
		JsonObject saved = post("api/baby/info", "uid=" + uid).getAsJsonObject("result");
		assertEquals("", saved.get("name").getAsString());
		assertEquals(1, saved.get("gender").getAsInt());
		assertEquals(birthday, saved.get("birthday").getAsString());
		assertEquals(toy, saved.get("toys").getAsString());
		assertEquals(color, saved.get("color").getAsString());
		assertEquals(mum, saved.get("identity").getAsString());

		// reopened, only the name changed and the screen left before the reply: the stored choices stay
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		tab(again.get(), R.id.navigation_icon3);
		((EditText) again.get().findViewById(R.id.baby_name_edit)).setText("乐乐");
		// The submit happens inside this block, and the activity is destroyed before the block
		// ends.
		synchronized (TestServer.server()) { // the reply waits until the screen is gone
			again.get().findViewById(R.id.submit_txt).performClick();
			again.pause().stop().destroy();
		}
		// The new name reaches row 1 only after the screen is destroyed, so this waits rather than
		// asserting at once.
		waitFor(() -> "乐乐".equals(userRow()[0]));
		// Every column but the name keeps its first save, both here and in the server's identity
		// below.
		assertArrayEquals(new String[] { "乐乐", "1", birthday, mum, "", color, toy }, userRow());
		assertEquals(mum, post("api/baby/info", "uid=" + uid).getAsJsonObject("result").get("identity").getAsString());
	}

	// ---- C4 ----

	@Test
	public void avatarsByCameraAndGalleryAreCroppedShownAndUploaded() throws Exception {
		String uid = account();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.navigation_icon4);
		// qin_token is stored once the me tab has loaded; the avatar taps wait for it.
		waitFor(() -> pref("qin_token") != null);
		// The crop size scales with screen density: at density 1.5, 80 * 1.5 gives an outputX of
		// 120.
		float density = main.getResources().getDisplayMetrics().density;

		// parent avatar from the camera
		main.findViewById(R.id.person_avatarImageView).performClick();
		// sheetItem finds the option by its label in the latest dialog, so the label text must
		// match exactly.
		sheetItem("拍照").performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file; the test writes a PNG there in the camera's
		// place.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writePng(shot, Color.RED); // the camera writes where it is told
		// A successful camera result must lead straight to a crop request on the file the camera
		// was told to use.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(shot), crop.getData());
		assertEquals((int) (80 * density), crop.getIntExtra("outputX", 0));
		// The cropped image comes back as a bitmap in the result's "data" extra.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(Color.RED)));
		String parentKey = pref(GlobalConfig.PARENTHEADER);
		// The stored key is "parentHeader_" then digits, then the uid, then ".jpg".
		assertTrue(parentKey, parentKey.matches("parentHeader_\\d+" + uid + "\\.jpg"));
		assertTrue(((ImageView) main.findViewById(R.id.person_avatarImageView)).getDrawable() instanceof BitmapDrawable);
		// getFullPath points at the file written for the last avatar; its bytes must equal what
		// the server holds under upload/<key>.
		byte[] parentPng = Files.readAllBytes(new File(PickPhotoFrament.getFullPath()).toPath());
		// The upload runs in the background: first the file must appear, then the user's header
		// must point at it.
		waitFor(() -> get("upload/" + parentKey) != null);
		assertArrayEquals(parentPng, get("upload/" + parentKey));
		waitFor(() -> self(uid).get("header").getAsString().endsWith("upload/" + parentKey));

		// baby avatar from the gallery
		File picked = new File(app.getCacheDir(), "gallery.png");
		writePng(picked, Color.BLUE);
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.path = picked.getPath();
		main.findViewById(R.id.bady_avatarImageView).performClick();
		sheetItem("从相册获取").performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked uri resolves through Gallery's DATA column to the PNG file, so the crop
		// request gets that file's uri.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		crop = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.fromFile(picked), crop.getData());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(Color.BLUE)));
		String babyKey = pref(GlobalConfig.BABYHEADER);
		assertTrue(babyKey, babyKey.matches("babyHeader_\\d+" + uid + "\\.jpg"));
		assertTrue(((ImageView) main.findViewById(R.id.bady_avatarImageView)).getDrawable() instanceof BitmapDrawable);
		byte[] babyPng = Files.readAllBytes(new File(PickPhotoFrament.getFullPath()).toPath());
		waitFor(() -> get("upload/" + babyKey) != null);
		assertArrayEquals(babyPng, get("upload/" + babyKey));
		waitFor(() -> self(uid).get("babyHeader").getAsString().endsWith("upload/" + babyKey));
		// The baby upload must leave the parent's header as it was.
		assertTrue(self(uid).get("header").getAsString().endsWith("upload/" + parentKey));

		// no app can crop: the picked photo is saved and uploaded as it is
		writePng(picked, Color.GREEN);
		main.findViewById(R.id.bady_avatarImageView).performClick();
		sheetItem("从相册获取").performClick();
		pick = shadowOf(main).getNextStartedActivity();
		// With checks on, starting an activity that nothing can handle fails, as it does on a
		// device with no crop app.
		shadowOf(app).checkActivities(true);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// No crop screen is started; the picked photo is saved and uploaded directly under a new
		// key.
		assertNull(shadowOf(main).getNextStartedActivity());
		String plainKey = pref(GlobalConfig.BABYHEADER);
		assertNotEquals(babyKey, plainKey);
		byte[] plainPng = Files.readAllBytes(new File(PickPhotoFrament.getFullPath()).toPath());
		waitFor(() -> get("upload/" + plainKey) != null);
		assertArrayEquals(plainPng, get("upload/" + plainKey));
	}

	@Test
	public void meTabEntriesUpdateCheckAndLogout() throws Exception {
		String uid = account();
		// The server's gotyeUid serves as both user name and password for the chat login below.
		String gotye = self(uid).get("gotyeUid").getAsString();
		final boolean[] online = { false };
		// Logs the account into the chat service so the server marks it online; online[0] records
		// the callback.
		EMChatManager.getInstance().login(gotye, gotye, new EMCallBack() {
			@Override
			public void onSuccess() {
				online[0] = true;
			}
		});
		// user_tempid is set so the logout below can be seen to remove it along with uid.
		PreferencesUtils.putString(app, "user_tempid", uid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.navigation_icon4);
		assertEquals("1.0", text(main, R.id.app_version));

		assertOpens(main, R.id.myLove_layout, CollectionActivity.class);
		assertEquals("4", assertOpens(main, R.id.record_layout, LocalRecordActivity.class).getStringExtra("typeid"));
		// The red dot shows until the download manager is opened; opening it stores DOWN_STATE
		// "true" and hides the dot.
		assertEquals(View.VISIBLE, main.findViewById(R.id.red_img_one).getVisibility());
		assertOpens(main, R.id.content_download_manager_layout, ContentManageTwoActivity.class);
		assertEquals("true", pref(GlobalConfig.DOWN_STATE));
		assertEquals(View.GONE, main.findViewById(R.id.red_img_one).getVisibility());
		assertOpens(main, R.id.guide_layout, KownAppActivity.class);
		assertEquals(View.GONE, main.findViewById(R.id.red_img_two).getVisibility());
		Intent share = assertOpens(main, R.id.client_share_layout, ShareActivity.class);
		assertEquals("0", share.getStringExtra("state"));
		assertEquals("0", share.getStringExtra("tuid"));
		assertOpens(main, R.id.user_feedback_line, FeedbackActivity.class);
		assertOpens(main, R.id.aboutus_Layout1, AboutUsActivity.class);
		main.findViewById(R.id.update_Layout).performClick();
		// The test server reports no newer version, so the update check ends with this toast.
		assertEquals("已是最新版", ShadowToast.getTextOfLatestToast());

		// Logout is only checked once both the chat login and the server's online flag are true;
		// otherwise the final wait could pass without it.
		waitFor(() -> online[0] && self(uid).get("online").getAsBoolean());
		main.findViewById(R.id.eixt_login_but).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Confirming the dialog clears both stored ids, opens GuiderActivity, stops
		// FloatWindowService, closes the dialog and takes the user offline.
		ask.findViewById(R.id.quit_but).performClick();
		assertNull(pref("uid"));
		assertNull(pref("user_tempid"));
		assertEquals(GuiderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(ask.isShowing());
		waitFor(() -> !self(uid).get("online").getAsBoolean());
	}

	// ---- C5 ----

	@Test
	public void quickCustomiseFromRecommendTab() throws Exception {
		String uid = account();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> true);
		Intent open = assertOpens(main, R.id.customization, QuickCusActivity.class);
		// The quick screen is built from the intent the recommend tile sent.
		ActivityController<QuickCusActivity> c = Robolectric.buildActivity(QuickCusActivity.class, open).setup();
		QuickCusActivity quick = c.get();
		((EditText) quick.findViewById(R.id.baby_name)).setText("豆豆");
		quick.findViewById(R.id.sex_layout).performClick();
		// Choosing girl and then the finish button must show 小公主.
		ShadowDialog.getLatestDialog().findViewById(R.id.girl_RelativeLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.finshTv).performClick();
		assertEquals("小公主", text(quick, R.id.sex_txt));
		quick.findViewById(R.id.date_layout).performClick();
		Dialog dateDialog = ShadowDialog.getLatestDialog();
		// The date dialog has no id for its picker, so it is found by type in the dialog's view
		// tree.
		DatePicker picker = find(dateDialog.getWindow().getDecorView(), DatePicker.class).get(0);
		// Month 4 is May, counting from 0, which gives the 2013年5月20日 shown below.
		picker.updateDate(2013, 4, 20);
		textView(dateDialog.getWindow().getDecorView(), "确定").performClick();
		assertEquals("2013年5月20日", text(quick, R.id.date_txt));
		quick.findViewById(R.id.identity_Layout).performClick();
		Dialog identityDialog = ShadowDialog.getLatestDialog();
		((ListView) identityDialog.findViewById(R.id.cate_identity_listview)).performItemClick(null, 2, 2); // 爷爷
		identityDialog.findViewById(R.id.identity_tv).performClick();
		assertEquals("爷爷", text(quick, R.id.identity_txt));

		// colours on their own screen, marked in the table, shown back as chosen
		quick.findViewById(R.id.love_color_LinearLayout).performClick();
		// Colours open for a result, so the intent is read from the started-for-result record.
		Intent colours = shadowOf(quick).getNextStartedActivityForResult().intent;
		assertEquals(QucikColorActivity.class.getName(), colours.getComponent().getClassName());
		QucikColorActivity colourScreen = Robolectric.buildActivity(QucikColorActivity.class, colours).setup().get();
		ListView list = (ListView) colourScreen.findViewById(R.id.cate_color_listview);
		list.performItemClick(null, 2, 2); // 黄色
		// Tapping a colour marks it in the color table at once, before the screen closes.
		assertEquals("true", column("color", "state", "黄色"));
		colourScreen.finish();
		// Running the quick screen back through its lifecycle makes it reread the colour table and
		// show 已选.
		c.pause().stop().restart().start().resume();
		assertEquals("已选", text(quick, R.id.color_txt));

		quick.findViewById(R.id.submit_txt).performClick();
		waitFor(() -> popupText() != null);
		assertEquals("保存成功", popupText());
		String birthday = "" + new SimpleDateFormat("yyyy-MM-dd").parse("2013-05-20").getTime() / 1000;
		String yellow = id("color", "黄色"), grandpa = id("identity", "爷爷");
		// Girl is stored as "1"; friends and toys stay empty because neither was chosen.
		assertArrayEquals(new String[] { "豆豆", "1", birthday, grandpa, "", yellow, "" }, userRow());
		JsonObject saved = post("api/baby/info", "uid=" + uid).getAsJsonObject("result");
		assertEquals("豆豆", saved.get("name").getAsString());
		assertEquals(1, saved.get("gender").getAsInt());
		assertEquals(birthday, saved.get("birthday").getAsString());
		assertEquals(yellow, saved.get("color").getAsString());
		assertEquals(grandpa, saved.get("identity").getAsString());
	}

	/** Rules the quick screen rests on: it shows the stored profile, sends what it shows, and refills from the saved row. */
	@Test
	public void quickCustomiseShowsAndKeepsTheStoredProfile() throws Exception {
		String uid = account();
		// a profile saved before from the baby tab: a girl, identity 外婆 (the last row's id)
		String grandma = id("identity", "外婆");
		String birthday = "" + new SimpleDateFormat("yyyy-MM-dd").parse("2013-03-20").getTime() / 1000;
		// Writes user row 1 directly, as an earlier save from the baby tab would have left it.
		new UserTable(app).update(1, "1", birthday, grandma, "", "", "乐乐", "");
		// Built without an intent, so the form can only be filled from the stored row.
		ActivityController<QuickCusActivity> c = Robolectric.buildActivity(QuickCusActivity.class).setup();
		QuickCusActivity quick = c.get();
		assertEquals("乐乐", ((EditText) quick.findViewById(R.id.baby_name)).getText().toString());
		assertEquals("小公主", text(quick, R.id.sex_txt));
		assertEquals("外婆", text(quick, R.id.identity_txt));
		((EditText) quick.findViewById(R.id.baby_name)).setText("乐乐二");
		quick.findViewById(R.id.submit_txt).performClick();
		waitFor(() -> popupText() != null);
		assertEquals("保存成功", popupText());
		JsonObject saved = post("api/baby/info", "uid=" + uid).getAsJsonObject("result");
		assertEquals("乐乐二", saved.get("name").getAsString());
		// Gender, identity and birthday were never touched on this screen, so the server gets the
		// stored values.
		assertEquals(1, saved.get("gender").getAsInt());
		assertEquals(grandma, saved.get("identity").getAsString());
		assertEquals(birthday, saved.get("birthday").getAsString());
		// back from the toys screen, the form shows what was saved
		quick.findViewById(R.id.toy_linearLayout).performClick();
		// The lifecycle round trip after the toys tap must refill the form from the saved row, new
		// name included.
		c.pause().stop().restart().start().resume();
		assertEquals("乐乐二", ((EditText) quick.findViewById(R.id.baby_name)).getText().toString());
		assertEquals("外婆", text(quick, R.id.identity_txt));
	}

	// ---- C6 ----

	@Test
	public void xiaomiFloatWindowHintAndBabyExitDialog() throws Exception {
		// A Xiaomi brand makes MainActivity show the float-window hint at start.
		ShadowBuild.setBrand("Xiaomi");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("悬浮窗设置", ((TextView) hint.findViewById(R.id.login_title)).getText().toString());
		// The hint's button closes it and opens this app's system details page.
		hint.findViewById(R.id.eixt_login_but).performClick();
		assertFalse(hint.isShowing());
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		// The experience screen shows the same hint while the brand is still Xiaomi.
		ExperienceContentActivity preview = Robolectric.buildActivity(ExperienceContentActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.eixt_login_but).performClick();
		assertEquals("package:" + app.getPackageName(), shadowOf(preview).getNextStartedActivity().getDataString());
		// once the flag is stored, no hint
		PreferencesUtils.putBoolean(app, GlobalConfig.Floatwindow, true);
		// The recorded dialog is cleared, so a null below proves no hint was shown after the flag
		// was stored.
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
		// Brand and flag are static, so they are set back before the next part and the next test.
		ShadowBuild.setBrand("generic");

		// the baby side after a parent's call ended: the exit dialog leads back to connecting
		ResourceDataUitl.baby_eixt_login = true;
		ExperienceContentActivity experience = Robolectric.buildActivity(ExperienceContentActivity.class).setup().get();
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.quit_but).performClick();
		assertFalse(ResourceDataUitl.baby_eixt_login);
		Intent next = shadowOf(experience).getNextStartedActivity();
		assertEquals(OnlineConnectActivity.class.getName(), next.getComponent().getClassName());
		// Quitting opens OnlineConnectActivity with code "0".
		assertEquals("0", next.getStringExtra("code"));
	}

	// ---- helpers ----

	/** A content provider standing in for the gallery: one picture, its file in the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the pick. query reads it on each call, so every uri gets this one
		 * file.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores projection and selection: any query gets one row with only the DATA column.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports a PNG type.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not served: insert gives null, and delete and update give 0.
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A fresh account on the backend, stored as the app stores a logged-in uid; the start-up sync done. */
	private String account() throws Exception {
		// The temp-user endpoint with uid 0 creates a user and returns its new uid. It is stored
		// under "uid" as a logged-in user's would be.
		String uid = "" + post("api/user/temp", "uid=0&appv=1&dcode=tabs").getAsJsonObject("result").get("uid").getAsInt();
		PreferencesUtils.putString(app, "uid", uid);
		// The color, identity and user tables fill during the app's start-up sync; id() lookups
		// and userRow() need them filled.
		waitFor(() -> count("color") > 0 && count("identity") > 0 && count("user") > 0);
		return uid;
	}

	private static JsonObject self(String uid) throws Exception {
		// The login endpoint's result.self carries header, babyHeader, online and gotyeUid, which
		// the tests read.
		return post("api/user/login", "uid=" + uid).getAsJsonObject("result").getAsJsonObject("self");
	}

	/**
	 * Returns null for any non-200 reply, so waitFor can poll until an upload shows up.
	 */
	private static byte[] get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
		if (c.getResponseCode() != 200)
			return null;
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns 0 or -1, the end of the stream.
		for (int n; (n = in.read(buf)) > 0;)
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	private static int count(String table) {
		// The table name goes straight into the SQL, so only fixed names from this class are
		// passed in.
		Cursor c = DBManager.getInstance().mDb.rawQuery("select count(*) from " + table, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	private static String column(String table, String column, String name) {
		// cosplay and readtogether rows are matched by title, every other table by name. The first
		// matching row is used, and an assertion fails when there is none.
		Cursor c = DBManager.getInstance().mDb.rawQuery("select " + column + " from " + table + " where " + (table.equals("cosplay")
				|| table.equals("readtogether") ? "title" : "name") + "=?", new String[] { name });
		try {
			assertTrue(table + " " + name, c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	private static String title(String table, int id) {
		// Looks up the title by _id, the reverse of id() for titled tables.
		Cursor c = DBManager.getInstance().mDb.rawQuery("select title from " + table + " where _id=?", new String[] { "" + id });
		try {
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	private static String id(String table, String name) {
		// The _id is returned as a string because intent extras and stored columns are compared as
		// text.
		return column(table, "_id", name);
	}

	/** User row 1: name, sex, birthday, identity, friends, colours, toys. */
	private static String[] userRow() {
		// Reads row 1's seven columns in a fixed order; the expected arrays in the tests follow
		// that order.
		Cursor c = DBManager.getInstance().mDb.rawQuery("select b_name, b_sex, b_birthday, u_identity, b_friend, b_color, toys from user where _id=1", null);
		try {
			assertTrue(c.moveToFirst());
			String[] row = new String[7];
			for (int i = 0; i < 7; i++)
				row[i] = c.getString(i);
			return row;
		} finally {
			c.close();
		}
	}

	private static void tab(MainActivity main, int id) throws Exception {
		((RadioButton) main.findViewById(id)).performClick();
		waitFor(() -> true);
		layout(main);
	}

	private static void layout(Activity a) {
		// Runs main-looper work queued in the next 50 ms, then measures and lays out the window at
		// a fixed 480 by 800 so list and recycler children exist.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View d = a.getWindow().getDecorView();
		d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 480, 800);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent click(Activity a, int id) {
		// getNextStartedActivity removes the intent it returns, so each started intent is read
		// once and a click that starts nothing gives null.
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent assertOpens(Activity a, int id, Class<?> screen) {
		Intent i = click(a, id);
		// The failure message names the view's resource entry, so a dead button is easy to spot.
		assertNotNull("nothing opened by " + a.getResources().getResourceEntryName(id), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static int position(ListView list, String key, String value) {
		// Values are compared as text ("" + value), so numeric map values match their string form.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (value.equals("" + ((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get(key)))
				return i;
		throw new AssertionError(value + " not listed");
	}

	private static TextView sheetItem(String label) {
		// Searches only the latest dialog, so the sheet must be the last dialog shown.
		return textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
	}

	private static TextView textView(View root, String label) {
		// The first TextView in depth-first order whose text equals the label wins.
		for (TextView t : find(root, TextView.class))
			if (label.equals(t.getText().toString()))
				return t;
		throw new AssertionError(label + " not shown");
	}

	/**
	 * Pre-order walk: the root comes first, then each child's subtree in child order.
	 */
	private static <T> List<T> find(View v, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(v))
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(find(((ViewGroup) v).getChildAt(i), type));
		return out;
	}

	private static Bitmap bitmap(int color) {
		// An 80 by 80 bitmap of one solid colour; different colours make the saved files differ
		// between the avatar steps.
		Bitmap b = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static void writePng(File f, int color) throws Exception {
		// Overwrites the file, so writing GREEN over the gallery picture changes what the next
		// pick uploads.
		FileOutputStream out = new FileOutputStream(f);
		bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
