/*
 * Robolectric tests of the programme tab's category and channel lists, category and channel
 * listings, the filtered listing and an artist timeline, all served by ContentServer started once
 * for the class. Helpers build the activity from an intent, wait with runUntil until the list has
 * rows, read row and card titles by building views from the list's rows, and click rows or cards.
 * Each test then checks the intent the activity tried to start, taken from its Robolectric shadow.
 */
package com.ixletor.tvbmytv;

import static com.ixletor.tvbmytv.EpisodeTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.ArtistTimelineActivity;
import com.ixletor.tvbmytv.activity.CategoryDetailActivity;
import com.ixletor.tvbmytv.activity.CategoryDetailFilterActivity;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.activity.SearchActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.fragment.CategoryFragment;
import com.ixletor.tvbmytv.fragment.TVBListFragment;
import com.ixletor.tvbmytv.listrow.CustomTextRow;
import com.ixletor.tvbmytv.listrow.EditorialItemType1Row;
import com.ixletor.tvbmytv.listrow.TabRow;
import com.ixletor.tvbmytv.manager.MigrationManager;
import com.redso.androidbase.widget.list.ListRow;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** The programme tab's categories and channels, their listings, the filtered listing and an artist's programmes. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	@Before
	public void noPrompt() {
		// A static flag set before every test, so each test starts from the same value whatever an
		// earlier test left in it.
		MigrationManager.firstLoad = false;
	}

	static HomeActivity programmes(int subMode) {
		// mode 1 opens the programme tab; subMode picks its first tab, 0 showing categories and 1
		// channels, as the tests below check.
		Intent intent = new Intent(App.me, HomeActivity.class).putExtra("mode", 1).putExtra("subMode", subMode);
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	/** The list the category tab shows now, once it has rows. */
	static TVBListFragment shown(HomeActivity act) throws Exception {
		final CategoryFragment category = (CategoryFragment) HomeTest.tab(act);
		// Waits up to 10 s until the child fragment manager holds a list with at least one row.
		assertTrue(runUntil(10000, () -> {
			Fragment f = category.getChildFragmentManager().findFragmentById(R.id.fragment_container);
			return f != null && ((TVBListFragment) f).rows.size() > 0;
		}));
		// Looked up again after the wait, since the container may have taken a new fragment, as
		// happens after a tab switch.
		return (TVBListFragment) category.getChildFragmentManager().findFragmentById(R.id.fragment_container);
	}

	static ArrayList<String> texts(TVBListFragment list, Class type) {
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < list.rows.size(); i++) {
			if (type.isInstance(list.rows.get(i))) {
				// A null convertView builds a fresh view for each matching row, so the title read
				// is the one that row binds now.
				View v = list.listView.getAdapter().getView(i, null, list.listView);
				out.add(((TextView) v.findViewById(R.id.txt_title)).getText().toString());
			}
		}
		return out;
	}

	static Intent tapRow(TVBListFragment list, String text) {
		for (int i = 0; i < list.rows.size(); i++) {
			View v = list.listView.getAdapter().getView(i, null, list.listView);
			TextView title = (TextView) v.findViewById(R.id.txt_title);
			// Rows without a txt_title are skipped; every row whose title matches gets clicked,
			// not just the first.
			if (title != null && text.equals(title.getText().toString())) {
				v.performClick();
			}
		}
		// Taking the intent removes it from the shadow's queue, so a later tapRow sees only its
		// own intent, or null if nothing started.
		return shadowOf(list.getActivity()).getNextStartedActivity();
	}

	static void tapTab(View tabBar, int tab) {
		((ViewGroup) tabBar.findViewById(R.id.tab_content)).getChildAt(tab).performClick();
		// Half a second of looper time lets the tab switch load and show its list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void theCategoriesTabListsCategoriesWhichOpenTheirListing() throws Exception {
		HomeActivity act = programmes(0);
		TVBListFragment categories = shown(act);
		// Order and titles come from the categories ContentServer returns.
		assertEquals("[劇集, 綜藝, 新聞, 兒童]", texts(categories, CustomTextRow.class).toString());

		Intent news = tapRow(categories, "新聞");
		assertEquals(CategoryDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("news", news.getStringExtra("targetPath"));
		assertEquals("editorial", news.getStringExtra("listing_type"));
		assertEquals("新聞", news.getStringExtra("targetName"));
		// a programme listing opens with its filters
		assertEquals(CategoryDetailFilterActivity.class.getName(), tapRow(categories, "劇集").getComponent().getClassName());
	}

	@Test
	public void theChannelsTabListsChannelsWhichOpenTheirListing() throws Exception {
		HomeActivity act = programmes(0);
		shown(act);
		// Switches the category tab to its second tab; shown then waits for the channel list that
		// replaces the category list.
		tapTab(HomeTest.tab(act).getView(), 1);
		TVBListFragment channels = shown(act);
		assertEquals("[翡翠台, J2, 互動新聞台]", texts(channels, CustomTextRow.class).toString());
		Intent jade = tapRow(channels, "翡翠台");
		assertEquals(CategoryDetailActivity.class.getName(), jade.getComponent().getClassName());
		assertEquals("jade", jade.getStringExtra("targetPath"));
		assertTrue(jade.getBooleanExtra("isChannel", false));
	}

	@Test
	public void subModeOneOpensOnChannelsAndSearchIsAtHand() throws Exception {
		HomeActivity act = programmes(1);
		assertEquals("[翡翠台, J2, 互動新聞台]", texts(shown(act), CustomTextRow.class).toString());
		// The title bar's right button opens search from the channel list.
		HomeTest.tab(act).getView().findViewById(R.id.btn_title_right).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theTabBarKeepsItsIndicatorWhenTheTabComesBack() throws Exception {
		HomeActivity act = programmes(0);
		act.changeFragment(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Going to another tab and back rebuilds the tab bar, and the indicator must still have
		// exactly one child rather than one more per return.
		act.changeFragment(1);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup indicator = (ViewGroup) HomeTest.tab(act).getView().findViewById(R.id.tab_indicator);
		assertEquals(1, indicator.getChildCount());
	}

	static TVBListFragment listing(Class<? extends Activity> screen, Intent intent) throws Exception {
		// setClass aims the caller's intent at the screen under test, keeping its extras.
		FragmentActivity act = (FragmentActivity) Robolectric.buildActivity(screen, intent.setClass(App.me, screen)).setup().get();
		final TVBListFragment list = (TVBListFragment) act.getSupportFragmentManager().findFragmentById(R.id.fragment_container_home);
		// Waits up to 10 s for at least one editorial card row.
		assertTrue(runUntil(10000, () -> HomeTest.count(list, EditorialItemType1Row.class) > 0));
		return list;
	}

	static ArrayList<String> titles(TVBListFragment list) {
		ArrayList<String> out = new ArrayList<String>();
		for (ListRow row : list.rows) {
			if (row instanceof EditorialItemType1Row) {
				// Each EditorialItemType1Row holds its cards in layout_items, so titles are
				// collected card by card across all such rows in list order.
				ViewGroup cards = (ViewGroup) row.getView(null).findViewById(R.id.layout_items);
				for (int i = 0; i < cards.getChildCount(); i++) {
					out.add(((TextView) cards.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
				}
			}
		}
		return out;
	}

	@Test
	public void aCategoryListingOpensItsProgrammesInTheCategory() throws Exception {
		TVBListFragment news = listing(CategoryDetailActivity.class, new Intent().putExtra("targetPath", "news").putExtra("targetName", "新聞"));
		assertEquals("[六點新聞]", titles(news).toString());
		assertEquals("新聞", ((TextView) news.rootView.findViewById(R.id.text_title_bar)).getText().toString());
		Intent programme = HomeTest.tap(news.getActivity(), HomeTest.card(news, EditorialItemType1Row.class));
		assertEquals(ProgrammeDetailActivity.class.getName(), programme.getComponent().getClassName());
		// targetId comes from the card, while catId and catName repeat the listing intent's
		// targetPath and targetName.
		assertEquals("1005", programme.getStringExtra("targetId"));
		assertTrue(programme.getBooleanExtra("isCat", false));
		assertEquals("news", programme.getStringExtra("catId"));
		assertEquals("新聞", programme.getStringExtra("catName"));
	}

	@Test
	public void aChannelListingOpensItsProgrammesInTheChannel() throws Exception {
		TVBListFragment jade = listing(CategoryDetailActivity.class, new Intent().putExtra("targetPath", "jade").putExtra("targetName", "翡翠台").putExtra("isChannel", true));
		assertEquals("[紅色海港, 茶樓日記]", titles(jade).toString());
		Intent programme = HomeTest.tap(jade.getActivity(), HomeTest.card(jade, EditorialItemType1Row.class));
		assertTrue(programme.getBooleanExtra("isChannel", false));
		// For a channel listing the targetPath "jade" travels on as channelId instead of catId.
		assertEquals("jade", programme.getStringExtra("channelId"));
	}

	@Test
	public void theFilteredListingNarrowsByTheChosenOption() throws Exception {
		// Final so the lambda below can read it.
		final TVBListFragment drama = listing(CategoryDetailFilterActivity.class, new Intent().putExtra("targetPath", "drama").putExtra("targetName", "劇集"));
		assertEquals("[紅色海港, 茶樓日記]", titles(drama).toString());
		// The first two rows are the filter tab bars, ahead of the card rows.
		assertTrue(drama.rows.get(0) instanceof TabRow && drama.rows.get(1) instanceof TabRow);
		// year: All, 2016, 2015
		tapTab(drama.listView.getAdapter().getView(0, null, drama.listView), 2);
		// The list reloads after the tab click, so the test waits until one title remains instead
		// of reading at once.
		assertTrue(runUntil(10000, () -> titles(drama).size() == 1));
		assertEquals("[茶樓日記]", titles(drama).toString());
	}

	@Test
	public void anArtistTimelineListsTheArtistsProgrammes() throws Exception {
		// The artist's name is the targetId; contains is used because the artist may have more
		// programmes than the one checked.
		TVBListFragment artist = listing(ArtistTimelineActivity.class, new Intent().putExtra("targetId", "陳美玲"));
		assertEquals("陳美玲", ((TextView) artist.rootView.findViewById(R.id.text_title_bar)).getText().toString());
		assertTrue(titles(artist).contains("紅色海港"));
		Intent programme = HomeTest.tap(artist.getActivity(), HomeTest.card(artist, EditorialItemType1Row.class));
		assertEquals(ProgrammeDetailActivity.class.getName(), programme.getComponent().getClassName());
	}
}
