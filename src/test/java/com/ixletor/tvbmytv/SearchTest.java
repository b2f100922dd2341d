/*
 * Drives SearchActivity through its TVBListFragment and the EditText et_input, checking the list
 * as one string of row texts joined with " | ". open builds the activity and waits for a text.
 * shows polls for a text and then calls settle, which waits until no thread's stack has a
 * ServerTaskManager frame and then idles the main looper, so a late reply cannot redraw the list
 * during an assertion. tap and find locate a clickable view by its exact text, and searchKey types
 * a keyword and fires the IME search action. Each open replaces act, search and input, so a second
 * open in one test reads the new screen.
 */
package com.ixletor.tvbmytv;

import static com.ixletor.tvbmytv.EpisodeTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.ArtistTimelineActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.activity.SearchActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.fragment.TVBListFragment;
import com.ixletor.tvbmytv.listrow.ArtistGroupNoScrollRow;
import com.ixletor.tvbmytv.listrow.CustomTextRow;
import com.ixletor.tvbmytv.listrow.EditorialGroup1Row;
import com.ixletor.tvbmytv.listrow.EditorialGroupHeaderRow;
import com.ixletor.tvbmytv.listrow.EditorialItemType1Row;
import com.ixletor.tvbmytv.listrow.GroupArtistRow;
import com.redso.androidbase.util.network.ServerTaskManager;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The search screen as the home feed opens it (no extras), against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	SearchActivity act;
	TVBListFragment search;
	EditText input;

	@BeforeClass
	public static void startServer() {
		// Started once before any test of the class, since every screen here loads its lists from
		// this server.
		ContentServer.start();
	}

	/** Opens the screen and waits for its list to show the text. */
	void open(String shows) throws Exception {
		// setup takes the activity through create, start and resume, so its fragment is attached
		// before the lookups below.
		act = Robolectric.buildActivity(SearchActivity.class, new Intent(App.me, SearchActivity.class)).setup().get();
		search = (TVBListFragment) act.getSupportFragmentManager().findFragmentById(R.id.fragment_container_home);
		input = (EditText) act.findViewById(R.id.et_input);
		shows(shows);
	}

	/** The texts of the list's rows, in order. */
	String list() {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < search.rows.size(); i++) {
			// Each row's view is built afresh through the adapter instead of being read off the
			// screen, so rows scrolled out of view are counted too; AppStart.texts appends their
			// texts to out.
			AppStart.texts(search.listView.getAdapter().getView(i, null, search.listView), out);
		}
		return out.toString();
	}

	/** Waits for the list to show the texts and for every request in flight to land; the texts must still show. */
	void shows(String texts) throws Exception {
		// Polls at most 20 times, calling AppStart.run(500) between checks; if the text never
		// shows, the loop simply ends and the assertion below fails with the whole list as its
		// message.
		for (int t = 0; t < 20 && !list().contains(texts); t++) {
			AppStart.run(500);
		}
		// settle runs even after the text has shown, so requests still in flight land first; the
		// assertion after it proves they did not replace the text.
		settle();
		assertTrue(list(), list().contains(texts));
	}

	/**
	 * Runs the main thread until no request of ServerTaskManager is in flight and their answers are
	 * delivered, so that none lands over what the test does next.
	 */
	static void settle() throws Exception {
		AppStart.run(100);
		// A thread counts as busy while any frame of its stack belongs to a class whose name
		// starts with ServerTaskManager's, which also covers its nested classes; if that lasts
		// past 10000, runUntil gives up and the assertion fails.
		assertTrue(runUntil(10000, () -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
				Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(ServerTaskManager.class.getName())))));
		// Idling afterwards delivers the replies those threads posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the keyword shown in the list. */
	void tap(String keyword) throws Exception {
		// Waiting for the keyword first means a keyword that never appears fails inside shows,
		// with the list as its message.
		shows(keyword);
		for (int i = 0; i < search.rows.size(); i++) {
			View v = find(search.listView.getAdapter().getView(i, null, search.listView), keyword);
			if (v != null) {
				v.performClick();
				return;
			}
		}
		// Reached only when no row holds a view whose text is exactly the keyword.
		throw new AssertionError(keyword + " not in" + list());
	}

	static View find(View v, String text) {
		// Matches on the exact text, then climbs to the nearest ancestor with a click listener,
		// since the label itself need not be the view that handles the tap.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			while (!v.hasOnClickListeners()) v = (View) v.getParent();
			return v;
		}
		// Searches depth-first through the children in order, so the first match in layout order
		// wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	void searchKey(String keyword) throws Exception {
		input.setText(keyword);
		// Settling between the text change and the search action lets any reply to the typed text
		// land before the search starts, so it cannot overwrite the results.
		settle();
		// IME_ACTION_SEARCH is the action the keyboard's search key sends.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	View row(Class type) {
		return EpisodeTest.row(search, type);
	}

	@Test
	public void typingSuggestsCastsThenProgrammes() throws Exception {
		open("Hot searches");
		input.setText("ch");
		shows(" | 陳美玲 | 週末廚房");
		assertTrue(search.rows.get(0) instanceof CustomTextRow);
	}

	@Test
	public void recentSearchesAreKeptTenNewestFirstAcrossARestartWithTheHotOnes() throws Exception {
		open("Hot searches");
		// Makes eleven searches, k1 to k11; the expected list keeps only ten, newest first, so k1
		// is the one dropped.
		for (int i = 1; i <= 11; i++) {
			searchKey("k" + i);
		}
		// Opening a fresh activity shows that the recent searches are read back, and that they
		// come before the hot searches.
		open(" | Recent searches | k11 | k10 | k9 | k8 | k7 | k6 | k5 | k4 | k3 | k2 | Hot searches | 紅色海港 | 週末廚房 | 陳美玲 | 新聞");
	}

	@Test
	@Config(qualifiers = "xlarge")
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text has its real width
	public void onATabletARecentSearchWiderThanARowKeepsTheOthersShown() throws Exception {
		open("Hot searches");
		String wide = "a recent search wider than one row of recent searches on a tablet screen, kept in full";
		searchKey("k1");
		// The wide keyword is searched last so that it leads the recent list; k1 must still show
		// after it.
		searchKey(wide);
		open(" | Recent searches | " + wide + " | k1 | Hot searches");
	}

	@Test
	public void theSearchKeyShowsAllThenProgrammeAndArtistTabs() throws Exception {
		open("Hot searches");
		searchKey("陳美玲");
		shows(" | Programmes | More | 紅色海港 | 茶樓日記 | Artists | More | 陳美玲");
		View tabs = act.findViewById(R.id.tab_manager);
		assertEquals(View.VISIBLE, tabs.getVisibility());

		// Tapping the programme header's More row leaves exactly one programme item row; the third
		// child of the tab bar then switches to the artist tab.
		row(EditorialGroupHeaderRow.class).performClick();
		assertEquals(1, ProgrammeTest.count(search, EditorialItemType1Row.class));
		((ViewGroup) tabs.findViewById(R.id.tab_content)).getChildAt(2).performClick();
		assertEquals(1, ProgrammeTest.count(search, ArtistGroupNoScrollRow.class));
		assertEquals(View.GONE, act.findViewById(R.id.layout_no_result).getVisibility());
	}

	@Test
	public void nothingFoundShowsTheNoResultPanel() throws Exception {
		open("Hot searches");
		searchKey("zzz");
		// Polls up to 10000 for the no-result panel rather than using shows, since an empty result
		// has no row text to wait for.
		assertTrue(runUntil(10000, () -> act.findViewById(R.id.layout_no_result).getVisibility() == View.VISIBLE));
	}

	@Test
	public void aSuggestionHotOrRecentKeywordSearchesAgain() throws Exception {
		open("Hot searches");
		input.setText("ch");
		tap("陳美玲");
		// Tapping a suggestion copies it into the input as well as searching for it.
		assertEquals("陳美玲", input.getText().toString());
		shows("Programmes | More | 紅色海港 | 茶樓日記");
		// editing back to the text typed before suggests again
		input.setText("ch");
		shows(" | 陳美玲 | 週末廚房");

		// img_close is expected to bring back the list of recent and hot searches, on which the
		// next keyword is tapped.
		act.findViewById(R.id.img_close).performClick();
		tap("週末廚房");
		shows("Programmes | More | 週末廚房");

		act.findViewById(R.id.img_close).performClick();
		// Both tapped keywords now lead the recent searches, newest first.
		shows("Recent searches | 週末廚房 | 陳美玲 | Hot");
		tap("陳美玲");
		assertEquals("陳美玲", input.getText().toString());
		shows("Programmes | More | 紅色海港 | 茶樓日記");
	}

	@Test
	public void aProgrammeOpensItsPageAndAnArtistItsTimeline() throws Exception {
		open("Hot searches");
		searchKey("陳美玲");
		shows("茶樓日記");
		((ViewGroup) row(EditorialGroup1Row.class).findViewById(R.id.layout_items)).getChildAt(1).performClick();
		// getNextStartedActivity returns the oldest launch not yet read, so the programme launch
		// is read here before the artist launch below.
		Intent programme = shadowOf(act).getNextStartedActivity();
		assertEquals(ProgrammeDetailActivity.class.getName(), programme.getComponent().getClassName());
		// The second item of the programme group is 茶樓日記, which is expected to carry id 1002.
		assertEquals("1002", programme.getStringExtra("targetId"));

		shows("陳美玲");
		((ViewGroup) row(GroupArtistRow.class).findViewById(R.id.layout_items)).getChildAt(0).performClick();
		Intent artist = shadowOf(act).getNextStartedActivity();
		assertEquals(ArtistTimelineActivity.class.getName(), artist.getComponent().getClassName());
		assertEquals("陳美玲", artist.getStringExtra("targetId"));
	}

	@Test
	public void closeReturns() throws Exception {
		open("Hot searches");
		act.findViewById(R.id.btn_close).performClick();
		// The close button only has to finish the activity; isFinishing is true as soon as finish
		// has been called.
		assertTrue(act.isFinishing());
	}
}
