/*
 * Robolectric tests open ProgrammeDetailEpisodeActivity by a video's targetId and drive it against
 * the content server. They cover playback, the episode grid, the tablet layout, network prompts,
 * entitlement panels, late answers, the next episode, history saving and shared previews. The
 * static helpers are shared with the other test classes: network sets the active connection, and
 * runUntil polls while letting both background answers and the main looper advance. row renders
 * the first row of a type, and dialog waits for an alert with a given message. play must follow
 * open, because it waits for the player fragment the activity creates and then fires the surface
 * callbacks Robolectric never fires.
 */
package com.ixletor.tvbmytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydara.media.fragment.VisualOnPlayerFragment;
import com.cydara.member.api.TvbMembershipAuthApi;
import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.activity.SettingActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.fragment.ProgrammeDetailEpisodePlayerFragment;
import com.ixletor.tvbmytv.fragment.TVBListFragment;
import com.ixletor.tvbmytv.listrow.ProgrammeEpisodeCatchupRow;
import com.ixletor.tvbmytv.listrow.ProgrammeEpisodeHeaderRow;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The episode screen opened as the app opens it (the targetId of a video), against the content
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {

	/**
	 * Set by open(Intent) and holds the latest activity, so tests can pause it and leaveWhen can
	 * tear it down.
	 */
	ActivityController<ProgrammeDetailEpisodeActivity> controller;

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	@Before
	public void onWifi() {
		// Each test starts on connected Wi-Fi, and the mobile-data tests switch to TYPE_MOBILE
		// before opening.
		network(ConnectivityManager.TYPE_WIFI);
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) App.me.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are detailed state, type, subtype 0, isAvailable true and connection
		// state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Lets answers arrive and the main looper run, for up to ms, until done. */
	static boolean runUntil(long ms, Callable<Boolean> done) throws Exception {
		// Each pass advances 20 ms of looper time, so ms=10000 allows at most 500 checks.
		for (long t = 0; t < ms; t += 20) {
			if (done.call()) {
				return true;
			}
			// The real sleep lets background threads finish network answers, which they post to
			// the main looper that is idled next.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// One last check after the time runs out. Callers wrap the result in assertTrue.
		return done.call();
	}

	ProgrammeDetailEpisodeActivity open(Intent intent) {
		// setup() runs create, start, resume and visible, so the fragments exist when this
		// returns.
		controller = Robolectric.buildActivity(ProgrammeDetailEpisodeActivity.class, intent).setup();
		return controller.get();
	}

	ProgrammeDetailEpisodeActivity open(String targetId) {
		return open(new Intent(App.me, ProgrammeDetailEpisodeActivity.class).putExtra("targetId", targetId));
	}

	/** Waits for the player, then makes its surface as the device would (Robolectric makes none). */
	static VisualOnPlayerFragment play(final ProgrammeDetailEpisodeActivity act) throws Exception {
		// Waits for the player's view as well, because the surface is looked up inside it.
		assertTrue(runUntil(10000, () -> act.programmeDetailEpisodePlayerFragment.getPlayer() != null
				&& act.programmeDetailEpisodePlayerFragment.getPlayer().getView() != null));
		final VisualOnPlayerFragment player = (VisualOnPlayerFragment) act.programmeDetailEpisodePlayerFragment.getPlayer();
		SurfaceView surface = (SurfaceView) player.getView().findViewById(com.cydara.mediaplayer.R.id.surface);
		// Each registered callback is told the surface exists. Without this the player never
		// starts and isPlaying stays false.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// A second wait, until the inner media player exists and reports that it is playing.
		assertTrue(runUntil(10000, () -> player.getPlayer() != null && player.getPlayer().isPlaying()));
		return player;
	}

	static AlertDialog dialog(final String message) throws Exception {
		assertTrue(runUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Button handlers may post work, so the looper is drained before the caller checks the
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void episodePlaysThroughThePlayerUnderItsEpisodeList() throws Exception {
		ProgrammeDetailEpisodeActivity act = open("100102");
		VisualOnPlayerFragment player = play(act);

		// the opening is skipped, and the position advances
		int start = player.getPosition();
		// Worked: about 15000 ms ± 1000 just after play, and about 20000 ms after five seconds of
		// looper time.
		assertEquals(15000, start, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(start + 5000, player.getPosition(), 1000);

		// Video 100102 is episode 2.
		assertEquals(2, act.curVideo.get(0).episode_number);
		boolean grid = false;
		for (Object row : act.programmeDetailEpisodeTabPhoneListFragment.rows) {
			// On a phone the episode grid appears in the tab list as a ProgrammeEpisodeCatchupRow.
			grid |= row instanceof ProgrammeEpisodeCatchupRow;
		}
		assertTrue(grid);
	}

	/** The view of the list's first row of this type. */
	static View row(TVBListFragment list, Class type) {
		int pos = 0;
		// If no row of the type exists, rows.get eventually throws, which fails the calling test.
		while (!type.isInstance(list.rows.get(pos))) {
			pos++;
		}
		// A null convertView inflates a fresh view bound to the current data.
		return list.listView.getAdapter().getView(pos, null, list.listView);
	}

	/**
	 * The xlarge-land qualifier loads the tablet landscape layout. There the phone list fragment
	 * is null, and the sub list and main list are used instead.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void onATabletTheEpisodeIsUnderThePlayerAndItsStorylineBesideIt() throws Exception {
		ProgrammeDetailEpisodeActivity act = open("100102");
		play(act);
		assertEquals(null, act.programmeDetailEpisodeTabPhoneListFragment);

		// On a tablet the storyline button is on the header row of the sub list.
		row(act.programmeDetailEpisodeTabSubListFragment, ProgrammeEpisodeHeaderRow.class).findViewById(R.id.btn_story).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View story = act.programmeDetailEpisodeTabListFragment.rootView.findViewById(R.id.layout_storyline);
		// A translation of 0 means the storyline panel has slid fully into place within the second
		// idled.
		assertEquals(0f, story.getTranslationY(), 0.1f);
		assertEquals(act.curVideo.get(0).synopsis, ((TextView) story.findViewById(R.id.text_storyline_content)).getText().toString());
	}

	@Test
	public void iInfoListsTheRecipesAndShowsThePickedOne() throws Exception {
		final ProgrammeDetailEpisodeActivity act = open("100301");
		play(act);
		row(act.programmeDetailEpisodeTabPhoneListFragment, ProgrammeEpisodeHeaderRow.class).findViewById(R.id.btn_info).performClick();

		ViewGroup items = (ViewGroup) act.findViewById(R.id.layout_iinfo).findViewById(R.id.layout_select_items);
		// Video 100301 lists two recipe items, and picking the second opens the info panel with
		// its title.
		assertEquals(2, items.getChildCount());
		items.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View info = act.findViewById(R.id.layout_info);
		assertEquals(0f, info.getTranslationY(), 0.1f);
		assertEquals("食譜： 番茄炒蛋", ((TextView) info.findViewById(R.id.text_info_title)).getText().toString());
	}

	@Test
	public void anotherEpisodeOfTheGridPlaysInPlace() throws Exception {
		final ProgrammeDetailEpisodeActivity act = open("100101");
		play(act);
		ViewGroup cells = (ViewGroup) row(act.programmeDetailEpisodeTabPhoneListFragment, ProgrammeEpisodeCatchupRow.class);
		// The third cell reads "3", and its click switches to video 100103 inside the same
		// activity.
		assertEquals("3", ((TextView) cells.getChildAt(2)).getText().toString());
		cells.getChildAt(2).performClick();

		// Waits until both targetId and the fetched path refer to 100103, then calls play again
		// for the reloaded player.
		assertTrue(runUntil(10000, () -> "100103".equals(act.targetId) && act.videoPath != null
				&& act.videoPath.getVideoPath().contains("100103")));
		play(act);
		assertEquals(3, act.curVideo.get(0).episode_number);
	}

	@Test
	public void wifiOnlyOnMobileDataAsksAndSettingOpensTheSettings() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi-only is set before opening, so the prompt appears instead of playback.
		App.videoConfig.isWifiOnly = true;
		ProgrammeDetailEpisodeActivity act = open("100102");

		click(dialog(act.getString(R.string.TXT_MSG_Wifi_Only)), DialogInterface.BUTTON_NEGATIVE);

		// The negative button starts SettingActivity and finishes the screen without creating a
		// player.
		assertEquals(SettingActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		assertEquals(null, act.programmeDetailEpisodePlayerFragment.getPlayer());
	}

	@Test
	public void mobileDataAsksOnceAndDontShowAgainPlays() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		ProgrammeDetailEpisodeActivity act = open("100102");

		click(dialog(act.getString(R.string.TXT_MSG_Mobile_Msg)), DialogInterface.BUTTON_NEUTRAL);

		// Neutral is don't-show-again: it clears isNeedMobileUsageMsg and playback goes ahead.
		assertFalse(App.videoConfig.isNeedMobileUsageMsg);
		play(act);
	}

	@Test
	public void mobileDataWhilePlayingWifiOnlyPausesAndAsks() throws Exception {
		ProgrammeDetailEpisodeActivity act = open("100102");
		VisualOnPlayerFragment player = play(act);
		App.videoConfig.isWifiOnly = true;
		network(ConnectivityManager.TYPE_MOBILE);
		// Changing the shadow's network does not send this broadcast by itself, so it is sent
		// here.
		App.me.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		AlertDialog ask = dialog(act.getString(R.string.TXT_MSG_Wifi_Only));
		assertFalse(player.getPlayer().isPlaying());
		click(ask, DialogInterface.BUTTON_POSITIVE);
		// Positive resumes playback and turns Wi-Fi-only off.
		assertTrue(player.getPlayer().isPlaying());
		assertFalse(App.videoConfig.isWifiOnly);
	}

	@Test
	public void paidEpisodeNotEntitledShowsThePanelWithTheGoTVLink() throws Exception {
		final ProgrammeDetailEpisodeActivity act = open("100251");
		final View panel = act.findViewById(R.id.layout_nontitled);
		// Video 100251 is paid, and the panel appears once the signed-out entitlement answer
		// arrives.
		assertTrue(runUntil(10000, () -> panel.getVisibility() == View.VISIBLE));

		assertEquals(act.getString(R.string.TXT_Access_No_Right), ((TextView) act.findViewById(R.id.textNoRight)).getText().toString());
		// signed out: nothing to buy with coins
		assertEquals(View.GONE, act.findViewById(R.id.txt_buy_now).getVisibility());
		assertEquals(null, act.programmeDetailEpisodePlayerFragment.getPlayer());
		act.findViewById(R.id.txt_gotv_sub).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The subscription link opens through ACTION_VIEW with ServerLink.HOST_GOTV_LINK as its
		// data.
		assertEquals(ServerLink.HOST_GOTV_LINK, web.getDataString());
	}

	@Test
	public void aMemberWhoseCoinsCoverThePriceIsOfferedToBuyIt() throws Exception {
		TvbMembershipAuthApi.signIn("member-token-episode", "1");
		try {
			final ProgrammeDetailEpisodeActivity act = open("100251");
			final TextView buy = (TextView) act.findViewById(R.id.txt_buy_now);
			assertTrue(runUntil(10000, () -> act.findViewById(R.id.layout_nontitled).getVisibility() == View.VISIBLE));
			assertEquals(View.VISIBLE, buy.getVisibility());
			// Worked: the button text is the buy-confirm format filled with a price of 30.
			assertEquals(String.format(act.getString(R.string.TXT_MSG_Buy_Confirm), 30), buy.getText().toString());

			buy.performClick();
			View panel = act.findViewById(R.id.layout_buy_method_background);
			assertEquals(View.VISIBLE, panel.getVisibility());
			// The first buy method in the panel repeats the button's text.
			assertEquals(buy.getText().toString(), ((TextView) ((ViewGroup) panel.findViewById(R.id.layout_method)).getChildAt(0)).getText().toString());
		} finally {
			// Runs even when an assert fails, so the next test starts signed out.
			TvbMembershipAuthApi.signIn(null, null);
		}
	}

	@Test
	public void notEntitledBeforeThePooledStatusShowsThePanelWithNothingToBuy() throws Exception {
		TvbMembershipAuthApi.signIn("member-token-episode", "1");
		try {
			final ProgrammeDetailEpisodeActivity act = open("100251");
			final View panel = act.findViewById(R.id.layout_nontitled);
			assertTrue(runUntil(10000, () -> panel.getVisibility() == View.VISIBLE));
			// the path asked again while the pooled status is not (yet) known
			act.programmeDetailEpisodePlayerFragment.pooledStatus = null;
			// Asking for the path again while pooledStatus is null takes the unknown-status path.
			// The panel stays up, and no buy option or player appears.
			act.programmeDetailEpisodePlayerFragment.checkAndGetVideoPath();

			assertTrue(runUntil(10000, () -> panel.getVisibility() == View.VISIBLE));
			assertEquals(View.GONE, act.findViewById(R.id.txt_buy_now).getVisibility());
			assertEquals(null, act.programmeDetailEpisodePlayerFragment.getPlayer());
		} finally {
			TvbMembershipAuthApi.signIn(null, null);
		}
	}

	/** Runs the main looper one task at a time until due, lets the answers then asked for come in, and leaves with Back. */
	void leaveWhen(Callable<Boolean> due) throws Exception {
		// At most 500 single tasks. While the looper is idle, it waits up to 50 × 10 ms for a
		// background answer to post something.
		for (int step = 0; step < 500 && !due.call(); step++) {
			for (int t = 0; t < 50 && shadowOf(Looper.getMainLooper()).isIdle(); t++) {
				Thread.sleep(10);
			}
			// Runs one task at a time, so the test can stop exactly when due first becomes true.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(due.call());
		// Half a second for answers already asked for to arrive while the screen is still open.
		Thread.sleep(500);
		controller.get().onBackPressed();
		// Back followed by pause, stop and destroy, so any answer still on its way reaches a
		// destroyed screen.
		controller.pause().stop().destroy();
		SearchTest.settle();
	}

	@Test
	public void answersThatArriveAfterTheEpisodeIsLeftDoNothing() throws Exception {
		// left with the pooled status on its way, with the geo check answered, and with the video path on its way
		final ProgrammeDetailEpisodeActivity act;
		// no answer is handed to the main thread while it opens
		synchronized (Looper.getMainLooper().getQueue()) {
			// The lock is MessageQueue's own monitor, which enqueueMessage takes. Background
			// threads therefore block until open returns.
			act = open("100251");
		}
		// The first departure happens once videoData is set.
		leaveWhen(() -> act.videoData != null);
		open("100251");
		leaveWhen(() -> {
			// Reads the main queue's head message by reflection. The second departure comes when
			// that message's handler is declared inside ProgrammeDetailEpisodePlayerFragment.
			Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
			return head != null && head.getTarget() != null && head.getTarget().getClass().getEnclosingClass() == ProgrammeDetailEpisodePlayerFragment.class;
		});
		final ProgrammeDetailEpisodeActivity path = open("100251");
		// The third departure comes once the fragment's private time field is set.
		leaveWhen(() -> ReflectionHelpers.getField(path.programmeDetailEpisodePlayerFragment, "time") != null);
	}

	@Test
	public void videoTheServerDoesNotHaveShowsItsErrorCode() throws Exception {
		ProgrammeDetailEpisodeActivity act = open("100102");
		play(act);
		// as a clip row does: another id, then its path
		act.targetId = "100199";
		act.programmeDetailEpisodePlayerFragment.checkAndGetVideoPath();

		// Worked: for the unknown id the player error message carries code 11004.
		dialog(String.format(act.getString(R.string.TXT_MSG_Player_Error), "11004"));
	}

	@Test
	public void theLastSecondsPlayTheNextEpisode() throws Exception {
		final ProgrammeDetailEpisodeActivity act = open("100651");
		VisualOnPlayerFragment player = play(act);
		// Video 100651 is episode 1. After 350 seconds of looper time it reaches its last seconds
		// and 100652 loads in the same activity.
		assertEquals(1, act.curVideo.get(0).episode_number);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(350));

		assertTrue(runUntil(10000, () -> "100652".equals(act.targetId) && act.videoPath.getVideoPath().contains("100652")));
		play(act);
		assertEquals(2, act.curVideo.get(0).episode_number);
	}

	@Test
	public void historyIsSavedEveryFiveMinutesAndOnPause() throws Exception {
		ProgrammeDetailEpisodeActivity act = open("100102");
		play(act);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		// Worked: playback starts at 15 s, so after 301 s the one five-minute save holds about
		// 15000 + 300000 = 315000 ms.
		assertEquals(315000, App.me.checkVideoHistoryReturnProgress("100102"), 2000);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		controller.pause();
		// Ten more seconds bring the position near 325000, and pause saves it without waiting for
		// the next five-minute save.
		assertEquals(325000, App.me.checkVideoHistoryReturnProgress("100102"), 2000);
	}

	@Test
	public void sharedPreviewEndsAfterAMinuteAndContinueReopensTheWholeEpisode() throws Exception {
		ProgrammeDetailEpisodeActivity act = open(new Intent(App.me, ProgrammeDetailEpisodeActivity.class)
				.putExtra("targetId", "100102").putExtra("isShare", true));
		play(act);

		// After 61 seconds the one-minute preview has ended and the continue dialog shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		click(dialog(act.getString(R.string.TXT_Shared_Video_Playback_Completed_Continue)), DialogInterface.BUTTON_POSITIVE);

		Intent reopen = shadowOf(act).getNextStartedActivity();
		assertEquals(ProgrammeDetailEpisodeActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals("100102", reopen.getStringExtra("targetId"));
		// The reopened screen starts at 60000 ms, where the preview stopped, and has no isShare
		// flag.
		assertEquals("60000", reopen.getStringExtra("starttime"));
		assertFalse(reopen.getBooleanExtra("isShare", false));
		assertTrue(act.isFinishing());
	}
}
