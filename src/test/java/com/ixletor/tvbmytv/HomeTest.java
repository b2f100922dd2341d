/*
 * Robolectric tests cover HomeActivity's tabs by mode, the home feed loaded from the content
 * server, the migration promo started by the first home of a process, and the editorial and
 * episode group screens. home builds the activity for a mode, tab reads whatever fragment fills
 * the home container, and feed waits until the feed is fully bound. card, row and tap render a row
 * and capture the activity its click started. prompt sets MigrationManager's static firstLoad and
 * country, which noPrompt resets before every test because statics outlive a test. group builds
 * either group screen with the same title extra and waits for rows of the expected type.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydara.media.fragment.VisualOnPlayerFragment;
import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.EditorialGroupActivity;
import com.ixletor.tvbmytv.activity.EpisodeGroupActivity;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.activity.MigrationPlayerActivity;
import com.ixletor.tvbmytv.activity.ProgrammeActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.activity.SearchActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.fragment.CategoryFragment;
import com.ixletor.tvbmytv.fragment.EditorialGroupFragment;
import com.ixletor.tvbmytv.fragment.HomeFragment;
import com.ixletor.tvbmytv.fragment.MigrationPlayerFragment;
import com.ixletor.tvbmytv.fragment.ProfileFragment;
import com.ixletor.tvbmytv.fragment.SettingFragment;
import com.ixletor.tvbmytv.fragment.ShopFragment;
import com.ixletor.tvbmytv.fragment.TVBListFragment;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.EditorialBannerItemRow;
import com.ixletor.tvbmytv.listrow.EditorialGroup1Row;
import com.ixletor.tvbmytv.listrow.EditorialGroup2Row;
import com.ixletor.tvbmytv.listrow.EditorialGroup3Row;
import com.ixletor.tvbmytv.listrow.EditorialGroup5Row;
import com.ixletor.tvbmytv.listrow.EditorialGroupHeaderRow;
import com.ixletor.tvbmytv.listrow.EditorialItemType1Row;
import com.ixletor.tvbmytv.listrow.EditorialItemType2Row;
import com.ixletor.tvbmytv.listrow.FeatureBannerRow;
import com.ixletor.tvbmytv.manager.MigrationManager;
import com.ixletor.tvbmytv.model.Migration;
import com.redso.androidbase.widget.list.ListRow;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The main tabbed screen, its home feed, the migration prompt and the editorial group grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	@Before
	public void noPrompt() {
		MigrationManager.firstLoad = false;
		// Country is cleared too, so a country set by prompt in one test does not carry into the
		// next.
		MigrationManager.country = null;
	}

	static HomeActivity home(int mode) {
		// mode picks the opening tab. By the array in the first test, 0 is home, 1 category, 3
		// shop, 4 profile and 5 setting.
		return Robolectric.buildActivity(HomeActivity.class, new Intent(App.me, HomeActivity.class).putExtra("mode", mode)).setup().get();
	}

	static Fragment tab(HomeActivity act) {
		// Every tab shares this container, so this returns whichever tab is current.
		return act.getSupportFragmentManager().findFragmentById(R.id.fragment_container_home);
	}

	/** The home feed once every row is bound (the 44 dp spacer ends it). */
	static HomeFragment feed(final HomeActivity act) throws Exception {
		assertTrue(runUntil(10000, () -> {
			TVBListFragment f = (TVBListFragment) tab(act);
			// Done when the first row is the feature banner and the last is the spacer.
			return f.rows.size() > 1 && f.rows.get(0) instanceof FeatureBannerRow && f.rows.get(f.rows.size() - 1) instanceof DummyHeightRow;
		}));
		return (HomeFragment) tab(act);
	}

	static int count(TVBListFragment list, Class type) {
		int n = 0;
		for (ListRow row : list.rows) {
			// isInstance also counts rows whose class extends type.
			n += type.isInstance(row) ? 1 : 0;
		}
		return n;
	}

	static View row(TVBListFragment list, Class type) {
		return EpisodeTest.row(list, type);
	}

	static Intent tap(Activity act, View v) {
		v.performClick();
		// getNextStartedActivity removes the intent it returns, so each tap sees only what its own
		// click started, or null.
		return shadowOf(act).getNextStartedActivity();
	}

	/** The first card of the first row of this type. */
	static View card(TVBListFragment list, Class type) {
		// Cards sit inside the row's layout_items container.
		return ((ViewGroup) row(list, type).findViewById(R.id.layout_items)).getChildAt(0);
	}

	@Test
	public void eachModeShowsItsTabAndChangeFragmentReusesThem() {
		HomeActivity act = home(3);
		assertTrue(tab(act) instanceof ShopFragment);
		Class[] tabs = {HomeFragment.class, CategoryFragment.class, null, ShopFragment.class, ProfileFragment.class, SettingFragment.class};
		for (int mode : new int[]{0, 1, 4, 5}) {
			act.changeFragment(mode);
			// Draining the looper runs changeFragment's fragment transaction.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(tabs[mode], tab(act).getClass());
		}
		Fragment category = act.getSupportFragmentManager().findFragmentById(R.id.fragment_container_home);
		act.changeFragment(1);
		assertTrue(category == tab(act));
	}

	@Test
	public void theFeedHasTheBannerEveryDisplayTypeAndThreeAdSlots() throws Exception {
		HomeFragment feed = feed(home(0));
		assertEquals(2, count(feed, EditorialGroup1Row.class));
		// Worked: with one EditorialGroup3Row, this needs two rows counted as EditorialGroup2Row.
		assertEquals(1, count(feed, EditorialGroup2Row.class) - count(feed, EditorialGroup3Row.class));
		assertEquals(1, count(feed, EditorialGroup3Row.class));
		assertEquals(1, count(feed, EditorialBannerItemRow.class));
		assertEquals(2, count(feed, EditorialGroup5Row.class));
		assertEquals(3, count(feed, AdRow.class));
		// Three ad slots, one of them at position 2.
		assertTrue(feed.rows.get(2) instanceof AdRow);
		// the two banner groups in a row are merged into one strip
		assertEquals(2, ((ViewGroup) row(feed, EditorialBannerItemRow.class).findViewById(R.id.layout_items)).getChildCount());
	}

	@Test
	public void feedRowsOpenProgrammeEpisodeAndGroup() throws Exception {
		HomeActivity act = home(0);
		HomeFragment feed = feed(act);
		// The first card of the first EditorialGroup1Row opens programme 1001 with isEditorial
		// set.
		Intent programme = tap(act, card(feed, EditorialGroup1Row.class));
		assertEquals(ProgrammeDetailActivity.class.getName(), programme.getComponent().getClassName());
		assertEquals("1001", programme.getStringExtra("targetId"));
		assertTrue(programme.getBooleanExtra("isEditorial", false));

		Intent episode = tap(act, card(feed, EditorialGroup2Row.class));
		assertEquals(ProgrammeDetailEpisodeActivity.class.getName(), episode.getComponent().getClassName());
		assertEquals("100104", episode.getStringExtra("targetId"));

		// The header row itself opens the group screen with id 11 and its name.
		Intent more = tap(act, row(feed, EditorialGroupHeaderRow.class));
		assertEquals(EditorialGroupActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("11", more.getStringExtra("targetId"));
		assertEquals("熱播劇集", more.getStringExtra("targetName"));

		// A card in a display-type-5 row opens a group (16), not a programme.
		Intent group = tap(act, card(feed, EditorialGroup5Row.class));
		assertEquals(EditorialGroupActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("16", group.getStringExtra("targetId"));
	}

	@Test
	public void featureBannerPagesOpenTheirTargets() throws Exception {
		HomeActivity act = home(0);
		HomeFragment feed = feed(act);
		ViewPager pager = (ViewPager) row(feed, FeatureBannerRow.class);
		assertEquals(5, pager.getAdapter().getCount());
		// Each entry is a page title, the expected activity (null for a web link), and the
		// expected targetId or URL.
		String[][] targets = {{"紅色海港", ProgrammeDetailActivity.class.getName(), "1001"}, {"茶樓日記 第1集", ProgrammeDetailEpisodeActivity.class.getName(), "100201"},
				{"翡翠台直播", LiveActivity.class.getName(), "jade"}, {"熱播劇集", EditorialGroupActivity.class.getName(), "11"}, {"常見問題", null, "http://www.example/"}};
		for (int i = 0; i < targets.length; i++) {
			// Moves without animation, and idle lets the pager lay out the new page.
			pager.setCurrentItem(i, false);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			View page = null;
			// The pager holds only nearby pages as children, so the page is found by its title
			// rather than by child index.
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (targets[i][0].equals(((TextView) pager.getChildAt(c).findViewById(R.id.txt_title)).getText().toString())) {
					page = pager.getChildAt(c);
				}
			}
			Intent opened = tap(act, page);
			// A null activity means the page opens a web address through ACTION_VIEW.
			if (targets[i][1] == null) {
				assertEquals(Intent.ACTION_VIEW, opened.getAction());
				assertEquals(targets[i][2], opened.getDataString());
			} else {
				assertEquals(targets[i][1], opened.getComponent().getClassName());
				assertEquals(targets[i][2], opened.getStringExtra("targetId"));
			}
		}
	}

	@Test
	public void aVideoLeftHalfWayIsOfferedOnTopOfTheFeed() throws Exception {
		Map entry = new HashMap();
		entry.put("video_id", "100102");
		entry.put("title", "紅色海港");
		entry.put("episode_no", "2");
		// Position is in ms (60 s). An entry in video_history makes the feed show the resume
		// banner naming the title.
		entry.put("position", 60000.0);
		App.me.video_history.add(entry);
		HomeActivity act = home(0);
		HomeFragment feed = feed(act);
		View banner = feed.rootView.findViewById(R.id.layout_watch_resume);
		assertTrue(((TextView) banner.findViewById(R.id.text_watch_resume)).getText().toString().contains("紅色海港"));
		assertEquals("100102", tap(act, banner).getStringExtra("targetId"));
	}

	/** What a pull far enough down calls once the spinner settles (its animation needs drawing). */
	static void pull(TVBListFragment list) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		// The listener field is private in SwipeRefreshLayout, so it is read by reflection and
		// called directly.
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(list.swipeLayout)).onRefresh();
	}

	@Test
	public void searchOpensAndPullingDownReloadsTheFeed() throws Exception {
		HomeActivity act = home(0);
		HomeFragment feed = feed(act);
		assertEquals(SearchActivity.class.getName(), tap(act, feed.rootView.findViewById(R.id.btn_title_right)).getComponent().getClassName());

		ListRow first = feed.rows.get(0);
		pull(feed);
		// The reload is detected when a new first row replaces the old one and the spacer ends the
		// list again.
		assertTrue(runUntil(10000, () -> feed.rows.size() > 0 && feed.rows.get(0) != first && feed.rows.get(feed.rows.size() - 1) instanceof DummyHeightRow));
	}

	@Test
	public void theShortcutBarSwitchesTabsInPlaceOrOpensHome() throws Exception {
		HomeActivity act = home(0);
		HomeFragment feed = feed(act);
		// The shortcut switches to the category tab in place and selects menu row 2.
		feed.rootView.findViewById(R.id.text_shorcut_programme).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(tab(act) instanceof CategoryFragment);
		assertTrue(act.getMenu().getMenuItems().get(2).isSelected());
		tab(act).getView().findViewById(R.id.text_shorcut_home).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(tab(act) instanceof HomeFragment);
		// The live shortcut starts LiveActivity and finishes home.
		assertEquals(LiveActivity.class.getName(), tap(act, tab(act).getView().findViewById(R.id.text_shorcut_live)).getComponent().getClassName());
		assertTrue(act.isFinishing());

		ProgrammeActivity programmes = Robolectric.buildActivity(ProgrammeActivity.class).setup().get();
		// From another screen, the home shortcut starts HomeActivity with isWatchResumeShow and
		// finishes that screen.
		Intent toHome = tap(programmes, programmes.findViewById(R.id.text_shorcut_home));
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		assertTrue(toHome.getBooleanExtra("isWatchResumeShow", false));
		assertTrue(programmes.isFinishing());
	}

	/** The screen the first home of the process starts for the given country. */
	static Intent prompt(String country) throws Exception {
		MigrationManager.firstLoad = true;
		// Both are statics read by the first home, and together they set up a first launch in that
		// country.
		MigrationManager.country = country;
		final HomeActivity act = home(0);
		// The result is ignored because for some countries nothing starts, and the caller then
		// gets null.
		runUntil(5000, () -> shadowOf(act).peekNextStartedActivity() != null);
		// The first home clears firstLoad whether or not it started anything.
		assertFalse(MigrationManager.firstLoad);
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void theFirstHomeInAMigratingCountryPlaysThePromoWhoseLaterCloses() throws Exception {
		assertNull(prompt("HK"));
		Intent promo = prompt("MO");
		assertEquals(MigrationPlayerActivity.class.getName(), promo.getComponent().getClassName());
		Migration migration = (Migration) promo.getSerializableExtra("target");
		// For MO the promo is MigrationPlayerActivity, and its target allows the later button.
		assertEquals(1, migration.show_later_btn);

		MigrationPlayerActivity player = Robolectric.buildActivity(MigrationPlayerActivity.class, promo).setup().get();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(migration.message, shadowOf(message).getMessage().toString());
		// The negative button is the later choice: the result is RESULT_OK and the player
		// finishes.
		message.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertTrue(player.isFinishing());
	}

	@Test
	public void thePromoShowsItsCloseButtonAtTheEnd() throws Exception {
		Intent promo = prompt("MO");
		final MigrationPlayerActivity act = Robolectric.buildActivity(MigrationPlayerActivity.class, promo).setup().get();
		final MigrationPlayerFragment fragment = (MigrationPlayerFragment) act.getSupportFragmentManager().findFragmentById(R.id.fragment_container_player);
		assertTrue(runUntil(10000, () -> fragment.getPlayer() != null && fragment.getPlayer().getView() != null));
		final VisualOnPlayerFragment player = (VisualOnPlayerFragment) fragment.getPlayer();
		SurfaceView surface = (SurfaceView) player.getView().findViewById(com.cydara.mediaplayer.R.id.surface);
		// The same surface steps as EpisodeTest.play, because Robolectric never creates the
		// surface.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		assertTrue(runUntil(10000, () -> player.getPlayer() != null && player.getPlayer().isPlaying()));
		assertEquals(View.GONE, act.findViewById(R.id.imgClose).getVisibility());

		// After 31 seconds of looper time the close button is visible, and tapping it returns
		// RESULT_OK.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(View.VISIBLE, act.findViewById(R.id.imgClose).getVisibility());
		act.findViewById(R.id.imgClose).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
	}

	static TVBListFragment group(Class<? extends Activity> screen, Intent intent, final Class rowType) throws Exception {
		// setClass points the given intent at the chosen screen, so both group tests share one
		// builder. targetName becomes the title bar text.
		intent.setClass(App.me, screen).putExtra("targetName", "熱播劇集");
		android.support.v4.app.FragmentActivity act = (android.support.v4.app.FragmentActivity) Robolectric.buildActivity(screen, intent).setup().get();
		final TVBListFragment list = (TVBListFragment) act.getSupportFragmentManager().findFragmentById(R.id.fragment_container_home);
		assertTrue(runUntil(10000, () -> count(list, rowType) > 0));
		return list;
	}

	@Test
	public void anEditorialGroupIsAGridOfItsProgrammes() throws Exception {
		Intent intent = new Intent().putExtra("targetId", "11").putExtra("isCat", true).putExtra("catName", "劇集").putExtra("catId", "drama");
		TVBListFragment list = group(EditorialGroupActivity.class, intent, EditorialItemType1Row.class);
		// five programmes, two a row on a phone, with the banner slot after the first row
		assertEquals(3, count(list, EditorialItemType1Row.class));
		assertTrue(list.rows.get(1) instanceof AdRow);
		assertEquals("熱播劇集", ((TextView) list.rootView.findViewById(R.id.text_title_bar)).getText().toString());
		Intent programme = tap(list.getActivity(), card(list, EditorialItemType1Row.class));
		assertEquals(ProgrammeDetailActivity.class.getName(), programme.getComponent().getClassName());
		assertEquals("1001", programme.getStringExtra("targetId"));
		// The card passes on the group id and the catId given to the screen.
		assertEquals("11", programme.getStringExtra("editorialId"));
		assertEquals("drama", programme.getStringExtra("catId"));
		// the ads of a group in a category are told the category
		assertEquals("劇集", ((EditorialGroupFragment) list).getAdBundle("bn").getString("category"));
	}

	@Test
	public void anEpisodeGroupListsItsEpisodesOneARow() throws Exception {
		TVBListFragment list = group(EpisodeGroupActivity.class, new Intent().putExtra("targetId", "12").putExtra("isEditorial", true), EditorialItemType2Row.class);
		// Five episodes, one card per row.
		assertEquals(5, count(list, EditorialItemType2Row.class));
		Intent episode = tap(list.getActivity(), card(list, EditorialItemType2Row.class));
		assertEquals(ProgrammeDetailEpisodeActivity.class.getName(), episode.getComponent().getClassName());
		assertEquals("100104", episode.getStringExtra("targetId"));
	}

	/** What the list tells the screen once its last row comes into sight. */
	static void scrollToEnd(TVBListFragment list) {
		// First visible 0, visible count and total count both rows.size(), so the last row counts
		// as visible and the list asks for the next page.
		list._onScroll(list.listView, 0, list.rows.size(), list.rows.size());
	}

	@Test
	public void aGroupPageThatFailedIsAskedForAgainAtTheNextScrollToTheEnd() throws Exception {
		final TVBListFragment list = group(EditorialGroupActivity.class, new Intent().putExtra("targetId", "11").putExtra("isEditorial", true), EditorialItemType1Row.class);
		String api = list.apiPath;
		// An unknown path makes the page request fail, and isRefreshing shows a request was made.
		list.apiPath = ServerLink.HOST + "/no_such_api";
		scrollToEnd(list);
		assertTrue(list.swipeLayout.isRefreshing());
		assertTrue(runUntil(5000, () -> !list.swipeLayout.isRefreshing()));
		list.apiPath = api;
		scrollToEnd(list);
		// After the failure the spinner stops. With the path restored, the next scroll to the end
		// asks again.
		assertTrue(list.swipeLayout.isRefreshing());
	}

	@Test
	public void pullingDownAGroupShowsItsProgrammesOnce() throws Exception {
		final TVBListFragment list = group(EditorialGroupActivity.class, new Intent().putExtra("targetId", "11").putExtra("isEditorial", true), EditorialItemType1Row.class);
		pull(list);
		assertTrue(runUntil(5000, () -> !list.swipeLayout.isRefreshing()));
		// Still three rows after the pull, so the reload replaced the programmes instead of
		// appending them.
		assertEquals(3, count(list, EditorialItemType1Row.class));
	}
}
