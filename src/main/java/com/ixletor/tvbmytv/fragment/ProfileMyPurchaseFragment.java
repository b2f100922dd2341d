/*
 * Fetches the purchase history with the member's params and token header. When it arrives, adds
 * one row per purchase to list_container: title and creation time on two lines, price on the
 * right, and a divider after each. An empty list shows a single no-record row instead, and errors
 * leave the list blank.
 */
package com.ixletor.tvbmytv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.widget.ProfileTextInfo;
import com.redso.androidbase.util.network.ServerTaskManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * The member's purchase history (GET_PURCHASE_HISTORY): what was bought, when, and its price.
 */
public class ProfileMyPurchaseFragment extends TVBFragment {

	LinearLayout list_container;
	ServerTaskManager stm = new ServerTaskManager();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		setBack(true);
		setTitle(getString(R.string.TXT_PROFILE_My_Purchase));
		initView();
		return rootView;
	}

	public void initView() {
		list_container = (LinearLayout) rootView.findViewById(R.id.list_container);
		stm.startTask(ServerLink.GET_PURCHASE_HISTORY, App.me.serverParams(), App.me.tokenHeader(), new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				// The reply can come after the fragment is detached, when getString and
				// getActivity no longer work, so it is dropped.
				if (!isAdded()) {
					return;
				}
				ArrayList<Map> purchases = (ArrayList<Map>) json.get("content");
				for (Map purchase : purchases) {
					// With an English locale, a purchase with title_en "Drama" shows "Drama" above
					// its created_at.
					new ProfileTextInfo(0, ProfileMyWalletFragment.text(purchase, "title") + "\n" + purchase.get("created_at"), ProfileMyWalletFragment.text(purchase, "price"), false, list_container, null);
					list_container.addView(LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null));
				}
				if (purchases.size() == 0) {
					new ProfileTextInfo(0, getString(R.string.TXT_PROFILE_No_Record), "", false, list_container, null);
				}
			}

			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}
}
