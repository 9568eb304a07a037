package com.norsalio;

import static com.norsalio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.norsalio.activity.*;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.Constants;
import com.norsalio.util.DBManager;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ChildDevice;

/** Jobs D1–D12: the content screens, on the packages the first run unpacks, mirrored to the child's device. */
@RunWith(AppTestRunner.class)
public class ContentScreensTest {
	private static final String F = "content";

	@Test
	public void d1RolePlay() throws Exception {
		importBundled();
		ChildDevice child = peer();
		RoleWallTwoActivity wall = Robolectric.buildActivity(RoleWallTwoActivity.class).setup().get();
		// a further page with nothing more keeps the wall as it is
		com.norsalio.adapter.RoleWallAdapter tiles = (com.norsalio.adapter.RoleWallAdapter) field(wall, "mAdapter");
		int shown = tiles.getCount();
		tiles.appendData(new ArrayList<>());
		assertEquals(shown, tiles.getCount());
		clickText(wall, "小兔乖乖");
		Intent open = shadowOf(wall).getNextStartedActivity();
		assertEquals(RoledestityActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1101", open.getStringExtra("pid"));
		RoledestityActivity a = Robolectric.buildActivity(RoledestityActivity.class, open).setup().get();

		// page 1: picture, three paragraphs, title; the child shows the same page
		TextView title = (TextView) a.findViewById(R.id.title).findViewById(R.id.title_tv);
		assertEquals("小兔乖乖1/2页", title.getText().toString());
		shows((ImageView) field(a, "role_img_content"), "1101/1101_page1.png");
		assertEquals(3, ((ListView) field(a, "listview")).getAdapter().getCount());
		waitCmd(child, "display", 1101, "1101_page1.png");

		// the baby plays 小兔: only 小兔's lines keep a play icon (the narrator's too)
		a.findViewById(R.id.title).findViewById(R.id.right_title).performClick();
		RecyclerView babyRoles = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.baby_role_grid);
		idle();
		clickText(babyRoles, "小兔");
		ListView lines = (ListView) field(a, "listview");
		assertEquals(View.GONE, lines.getAdapter().getView(1, null, lines).findViewById(R.id.role_play_img).getVisibility());
		assertEquals(View.VISIBLE, lines.getAdapter().getView(2, null, lines).findViewById(R.id.role_play_img).getVisibility());
		// then 兔妈妈: her lines show their play icon, 小兔's no longer
		clickText(babyRoles, "兔妈妈");
		assertEquals(View.VISIBLE, lines.getAdapter().getView(1, null, lines).findViewById(R.id.role_play_img).getVisibility());
		assertEquals(View.GONE, lines.getAdapter().getView(2, null, lines).findViewById(R.id.role_play_img).getVisibility());

		// swipe to page 2 and play it: its first paragraph sounds here and on the child
		fling(a, true);
		waitText(title, "小兔乖乖2/2页");
		waitCmd(child, "display", 1101, "1101_page2.png");
		a.findViewById(R.id.role_img_paly).performClick();
		assertPlaying("1101/1101_p2_1.mp3");
		waitCmd(child, "play", 1101, "1101_p2_1.mp3");
		// the next line follows, sent to the child once
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertPlaying("1101/1101_p2_2.mp3");
		waitCmd(child, "play", 1101, "1101_p2_2.mp3");
		Thread.sleep(500);
		assertEquals(1, child.received().stream().filter(s -> s.startsWith("play ") && s.contains("1101_p2_2.mp3")).count());
		// stopped there, play starts the page again at its first line
		a.findViewById(R.id.role_img_paly).performClick();
		a.findViewById(R.id.role_img_paly).performClick();
		assertPlaying("1101/1101_p2_1.mp3");
		assertEquals(0, field(field(a, "roleAdapter"), "mpostion"));
		// a tap on the playing line stops it; one tap on play starts the page again
		ListView page2 = (ListView) field(a, "listview");
		page2.getAdapter().getView(0, null, page2).findViewById(R.id.role_item_img).performClick();
		a.findViewById(R.id.role_img_paly).performClick();
		assertPlaying("1101/1101_p2_1.mp3");
		// a line played to its end, then another line: a second tap on that one stops it
		page2.getAdapter().getView(1, null, page2).findViewById(R.id.role_item_img).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		page2.getAdapter().getView(0, null, page2).findViewById(R.id.role_item_img).performClick();
		assertPlaying("1101/1101_p2_1.mp3");
		page2.getAdapter().getView(0, null, page2).findViewById(R.id.role_item_img).performClick();
		assertFalse(ResourceDataUitl.mediaPlayer.isPlaying());
		// so does a tap on the line that play has started
		a.findViewById(R.id.role_img_paly).performClick();
		assertPlaying("1101/1101_p2_1.mp3");
		page2.getAdapter().getView(0, null, page2).findViewById(R.id.role_item_img).performClick();
		assertFalse(ResourceDataUitl.mediaPlayer.isPlaying());

		// a take under 5 s is dropped, a longer one kept as a role recording
		String dropped = record(a, R.id.role_img_record, 0);
		assertEquals("录音时间太短", popupText());
		assertFalse(new File(dropped).exists());
		assertEquals(0, rows("select * from record").size());
		String kept = record(a, R.id.role_img_record, 5100);
		assertEquals("录音完成", popupText());
		assertTrue(new File(kept).exists() && kept.startsWith(MyApplication.FileurL + "1101/record_android_") && kept.endsWith(".amr"));
		assertEquals(Arrays.asList("1101|小兔乖乖|1|0|" + kept + "|" + new File(kept).getName()),
				rows("select pid,name,type,rid,url,filename from record where cast(time as integer)>=5"));
		a.findViewById(R.id.role_img_list).performClick();
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("typeid"));

