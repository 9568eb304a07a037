/*
 * Runs the guest-account and join-by-code flows through the real screens, against the server that
 * AppTestRunner starts before each test from a new process's app state. Each test drives a screen,
 * waits with waitFor until the stored preferences change, then asks the server's api/user/login
 * for the same account and checks that every stored value matches it. The join tests make a second
 * guest account first, so that a real family code exists to join.
 */
package com.norsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norsalio.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norsalio.activity.GuiderActivity;
import com.norsalio.activity.JoinFamilyActivity;
import com.norsalio.activity.R;
import com.norsalio.activity.WaitingActivity;
import com.norsalio.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * Jobs A3 (guest account) and A4 (join a family by its code), run through GuiderActivity against the
 * stub server.
 */
@RunWith(AppTestRunner.class)
public class BackendJobsTest {
	@Test
	public void firstStartMakesGuestAccount() throws Exception {
		// no uid and no guest id yet; the bundled content counts as unpacked (job A1 is tested apart)
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "zipstate", "true");
		GuiderActivity activity = Robolectric.buildActivity(GuiderActivity.class).setup().get();
		waitFor(() -> pref("user_tempid") != null);

		// what the app stored is the account the server made for it
		JsonObject self = post("api/user/login", "uid=" + pref("user_tempid")).getAsJsonObject("result").getAsJsonObject("self");
		// The server returns uid as a number, while preferences hold text; appending "" turns 1234
		// into "1234" so the two compare.
		assertEquals(self.get("uid").getAsInt() + "", pref("user_tempid"));
		assertEquals(self.get("gotyeUid").getAsString(), pref("gotype_id"));
		assertEquals(self.get("code").getAsString(), pref("contect_code"));
		assertEquals(self.get("nickname").getAsString(), pref("nickName"));
		assertEquals(self.get("header").getAsString(), pref("parentphoto"));
		// A guest account fills user_tempid only; uid stays null until a family is joined, as
		// joinFamilyByCode shows.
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
		// Asserted straight after the click, with no waitFor, so the empty-code prompt must appear
		// at once.
		assertEquals("请输入亲情号", popupText());

		famCode.setText("000000");
		ok.performClick();
		waitFor(() -> "亲情号不存在".equals(popupText()));
		// A refused code must leave uid unset, so the later success is the only thing that fills
		// it.
		assertNull(pref("uid"));

		famCode.setText(code);
		ok.performClick();
		// uid doubles as the success signal, because it is written only when the join succeeds.
		waitFor(() -> pref("uid") != null);
		assertEquals("加入成功", popupText());
		String uid = pref("uid");
		assertEquals(code, pref("familycode"));
		JsonObject login = post("api/user/login", "uid=" + uid).getAsJsonObject("result");
		assertEquals(login.getAsJsonObject("self").get("gotyeUid").getAsString(), pref("gotype_id"));
		assertEquals(login.getAsJsonObject("self").get("code").getAsString(), pref("contect_code"));
		boolean withOwner = false;
		// Scans the joined family for the owner's uid; |= keeps the flag true once a match is
		// found.
		for (JsonElement m : login.getAsJsonArray("family")) {
			withOwner |= m.getAsJsonObject().get("uid").getAsInt() == owner.get("uid").getAsInt();
		}
		assertTrue("joined family holds the code's owner", withOwner);
		// the owner's family now lists the new member too
		JsonArray ownerFamily = post("api/user/login", "uid=" + owner.get("uid").getAsInt()).getAsJsonObject("result").getAsJsonArray("family");
		// Matches on the family's JSON text; "\"uid\":" plus the number fits only if the server
		// writes uid unquoted.
		assertTrue(ownerFamily.toString().contains("\"uid\":" + uid));
		activity.finish();
	}

	@Test
	public void joinFamilyScreenStoresTheAccount() throws Exception {
		String code = post("api/user/temp", "uid=0&appv=1&dcode=other").getAsJsonObject("result").get("code").getAsString();
		// Opened directly, without zipstate or a guest account first; the join alone must store
		// the account.
		JoinFamilyActivity join = Robolectric.buildActivity(JoinFamilyActivity.class).setup().get();
		((EditText) join.findViewById(R.id.fam_code)).setText(code);
		join.findViewById(R.id.verification_imgbut).performClick();
		waitFor(() -> pref("uid") != null);
		JsonObject self = post("api/user/login", "uid=" + pref("uid")).getAsJsonObject("result").getAsJsonObject("self");
		assertEquals(self.get("gotyeUid").getAsString(), pref("gotype_id"));
		assertEquals(self.get("code").getAsString(), pref("contect_code"));
		assertEquals(WaitingActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
		// The relay showing the stored gotype_id online means the app signed in to chat with that
		// id.
		waitFor(() -> TestServer.server().relay.isOnline(pref("gotype_id")));
	}
}
