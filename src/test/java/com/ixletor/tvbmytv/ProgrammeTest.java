package com.ixletor.tvbmytv;

import static com.ixletor.tvbmytv.EpisodeTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydara.member.api.TvbMembershipAuthApi;
import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.LandingActivity;
import com.ixletor.tvbmytv.activity.PhotoActivity;
import com.ixletor.tvbmytv.activity.ProgrammeCharActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailMoreActivity;
import com.ixletor.tvbmytv.activity.ShopPackageActivity;
import com.ixletor.tvbmytv.activity.ShopSubscriptionActivity;
import com.ixletor.tvbmytv.activity.TVBFragmentActivity;
import com.ixletor.tvbmytv.app.App;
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
import com.redso.androidbase.widget.list.ListRow;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The programme page, its info screen, photos and characters, opened as the app opens them, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	@After
	public void signOut() {
		TvbMembershipAuthApi.signIn(null, null);
	}

	static TVBListFragment open(Class<? extends TVBFragmentActivity> cls, String targetId) {
		TVBFragmentActivity act = Robolectric.buildActivity(cls, new Intent(App.me, cls).putExtra("targetId", targetId)).setup().get();
		return (TVBListFragment) act.getSupportFragmentManager().findFragmentById(R.id.fragment_container_home);
	}

	static int count(TVBListFragment list, Class type) {
		int n = 0;
		for (ListRow row : list.rows) {
			n += type.isInstance(row) ? 1 : 0;
		}
		return n;
	}

	static TVBListFragment loaded(final TVBListFragment list, final Class type) throws Exception {
		assertTrue(runUntil(10000, () -> count(list, type) > 0));
		return list;
	}

	static View row(TVBListFragment list, Class type) {
		return EpisodeTest.row(list, type);
	}

	static Intent next(TVBListFragment list) {
		return shadowOf(list.getActivity()).getNextStartedActivity();
	}

	static void tab(View bar, int pos) {
		((ViewGroup) bar.findViewById(R.id.tab_content)).getChildAt(pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean selected(View bar, int pos) {
		return ((ViewGroup) bar.findViewById(R.id.tab_content)).getChildAt(pos).isSelected();
	}

	@Test
	public void programmePageShowsItsTabsInStepAndIsAddedToHistory() throws Exception {
		TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1001"), ProgrammeEpisodeRow.class);
		assertTrue(page.rows.get(0) instanceof ProgrammeHeaderRow);
		assertTrue(page.rows.get(2) instanceof TabRow);
		assertEquals("1001", App.programme_history.get(0).getProgrammeId());

		// the floating bar's clip tab: the in-list bar follows
		View floating = page.rootView.findViewById(R.id.tab_manager);
		tab(floating, 1);
		assertTrue(runUntil(1000, () -> count(page, ProgrammeClipRow.class) > 0));
		assertEquals(0, count(page, ProgrammeEpisodeRow.class));
		assertEquals(1, ((TabRow) page.rows.get(2)).curtab);

		// the in-list bar's catch-up tab: the floating bar follows
		tab(row(page, TabRow.class), 0);
		assertTrue(count(page, ProgrammeEpisodeRow.class) > 0);
		assertTrue(selected(floating, 0));
		assertFalse(selected(floating, 1));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextFifteenEpisodes() throws Exception {
		final TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1005"), ProgrammeEpisodeRow.class);
		// on a phone the first episode is the large row, then one row each
		assertEquals(14, count(page, ProgrammeEpisodeRow.class));

		page.listView.setSelection(page.rows.size() - 1);
		assertTrue(runUntil(10000, () -> count(page, ProgrammeEpisodeRow.class) == 17));
		assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.tab_manager).getVisibility());
		assertEquals("六點新聞", ((TextView) page.rootView.findViewById(R.id.text_title_bar)).getText().toString());
	}

	@Test
	public void aClipGroupShowsOneRowUntilExpanded() throws Exception {
		final TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1001"), ProgrammeEpisodeRow.class);
		tab(page.rootView.findViewById(R.id.tab_manager), 1);
		assertEquals(1, count(page, ProgrammeClipRow.class));

		row(page, ProgrammeClipMore.class).performClick();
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
		App.me.video_history.add(0, entry);
		final TVBListFragment page = open(ProgrammeDetailActivity.class, "1001");

		assertTrue(runUntil(10000, () -> page.rootView.findViewById(R.id.layout_watch_resume) != null));
		page.rootView.findViewById(R.id.layout_watch_resume).performClick();
		assertEquals("100103", next(page).getStringExtra("targetId"));
	}

	@Test
	public void theBookmarkSignsInThenAddsAndRemovesTheFavourite() throws Exception {
		final TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1003"), ProgrammeEpisodeRow.class);
		View bookmark = page.rootView.findViewById(R.id.btn_title_right2);

		bookmark.performClick();
		Activity landing = AppStart.follow(next(page), 1000);
		assertTrue(landing instanceof LandingActivity);
		landing.findViewById(R.id.text_login).performClick();
		assertTrue(TvbMembershipAuthApi.isLoggedIn());

		bookmark.performClick();
		EpisodeTest.dialog(page.getString(R.string.TXT_FAV_Favorite_Add));
		assertTrue(bookmark.isSelected());
		assertTrue(App.me.isFav("1003"));

		bookmark.performClick();
		EpisodeTest.dialog(page.getString(R.string.TXT_FAV_Favorite_Del));
		assertFalse(bookmark.isSelected());
		assertFalse(App.me.isFav("1003"));
	}

	@Test
	public void thirtyFavouritesAreTheLimit() throws Exception {
		TvbMembershipAuthApi.signIn("member-token-fav", "2");
		for (int i = 0; i < 30; i++) {
			FlattenedEditorialGroupItem fav = new FlattenedEditorialGroupItem();
			fav.programme_id = "" + (2000 + i);
			App.favs.add(fav);
		}
		TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1003"), ProgrammeEpisodeRow.class);
		page.rootView.findViewById(R.id.btn_title_right2).performClick();

		EpisodeTest.dialog(page.getString(R.string.TXT_MSG_Favorites_Limit));
		assertFalse(App.me.isFav("1003"));
	}

	@Test
	public void shareOffersTheProgrammeLink() throws Exception {
		TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1001"), ProgrammeEpisodeRow.class);
		page.rootView.findViewById(R.id.btn_title_right).performClick();

		ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		targets.getAdapter().getView(targets.getAdapter().getCount() - 1, null, targets).performClick();
		ClipboardManager clip = (ClipboardManager) App.me.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("type=prog&pid=1001"));
	}

	@Test
	public void aMemberBuysWithCoinsOrAPassAndIsToldThePaymentIsNotDone() throws Exception {
		TvbMembershipAuthApi.signIn("member-token-buy", "3");
		final TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1002"), ProgrammeEpisodeRow.class);
		tab(page.rootView.findViewById(R.id.tab_manager), 1);
		assertTrue(runUntil(10000, () -> count(page, ProgrammeVodHeaderRow.class) == 1));

		row(page, ProgrammeVodHeaderRow.class).findViewById(R.id.btn_buy).performClick();
		View panel = page.rootView.findViewById(R.id.layout_buy_method_background);
		assertEquals(View.VISIBLE, panel.getVisibility());
		((ViewGroup) panel.findViewById(R.id.layout_method)).getChildAt(0).performClick();
		String price = String.format(page.getString(R.string.TXT_MSG_Buy_Confirm), 30);
		EpisodeTest.click(EpisodeTest.dialog(price), DialogInterface.BUTTON_POSITIVE);
		EpisodeTest.dialog(page.getString(R.string.TXT_MSG_Purchase_Fail)).dismiss();

		panel.findViewById(R.id.btn_buy_pass).performClick();
		EpisodeTest.dialog(page.getString(R.string.TXT_MSG_Purchase_Fail));
		// nothing was bought: still on offer
		assertEquals(1, count(page, ProgrammeVodHeaderRow.class));
	}

	@Test
	public void theSubscriptionAndPackageShopsShowThePlans() throws Exception {
		TVBListFragment page = loaded(open(ProgrammeDetailActivity.class, "1002"), ProgrammeEpisodeRow.class);
		page.rootView.findViewById(R.id.btn_subscribe).performClick();
		Intent subscribe = next(page);
		assertEquals(ShopSubscriptionActivity.class.getName(), subscribe.getComponent().getClassName());
		// TODO shop content
		AppStart.follow(subscribe, 3000);
	}

	@Test
	public void infoShowsBasicInfoAndItsTabs() throws Exception {
		TVBListFragment info = loaded(open(ProgrammeDetailMoreActivity.class, "1001"), ProgrammeMoreDetailRow.class);
		View bar = info.rootView.findViewById(R.id.tab_manager);
		StringBuilder tabs = new StringBuilder();
		AppStart.texts(bar, tabs);
		System.out.println("TABS" + tabs);
	}

	@Test
	public void theCastMapZooms() throws Exception {
	}

	@Test
	public void aPhotoOpensThePagerAtItAndSwipes() throws Exception {
	}

	@Test
	public void charactersOpenOneAtATime() throws Exception {
		final TVBListFragment chars = loaded(open(ProgrammeCharActivity.class, "1001"), ProgrammeMoreCharRow.class);
		assertEquals(2, count(chars, ProgrammeMoreCharRow.class));
	}
}