		// collect, then uncollect: the row goes again
		a.findViewById(R.id.show_img).performClick();
		assertEquals(Arrays.asList("1|角色扮演|小兔乖乖|1101_page2.png|1101"), rows("select type_id,type_name,name,logo,pid from collect"));
		waitFor(() -> favourites().contains("{\"classify\":1,\"pid\":1101}"));
		a.findViewById(R.id.show_img).performClick();
		assertEquals(0, rows("select * from collect").size());
		waitFor(() -> !favourites().contains("\"pid\":1101"));
	}

	// leaving role play while recording: the take ends and is kept as at the stop tap
	@Test
	public void d1RecordingEndsWhenScreenCloses() throws Exception {
		importBundled();
		ActivityController<RoledestityActivity> c = Robolectric.buildActivity(RoledestityActivity.class,
				intent(RoledestityActivity.class, "pid", "1101", "name", "小兔乖乖")).setup();
		c.get().findViewById(R.id.role_img_record).performClick();
		MediaRecorder recorder = (MediaRecorder) field(field(c.get(), "mRecordUtil"), "recorder");
		String path = shadowOf(recorder).getOutputPath();
		Thread.sleep(5100);
		Files.write(new File(path).toPath(), "#!AMR\n".getBytes("US-ASCII"));
		c.pause().stop().destroy();
		assertNull(field(field(c.get(), "mRecordUtil"), "recorder"));
		assertEquals(Arrays.asList("1101|1|" + path), rows("select pid,type,url from record"));
	}

	@Test
	public void d2ReadTogether() throws Exception {
		importBundled();
		ChildDevice child = peer();
		ReadingTimeActivity list = Robolectric.buildActivity(ReadingTimeActivity.class).setup().get();
		itemClick((ListView) list.findViewById(R.id.reading_listview), "小熊过生日");
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("2101", open.getStringExtra("pid"));
		ReadingTimePlayActivity a = Robolectric.buildActivity(ReadingTimePlayActivity.class, open).setup().get();

		TextView title = (TextView) a.findViewById(R.id.title).findViewById(R.id.title_tv);
		assertEquals("1/3小熊过生日", title.getText().toString());
		assertEquals("今天是小熊的生日。", text(a, R.id.title_js));
		assertEquals("问问宝宝：你的生日是哪天？", text(a, R.id.tips_txt));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tips_relative).getVisibility());
		ViewGroup flipper = (ViewGroup) a.findViewById(R.id.viewflipper);
		shows(flipper, "2101/2101_page1.png");
		waitCmd(child, "display", 2101, "2101_page1.png");

		// the page's effect sound and effect picture
		a.findViewById(R.id.reading_audio).performClick();
		assertPlaying("2101/2101_s1.mp3");
		waitCmd(child, "play", 2101, "2101_s1.mp3");
		a.findViewById(R.id.imageView1).performClick();
		shows(flipper, "2101/2101_effect1.png");
		waitCmd(child, "display", 2101, "2101_effect1.png");

		// page 2 has no effect picture and no tips
		fling(a, true);
		waitText(title, "2/3小熊过生日");
		assertEquals(View.GONE, a.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tips_relative).getVisibility());
		shows(flipper, "2101/2101_page2.png");

		// favourite and back
		a.findViewById(R.id.show_img).performClick();
		assertEquals(Arrays.asList("2|共读好时光|小熊过生日|2101"), rows("select type_id,type_name,name,pid from collect"));
		a.findViewById(R.id.show_img).performClick();
		assertEquals(0, rows("select * from collect").size());
		// leaving the book stops the child's sound too
		Robolectric.buildActivity(ReadingTimePlayActivity.class, open).setup().pause().stop().destroy();
		waitCmd(child, "stopPlay", -1, null);
	}

	// leaving the list while more rows are loading
	@Test
	public void d2LeavingWhileMoreLoads() throws Exception {
		importBundled();
		ActivityController<ReadingTimeActivity> list = Robolectric.buildActivity(ReadingTimeActivity.class).setup();
		clickText(list.get(), "查看更多");
		list.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	@Test
	public void d3BabySpeaks() throws Exception {
		importBundled();
		ChildDevice child = peer();
		BabySpeakActivity a = Robolectric.buildActivity(BabySpeakActivity.class,
				intent(BabySpeakActivity.class, "environment", "1", "pid", "0", "title", "宝贝自己说")).setup().get();
		TextView title = (TextView) a.findViewById(R.id.title).findViewById(R.id.title_tv);
		assertEquals("我会说谢谢", title.getText().toString());
		assertEquals("别人帮助你时，要说谢谢。", text(a, R.id.baby_desc_tv));
		shows((ImageView) a.findViewById(R.id.baby_img), "3101/3101_card.png");
		waitCmd(child, "display", 3101, "3101_card.png");

		// the guide: first tap shows its second page, the next hides it; the cards stay where they are
		a.findViewById(R.id.babyspeak_guider).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.babyspeak_guider2).getVisibility());
		a.findViewById(R.id.babyspeak_guider).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.babyspeak_guider).getVisibility());
		a.findViewById(R.id.next_img).performClick();
		assertEquals("我会打招呼", title.getText().toString());
		waitCmd(child, "display", 3102, "3102_card.png");
		a.findViewById(R.id.next_img).performClick();
		assertEquals("没有了", popupText());

		// the card's sound goes to the child's device
		a.findViewById(R.id.sound_img).performClick();
		waitCmd(child, "play", 3102, "3102_say.mp3");

		// record the child
		String kept = record(a, R.id.record_img, 5100);
		assertEquals("录音成功", popupText());
		assertEquals(Arrays.asList("3102|我会打招呼|3|" + kept), rows("select pid,name,type,url from record where cast(time as integer)>=5"));
		assertTrue(new File(kept).exists());
		// a recording across a card change is kept too
		a.findViewById(R.id.record_img).performClick();
		String across = shadowOf((MediaRecorder) field(field(a, "mRecordUtil"), "recorder")).getOutputPath();
		a.findViewById(R.id.last_img).performClick();
		Thread.sleep(5100);
		Files.write(new File(across).toPath(), "#!AMR\n".getBytes("US-ASCII"));
		a.findViewById(R.id.record_img).performClick();
		assertTrue(rows("select pid,name,type,url from record").contains("3102|我会打招呼|3|" + across));
		a.findViewById(R.id.location_img).performClick();
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("typeid"));
	}

	@Test
	public void d4QuestionsAndAnswers() throws Exception {
		importBundled();
		ChildDevice child = peer();
		AskActivity a = Robolectric.buildActivity(AskActivity.class, intent(AskActivity.class, "environment", "1", "pid", "0")).setup().get();
		ImageView card = (ImageView) a.findViewById(R.id.ask_imgcontent);
		// the question (mask) first, the answer on tap
		shows(card, "6101/6101_mask.png");
		assertEquals("听一听，是谁在叫？\n它有长长的耳朵，爱吃胡萝卜。", text(a, R.id.ask_desc_tv));
		waitCmd(child, "display", 6101, "6101_mask.png");
		a.findViewById(R.id.ask_img1).performClick();
		assertEquals(MyApplication.FileurL + "6101/6101_answer.png", declared(card, ImageView.class, "mUri").toString());
		waitCmd(child, "display", 6101, "6101_answer.png");
		// tip voice and a cheer
		a.findViewById(R.id.voice).performClick();
		assertPlaying("6101/6101_tip.mp3");
		waitCmd(child, "play", 6101, "6101_tip.mp3");
		a.findViewById(R.id.ask_img4).performClick();
		assertTrue(((AnimationDrawable) a.findViewById(R.id.animal).getBackground()).isRunning());
		waitCmd(child, "animatePraise", -1, null);

		// the next card has no mask: its answer shows at once; after it, the end
		a.findViewById(R.id.next_img).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.ask_img1).getVisibility());
		shows(card, "6102/6102_answer.png");
		a.findViewById(R.id.next_img).performClick();
		assertEquals("没有了", popupText());
	}

	@Test
	public void d5StoryChain() throws Exception {
		importBundled();
		ChildDevice child = peer();
		ActivityController<BabySolitaireActivity> screen = Robolectric.buildActivity(BabySolitaireActivity.class,
				intent(BabySolitaireActivity.class, "environment", "1", "pid", "0")).setup();
		BabySolitaireActivity a = screen.get();
		assertEquals("一起说说春天里的事。", text(a, R.id.desc_tv));
		ImageView big = (ImageView) a.findViewById(R.id.babysolitaire_content_image);
		shows(big, "7101/7101_page1.png");
		waitCmd(child, "display", 7101, "7101_page1.png");

		// the page gallery: the tapped page shows large
		RecyclerView gallery = (RecyclerView) a.findViewById(R.id.baby_soleirt_gallery);
		assertEquals(3, gallery.getAdapter().getItemCount());
		idle();
		gallery.getChildAt(1).performClick();
		shows(big, "7101/7101_page2.png");
		waitCmd(child, "display", 7101, "7101_page2.png");

		a.findViewById(R.id.image_but2).performClick();
		waitCmd(child, "animateStar", -1, null);
		a.findViewById(R.id.next_img).performClick();
		assertEquals("没有了", popupText());
		// closed, so that its minute timer logs no visit into a later test
		screen.destroy();
	}

	@Test
	public void d5StoryChainWithoutStoriesOrPages() throws Exception {
		// no stories yet: paging either way only shows the end prompt
		BabySolitaireActivity none = Robolectric.buildActivity(BabySolitaireActivity.class,
				intent(BabySolitaireActivity.class, "environment", "1", "pid", "0")).setup().get();
		none.findViewById(R.id.next_img).performClick();
		assertEquals("没有了", popupText());
		none.findViewById(R.id.last_img).performClick();
		// a story without page rows: its tips show, its empty gallery is hidden
		importBundled();
		DBManager.getInstance().mDb.execSQL("insert into wikinovel(_id,title,tips) values(7199,'秋天','说说秋天的事。')");
		BabySolitaireActivity a = Robolectric.buildActivity(BabySolitaireActivity.class,
				intent(BabySolitaireActivity.class, "environment", "1", "pid", "0")).setup().get();
		a.findViewById(R.id.next_img).performClick();
		assertEquals("说说秋天的事。", text(a, R.id.desc_tv));
		assertEquals(View.GONE, a.findViewById(R.id.baby_soleirt_gallery).getVisibility());
	}

	@Test
	public void d6SingAlong() throws Exception {
		importBundled();
		ChildDevice child = peer();
		SingAlongSongsActivity a = Robolectric.buildActivity(SingAlongSongsActivity.class).setup().get();
		TextView title = (TextView) field(field(a, "mTopBar"), "mTvTitle");

		// play: the first song, original track
		a.findViewById(R.id.pause_img).performClick();
		assertPlaying("8101/8101_ost.mp3");
		assertEquals("小星星", title.getText().toString());
		assertEquals(Arrays.asList("8101|8"), rows("select pid,type from play"));
		waitCmd(child, "play", 8101, "8101_ost.mp3");
		// accompaniment, then the next song keeps it
		a.findViewById(R.id.vocal_selector).performClick();
		assertEquals("伴唱模式", ShadowToast.getTextOfLatestToast());
		assertPlaying("8101/8101_mute.mp3");
		a.findViewById(R.id.next_img).performClick();
		assertPlaying("8102/8102_mute.mp3");
		assertEquals("两只老虎", title.getText().toString());
		waitCmd(child, "display", 8102, "8102_cover.png");
		// single loop: the song starts again when it ends
		a.findViewById(R.id.sound_modle_img).performClick();
		a.findViewById(R.id.sound_modle_img).performClick();
		assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
		MediaPlayer first = ResourceDataUitl.mediaPlayer;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNotSame(first, ResourceDataUitl.mediaPlayer);
		assertPlaying("8102/8102_mute.mp3");
		// paused, then another song: one tap pauses that one
		a.findViewById(R.id.pause_img).performClick();
		a.findViewById(R.id.last_img).performClick();
		a.findViewById(R.id.pause_img).performClick();
		assertFalse(ResourceDataUitl.mediaPlayer.isPlaying());
		a.findViewById(R.id.next_img).performClick();

		// favourite, and a cheer for the child
		a.findViewById(R.id.show_img).performClick();
		assertEquals(Arrays.asList("8|一起唱儿歌|两只老虎|8102"), rows("select type_id,type_name,name,pid from collect"));
		waitFor(() -> favourites().contains("\"pid\":8102"));
		a.findViewById(R.id.song_handclap_img).performClick();
		waitCmd(child, "animateApplaud", -1, null);
		// without a peer: the collected song pauses at one tap, and the favourite still goes
		ResourceDataUitl.oppgotyeid = "";
		a.findViewById(R.id.pause_img).performClick();
		assertFalse(ResourceDataUitl.mediaPlayer.isPlaying());
		a.findViewById(R.id.show_img).performClick();
		assertEquals(0, rows("select * from collect").size());
		// a song whose sound cannot be read shows as stopped, and a tap tries it again
		ShadowMediaPlayer.addException(DataSource.toDataSource(MyApplication.FileurL + "8101/8101_mute.mp3"), new IOException("unreadable"));
		a.findViewById(R.id.last_img).performClick();
		MediaPlayer failed = ResourceDataUitl.mediaPlayer;
		assertEquals(R.drawable.bottom_play, shadowOf(((ImageView) a.findViewById(R.id.pause_img)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.pause_img).performClick();
		assertNotSame(failed, ResourceDataUitl.mediaPlayer);
		assertEquals(R.drawable.bottom_play, shadowOf(((ImageView) a.findViewById(R.id.pause_img)).getDrawable()).getCreatedFromResId());

		// the single-song screen opens too
		SingSongPlayActivity one = Robolectric.buildActivity(SingSongPlayActivity.class, intent(SingSongPlayActivity.class, "pid", "8101")).setup().get();
		assertEquals("出塞", ((TextView) field(field(one, "mTopBar"), "mTvTitle")).getText().toString());
	}

	@Test
	public void d7PictureBooks() throws Exception {
		importBundled();
		ChildDevice child = peer();
		PicterActivity a = Robolectric.buildActivity(PicterActivity.class, intent(PicterActivity.class, "pid", "0", "name", "绘本")).setup().get();
		TextView title = (TextView) a.findViewById(R.id.title_tv);
		ViewGroup flipper = (ViewGroup) a.findViewById(R.id.viewfliepper);
		assertEquals("小猫画画1/3页", title.getText().toString());
		shows(flipper, "10101/10101_page1.png");
		waitCmd(child, "display", 10101, "10101_page1.png");

		// swipe, then jump to the last page through the page strip; past it, nothing more
		fling(a, true);
		waitText(title, "小猫画画2/3页");
		a.findViewById(R.id.real_number).performClick();
		PopupWindow strip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		RecyclerView pages = (RecyclerView) strip.getContentView().findViewById(R.id.picter_list_view);
		idle();
		pages.getChildAt(2).performClick();
		waitText(title, "小猫画画3/3页");
		assertEquals("3", text(a, R.id.number_tv));
		fling(a, true);
		assertEquals("没有啦", popupText());

		// another book from the list
		a.findViewById(R.id.right_img).performClick();
		ListView books = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.picter_name_listview);
		itemClick(books, "大象的鼻子");
		waitText(title, "大象的鼻子1/3页");
		shows(flipper, "10102/10102_page1.png");
		waitCmd(child, "display", 10102, "10102_page1.png");

		// favourite it, a cheer
		a.findViewById(R.id.show_img).performClick();
		assertEquals(Arrays.asList("10|绘本|大象的鼻子|10102"), rows("select type_id,type_name,name,pid from collect"));
		a.findViewById(R.id.show_img).performClick();
		assertEquals(0, rows("select * from collect").size());
		a.findViewById(R.id.image_but1).performClick();
		waitCmd(child, "animateApplaud", -1, null);
		// a minute on the book: the recent-play row carries its name
		runMinuteTask(a, "insertplaymessage");
		assertEquals(Arrays.asList("10102|10|大象的鼻子"), rows("select pid,type,name from play"));
		// a book without pages: a minute on it records nothing; it can still be a favourite
		DBManager.getInstance().mDb.execSQL("delete from manuscriptspage where mid=10101");
		PicterActivity none = Robolectric.buildActivity(PicterActivity.class, intent(PicterActivity.class, "pid", "10101", "name", "绘本")).setup().get();
		runMinuteTask(none, "insertplaymessage");
		assertEquals(Arrays.asList("10102|10|大象的鼻子"), rows("select pid,type,name from play"));
		none.findViewById(R.id.show_img).performClick();
		assertEquals(Arrays.asList("小猫画画|10101"), rows("select name,pid from collect"));
	}

	@Test
	public void d8LearnByTopic() throws Exception {
		importBundled();
		ChildDevice child = peer();
		HappyStudyActivity a = Robolectric.buildActivity(HappyStudyActivity.class).setup().get();
		ListView list = (ListView) field(a, "mListView");
		assertEquals(Arrays.asList("三字经"), names(list));
		// its length, the same in a zone half an hour off UTC
		assertEquals("00:02", inZone("Asia/Kolkata", () -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.time_TextView)).getText().toString()));
		// play it (the pause button only steers the child's device while a peer is set)
		a.findViewById(R.id.next_img).performClick();
		assertPlaying("9101/9101_learn.mp3");
		waitCmd(child, "play", 9101, "9101_learn.mp3");
		assertEquals(Arrays.asList("9101|9"), rows("select pid,type from play"));
		a.findViewById(R.id.happy_pasue_img).performClick();
		waitCmd(child, "pausePlay", -1, null);

		// another topic from the title popup
		a.findViewById(R.id.title_happy).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_happy_1).performClick();
		assertEquals("生活", text(a, R.id.title_happy));
		assertEquals(Arrays.asList("自己穿衣服"), names(list));
		a.findViewById(R.id.next_img).performClick();
		assertPlaying("9102/9102_learn.mp3");
		// without a peer, one tap on pause pauses it
		ResourceDataUitl.oppgotyeid = "";
		a.findViewById(R.id.happy_pasue_img).performClick();
		assertFalse(ResourceDataUitl.mediaPlayer.isPlaying());

		// the stub single-item screen opens, and an error reply to its request leaves it standing
		HappyStudyPlayActivity play = Robolectric.buildActivity(HappyStudyPlayActivity.class, intent(HappyStudyPlayActivity.class, "pid", "9101")).setup().get();
		play.inithttp(Constants.GETBABYINFO);
		waitFor(() -> ShadowLog.getLogsForTag("result").stream().anyMatch(l -> l.msg.contains("用户不存在")));
		assertFalse(play.isFinishing());
	}

	@Test
	public void d8DuringCallListsEveryPeerItemOfTheTopic() throws Exception {
		importBundled();
		ResourceDataUitl.phonestate = true;
		ResourceDataUitl.resourcelist9.addAll(Arrays.asList(9101, 9102));
		HappyStudyActivity a = Robolectric.buildActivity(HappyStudyActivity.class).setup().get();
		assertEquals(Arrays.asList("三字经"), names((ListView) field(a, "mListView")));
		ResourceDataUitl.resourcelist9.add(9103);
		a.findViewById(R.id.title_happy).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_happy_2).performClick();
		assertEquals(Arrays.asList("水会结冰"), names((ListView) field(a, "mListView")));
	}

	@Test
	public void d8EmptyTopicIgnoresThePlayButtons() throws Exception {
		// nothing unpacked: the topic is empty
		HappyStudyActivity a = Robolectric.buildActivity(HappyStudyActivity.class).setup().get();
		a.findViewById(R.id.next_img).performClick();
		a.findViewById(R.id.last_img).performClick();
		a.findViewById(R.id.happy_pasue_img).performClick();
		a.findViewById(R.id.happy_pasue_img).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_content).getVisibility());
		assertNull(ResourceDataUitl.mediaPlayer);
	}

	@Test
	public void d9OldStories() throws Exception {
		importBundled();
		ChildDevice child = peer();
		OldStoryActivity a = Robolectric.buildActivity(OldStoryActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.storyGridView);
		idle();
		assertEquals(2, grid.getChildCount());
		assertEquals("孔融让梨", ((TextView) grid.getChildAt(0).findViewById(R.id.old_title)).getText().toString());
		// its length, the same in a zone half an hour off UTC
		assertEquals("00:02", inZone("Asia/Kolkata", () -> ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.old_time)).getText().toString()));

		// pause before any play does nothing
		com.norsalio.adapter.StoryAdapter stories = (com.norsalio.adapter.StoryAdapter) grid.getAdapter();
		stories.pause(true);
		// play the first; at its end the next one follows
		grid.getChildAt(0).findViewById(R.id.play_button).performClick();
		assertPlaying("5101/5101_story.mp3");
		waitCmd(child, "display", 5101, "5101_cover.png");
		waitCmd(child, "play", 5101, "5101_story.mp3");
		assertEquals(Arrays.asList("5101|5"), rows("select pid,type from play"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertPlaying("5102/5102_story.mp3");
		waitCmd(child, "play", 5102, "5102_story.mp3");
		// after the last one nothing shows as playing, and one tap plays the first again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		idle();
		grid.getChildAt(0).findViewById(R.id.play_button).performClick();
		assertPlaying("5101/5101_story.mp3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertPlaying("5102/5102_story.mp3");
		// stop it
		grid.getChildAt(1).findViewById(R.id.play_button).performClick();
		assertFalse(ResourceDataUitl.mediaPlayer.isPlaying());
		waitCmd(child, "stopPlay", -1, null);
		// after a stop, another story plays and its button stops it
		idle();
		grid.getChildAt(0).findViewById(R.id.play_button).performClick();
		assertPlaying("5101/5101_story.mp3");
		idle();
		grid.getChildAt(0).findViewById(R.id.play_button).performClick();
		assertFalse(ResourceDataUitl.mediaPlayer.isPlaying());
		// nor once it is stopped
		stories.pause(false);
		assertFalse(ResourceDataUitl.mediaPlayer.isPlaying());

		// favourite, then not
		idle();
		grid.getChildAt(0).findViewById(R.id.item_image_button).performClick();
		assertEquals(Arrays.asList("5|听听老故事|孔融让梨|5101"), rows("select type_id,type_name,name,pid from collect"));
		grid.getChildAt(0).findViewById(R.id.item_image_button).performClick();
		assertEquals(0, rows("select * from collect").size());
		// collected again, then on the next visit its first tap takes it out
		grid.getChildAt(0).findViewById(R.id.item_image_button).performClick();
		// (the other story, bound on this one's view, shows itself not collected)
		View reused = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals(R.drawable.story_collect_normal, shadowOf(reused.findViewById(R.id.item_image_button).getBackground()).getCreatedFromResId());
		OldStoryActivity again = Robolectric.buildActivity(OldStoryActivity.class).setup().get();
		AdapterView<?> grid2 = (AdapterView<?>) again.findViewById(R.id.storyGridView);
		idle();
		grid2.getChildAt(0).findViewById(R.id.item_image_button).performClick();
		assertEquals(0, rows("select * from collect").size());
	}

	@Test
	public void d10ParentsTellStories() throws Exception {
		importBundled();
		ChildDevice child = peer();
		ParentsTellStoriesActivity list = Robolectric.buildActivity(ParentsTellStoriesActivity.class).setup().get();
		itemClick((ListView) list.findViewById(R.id.listview), "睡前故事");
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("4101", open.getStringExtra("pid"));
		Parentstorydetails a = Robolectric.buildActivity(Parentstorydetails.class, open).setup().get();
		shows((ImageView) a.findViewById(R.id.parent_img_content), "4101/4101_cover.png");
		ListView text = (ListView) a.findViewById(R.id.parent_txt_content);
		assertEquals("从前有一只小狐狸，它每天晚上都要听妈妈讲故事。",
				((TextView) text.getAdapter().getView(0, null, text).findViewById(R.id.parent_content)).getText().toString());
		waitCmd(child, "display", 4101, "4101_cover.png");

		// nothing recorded yet
		View play = a.findViewById(R.id.parent_paly_img);
		play.performClick();
		assertEquals("请先录制音频", popupText());
		play.performClick();

		// record, play it back, stop it
		String kept = record(a, R.id.parent_record_img, 5100);
		assertEquals("录音完毕", popupText());
		assertEquals(Arrays.asList("4101|睡前故事|4|" + kept), rows("select pid,name,type,url from record where cast(time as integer)>=5"));
		play.performClick();
		MediaPlayer player = (MediaPlayer) field(field(a, "beepManager"), "player");
		assertEquals(DataSource.toDataSource(kept), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		a.findViewById(R.id.parent_list_img).performClick();
		assertEquals("4", shadowOf(a).getNextStartedActivity().getStringExtra("typeid"));

		// leaving the screen while recording ends the recording
		org.robolectric.android.controller.ActivityController<Parentstorydetails> again = Robolectric.buildActivity(Parentstorydetails.class, open).setup();
		again.get().findViewById(R.id.parent_record_img).performClick();
		assertNotNull(field(field(again.get(), "mRecordUtil"), "recorder"));
		again.pause().stop().destroy();
		assertNull(field(field(again.get(), "mRecordUtil"), "recorder"));
	}

	@Test
	public void d11ExperiencePreview() throws Exception {
		importBundled();
		ExperienceContentActivity a = Robolectric.buildActivity(ExperienceContentActivity.class).setup().get();
		assertEquals("小兔乖乖", text(a, R.id.role_title));
		assertEquals("月亮船", text(a, R.id.reading_title2));
		assertEquals("森林音乐会", text(a, R.id.picter_title3));
		shows((ImageView) a.findViewById(R.id.role_image2), "1102/1102_cover.png");

		// featured items open the sample screens on the bundled content
		a.findViewById(R.id.role_image).performClick();
		Intent role = shadowOf(a).getNextStartedActivity();
		RoledestityActivity r = Robolectric.buildActivity(RoledestityActivity.class, role).setup().get();
		assertEquals("小兔乖乖1/2页", ((TextView) r.findViewById(R.id.title).findViewById(R.id.title_tv)).getText().toString());
		a.findViewById(R.id.reading_image3).performClick();
		ReadingTimePlayActivity rt = Robolectric.buildActivity(ReadingTimePlayActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("1/3彩虹桥", ((TextView) rt.findViewById(R.id.title).findViewById(R.id.title_tv)).getText().toString());
		a.findViewById(R.id.picter_image2).performClick();
		PicterActivity p = Robolectric.buildActivity(PicterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("大象的鼻子1/3页", ((TextView) p.findViewById(R.id.title_tv)).getText().toString());

		// banner 3: questions in preview mode end with the register prompt
		((View) field(a, "experence_banner_img3")).performClick();
		AskActivity ask = Robolectric.buildActivity(AskActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ask.findViewById(R.id.next_img).performClick();
		ask.findViewById(R.id.next_img).performClick();
		assertEquals("请注册使用更多免费内容", popupText());

		// after the child's device left: the exit dialog leads to OnlineConnectActivity
		ResourceDataUitl.baby_eixt_login = true;
		Robolectric.buildActivity(ExperienceContentActivity.class).setup();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.quit_but).performClick();
		Intent online = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (online != null && !online.getComponent().getClassName().equals(OnlineConnectActivity.class.getName()))
			online = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("0", online.getStringExtra("code"));
		assertFalse(ResourceDataUitl.baby_eixt_login);

		// left: the banners stop turning
		org.robolectric.android.controller.ActivityController<ExperienceContentActivity> left = Robolectric.buildActivity(ExperienceContentActivity.class).setup();
		left.pause().stop().destroy();
		int at = left.get().count;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(at, left.get().count);
	}

	@Test
	public void d12EmptyListLeadsToDownload() throws Exception {
		// nothing unpacked yet
		Class<?>[] screens = { ParentsTellStoriesActivity.class, OldStoryActivity.class, HappyStudyActivity.class };
		for (Class<?> c : screens) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) c).setup().get();
			assertEquals(c.getSimpleName(), View.VISIBLE, a.findViewById(R.id.no_content).getVisibility());
			a.findViewById(R.id.down_but).performClick();
			assertEquals(ContentManageTwoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		ContentManageTwoActivity manager = Robolectric.buildActivity(ContentManageTwoActivity.class).setup().get();
		assertTrue(manager.findViewById(R.id.one_linearlayout).isShown());
	}

	// ---- helpers ----

	/** A fresh family; this device signed in and logged in to chat, the family's child device its peer. */
	private static ChildDevice peer() throws Exception {
		JsonObject me = post("api/user/temp", "uid=0&appv=1&dcode=" + F).getAsJsonObject("result");
		final String gotye = me.get("gotyeUid").getAsString();
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "uid", me.get("uid").getAsInt() + "");
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "gotype_id", gotye);
		String childId = me.get("connectuid").getAsString();
		EMChatManager.getInstance().login(gotye, gotye, new EMCallBack() {
			@Override
			public void onSuccess() {
			}
		});
		waitFor(() -> EMChatManager.getInstance().isConnected() && TestServer.server().relay.isOnline(gotye));
		ResourceDataUitl.oppgotyeid = childId;
		return TestServer.server().relay.child(childId);
	}

	/** Waits until the child device got the CMD (pid and name checked when given). */
	private static void waitCmd(ChildDevice child, String action, int pid, String name) throws Exception {
		waitFor(() -> {
			for (String s : child.received()) {
				if (s.startsWith(action + " ") && (pid < 0 || s.contains("\"pid\":" + pid)) && (name == null || s.contains(name)))
					return true;
			}
			return false;
		});
	}

	private static String favourites() throws Exception {
		String uid = PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "uid");
		return post("api/favorite", "uid=" + uid + "&favorites=list&classify=0&pid=0").toString();
	}

	private static Intent intent(Class<?> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows the bitmap made from this package file. */
	private static void shows(ImageView view, String file) throws Exception {
		byte[] want = Files.readAllBytes(new File(MyApplication.FileurL + file).toPath());
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& Arrays.equals(want, shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromBytes()));
	}

	/** Waits until the flipper's last page shows this package file. */
	private static void shows(ViewGroup flipper, String file) throws Exception {
		byte[] want = Files.readAllBytes(new File(MyApplication.FileurL + file).toPath());
		waitFor(() -> {
			View v = flipper.getChildAt(flipper.getChildCount() - 1);
			return v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
					&& Arrays.equals(want, shadowOf(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()).getCreatedFromBytes());
		});
	}

	private static void waitText(TextView view, String text) throws Exception {
		waitFor(() -> text.equals(view.getText().toString()));
	}

	private static void assertPlaying(String file) {
		MediaPlayer p = ResourceDataUitl.mediaPlayer;
		assertNotNull(p);
		assertEquals(DataSource.toDataSource(MyApplication.FileurL + file), shadowOf(p).getDataSource());
		assertTrue(p.isPlaying());
	}

	/** Record with the screen's button: the host's recorder writes nothing, so the test writes what a microphone would. */
	private static String record(Activity a, int button, long millis) throws Exception {
		a.findViewById(button).performClick();
		MediaRecorder recorder = (MediaRecorder) field(field(a, "mRecordUtil"), "recorder");
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadowOf(recorder).getOutputFormat());
		String path = shadowOf(recorder).getOutputPath();
		Thread.sleep(millis);
		FileOutputStream out = new FileOutputStream(path);
		out.write("#!AMR\n".getBytes("US-ASCII"));
		out.write(new byte[320]);
		out.close();
		a.findViewById(button).performClick();
		return path;
	}

	private static void fling(Activity a, boolean next) {
		MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, next ? 300 : 100, 100, 0);
		MotionEvent to = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, next ? 100 : 300, 100, 0);
		((GestureDetector.OnGestureListener) a).onFling(from, to, 0, 0);
		idle();
	}

	private static List<String> rows(String sql) {
		Cursor c = DBManager.getInstance().mDb.rawQuery(sql, null);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				s.append(i > 0 ? "|" : "").append(c.getString(i));
			out.add(s.toString());
		}
		c.close();
		return out;
	}

	/** Names of the list's rows (the adapter's maps). */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof java.util.Map)
				out.add("" + ((java.util.Map<?, ?>) item).get("name"));
		}
		return out;
	}

	/** Taps the list row whose map is named so (positions count the list's headers). */
	private static void itemClick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof java.util.Map && name.equals(((java.util.Map<?, ?>) item).get("name"))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no row " + name);
	}

	/** Clicks the nearest clickable view around the text shown. */
	private static void clickText(Activity a, String text) throws Exception {
		clickText(a.getWindow().getDecorView(), text);
	}

	private static void clickText(View root, String text) throws Exception {
		waitFor(() -> true);
		View v = findText(root, text);
		assertNotNull("no " + text, v);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Runs now the TimerTask that the screen's method schedules (for a minute later). */
	private static void runMinuteTask(Activity a, String method) throws Exception {
		for (int i = 1; i < 50; i++) {
			Class<?> c;
			try {
				c = Class.forName(a.getClass().getName() + "$" + i);
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (java.util.TimerTask.class.isAssignableFrom(c) && c.getEnclosingMethod() != null && c.getEnclosingMethod().getName().equals(method)) {
				java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor(a.getClass());
				k.setAccessible(true);
				((java.util.TimerTask) k.newInstance(a)).run();
				return;
			}
		}
		fail("no task in " + method);
	}

	private static Object declared(Object o, Class<?> c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
