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
 * The shop: the subscription plans (GET_SUBSCRIPTION_PLANS), each with its price per period.
 */
public class ShopFragment extends TVBFragment {

	LinearLayout list_container;
	ServerTaskManager stm = new ServerTaskManager();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		setTitle(getString(R.string.TXT_MENU_Shop));
		initView();
		return rootView;
	}

	public void initView() {
		list_container = (LinearLayout) rootView.findViewById(R.id.list_container);
		stm.startTask(ServerLink.GET_SUBSCRIPTION_PLANS, App.me.serverParams(), new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				if (!isAdded()) {
					return;
				}
				for (Map plan : (ArrayList<Map>) json.get("content")) {
					String price = plan.get("currency") + " " + plan.get("price") + " / " + plan.get("period");
					new ProfileTextInfo(0, ProfileMyWalletFragment.text(plan, "name"), price, false, list_container, null);
					list_container.addView(LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null));
				}
			}

			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}
}
