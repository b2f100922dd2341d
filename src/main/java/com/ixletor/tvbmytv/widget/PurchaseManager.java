/*
 * Sends purchase requests through its own ServerTaskManager. Each request is built from
 * App.me.serverParams plus the order fields and is posted as a form with the token header. Results
 * go back through the listener of the PurchaseLayoutManager passed in, not through a return value.
 * Marking chains into confirming when it succeeds. Every failing request shows the failure dialog,
 * and the mark and confirm steps also report the server's code as a status.
 */
package com.ixletor.tvbmytv.widget;

import android.app.Activity;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.model.PooledStatus;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.redso.androidbase.util.network.ServerTaskManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchases through the payment server (ServerLink's server-side billing calls), posted with the
 * member token. A GoCoin purchase posts to BUY_SUBSCRIPTION_PLAN. A subscription is marked with
 * MARK_SUBSCRIPTION_PLAN, which answers the order's reference number, and then confirmed with
 * CONFIRM_SUBSCRIPTION_PLAN. A purchase the server does not accept shows that it was not completed
 * and changes nothing.
 */
public class PurchaseManager {

	/** The task type that posts the params as a form. */
	static final int POST = 4;

	Activity act;
	ServerTaskManager stm = new ServerTaskManager();

	public PurchaseManager(Activity act) {
		this.act = act;
	}

	/**
	 * Called from PurchaseLayoutManager.confirmPurchaseWithCoin after the member says yes; on
	 * failure the listener hears nothing and only the dialog shows.
	 */
	void buyWithCoin(final Activity act, PooledStatus pooledStatus, final PurchaseLayoutManager purchaseLayoutManager) {
		HashMap<String, String> params = App.me.serverParams();
		params.put("subscription_id", "" + pooledStatus.subscription_item_id);
		params.put("payment_method", "gocoin");
		stm.startTask(ServerLink.BUY_SUBSCRIPTION_PLAN, params, App.me.tokenHeader(), new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				purchaseLayoutManager.listener.OnPurchaseSuccess();
			}

			@Override
			public void onError(String result, String code, String msg) {
				showFail(act);
			}
		}, POST);
	}

	/**
	 * Entry point for a subscription. onPurchaseMarked always hears first: on success with status
	 * 200 and the reference number, on failure with a null reference and the server code. Only
	 * success goes on to confirmSubscriptionPlan.
	 */
	public void markSubscriptionPlan(final Activity act, final PurchaseLayoutManager purchaseLayoutManager, final String subscription_type,
									 final String subscription_id, final String googleProductId) {
		HashMap<String, String> params = App.me.serverParams();
		params.put("subscription_type", subscription_type);
		params.put("subscription_id", subscription_id);
		params.put("product_id", "" + googleProductId);
		stm.startTask(ServerLink.MARK_SUBSCRIPTION_PLAN, params, App.me.tokenHeader(), new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				String reference_number = "";
				// If content is missing or is not a map, the exception is swallowed and "" is
				// kept; a missing reference_number key gives the text "null". Either way the
				// confirm step still runs with that value.
				try {
					reference_number = "" + ((Map) json.get("content")).get("reference_number");
				} catch (Exception e) {
				}
				purchaseLayoutManager.listener.onPurchaseMarked(subscription_id, subscription_type, reference_number, googleProductId, 200);
				confirmSubscriptionPlan(act, purchaseLayoutManager, subscription_type, subscription_id, googleProductId, reference_number);
			}

			@Override
			public void onError(String result, String code, String msg) {
				purchaseLayoutManager.listener.onPurchaseMarked(subscription_id, subscription_type, null, googleProductId, status(code));
				showFail(act);
			}
		}, POST);
	}

	void confirmSubscriptionPlan(final Activity act, final PurchaseLayoutManager purchaseLayoutManager, final String subscription_type,
								 final String subscription_id, final String googleProductId, String reference_number) {
		HashMap<String, String> params = App.me.serverParams();
		params.put("reference_number", reference_number);
		params.put("product_id", "" + googleProductId);
		// Only the reference number and product id identify the order here; subscription_id and
		// type are echoed back to the listener, not sent.
		stm.startTask(ServerLink.CONFIRM_SUBSCRIPTION_PLAN, params, App.me.tokenHeader(), new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				purchaseLayoutManager.listener.onPurchaseConfirmed(subscription_id, subscription_type, googleProductId, 200);
			}

			@Override
			public void onError(String result, String code, String msg) {
				purchaseLayoutManager.listener.onPurchaseConfirmed(subscription_id, subscription_type, googleProductId, status(code));
				showFail(act);
			}
		}, POST);
	}

	/**
	 * Turns the error code into the listener's status: "402" gives 402, while null or non-numeric
	 * text such as "timeout" gives -1.
	 */
	static int status(String code) {
		try {
			return Integer.parseInt(code);
		} catch (Exception e) {
			return -1;
		}
	}

	static void showFail(Activity act) {
		Common.showMessageDialog(act, act.getString(R.string.TXT_MSG_Purchase_Fail), null);
	}
}
