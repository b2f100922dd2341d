/*
 * Robolectric tests that open the member zone through the side menu's first row, signed out and
 * signed in, and check what it shows and which screens its rows open. The local ContentServer is
 * started once for the class, and the session is cleared after each test, so every test starts
 * signed out. Each test reaches the member zone with menu(0). It then finds rows by their title
 * text with row and find, opens the screen a row fires with open and start, and waits for text
 * with shows, which polls through texts.
 */
package com.ixletor.tvbmytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydara.member.api.TvbMembershipAuthApi;
import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.LandingActivity;
import com.ixletor.tvbmytv.activity.ProfileEditActivity;
import com.ixletor.tvbmytv.activity.SettingAboutUsActivity;
import com.ixletor.tvbmytv.activity.TVBDrawerFragmentActivity;
import com.ixletor.tvbmytv.app.ServerLink;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The member zone, reached from the side menu's member row (on a drawer screen, which opens the
 * home screen's profile tab), against the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@BeforeClass
	public static void startServer() {
		// Started once before any test, because every screen these tests open loads its data from
		// this server.
		ContentServer.start();
	}

	@After
	public void signOut() {
		// Signing in with two nulls clears the session; the signed-out test depends on this.
		TvbMembershipAuthApi.signIn(null, null);
	}

	static String texts(Activity a) {
		StringBuilder out = new StringBuilder();
		// The tests match their expected strings, such as "Member ID | 7 |", as substrings of this
		// joined text.
		AppStart.texts(a.getWindow().getDecorView(), out);
		return out.toString();
	}

	/** The row (ProfileTextInfo, SelectTextInfo, switch) whose title reads label. */
	static View row(Activity a, String label) {
		View v = find(a.getWindow().getDecorView(), label);
		assertNotNull("no row " + label + " in" + texts(a), v);
		return v;
	}

	static View find(View v, String label) {
		// Depth-first in child order, so the first matching title wins; the parent is returned
		// because the title sits inside the clickable row.
		if (v.getId() == R.id.text_title && label.contentEquals(((TextView) v).getText())) return (View) v.getParent();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Lets answers arrive until the screen shows the text (up to about 10 s); returns its texts. */
	static String shows(Activity a, String text) {
		// Stops as soon as the text appears; on timeout the assert's message is the whole screen
		// text.
		for (int t = 0; t < 250 && !texts(a).contains(text); t++) AppStart.run(100);
		assertTrue(texts(a), texts(a).contains(text));
		return texts(a);
	}

	static Activity start(Intent intent) throws Exception {
		// The class is loaded from the intent's component name, so any screen the app starts can
		// be built; setup() runs create through visible.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Taps the row and starts the screen it opens. */
	static Activity open(Activity a, String label) throws Exception {
		row(a, label).performClick();
		return start(AppStart.next(a));
	}

	/** Taps a side-menu row on a drawer screen (About us) and starts the screen it opens. */
	static Activity menu(int row) throws Exception {
		TVBDrawerFragmentActivity screen = Robolectric.buildActivity(SettingAboutUsActivity.class).setup().get();
		// Row 0 is the member row: signed out it leads to the landing screen, signed in to the
		// member zone.
		screen.getMenu().getMenuItems().get(row).performClick();
		return start(AppStart.next(screen));
	}

	@Test
	public void memberRowSignedOutSignsInThenOpensTheMemberZone() throws Exception {
		Activity landing = menu(0);
		assertEquals(LandingActivity.class, landing.getClass());
		// The landing screen must be opened in login mode, flagged by the isLogin extra.
		assertTrue(landing.getIntent().getBooleanExtra("isLogin", false));

		// Tapping login signs in; a fresh menu(0) must then reach the zone and show member ID 1.
		landing.findViewById(R.id.text_login).performClick();
		assertTrue(TvbMembershipAuthApi.isLoggedIn());
		shows(menu(0), "Member Zone | Member ID | 1 |");
	}

	@Test
	public void memberZoneOpensEditShelfPurchasesAndWallet() throws Exception {
		TvbMembershipAuthApi.signIn("member-token-profile", "7");
		// Adds programme 1002 as a favourite with the same token as the session, so My shelf has
		// something to list.
		HttpURLConnection add = (HttpURLConnection) new URL(ServerLink.ADD_FAVORITE + "?programme_id=1002").openConnection();
		add.setRequestMethod("POST");
		add.setRequestProperty("token", "member-token-profile");
		// Checks the server accepted the favourite before the screens load.
		assertEquals(200, add.getResponseCode());

		Activity home = menu(0);
		// Waiting here lets the zone's answers arrive before any row is tapped.
		shows(home, "Member ID | 7 |");
		shows(home, "My wallet | 50 |");

		// Every row is opened from the same home activity.
		assertEquals(ProfileEditActivity.class, open(home, "Edit profile").getClass());
		shows(open(home, "My shelf"), "茶樓日記");
		shows(open(home, "My purchases"), "No records yet");
		shows(open(home, "My wallet"), "GoCoin balance | 50 | 新會員贈送");
	}
}
