/*
 * Drives the launcher activity under Robolectric against a local content server and checks where
 * each way in leads. It covers home after the splash chain, the geo-check and update dialogs, the
 * first-run tutorial pager, membership sign-in, shared links that pass through home, and push
 * extras. The helpers launch the activity, wait on the looper until a started activity or a
 * showing dialog appears, and then read it back. App, MigrationManager, ServerLink and the
 * membership API hold static state across tests, so tests that change it put it back in a finally
 * block or in the @After method.
 */
package com.ixletor.tvbmytv;

import static com.ixletor.tvbmytv.EpisodeTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydara.member.api.TvbMembershipAuthApi;
import com.google.android.gms.tagmanager.TagManager;
import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.CategoryDetailActivity;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.LandingActivity;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.manager.MigrationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Map;

/** The launcher screen: its start-up chain, the first-run tutorial, deep links and push entries. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

	@BeforeClass
	public static void startServer() {
		// Started once before any test of the class; the start-up chain's requests go to
		// ServerLink addresses, and one test makes the geo check fail by pointing it at a path
		// under ServerLink.HOST.
		ContentServer.start();
	}

	/**
	 * The poster columns scroll without end: frames come every 16 ms as the looper's clock is
	 * idled, instead of each frame moving the clock on, which would keep an idle from ending.
	 */
	@Before
	public void frames() {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	@After
	public void signOut() {
		// Signing in with nulls signs out; the register/login test leaves a session and the update
		// test sets quitApp, and both are static, so without this they would carry into the next
		// test.
		TvbMembershipAuthApi.signIn(null, null);
		App.quitApp = false;
	}

	static LandingActivity launch(Intent intent) {
		// setup() takes the activity through create, start and resume, so its start-up work is
		// already queued when this returns.
		return Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
	}

	static Intent launcher() {
		// The same intent a device's launcher sends, so the activity takes its normal start path
		// rather than a deep-link or push path.
		return App.me.getPackageManager().getLaunchIntentForPackage(App.me.getPackageName());
	}

	/** The next screen the activity starts, waiting while the answers arrive. */
	static Intent started(final Activity act, long ms) throws Exception {
		// Peeking leaves the intent queued until the wait ends, and the get then removes it, so a
		// later call sees only screens started afterwards; if nothing starts in time the result is
		// null, because the wait's outcome is not checked here.
		runUntil(ms, () -> shadowOf(act).peekNextStartedActivity() != null);
		return shadowOf(act).getNextStartedActivity();
	}

	static AlertDialog dialog(long ms) throws Exception {
		// An older, dismissed dialog can still be the latest one, hence the isShowing check; the
		// assert fails the test if no dialog shows within ms.
		assertTrue(runUntil(ms, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(final AlertDialog d, int button) throws Exception {
		d.getButton(button).performClick();
		// Waits up to a second for the click to dismiss the dialog, so listeners that run on
		// dismissal have run before the caller goes on.
		runUntil(1000, () -> !d.isShowing());
	}

	static String message(AlertDialog d) {
		// The shadow keeps the message that was set on the dialog, which the tests compare with
		// string resources.
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void startupChainGoesHomeInTheStoredStyle() throws Exception {
		// The value stored here comes back as the home intent's mode extra, as the asserts below
		// show.
		App.me.setFirstLoaded(1);
		LandingActivity act = launch(launcher());

		// The chain makes several server round trips before it goes home, hence the long budget.
		Intent home = started(act, 15000);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra("mode", -1));
		assertEquals("HK", MigrationManager.country);
		assertTrue(App.isGTMInited);
		boolean appStart = false;
		// Scans every map pushed to the Tag Manager data layer and ORs the matches, so one
		// appStart event anywhere in the list is enough.
		for (Map<String, Object> pushed : TagManager.getInstance(App.me).getDataLayer().getPushed()) {
			appStart |= "appStart".equals(pushed.get("event"));
		}
		assertTrue(appStart);
		assertTrue(act.isFinishing());
	}

	@Test
	public void backOnTheSplashLeavesWithoutGoingHome() throws Exception {
		App.me.setFirstLoaded(1);
		LandingActivity act = launch(launcher());
		act.onBackPressed();
		// A condition that never holds makes the wait use all 12 s, so any delayed step of the
		// splash would fire; none may start home after back.
		runUntil(12000, () -> false);
		assertTrue(act.isFinishing());
		assertNull(shadowOf(act).peekNextStartedActivity());
	}

	@Test
	public void aFailedGeoCheckAsksThenGoesOn() throws Exception {
		App.me.setFirstLoaded(0);
		String geo = ServerLink.CHECK_GEO_BLOCK;
		// A path the server does not serve makes the geo request fail; the static field is put
		// back in finally so later tests check normally.
		ServerLink.CHECK_GEO_BLOCK = ServerLink.HOST + "/no_such_api";
		try {
			LandingActivity act = launch(launcher());
			AlertDialog blocked = dialog(10000);
			assertEquals(act.getString(R.string.TXT_MSG_Geo_Checking_Fail), message(blocked));
			// Not cancelable, so back cannot dismiss it, and nothing starts until the button is
			// pressed.
			assertFalse(shadowOf(blocked).isCancelable());
			assertNull(shadowOf(act).peekNextStartedActivity());

			// Clicked without the helper because started() below waits for home anyway.
			blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(HomeActivity.class.getName(), started(act, 15000).getComponent().getClassName());
		} finally {
			ServerLink.CHECK_GEO_BLOCK = geo;
		}
	}

	@Test
	public void aRequiredUpdateOffersTheStoreAndQuitsEitherWay() throws Exception {
		App.me.setFirstLoaded(0);
		// Lowers the installed version name so that the version the server requires is newer than
		// it and the update dialog comes up.
		shadowOf(App.me.getPackageManager()).getInternalMutablePackageInfo(App.me.getPackageName()).versionName = "0.9.0";
		LandingActivity act = launch(launcher());
		AlertDialog update = dialog(10000);
		assertFalse(shadowOf(update).isCancelable());
		click(update, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(act).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.ixletor.tvbmytv"), store.getData());
		assertTrue(act.isFinishing());
		// The quit flag is static and is cleared in signOut.
		assertTrue(App.quitApp);

		// Clears the shadow's record of dialogs so that the second launch's dialog becomes the
		// latest one.
		ShadowAlertDialog.reset();
		act = launch(launcher());
		click(dialog(10000), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(act.isFinishing());
		// Declining also finishes the activity, but it opens no store page.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	/** A first run: the tutorial comes up over the posters once they loaded. */
	static LandingActivity firstRun() throws Exception {
		final LandingActivity act = launch(launcher());
		// The pager becomes visible only after the posters load; the extra 400 ms of idling lets
		// the indicator and bottom bar settle at the zero translations asserted later.
		assertTrue(runUntil(10000, () -> act.findViewById(R.id.pager).getVisibility() == View.VISIBLE));
		runUntil(400, () -> false);
		return act;
	}

	@Test
	public void firstRunShowsTheTutorialAndItsLastPageGoesHome() throws Exception {
		LandingActivity act = firstRun();
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		// Six tutorial pages and one indicator dot for each.
		assertEquals(6, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) act.findViewById(R.id.pager_indicator);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(6, dots.getChildCount());
		assertEquals(0f, dots.getTranslationY(), 0.1f);
		assertEquals(0f, act.findViewById(R.id.layout_bot).getTranslationY(), 0.1f);
		assertEquals(View.VISIBLE, act.findViewById(R.id.text_skip).getVisibility());

		// Reaching the last page (index 5) starts home without any click, so the intent is already
		// queued and needs no wait.
		pager.setCurrentItem(5);
		assertEquals(HomeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, App.hasUserWatchedIntro);
		assertTrue(act.isFinishing());

		// the intro is remembered: one page next time
		assertEquals(1, ((ViewPager) launch(launcher()).findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void registerAndLoginSignInThroughTheMembershipScreen() throws Exception {
		LandingActivity act = launch(launcher());
		// Signing in from this screen also counts as having seen the intro.
		act.findViewById(R.id.text_login).performClick();
		assertTrue(TvbMembershipAuthApi.isLoggedIn());
		assertEquals(1, App.hasUserWatchedIntro);

		// Signs out between the two paths so that the register button must sign in again for its
		// assert to hold.
		TvbMembershipAuthApi.signIn(null, null);
		act.findViewById(R.id.text_reg).performClick();
		assertTrue(TvbMembershipAuthApi.isLoggedIn());
	}

	@Test
	public void laterAndSkipGoHomeRememberingTheIntro() throws Exception {
		LandingActivity act = firstRun();
		act.findViewById(R.id.text_later).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, App.hasUserWatchedIntro);

		// Skip also goes home and finishes the activity, even after later has already started home
		// once.
		act.findViewById(R.id.text_skip).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void forcedLoginShowsTheBarAtOnceAndLaterOnlyCloses() throws Exception {
		App.me.setFirstLoaded(0);
		// With isLogin the bottom bar is in place at once and the pager has one page, even though
		// firstLoaded is 0.
		LandingActivity act = launch(new Intent(App.me, LandingActivity.class).putExtra("isLogin", true));
		runUntil(12000, () -> false);
		assertEquals(0f, act.findViewById(R.id.layout_bot).getTranslationY(), 0.1f);
		assertEquals(1, ((ViewPager) act.findViewById(R.id.pager)).getAdapter().getCount());
		// the splash never goes home in this mode
		assertNull(shadowOf(act).peekNextStartedActivity());

		act.findViewById(R.id.text_later).performClick();
		// In this mode later only closes the screen and starts nothing.
		assertTrue(act.isFinishing());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void theBackgroundScrollsColumnsOfTheStartupPosters() throws Exception {
		LandingActivity act = firstRun();
		ViewGroup columns = (ViewGroup) act.findViewById(R.id.listview_container);
		// Three scrolling columns, each filled with startup poster names as its string items.
		assertEquals(3, columns.getChildCount());
		ListView column = (ListView) columns.getChildAt(0);
		assertTrue(((String) column.getAdapter().getItem(0)).contains("poster_startup"));

		int pos = column.getFirstVisiblePosition(), top = column.getChildAt(0).getTop();
		// With frames paused at 16 ms, 2 s of idling delivers about 2000 / 16 = 125 frames, enough
		// to move the first visible item or its top offset.
		runUntil(2000, () -> false);
		assertTrue(pos != column.getFirstVisiblePosition() || top != column.getChildAt(0).getTop());
	}

	@Test
	public void aSharedLinkGoesHomeWhichOpensTheEpisode() throws Exception {
		App.me.setFirstLoaded(0);
		// A share-scheme link whose query gives the type, programme and video that home later
		// uses.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mytv://share?type=vod&programme=1001&video=100102"));
		MigrationManager.firstLoad = false;
		Intent homeIntent = started(launch(link), 15000);
		// The landing screen hands the link's type on to home, and home then starts the episode
		// screen with the video id as targetId and isShare set.
		assertEquals("vod", homeIntent.getStringExtra("type"));
		Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		Intent episode = shadowOf(home).getNextStartedActivity();
		assertEquals(ProgrammeDetailEpisodeActivity.class.getName(), episode.getComponent().getClassName());
		assertEquals("100102", episode.getStringExtra("targetId"));
		assertTrue(episode.getBooleanExtra("isShare", false));
	}

	/** The screen a home opened with a shared link of the given query goes on to. */
	static Intent shared(String type, String video) {
		// Builds home directly with the link's query values as extras, the shape the landing
		// screen forwards, which skips the splash chain.
		Intent intent = new Intent(App.me, HomeActivity.class).putExtra("type", type).putExtra("programme", "1001").putExtra("video", video);
		// Null when home starts no screen for these extras.
		return shadowOf(Robolectric.buildActivity(HomeActivity.class, intent).setup().get()).getNextStartedActivity();
	}

	@Test
	public void aSharedLiveOrProgrammeLinkOpensThatScreen() {
		MigrationManager.firstLoad = false;
		// Without a video, a live link opens live TV and a vod link opens the programme page with
		// the programme id as targetId; a vod link with a video opens the episode, as the previous
		// test shows.
		assertEquals(LiveActivity.class.getName(), shared("live", null).getComponent().getClassName());
		Intent programme = shared("vod", null);
		assertEquals(ProgrammeDetailActivity.class.getName(), programme.getComponent().getClassName());
		assertEquals("1001", programme.getStringExtra("targetId"));
	}

	@Test
	public void aPushOpensItsPageInANewTaskAlsoBeforeTheTutorial() throws Exception {
		// Each row holds the goPage value, the extra's key, the extra's value and the screen
		// expected.
		Object[][] pushes = {
				{"HomeActivity", "mode", 1, HomeActivity.class},
				{"LiveActivity", "targetId", "jade", LiveActivity.class},
				{"CategoryDetailActivity", "targetPath", "drama", CategoryDetailActivity.class},
				{"ProgrammeDetailActivity", "targetId", "1001", ProgrammeDetailActivity.class},
				{"ProgrammeDetailEpisodeActivity", "targetId", "100102", ProgrammeDetailEpisodeActivity.class}};
		for (Object[] push : pushes) {
			Intent intent = new Intent(App.me, LandingActivity.class).putExtra("goPage", (String) push[0]);
			// Only the home row has an Integer value; it also gets subMode 1.
			if (push[2] instanceof Integer) {
				intent.putExtra((String) push[1], (Integer) push[2]).putExtra("subMode", 1);
			} else {
				intent.putExtra((String) push[1], (String) push[2]);
			}
			LandingActivity act = launch(intent);
			// A 3 s wait, far below the 15 s the launcher path is given, with no first-load
			// setting, so the push is handled even on a first run.
			Intent page = started(act, 3000);
			assertEquals(((Class) push[3]).getName(), page.getComponent().getClassName());
			// Compared with equals on the boxed values, so the Integer 1 matches an int extra as
			// well as the strings.
			assertEquals(push[2], page.getExtras().get((String) push[1]));
			// Every push entry clears the task, so the page opens as the root of a new task.
			assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		}
	}
}
