/*
 * Robolectric tests drive the home screen's side menu with real touch events and clicks, then
 * check which tab fragment shows, which row is selected and which activity was started. The static
 * helpers build on HomeTest.home and HomeTest.tab. pick relies on swipeOpen, so a row is only
 * tapped after the menu reports that it is open. The history tests add programmes to App.me before
 * the activity is created, because the menu rows are built from that history at creation. Before
 * each test the migration prompt is switched off, and after each test the member session is
 * cleared.
 */
package com.ixletor.tvbmytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydara.member.api.TvbMembershipAuthApi;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.LandingActivity;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.fragment.CategoryFragment;
import com.ixletor.tvbmytv.fragment.HomeFragment;
import com.ixletor.tvbmytv.fragment.ProfileFragment;
import com.ixletor.tvbmytv.fragment.SettingFragment;
import com.ixletor.tvbmytv.manager.MigrationManager;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.widget.sidemenu.ResideEditorialItemMenuItem;
import com.ixletor.tvbmytv.widget.sidemenu.ResideMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The side menu of the drawer screens: its rows, the highlighted row, and the programme history. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Before
	public void noPrompt() {
		// Without this, the first home of a test could start the migration screen (see
		// HomeTest.prompt), and that intent would sit in front of the ones these tests read.
		MigrationManager.firstLoad = false;
	}

	@After
	public void signOut() {
		// A null token and id return to the signed-out state that the member-row test expects at
		// its start.
		TvbMembershipAuthApi.signIn(null, null);
	}

	/** Opens the menu with a swipe from the left edge that ends over the content, as a finger would. */
	static void swipeOpen(HomeActivity act) {
		View decor = act.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// The down event lands at x=2, the very left edge, so the menu sees an edge swipe. All
		// three events share y=200, which keeps the gesture horizontal.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 200, 0));
		// Moving to 80% of the decor width drags well over the content, far enough that the
		// release leaves the menu open.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, decor.getWidth() * 0.8f, 200, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, decor.getWidth() * 0.8f, 200, 0));
		// Stops here, so no test taps the rows of a menu that failed to open.
		assertTrue(act.getMenu().isOpened());
	}

	static List<ResideMenuItem> rows(HomeActivity act) {
		return act.getMenu().getMenuItems();
	}

	static String title(ResideMenuItem row) {
		return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
	}

	/** Opens the menu and taps a row. */
	static void pick(HomeActivity act, int row) {
		swipeOpen(act);
		// Rows follow menu order, as the tests below check: 0 member, 1 featured, 2 category, 3
		// live, 4 setting.
		rows(act).get(row).performClick();
		// The tab switch is posted, so the looper is drained before fragment or menu state is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// A row that switches tabs closes the menu. The signed-out login row does not close it, so
		// that test clicks the row directly instead of using pick.
		assertFalse(act.getMenu().isOpened());
	}

	@Test
	public void theRowsSwitchTabsOrOpenLive() {
		HomeActivity act = HomeTest.home(0);
		assertEquals(App.me.getString(R.string.TXT_MENU_Featured), title(rows(act).get(1)));
		pick(act, 2);
		assertTrue(HomeTest.tab(act) instanceof CategoryFragment);
		pick(act, 4);
		assertTrue(HomeTest.tab(act) instanceof SettingFragment);
		// Selection follows the tab: after picking row 4, the earlier pick (row 2) is no longer
		// highlighted.
		assertTrue(rows(act).get(4).isSelected());
		assertFalse(rows(act).get(2).isSelected());
		pick(act, 3);
		// The live row starts LiveActivity instead of switching tabs, and home finishes behind it.
		assertEquals(LiveActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void theMemberRowAsksASignedOutUserToLogIn() {
		HomeActivity act = HomeTest.home(0);
		assertEquals(App.me.getString(R.string.TXT_MENU_Member_Login), title(rows(act).get(0)));
		swipeOpen(act);
		rows(act).get(0).performClick();
		// While signed out, the member row keeps the current home tab and starts LandingActivity
		// with isLogin true.
		assertTrue(HomeTest.tab(act) instanceof HomeFragment);
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(LandingActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isLogin", false));

		TvbMembershipAuthApi.signIn("member-token-1", "1");
		// initMenu rebuilds the rows, so the first row's title reflects the new signed-in state.
		act.initMenu();
		assertEquals(App.me.getString(R.string.TXT_MENU_Member_Zone), title(rows(act).get(0)));
		// the login row left the menu open
		assertTrue(act.getMenu().isOpened());
		rows(act).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once signed in, the same row switches to ProfileFragment in place.
		assertTrue(HomeTest.tab(act) instanceof ProfileFragment);
	}

	@Test
	public void theProfileAndSettingTabsHighlightTheirOwnRow() {
		// Mode 4 opens the profile tab, which highlights row 0 (member) rather than row 4. Mode 5
		// opens settings, which highlights row 4.
		HomeActivity profile = HomeTest.home(4);
		assertTrue(rows(profile).get(0).isSelected());
		assertFalse(rows(profile).get(4).isSelected());
		swipeOpen(profile);
		// Opening the menu pushes to the Tag Manager data layer, and on the profile tab the latest
		// push holds the value "mem".
		List<Map<String, Object>> pushed = com.google.android.gms.tagmanager.TagManager.getInstance(App.me).getDataLayer().getPushed();
		assertTrue(pushed.get(pushed.size() - 1).containsValue("mem"));

		HomeActivity setting = HomeTest.home(5);
		assertTrue(rows(setting).get(4).isSelected());
		assertFalse(rows(setting).get(0).isSelected());
	}

	static ProgrammeItem programme(String id, String title) {
		ProgrammeItem p = new ProgrammeItem();
		// The id is what a tapped history card passes on as targetId.
		p.programme_id = id;
		p.title = title;
		return p;
	}

	@Test
	public void historyShowsTwoProgrammesARowAndClearsFromItsHeader() {
		// The first-added programme ends up alone in the last history row. The later two share the
		// pair row, so row 7's card opens 1003.
		App.me.addProgrammeHistory(programme("1003", "週末廚房"));
		App.me.addProgrammeHistory(programme("1002", "茶樓日記"));
		App.me.addProgrammeHistory(programme("1001", "紅色海港"));
		HomeActivity act = HomeTest.home(0);
		// five rows, the history header, rows of two and one, and the trailing empty row
		assertEquals(9, rows(act).size());
		rows(act).get(7).findViewById(R.id.layout_editorial1).performClick();
		Intent opened = shadowOf(act).getNextStartedActivity();
		assertEquals(ProgrammeDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1003", opened.getStringExtra("targetId"));

		// The clear-all link sits on the history header at index 5.
		rows(act).get(5).findViewById(R.id.text_clear_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, App.me.programme_history.size());
		// the five rows and the bare header
		assertEquals(6, rows(act).size());
		// With nothing left to clear, the header's clear-all link is removed from the layout.
		assertEquals(View.GONE, rows(act).get(5).findViewById(R.id.text_clear_all).getVisibility());
	}

	@Test
	public void aHistoryRowRefilledWithFewerProgrammesHidesTheirCardsAndTheyOpenNothing() {
		App.me.addProgrammeHistory(programme("1002", "茶樓日記"));
		App.me.addProgrammeHistory(programme("1001", "紅色海港"));
		HomeActivity act = HomeTest.home(0);
		// With two programmes, index 6 is the single history row and holds both.
		ResideEditorialItemMenuItem pair = (ResideEditorialItemMenuItem) rows(act).get(6);
		// A copy is passed so the row does not work on a sublist view of its own list. One
		// programme leaves the second card with no item, and tapping it must start nothing.
		pair.setHistory(new ArrayList<ProgrammeItem>(pair.history.subList(0, 1)));
		pair.fill();
		pair.findViewById(R.id.layout_editorial2).performClick();
		pair.setHistory(new ArrayList<ProgrammeItem>());
		pair.fill();
		// Emptied, even the first card is INVISIBLE (keeping its space, not GONE), and tapping it
		// starts no activity.
		assertEquals(View.INVISIBLE, pair.findViewById(R.id.layout_editorial1).getVisibility());
		pair.findViewById(R.id.layout_editorial1).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
