package com.norsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norsalio.TestSupport.*;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norsalio.activity.GuiderActivity;
import com.norsalio.adapter.LocalRecordAdapter;
import com.norsalio.util.Constants;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Resourcesuitl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Jobs A3 (guest account) and A4 (join a family by its code), run through GuiderActivity against the
 * stub server; and the Qiniu leg of E4 (the app's token request, then the SDK's form upload).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
	@Test
	public void firstStartMakesGuestAccount() throws Exception {
		// no uid and no guest id yet; the bundled content counts as unpacked (job A1 is tested apart)
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "zipstate", "true");
		GuiderActivity activity = Robolectric.buildActivity(GuiderActivity.class).setup().get();
		waitFor(() -> pref("user_tempid") != null);

		// what the app stored is the account the server made for it
		JsonObject self = post("api/user/login", "uid=" + pref("user_tempid")).getAsJsonObject("result").getAsJsonObject("self");
		assertEquals(self.get("uid").getAsInt() + "", pref("user_tempid"));
		assertEquals(self.get("gotyeUid").getAsString(), pref("gotype_id"));
		assertEquals(self.get("code").getAsString(), pref("contect_code"));
		assertEquals(self.get("nickname").getAsString(), pref("nickName"));
		assertEquals(self.get("header").getAsString(), pref("parentphoto"));
		assertNull(pref("uid"));
		// and it logged in to chat as its gotyeUid
		waitFor(() -> post("api/user/login", "uid=" + pref("user_tempid")).getAsJsonObject("result")
				.getAsJsonObject("self").get("online").getAsBoolean());
		activity.finish();
	}

	@Test
	public void joinFamilyByCode() throws Exception {
		// another device's guest account: its code is the family to join
		JsonObject owner = post("api/user/temp", "uid=0&appv=1&dcode=other").getAsJsonObject("result");
		String code = owner.get("code").getAsString();

		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "zipstate", "true");
		GuiderActivity activity = Robolectric.buildActivity(GuiderActivity.class).setup().get();
		waitFor(() -> pref("user_tempid") != null);
		EditText famCode = (EditText) field(activity, "fam_code");
		Button ok = (Button) field(activity, "verification_imgbut");

		famCode.setText("");
		ok.performClick();
		assertEquals("请输入亲情号", popupText());

		famCode.setText("000000");
		ok.performClick();
		waitFor(() -> "亲情号不存在".equals(popupText()));
		assertNull(pref("uid"));

		famCode.setText(code);
		ok.performClick();
		waitFor(() -> pref("uid") != null);
		assertEquals("加入成功", popupText());
		String uid = pref("uid");
		assertEquals(code, pref("familycode"));
		JsonObject login = post("api/user/login", "uid=" + uid).getAsJsonObject("result");
		assertEquals(login.getAsJsonObject("self").get("gotyeUid").getAsString(), pref("gotype_id"));
		assertEquals(login.getAsJsonObject("self").get("code").getAsString(), pref("contect_code"));
		boolean withOwner = false;
		for (JsonElement m : login.getAsJsonArray("family")) {
			withOwner |= m.getAsJsonObject().get("uid").getAsInt() == owner.get("uid").getAsInt();
		}
		assertTrue("joined family holds the code's owner", withOwner);
		// the owner's family now lists the new member too
		JsonArray ownerFamily = post("api/user/login", "uid=" + owner.get("uid").getAsInt()).getAsJsonObject("result").getAsJsonArray("family");
		assertTrue(ownerFamily.toString().contains("\"uid\":" + uid));
		activity.finish();
	}

	@Test
	public void recordingUploadsToQiniuStandIn() throws Exception {
		// the app's token request, then its Qiniu upload (LocalRecordAdapter, on its own thread as the app does)
		Resourcesuitl.gettoken(Constants.QINIUTOKEN);
		waitFor(() -> pref("qin_token") != null);
		final File rec = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec_test.amr");
		FileOutputStream out = new FileOutputStream(rec);
		out.write("recorded voice".getBytes("UTF-8"));
		out.close();
		final LocalRecordAdapter adapter = new LocalRecordAdapter(RuntimeEnvironment.getApplication(), new ArrayList<Map<String, Object>>());
		// the row label that getView would have bound, where the upload percentage goes
		TextView label = new TextView(RuntimeEnvironment.getApplication());
		Field f = LocalRecordAdapter.class.getDeclaredField("local_upload");
		f.setAccessible(true);
		f.set(adapter, label);
		new Thread() {
			public void run() {
				adapter.uploads(rec.getPath(), pref("qin_token"), null);
			}
		}.start();
		waitFor(() -> "recorded voice".equals(get(Constants.MEDIA_URL + "rec_test.amr")) && "100%".equals(label.getText().toString()));
	}
}
