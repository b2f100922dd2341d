/*
 * Calls TrackingManager's page-view and button trackers, its tag classes and its macro directly,
 * then reads what reached Tag Manager's DataLayer through getPushed. lastPushed returns only the
 * newest pushed map, so each assertion concerns the latest push alone.
 */
package com.ixletor.tvbmytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.widget.TrackingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Page views, clicks and GTM tag callbacks reach Tag Manager's DataLayer. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	static Map<String, Object> lastPushed() {
		List<Map<String, Object>> pushed = TagManager.getInstance(App.me).getDataLayer().getPushed();
		// Throws IndexOutOfBoundsException if nothing has been pushed yet.
		return pushed.get(pushed.size() - 1);
	}

	@Test
	public void pageViewAndClickArePushedWithoutEmptyValues() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();

		TrackingManager.startTrackPV(act, "prog", "cat", "", "", "", "", "Heart of Greed", "1001", "", "", "", "", null, "", "");
		Map<String, Object> pv = lastPushed();
		assertEquals("scnOpen", pv.get("event"));
		assertEquals("prog", pv.get("scnID"));
		assertEquals("1001", pv.get("progID"));
		// A null argument arrives as the string "null" under videoType2, while an empty-string
		// argument leaves its key out entirely, as flowLabel shows.
		assertEquals("null", pv.get("videoType2"));
		assertFalse(pv.containsKey("flowLabel"));

		TrackingManager.startTrackButton(act, "home", "top");
		assertEquals("btnClick", lastPushed().get("event"));
		assertEquals("home", lastPushed().get("resID"));
	}

	@Test
	public void customEventTagPushesItsParametersBack() {
		// The tag pushes the map it was given back onto the DataLayer, so its event and videoID
		// become the newest push.
		new TrackingManager.customEvent().execute("customEvent", DataLayer.mapOf("event", "videoPlay", "videoID", "v9"));

		assertEquals("videoPlay", lastPushed().get("event"));
		assertEquals("v9", lastPushed().get("videoID"));
	}

	@Test
	public void agentTagsWorkOnceTheAppHasStarted() {
		// App.onCreate runs TrackingManager.init(), so the agent the tags call is there
		new TrackingManager.customPVTag().execute("customPVTag", DataLayer.mapOf("scnID", "home"));
	}

	@Test
	public void scnNameMacroDropsMatchingPartsAtEachLevel() {
		// Worked example: "a/b-1/c" split on "/" gives a, b-1 and c; b-1 split on "-" gives b and
		// 1; 1 matches \d and is dropped, so the result joins back as a/b/c.
		Object name = new TrackingManager.getScnName().getValue("scnName",
				DataLayer.mapOf("pattern", "a/b-1/c", "delimiter", "/ -", "expression", "x \\d"));

		assertEquals("a/b/c", name);
	}
}
