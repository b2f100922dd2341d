package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.ShopPackageActivity;
import com.ixletor.tvbmytv.activity.ShopSubscriptionActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.widget.ProfileTextInfo;
import com.ixletor.tvbmytv.widget.PurchaseLayoutManager;
import com.ixletor.tvbmytv.widget.PurchaseManager;
import com.redso.androidbase.util.network.ServerTaskManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * The shop: the subscription plans (GET_SUBSCRIPTION_PLANS, the "pass" plans), each with its price
 * per period; a tap buys the plan through the PurchaseManager. As the home tab it also opens the
 * subscription shop and the package shop (the purchase panel's "Subscribe" and "Buy a pass"),
 * which host this screen with their "title" argument.
 */
public class ShopFragment extends TVBFragment {

	LinearLayout list_container;
	ServerTaskManager stm = new ServerTaskManager();
	PurchaseManager purchaseManager;
	PurchaseLayoutManager purchaseLayoutManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		String title = getArguments() == null ? null : getArguments().getString("title");
		setBack(title != null);
		setTitle(title != null ? title : getString(R.string.TXT_MENU_Shop));
		initView(title == null);
		return rootView;
	}

	public void initView(boolean isTab) {
		list_container = (LinearLayout) rootView.findViewById(R.id.list_container);
		if (isTab) {
			addShop(R.string.TXT_Subscribe, ShopSubscriptionActivity.class);
			addShop(R.string.TXT_Buy_Pass, ShopPackageActivity.class);
		}
		purchaseManager = new PurchaseManager(getFragmentActivity());
		// The panel is not shown here (the plan rows are the choices); it carries the listener
		// the PurchaseManager reports to, and the PurchaseManager tells a purchase not completed.
		purchaseLayoutManager = new PurchaseLayoutManager(LayoutInflater.from(getActivity()).inflate(R.layout.part_buy_method, null), new PurchaseLayoutManager.OnPurchaseListener() {
			public void OnPurchase(Bundle bundle) {
			}

			public void OnPurchaseSuccess() {
			}

			public void onPurchaseMarked(String subscription_id, String subscription_type, String reference_number, String googleProductId, int status) {
			}

			public void onPurchaseConfirmed(String subscription_id, String subscription_type, String googleProductId, int status) {
			}
		});
		stm.startTask(ServerLink.GET_SUBSCRIPTION_PLANS, App.me.serverParams(), new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				if (!isAdded()) {
					return;
				}
				for (final Map plan : (ArrayList<Map>) json.get("content")) {
					String price = plan.get("currency") + " " + plan.get("price") + " / " + plan.get("period");
					new ProfileTextInfo(0, ProfileMyWalletFragment.text(plan, "name"), price, true, list_container, new ProfileTextInfo.Callback() {
						@Override
						public void onClick(ProfileTextInfo view) {
							purchaseManager.markSubscriptionPlan(getFragmentActivity(), purchaseLayoutManager, "pass", "" + plan.get("id"), "" + plan.get("android_product_id"));
						}
					});
					list_container.addView(LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null));
				}
			}

			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}

	void addShop(final int label, final Class<?> shop) {
		new ProfileTextInfo(0, getString(label), "", true, list_container, new ProfileTextInfo.Callback() {
			@Override
			public void onClick(ProfileTextInfo view) {
				Intent intent = new Intent(getActivity(), shop);
				startActivity(intent);
			}
		});
		list_container.addView(LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null));
	}
}
