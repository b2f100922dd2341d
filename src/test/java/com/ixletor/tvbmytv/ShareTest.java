package com.ixletor.tvbmytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.widget.CustomShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog a programme, episode or channel opens: installed targets, then the clipboard row. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	Activity act;
	ListView list;

	@Before
	public void openDialogWithGooglePlusInstalled() {
		ResolveInfo plus = new ResolveInfo();
		plus.activityInfo = new ActivityInfo();
		plus.activityInfo.packageName = "com.google.android.apps.plus";
		plus.activityInfo.name = "com.google.android.apps.plus.ShareActivity";
		plus.activityInfo.applicationInfo = new ApplicationInfo();
		plus.activityInfo.applicationInfo.packageName = plus.activityInfo.packageName;
		plus.nonLocalizedLabel = "Google+";
		shadowOf(App.me.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), plus);

		act = Robolectric.buildActivity(Activity.class).setup().get();
		// The text checked below is this title and the link joined by a single space; the empty
		// third argument does not appear in it.
		new CustomShareDialog(act, "Watching Heart of Greed", "", "http://mytv.example/p/1").showDialog(act);
		// The list belongs to the dialog, so it is looked up through the latest dialog rather than
		// through the activity.
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
	}

	View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void googlePlusTargetSharesThroughPlusShare() {
		// Two rows: the one matching target, then the clipboard row.
		assertEquals(2, list.getAdapter().getCount());
		View plus = row(0);
		assertEquals("Google+", text(plus));

		plus.performClick();

		Intent sent = shadowOf(act).getNextStartedActivity();
		assertEquals("com.google.android.apps.plus", sent.getPackage());
		assertEquals("text/plain", sent.getType());
		assertEquals("Watching Heart of Greed http://mytv.example/p/1", sent.getStringExtra(Intent.EXTRA_TEXT));
		// Picking a target is expected to close the dialog as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lastRowCopiesToTheClipboard() {
		View copy = row(1);
		assertEquals(act.getString(R.string.TXT_COPY_To_Clipboard), text(copy));

		copy.performClick();

		ClipboardManager clipboard = (ClipboardManager) App.me.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is read back from the first item of the primary clip.
		assertEquals("Watching Heart of Greed http://mytv.example/p/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(act.getString(R.string.TXT_COPIED), ShadowToast.getTextOfLatestToast());
	}
}
