/*
 * Robolectric tests of the programme page, its info screen, its photo pager and its character
 * list, each built with a targetId extra against the local ContentServer. open builds a list
 * screen and returns its TVBListFragment. count and loaded read the fragment's row list, and
 * loaded waits for rows of one type. row finds a row's view, next takes the next started intent,
 * and tab taps a tab bar entry and drains the main looper. Several tests read private fields
 * through ReflectionHelpers. Some hold a lock, either the catch-up list or the main looper's
 * queue, to stop the app's background work at a chosen step. After each test, answers still in
 * flight are settled and the session is cleared.
 */
package com.ixletor.tvbmytv;

import static com.ixletor.tvbmytv.EpisodeTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydara.member.api.TvbMembershipAuthApi;
import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.LandingActivity;
import com.ixletor.tvbmytv.activity.ProgrammeCharActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailMoreActivity;
import com.ixletor.tvbmytv.activity.ShopSubscriptionActivity;
import com.ixletor.tvbmytv.activity.TVBFragmentActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.fragment.ProgrammeDetailFragment;
import com.ixletor.tvbmytv.fragment.TVBListFragment;
import com.ixletor.tvbmytv.listrow.ProgrammeClipMore;
import com.ixletor.tvbmytv.listrow.ProgrammeClipRow;
import com.ixletor.tvbmytv.listrow.ProgrammeEpisodeRow;
import com.ixletor.tvbmytv.listrow.ProgrammeGalleryRow;
import com.ixletor.tvbmytv.listrow.ProgrammeHeaderRow;
import com.ixletor.tvbmytv.listrow.ProgrammeMoreCharRow;
import com.ixletor.tvbmytv.listrow.ProgrammeMoreDetailRow;
import com.ixletor.tvbmytv.listrow.ProgrammeVodHeaderRow;
import com.ixletor.tvbmytv.listrow.TabRow;
import com.ixletor.tvbmytv.model.FlattenedEditorialGroupItem;
import com.ixletor.tvbmytv.widget.DummyRow;
import com.redso.androidbase.widget.list.ListRow;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The programme page, its info screen, photos and characters, opened as the app opens them, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

	@BeforeClass
	public static void startServer() {
		// Started once, before any page asks it for programme data.
		ContentServer.start();
	}

	@After
	public void signOut() throws Exception {
		// answers still in flight land in this case, not in the next one
		SearchTest.settle();
		// Clears the session, so sign-in tests start signed out.
		TvbMembershipAuthApi.signIn(null, null);
	}

	static TVBListFragment open(Class<? extends TVBFragmentActivity> cls, String targetId) {
		// setup() runs the whole lifecycle, so the list fragment is attached and has begun loading
		// when this returns.
		TVBFragmentActivity act = Robolectric.buildActivity(cls, new Intent(App.me, cls).putExtra("targetId", targetId)).setup().get();
		// The cast assumes the screen puts a TVBListFragment in the home container.
		return (TVBListFragment) act.getSupportFragmentManager().findFragmentById(R.id.fragment_container_home);
	}

	static int count(TVBListFragment list, Class type) {
		int n = 0;
		for (ListRow row : list.rows) {
			// isInstance also counts subclasses of the given row type.
			n += type.isInstance(row) ? 1 : 0;
		}
		return n;
	}

	static TVBListFragment loaded(final TVBListFragment list, final Class type) throws Exception {
		// Fails unless at least one row of the type appears within runUntil's 10000 limit; the
		// fragment is returned so calls can chain.
		assertTrue(runUntil(10000, () -> count(list, type) > 0));
		return list;
	}

	static View row(TVBListFragment list, Class type) {
		return EpisodeTest.row(list, type);
	}

	static Intent next(TVBListFragment list) {
		// Robolectric removes the intent it returns, so a second call sees the next start, not the
		// same one.
		return shadowOf(list.getActivity()).getNextStartedActivity();
	}

	static void tab(View bar, int pos) {
		((ViewGroup) bar.findViewById(R.id.tab_content)).getChildAt(pos).performClick();
		// Draining the main looper runs the work the tap posted, so its effects can be checked
		// straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean selected(View bar, int pos) {
		return ((ViewGroup) bar.findViewById(R.id.tab_content)).getChildAt(pos).isSelected();
	}

	@Test
	public void programmePageShowsItsTabsInStepAndIsAddedToHistory() throws Exception {
		TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1001"), ProgrammeEpisodeRow.class);
		// The header row comes first and the in-list tab bar third.
		assertTrue(page.rows.get(0) instanceof ProgrammeHeaderRow);
		assertTrue(page.rows.get(2) instanceof TabRow);
		// Opening the page puts it at the front of the programme history.
		assertEquals("1001", App.programme_history.get(0).getProgrammeId());

		// the floating bar's clip tab: the in-list bar follows
		View floating = page.rootView.findViewById(R.id.tab_manager);
		tab(floating, 1);
		// Switching tabs replaces the catch-up episodes with clips, and the in-list bar's curtab
		// moves to 1.
		assertTrue(runUntil(1000, () -> count(page, ProgrammeClipRow.class) > 0));
		assertEquals(0, count(page, ProgrammeEpisodeRow.class));
		assertEquals(1, ((TabRow) page.rows.get(2)).curtab);

		// the in-list bar's catch-up tab: the floating bar follows
		tab(row(page, TabRow.class), 0);
		// Going back through the in-list bar restores the episodes and moves the floating bar's
		// selection to tab 0.
		assertTrue(count(page, ProgrammeEpisodeRow.class) > 0);
		assertTrue(selected(floating, 0));
		assertFalse(selected(floating, 1));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextFifteenEpisodes() throws Exception {
		final TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1005"), ProgrammeEpisodeRow.class);
		// pages of 15: on a phone the first episode is the large row, then one row each
		page.listView.setSelection(page.rows.size() - 1);
		// Selecting the last row counts as reaching the end and loads the next page.
		assertTrue(runUntil(10000, () -> count(page, ProgrammeEpisodeRow.class) == 17));

		// a refresh from the top, once the pages asked for are in, loads them again from the first, under one tab bar and indicator
		page.listView.setSelection(0);
		// Waits for the private isLoadingMore flag to clear, so the reload does not overlap a page
		// still loading.
		assertTrue(runUntil(10000, () -> !(Boolean) ReflectionHelpers.getField(page, "isLoadingMore")));
		page.reload();
		// After the reload only the first page is back (14 rows), not the 17 already shown, so the
		// refresh starts again from page one.
		assertTrue(runUntil(10000, () -> count(page, ProgrammeEpisodeRow.class) == 14));
		page.listView.setSelection(page.rows.size() - 1);
		assertTrue(runUntil(10000, () -> count(page, ProgrammeEpisodeRow.class) == 17));
		// Exactly one tab bar and one DummyRow must remain; rows kept from before the refresh
		// would make these counts larger.
		assertEquals(1, count(page, TabRow.class));
		assertEquals(1, count(page, DummyRow.class));
	}

	@Test
	public void aPageIsAddedUnderTheLockItsRowsAreBuiltUnder() throws Exception {
		final TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1001"), ProgrammeEpisodeRow.class);
		final ArrayList catchup = ReflectionHelpers.getField(page, "programmeVideoCatchup");
		// Holding the catch-up list's monitor blocks whatever adds a page to it under the same
		// lock. The reloaded list stays empty even after the answer has had 2000 to arrive.
		synchronized (catchup) {
			page.reload();
			AppStart.run(2000);
			assertEquals(0, catchup.size());
		}
		// Once the lock is released, the waiting page is added and its episode rows are built.
		assertTrue(runUntil(10000, () -> catchup.size() > 0 && count(page, ProgrammeEpisodeRow.class) > 0));
	}

	@Test
	public void episodesThatArriveAfterThePageIsLeftDoNothing() throws Exception {
		ActivityController<ProgrammeDetailActivity> page = Robolectric.buildActivity(ProgrammeDetailActivity.class,
				new Intent(App.me, ProgrammeDetailActivity.class).putExtra("targetId", "1001")).create();
		// Commits the fragment transaction now, so findFragmentById can see the list.
		page.get().getSupportFragmentManager().executePendingTransactions();
		TVBListFragment list = (TVBListFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container_home);
		final ArrayList catchup = ReflectionHelpers.getField(list, "programmeVideoCatchup");
		synchronized (catchup) {
			// the episodes come in and wait to be added
			page.start().postCreate(null).resume().visible();
			AppStart.run(2000);
		}
		// added, their rows are posted to be built: Back before they are
		for (int t = 0; t < 500 && shadowOf(Looper.getMainLooper()).isIdle(); t++) {
			Thread.sleep(10);
		}
		page.get().onBackPressed();
		page.pause().stop().destroy();
		// Lets the posted build run after destroy; no episode rows must appear.
		SearchTest.settle();
		assertEquals(0, count(list, ProgrammeEpisodeRow.class));
	}

	@Test
	public void theParsedProgrammeLeavesTheListsRowsToTheUiThread() throws Exception {
		final TVBListFragment page;
		// no answer is handed to the main thread while it opens
		synchronized (Looper.getMainLooper().getQueue()) {
			page = open(ProgrammeDetailActivity.class, "1001");
		}
		// the answers run one at a time until the detail answer is parsed; what the parse posts does not run
		for (int t = 0; t < 500 && ReflectionHelpers.getField(page, "programmeItem") == null; t++) {
			// Runs queued tasks one at a time and sleeps while the queue is empty, for up to 500
			// rounds, stopping once programmeItem is set.
			if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
			else shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(ReflectionHelpers.getField(page, "programmeItem") != null);
		// Joins threads whose class name starts with ProgrammeDetailFragment's class name, waiting
		// at most 5000 ms for each, so the parse has finished before the check below.
		for (Thread parse : Thread.getAllStackTraces().keySet()) {
			if (parse.getClass().getName().startsWith(ProgrammeDetailFragment.class.getName())) parse.join(5000);
		}
		// the list was told of every row its adapter shows
		assertEquals(page.listView.getCount(), page.listView.getAdapter().getCount());
		loaded(page, ProgrammeEpisodeRow.class);
	}

	@Test
	public void aClipGroupShowsOneRowUntilExpanded() throws Exception {
		final TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1001"), ProgrammeEpisodeRow.class);
		tab(page.rootView.findViewById(R.id.tab_manager), 1);
		// A clip group first shows a single clip row and a "more" row.
		assertEquals(1, count(page, ProgrammeClipRow.class));

		row(page, ProgrammeClipMore.class).performClick();
		// Tapping "more" shows the group's second clip and removes the "more" row.
		assertEquals(2, count(page, ProgrammeClipRow.class));
		assertEquals(0, count(page, ProgrammeClipMore.class));
	}

	@Test
	public void anEpisodeOpensThePlayerAndTheHeaderOpensTheInfo() throws Exception {
		TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1001"), ProgrammeEpisodeRow.class);
		((ViewGroup) row(page, ProgrammeEpisodeRow.class).findViewById(R.id.layout_items)).getChildAt(0).performClick();
		Intent episode = next(page);
		assertEquals(ProgrammeDetailEpisodeActivity.class.getName(), episode.getComponent().getClassName());
		assertEquals("100102", episode.getStringExtra("targetId"));

		// The header's detail button opens the info screen for the same programme.
		row(page, ProgrammeHeaderRow.class).findViewById(R.id.btn_detail).performClick();
		Intent info = next(page);
		assertEquals(ProgrammeDetailMoreActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("1001", info.getStringExtra("targetId"));
	}

	@Test
	public void theResumeBannerReopensTheEpisodeLeftUnfinished() throws Exception {
		Map entry = new HashMap();
		entry.put("video_id", "100103");
		entry.put("programme_id", "1001");
		entry.put("title", "紅色海港");
		entry.put("episode_no", "3");
		entry.put("position", "42000");
		// An unfinished entry at the front of the watch history, with a saved position, makes the
		// page show a resume banner.
		App.me.video_history.add(0, entry);
		final TVBListFragment page = open(ProgrammeDetailActivity.class, "1001");

		assertTrue(runUntil(10000, () -> page.rootView.findViewById(R.id.layout_watch_resume) != null));
		page.rootView.findViewById(R.id.layout_watch_resume).performClick();
		// The banner reopens the episode named by the entry's video_id.
		assertEquals("100103", next(page).getStringExtra("targetId"));
	}

	@Test
	public void theBookmarkSignsInThenAddsAndRemovesTheFavouriteUpToThirty() throws Exception {
		final TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1003"), ProgrammeEpisodeRow.class);
		View bookmark = page.rootView.findViewById(R.id.btn_title_right2);

		bookmark.performClick();
		// A signed-out tap goes to the landing screen instead of adding the favourite.
		Activity landing = AppStart.follow(next(page), 1000);
		assertTrue(landing instanceof LandingActivity);
		landing.findViewById(R.id.text_login).performClick();
		assertTrue(TvbMembershipAuthApi.isLoggedIn());

		bookmark.performClick();
		// Signed in, one tap adds the favourite, confirmed by a dialog; the next tap removes it.
		EpisodeTest.dialog(page.getString(R.string.TXT_FAV_Favorite_Add));
		assertTrue(bookmark.isSelected());
		assertTrue(App.me.isFav("1003"));

		bookmark.performClick();
		EpisodeTest.dialog(page.getString(R.string.TXT_FAV_Favorite_Del));
		assertFalse(bookmark.isSelected());
		assertFalse(App.me.isFav("1003"));

		// at most 30
		for (int i = 0; i < 30; i++) {
			FlattenedEditorialGroupItem fav = new FlattenedEditorialGroupItem();
			fav.programme_id = "" + (2000 + i);
			App.favs.add(fav);
		}
		bookmark.performClick();
		// At the limit, the tap shows the limit message and adds nothing.
		EpisodeTest.dialog(page.getString(R.string.TXT_MSG_Favorites_Limit));
		assertFalse(App.me.isFav("1003"));
	}

	@Test
	public void shareOffersTheProgrammeLink() throws Exception {
		TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1001"), ProgrammeEpisodeRow.class);
		page.rootView.findViewById(R.id.btn_title_right).performClick();

		ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// The last share target is tapped, and the clipboard must then hold the programme link
		// ending in pid=1001.
		targets.getAdapter().getView(targets.getAdapter().getCount() - 1, null, targets).performClick();
		ClipboardManager clip = (ClipboardManager) App.me.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("type=prog&pid=1001"));
	}

	@Test
	public void aMemberBuysWithCoinsOrAPassIsToldThePaymentIsNotDoneOrSubscribesInTheShop() throws Exception {
		// Buying requires a signed-in member, here member 3.
		TvbMembershipAuthApi.signIn("member-token-buy", "3");
		final TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1002"), ProgrammeEpisodeRow.class);
		tab(page.rootView.findViewById(R.id.tab_manager), 1);
		// The clip tab of 1002 shows exactly one paid header row.
		assertTrue(runUntil(10000, () -> count(page, ProgrammeVodHeaderRow.class) == 1));

		row(page, ProgrammeVodHeaderRow.class).findViewById(R.id.btn_buy).performClick();
		View panel = page.rootView.findViewById(R.id.layout_buy_method_background);
		assertEquals(View.VISIBLE, panel.getVisibility());
		((ViewGroup) panel.findViewById(R.id.layout_method)).getChildAt(0).performClick();
		String price = String.format(page.getString(R.string.TXT_MSG_Buy_Confirm), 30);
		EpisodeTest.click(EpisodeTest.dialog(price), DialogInterface.BUTTON_POSITIVE);
		EpisodeTest.dialog(page.getString(R.string.TXT_MSG_Purchase_Fail)).dismiss();

		// Paying with a pass fails the same way, and the paid header stays.
		panel.findViewById(R.id.btn_buy_pass).performClick();
		EpisodeTest.dialog(page.getString(R.string.TXT_MSG_Purchase_Fail));
		// nothing was bought: still on offer
		assertEquals(1, count(page, ProgrammeVodHeaderRow.class));

		panel.findViewById(R.id.btn_subscribe).performClick();
		// Subscribe opens the shop's subscription screen.
		assertEquals(ShopSubscriptionActivity.class.getName(), next(page).getComponent().getClassName());
	}

	@Test
	public void infoShowsBasicInfoThenItsServerTabs() throws Exception {
		TVBListFragment info = loaded(open(ProgrammeDetailMoreActivity.class, "1001"), ProgrammeMoreDetailRow.class);
		StringBuilder tabs = new StringBuilder();
		AppStart.texts(info.rootView.findViewById(R.id.tab_manager), tabs);
		// The tab titles, joined as AppStart.texts writes them, begin with basic info and then the
		// tabs the server lists.
		assertEquals(" | Basic info | Characters | Snapshots | Relationships", tabs.toString());
		assertEquals("紅色海港", ((TextView) row(info, ProgrammeMoreDetailRow.class).findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void theCastMapZoomsWithAPinch() throws Exception {
		TVBListFragment info = loaded(open(ProgrammeDetailMoreActivity.class, "1001"), ProgrammeMoreDetailRow.class);
		// Tab 3 shows the cast map image.
		tab(info.rootView.findViewById(R.id.tab_manager), 3);
		assertEquals(View.VISIBLE, info.rootView.findViewById(R.id.layout_cast_map).getVisibility());
		final ImageView map = (ImageView) info.rootView.findViewById(R.id.img);
		assertTrue(runUntil(10000, () -> map.getDrawable() != null));
		// The scale the image was fitted at, before any touch.
		float fit = scale(map);

		long t = 0;
		map.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 0));
		// The second finger goes down at 100 px each side of the centre, 200 apart. The moves then
		// widen this by 20 px each side at a time up to 300, 600 apart, so the fingers spread
		// three times as far and the scale must more than double.
		map.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		for (int d = 120; d <= 300; d += 20) {
			map.dispatchTouchEvent(pinch(t += 20, MotionEvent.ACTION_MOVE, d));
		}
		assertTrue(scale(map) > fit * 2);
	}

	static float scale(ImageView img) {
		float[] m = new float[9];
		img.getImageMatrix().getValues(m);
		// The matrix's x scale stands for the zoom level.
		return m[Matrix.MSCALE_X];
	}

	/** Two fingers d px each side of (400, 400); the first alone on ACTION_DOWN. */
	static MotionEvent pinch(long t, int action, int d) {
		// ACTION_DOWN carries only the first finger; every other action carries both.
		int n = action == MotionEvent.ACTION_DOWN ? 1 : 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits left of centre and finger 1 right: with d = 100 they are at x = 300
			// and x = 500.
			coords[i].x = 400 + (i == 0 ? -d : d);
			coords[i].y = 400;
		}
		// Down time 0 and event time t, with no meta state, buttons, edge flags or source.
		return MotionEvent.obtain(0, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void photosShowInRowsOfThreeAndOpenThePagerAtTheOneTapped() throws Exception {
		final TVBListFragment info = loaded(open(ProgrammeDetailMoreActivity.class, "1001"), ProgrammeMoreDetailRow.class);
		tab(info.rootView.findViewById(R.id.tab_manager), 2);
		// Four photos in rows of three make two gallery rows.
		assertTrue(runUntil(10000, () -> count(info, ProgrammeGalleryRow.class) == 2));
		// a refresh shows the same photos again
		info.reload();
		AppStart.run(1000);
		// The reload must not add the photos again, which would make four rows.
		assertEquals(2, count(info, ProgrammeGalleryRow.class));

		((ViewGroup) row(info, ProgrammeGalleryRow.class).findViewById(R.id.layout_items)).getChildAt(1).performClick();
		Intent open = next(info);
		ArrayList<String> urls = open.getStringArrayListExtra("urls");
		assertEquals(4, urls.size());
		assertEquals(1, open.getIntExtra("pos", -1));

		Activity photos = AppStart.follow(open, 1000);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// Jumps to page 2 without animation; after the looper drains, the page on screen must show
		// the third url.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(urls.get(2), shown(pager).getTag());
	}

	static View shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge equals the pager's scroll offset is the one on screen.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i).findViewById(R.id.img);
		}
		return null;
	}

	@Test
	public void charactersOpenOnTheirTabOneAtATime() throws Exception {
		final TVBListFragment chars = loaded(open(ProgrammeCharActivity.class, "1001"), ProgrammeMoreCharRow.class);
		// Two characters load, and the first one's description is checked.
		assertEquals(2, count(chars, ProgrammeMoreCharRow.class));
		assertEquals("高雪", ((TextView) row(chars, ProgrammeMoreCharRow.class).findViewById(R.id.txt_desc)).getText().toString());

		charRow(chars, 0).performClick();
		// Tapping a character selects it and shows its details; tapping another deselects the
		// first and hides its details.
		assertTrue(((ProgrammeMoreCharRow) chars.rows.get(0)).selected);
		assertEquals(View.VISIBLE, charRow(chars, 0).findViewById(R.id.layout_detail).getVisibility());
		charRow(chars, 1).performClick();
		assertFalse(((ProgrammeMoreCharRow) chars.rows.get(0)).selected);
		assertEquals(View.GONE, charRow(chars, 0).findViewById(R.id.layout_detail).getVisibility());
		assertEquals(View.VISIBLE, charRow(chars, 1).findViewById(R.id.layout_detail).getVisibility());
	}

	static View charRow(TVBListFragment list, int pos) {
		// Passing a null convertView makes a fresh view, so it reflects the row's current selected
		// state.
		return list.listView.getAdapter().getView(pos, null, list.listView);
	}
}
