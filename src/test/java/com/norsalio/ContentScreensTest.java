package com.norsalio;

import static com.norsalio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norsalio.activity.*;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.LocalityJsonUtil;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.StreamTool;
import com.norsalio.util.ZipUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

/** Jobs D1–D12: the content screens, on the content the first run unpacks. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
	@Before
	public void setUp() throws Exception {
		playAnyMedia();
		ResourceDataUitl.oppgotyeid = "";
		ResourceDataUitl.phonestate = false;
	}

	/** The first run's import, as GuiderActivity does it: unzip each bundled package, load its db.json. */
	static void importBundled() throws Exception {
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

	private static Intent intent(Class<?> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	@Test
	public void smoke() throws Exception {
		importBundled();
		Object[][] screens = {
			{ RoleWallTwoActivity.class, new String[0] },
			{ RoledestityActivity.class, new String[] { "pid", "1101", "name", "x" } },
			{ ReadingTimeActivity.class, new String[0] },
			{ ReadingTimePlayActivity.class, new String[] { "pid", "2101", "name", "x" } },
			{ BabySpeakActivity.class, new String[] { "environment", "1", "pid", "0", "title", "宝贝自己说" } },
			{ AskActivity.class, new String[] { "environment", "1", "pid", "0" } },
			{ BabySolitaireActivity.class, new String[] { "environment", "1", "pid", "0" } },
			{ SingAlongSongsActivity.class, new String[0] },
			{ SingSongPlayActivity.class, new String[] { "pid", "8101" } },
			{ PicterActivity.class, new String[] { "pid", "0", "name", "绘本" } },
			{ HappyStudyActivity.class, new String[0] },
			{ HappyStudyPlayActivity.class, new String[] { "pid", "9101" } },
			{ OldStoryActivity.class, new String[0] },
			{ ParentsTellStoriesActivity.class, new String[0] },
			{ Parentstorydetails.class, new String[] { "pid", "4101", "name", "x" } },
			{ ExperienceContentActivity.class, new String[0] },
		};
		StringBuilder fails = new StringBuilder();
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) s[0];
			try {
				Activity a = Robolectric.buildActivity(c, intent(c, (String[]) s[1])).setup().get();
				waitFor(() -> true);
				System.out.println("OPEN OK " + c.getSimpleName());
			} catch (Throwable t) {
				System.out.println("OPEN FAIL " + c.getSimpleName());
				t.printStackTrace(System.out);
				fails.append(c.getSimpleName()).append(' ');
			}
		}
		assertEquals("", fails.toString());
	}
}
