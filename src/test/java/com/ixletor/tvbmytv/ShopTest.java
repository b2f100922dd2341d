/*
 * Opens the shop tab (HomeActivity with mode 3) and the two shop screens, checking that each lists
 * the plans with their prices. It also checks that tapping a plan while signed in ends in the
 * purchase-failed alert. TvbMembershipAuthApi holds the sign-in, so signOut clears it after every
 * test.
 */
package com.ixletor.tvbmytv;

import static com.ixletor.tvbmytv.ProfileTest.open;
import static com.ixletor.tvbmytv.ProfileTest.row;
import static com.ixletor.tvbmytv.ProfileTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cydara.member.api.TvbMembershipAuthApi;
import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.ShopPackageActivity;
import com.ixletor.tvbmytv.activity.ShopSubscriptionActivity;
import com.ixletor.tvbmytv.app.App;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shop tab (HomeActivity mode 3) and the two shops it and the purchase panel open. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	@After
	public void signOut() {
		// Signing in with nulls leaves no member signed in for the next test.
		TvbMembershipAuthApi.signIn(null, null);
	}

	@Test
	public void shopTabListsThePlansAndOpensBothShops() throws Exception {
		Intent intent = new Intent(App.me, HomeActivity.class);
		intent.putExtra("mode", 3);
		Activity shop = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// Waits until the plan's name and price have arrived from the server after setup.
		shows(shop, "月費通行證 | HKD 38 / month");

		Activity subscription = open(shop, "Subscribe");
		assertEquals(ShopSubscriptionActivity.class, subscription.getClass());
		shows(subscription, "Subscribe | 月費通行證 | HKD 38 / month");
		Activity pass = open(shop, "Buy a pass");
		assertEquals(ShopPackageActivity.class, pass.getClass());
		shows(pass, "Buy a pass | 月費通行證 | HKD 38 / month");
	}

	@Test
	public void aPlanIsBoughtThroughBillingWhichAnswersUnpaid() {
		// The purchase path needs a signed-in member; the token and id here are only passed
		// through.
		TvbMembershipAuthApi.signIn("member-token-shop", "8");
		Activity shop = Robolectric.buildActivity(ShopSubscriptionActivity.class).setup().get();
		shows(shop, "年費通行證");
		row(shop, "年費通行證").performClick();
		// Polls up to 100 times, calling AppStart.run(250) between checks, until any alert dialog
		// has appeared.
		for (int t = 0; t < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; t++) AppStart.run(250);
		assertNotNull("no answer to the purchase", ShadowAlertDialog.getLatestAlertDialog());
		// Billing answers unpaid, so the alert's message must be the purchase-failed text.
		assertEquals(App.me.getString(R.string.TXT_MSG_Purchase_Fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
