/*
 * Opens the live TV activity, brings its player to playing by firing the surface callbacks a
 * device would, and checks channel picking, the guide, geo and network prompts, sharing and full
 * screen. Network type is set through EpisodeTest helpers, to wifi before each test, and dialogs
 * are found by their message and clicked through the same helpers. Channel cells are read by
 * asking the list adapter for a fresh view of each channel row, so they show the rows' current
 * data rather than views on screen. App.videoConfig flags and ServerLink URLs are static, and
 * tests that change them rely on that or put them back.
 */
package com.ixletor.tvbmytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydara.media.fragment.VisualOnPlayerFragment;
import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.fragment.TVBListFragment;
import com.ixletor.tvbmytv.listrow.LiveEPGRow;
import com.ixletor.tvbmytv.listrow.LiveEPGTopRow;
import com.ixletor.tvbmytv.listrow.LiveRow;
import com.ixletor.tvbmytv.model.LiveChannelEPG;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** Live TV opened as the app opens it (no extra, or a channel as targetId), against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * Holds the controller of the latest open() so a test can pause, destroy or reconfigure that
	 * activity.
	 */
	ActivityController<LiveActivity> controller;

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	@Before
	public void onWifi() {
		// Wifi by default, so the mobile data prompts appear only in tests that switch networks.
		EpisodeTest.network(ConnectivityManager.TYPE_WIFI);
	}

	LiveActivity open(String targetId) {
		// A null targetId reads back as null just as a missing extra does, so open(null) behaves
		// like opening with no channel.
		controller = Robolectric.buildActivity(LiveActivity.class, new Intent(App.me, LiveActivity.class).putExtra("targetId", targetId)).setup();
		return controller.get();
	}

	/** Waits for the player of the channel, makes its surface as the device would, and waits for it to play. */
	static void play(final LiveActivity act, String channel) throws Exception {
		// The wait needs the player's video_path to be this channel's stream, so a player left
		// from the previous channel does not count.
		final String stream = "http://media.example/hls/live/" + channel + ".m3u8";
		assertTrue(EpisodeTest.runUntil(10000, () -> act.livePlayerFragment.getPlayer() != null
				&& act.livePlayerFragment.getPlayer().getView() != null
				&& stream.equals(act.livePlayerFragment.getPlayer().getArguments().getString("video_path"))));
		VisualOnPlayerFragment player = (VisualOnPlayerFragment) act.livePlayerFragment.getPlayer();
		android.view.SurfaceView surface = (android.view.SurfaceView) player.getView().findViewById(com.cydara.mediaplayer.R.id.surface);
		// The fake holder keeps the callbacks the player registered; each is told that the surface
		// exists, which Robolectric never does by itself.
		for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// getPlayer() here is the fragment's media player, which must report playing.
		assertTrue(EpisodeTest.runUntil(10000, () -> player.getPlayer() != null && player.getPlayer().isPlaying()));
	}

	/** The channel cells of the list's channel rows. */
	static ArrayList<View> cells(TVBListFragment list) {
		ArrayList<View> cells = new ArrayList<View>();
		// Row index equals adapter position; only LiveRow rows hold channel cells, and other rows
		// are skipped.
		for (int i = 0; i < list.rows.size(); i++) {
			if (list.rows.get(i) instanceof LiveRow) {
				// Passing a null convertView builds a new view each call, so the cells are
				// detached copies and must be fetched again after any change.
				ViewGroup row = (ViewGroup) list.listView.getAdapter().getView(i, null, list.listView).findViewById(R.id.container);
				for (int c = 0; c < row.getChildCount(); c++) cells.add(row.getChildAt(c));
			}
		}
		return cells;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void theFirstChannelPlaysItsLiveLinkUnderItsTitleAndIsPickedInTheChannelList() throws Exception {
		LiveActivity act = open(null);

		play(act, "jade");
		assertEquals("翡翠台", act.liveTopFragment.getTitle().getText().toString());
		ArrayList<View> cells = cells(act.liveEPGFragment);
		// The server lists three channels; the first is picked when no target is given.
		assertEquals(3, cells.size());
		assertTrue(cells.get(0).isSelected());
		assertFalse(cells.get(1).isSelected());
		// On the default phone configuration there is no side list.
		assertEquals(View.GONE, act.findViewById(R.id.fragment_container_side).getVisibility());
	}

	@Test
	public void theTargetChannelPlaysAnotherIsPickedInPlaceAndStaysCurrentNextTime() throws Exception {
		LiveActivity act = open("j2");
		play(act, "j2");

		// Cell 2 is the third channel, whose stream the next wait expects.
		cells(act.liveEPGFragment).get(2).performClick();
		play(act, "inews");
		assertEquals("互動新聞台", act.liveTopFragment.getTitle().getText().toString());
		// Cells are fetched again because the earlier views are detached copies.
		assertTrue(cells(act.liveEPGFragment).get(2).isSelected());

		// from the shortcut bar, with no channel named
		controller.pause().stop().destroy();
		// Reopened with no channel, it plays the channel picked last time, which shows the pick is
		// stored.
		play(open(null), "inews");
	}

	@Test
	public void outsideTheAllowedCountriesItLeavesForHome() throws Exception {
		String check = ServerLink.CHECK_GEO_BLOCK;
		// A path the server does not serve makes the geo check fail; the URL is put back in
		// finally even if the dialog never shows.
		ServerLink.CHECK_GEO_BLOCK = ServerLink.HOST + "/no_such_check";
		LiveActivity act = open(null);
		try {
			EpisodeTest.click(EpisodeTest.dialog(act.getString(R.string.TXT_MSG_Geo_Checking_Fail)), DialogInterface.BUTTON_POSITIVE);
		} finally {
			ServerLink.CHECK_GEO_BLOCK = check;
		}

		Intent home = shadowOf(act).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Home opens with mode 0, and no player was ever made.
		assertEquals(0, home.getIntExtra("mode", -1));
		assertTrue(act.isFinishing());
		assertEquals(null, act.livePlayerFragment.getPlayer());
	}

	@Test
	public void onMobileDataWifiOnlyAsksAndSettingOpensTheSettingsTabWhileOkPlays() throws Exception {
		EpisodeTest.network(ConnectivityManager.TYPE_MOBILE);
		// isWifiOnly is static; the OK path below clears it.
		App.videoConfig.isWifiOnly = true;
		LiveActivity act = open(null);
		EpisodeTest.click(EpisodeTest.dialog(act.getString(R.string.TXT_MSG_Wifi_Only)), DialogInterface.BUTTON_NEGATIVE);

		Intent home = shadowOf(act).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The negative button opens home in mode 5, the settings tab the test name refers to.
		assertEquals(5, home.getIntExtra("mode", -1));
		assertTrue(act.isFinishing());

		act = open(null);
		EpisodeTest.click(EpisodeTest.dialog(act.getString(R.string.TXT_MSG_Wifi_Only)), DialogInterface.BUTTON_POSITIVE);
		// mobile data was just accepted: no usage prompt follows
		play(act, "jade");
		assertFalse(App.videoConfig.isWifiOnly);
		// The latest dialog is still the wifi-only prompt, so accepting mobile data there skipped
		// the usage prompt.
		assertEquals(act.getString(R.string.TXT_MSG_Wifi_Only), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void onMobileDataTheUsagePromptCancelsOrPlaysWithoutAskingAgain() throws Exception {
		EpisodeTest.network(ConnectivityManager.TYPE_MOBILE);
		LiveActivity act = open(null);
		// Cancelling the usage prompt closes live TV before a player is made.
		EpisodeTest.click(EpisodeTest.dialog(act.getString(R.string.TXT_MSG_Mobile_Msg)), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(act.isFinishing());
		assertEquals(null, act.livePlayerFragment.getPlayer());

		act = open(null);
		// The neutral button plays and turns the usage prompt off, as isNeedMobileUsageMsg shows.
		EpisodeTest.click(EpisodeTest.dialog(act.getString(R.string.TXT_MSG_Mobile_Msg)), DialogInterface.BUTTON_NEUTRAL);
		play(act, "jade");
		assertFalse(App.videoConfig.isNeedMobileUsageMsg);
	}

	@Test
	public void thePickerShowsWhatIsOnAirAndIsPolledEveryMinuteWhileTheScreenShows() throws Exception {
		final LiveActivity act = open(null);
		play(act, "jade");
		assertTrue(EpisodeTest.runUntil(10000, () -> act.liveChannels.get(1).curEPG != null));
		final String onAir = act.liveChannels.get(1).curEPG.title_zh;
		assertEquals(onAir, text(cells(act.liveEPGFragment).get(1), R.id.text_epg));

		// Clearing the programme on air and idling past 60 s makes the minute poll fill it in
		// again, which the wait checks through the cell text.
		act.liveChannels.get(1).curEPG = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(EpisodeTest.runUntil(10000, () -> onAir.equals(text(cells(act.liveEPGFragment).get(1), R.id.text_epg))));

		// Once paused, the same 61 s brings no refresh, so the cleared programme leaves the cell
		// text empty.
		controller.pause();
		act.liveChannels.get(1).curEPG = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		AppStart.run(1000);
		assertEquals("", text(cells(act.liveEPGFragment).get(1), R.id.text_epg));
	}

	/** Waits until the guide beside the player runs from the channel's programme on air to the day's end. */
	static void guideFromOnAir(final LiveActivity act, final int channel) throws Exception {
		final TVBListFragment epg = act.liveEPGFragment;
		assertTrue(EpisodeTest.runUntil(10000, () -> {
			ArrayList<LiveChannelEPG> today = act.liveChannels.get(channel).todayEpgs;
			// indexOf gives -1 while today's list is missing or does not yet hold the programme on
			// air.
			int onAir = today == null ? -1 : today.indexOf(act.liveChannels.get(channel).curEPG);
			// Two leading rows, then the entries from the one on air onward: with 10 entries and
			// the one on air at index 3, 2 + 10 - 3 = 9 rows, and row 2 must show index 3's title.
			return onAir >= 0 && epg.rows.size() == 2 + today.size() - onAir && epg.rows.get(2) instanceof LiveEPGRow
					&& today.get(onAir).title_zh.equals(text(epg.listView.getAdapter().getView(2, null, epg.listView), R.id.text_title));
		}));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void onATabletInLandscapeTheChannelsAreBesideAndTheGuideRunsFromWhatIsOnAir() throws Exception {
		final LiveActivity act = open("inews");
		play(act, "inews");
		assertEquals(View.VISIBLE, act.findViewById(R.id.fragment_container_side).getVisibility());
		// On a landscape tablet the side list holds the channel cells, and the target inews is
		// cell 2.
		assertTrue(cells(act.liveChannelListFragment).get(2).isSelected());
		guideFromOnAir(act, 2);

		cells(act.liveChannelListFragment).get(1).performClick();
		play(act, "j2");
		guideFromOnAir(act, 1);

		// turned to portrait, the list beside goes and the guide gives way to the channel picker
		Configuration port = new Configuration(act.getResources().getConfiguration());
		// The qualifier change makes resources resolve as portrait, and the copied configuration
		// takes the new width and height from the app before it is delivered.
		RuntimeEnvironment.setQualifiers("+port");
		port.orientation = Configuration.ORIENTATION_PORTRAIT;
		port.screenWidthDp = App.me.getResources().getConfiguration().screenWidthDp;
		port.screenHeightDp = App.me.getResources().getConfiguration().screenHeightDp;
		controller.configurationChange(port);
		AppStart.run(500);
		assertEquals(View.GONE, act.findViewById(R.id.fragment_container_side).getVisibility());
		// In portrait the channel picker is back in the list under the player, with j2 still
		// picked.
		assertTrue(cells(act.liveEPGFragment).get(1).isSelected());
	}

	@Test
	public void theChannelIsSharedWithItsLink() throws Exception {
		LiveActivity act = open("j2");
		play(act, "j2");
		View top = EpisodeTest.row(act.liveEPGFragment, LiveEPGTopRow.class);
		top.findViewById(R.id.top_img_share).performClick();

		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// The share dialog's last item puts the text on the clipboard.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		ClipboardManager clipboard = (ClipboardManager) App.me.getSystemService(Context.CLIPBOARD_SERVICE);
		String shared = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		// The text ends with the live share link carrying the channel id.
		assertTrue(shared, shared.endsWith(" # myTV # " + ServerLink.HOST_SHARE + "/?product=mytv&type=live&channel=j2"));
	}

	@Test
	public void fullScreenFillsTheScreenWithThePlayerAndBack() throws Exception {
		LiveActivity act = open(null);
		play(act, "jade");
		View player = act.findViewById(R.id.fragment_container_player);
		View fullscreen = act.livePlayerFragment.getPlayer().getView().findViewById(com.cydara.mediaplayer.R.id.fullscreen);

		fullscreen.performClick();
		// Full screen asks for sensor landscape, lets the player fill the parent and hides the top
		// bar.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
		assertEquals(View.GONE, act.findViewById(R.id.fragment_container_top).getVisibility());

		fullscreen.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
		// Back in portrait the player is 16:9 by width, e.g. a 320 wide screen gives 320 * 9 / 16
		// = 180.
		assertEquals(App.screenWidth() * 9 / 16, player.getLayoutParams().height);
		assertEquals(View.VISIBLE, act.findViewById(R.id.fragment_container_top).getVisibility());
	}

	@Test
	public void turningToMobileDataWithWifiOnlyBeforeThePlayerIsMadeAsksAgain() throws Exception {
		EpisodeTest.network(ConnectivityManager.TYPE_MOBILE);
		App.videoConfig.isWifiOnly = true;
		LiveActivity act = open(null);
		android.app.AlertDialog first = EpisodeTest.dialog(act.getString(R.string.TXT_MSG_Wifi_Only));

		// A connectivity broadcast while the first prompt is still up brings a new prompt with the
		// same message, and no player is made.
		App.me.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(EpisodeTest.runUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != first));
		assertEquals(act.getString(R.string.TXT_MSG_Wifi_Only), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, act.livePlayerFragment.getPlayer());
	}

	@Test
	public void turningToMobileDataWithWifiOnlyStopsAndAsksAndOkPlaysAgainAfterTheUsagePrompt() throws Exception {
		LiveActivity act = open(null);
		play(act, "jade");
		// Kept so the wait below can see that a new player replaces it after the prompts.
		VisualOnPlayerFragment player = (VisualOnPlayerFragment) act.livePlayerFragment.getPlayer();
		App.videoConfig.isWifiOnly = true;
		EpisodeTest.network(ConnectivityManager.TYPE_MOBILE);
		App.me.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		android.app.AlertDialog ask = EpisodeTest.dialog(act.getString(R.string.TXT_MSG_Wifi_Only));
		// The network change pauses the player while the wifi-only prompt is up.
		assertFalse(player.getPlayer().isPlaying());
		EpisodeTest.click(ask, DialogInterface.BUTTON_POSITIVE);
		// After accepting mobile data, the usage prompt still comes, because its flag is still set
		// in this test.
		EpisodeTest.click(EpisodeTest.dialog(act.getString(R.string.TXT_MSG_Mobile_Msg)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(EpisodeTest.runUntil(10000, () -> act.livePlayerFragment.getPlayer() != player));
		play(act, "jade");
		assertFalse(App.videoConfig.isWifiOnly);
	}
}
