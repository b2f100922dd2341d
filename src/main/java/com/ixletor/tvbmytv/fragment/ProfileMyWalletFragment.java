/*
 * Shows a GoCoin balance row, filled when App.me.getCoinBalance answers. It then fetches the coin
 * transactions with the member's params and token header and appends a divider and a row for each
 * one: description and time on two lines, and the amount as a whole number. The two requests run
 * independently, so the balance may appear before or after the list. The static helpers are also
 * used by the profile and purchase screens.
 */
package com.ixletor.tvbmytv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.util.UtilLang;
import com.ixletor.tvbmytv.widget.ProfileTextInfo;
import com.redso.androidbase.util.network.ServerTaskManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * The member's wallet: the GoCoin balance, then the coin transactions (GET_COIN_TRANSACTION), each
 * with its description, time and amount.
 */
public class ProfileMyWalletFragment extends TVBFragment {

	LinearLayout list_container;
	ServerTaskManager stm = new ServerTaskManager();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		setBack(true);
		setTitle(getString(R.string.TXT_PROFILE_My_Wallet));
		initView();
		return rootView;
	}

	public void initView() {
		list_container = (LinearLayout) rootView.findViewById(R.id.list_container);
		final ProfileTextInfo balance = new ProfileTextInfo(0, getString(R.string.TXT_PROFILE_Coin_Balance), "", false, list_container, null);
		App.me.getCoinBalance(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// Only a message whose what is 0 fills the balance; any other leaves it blank.
					balance.setValue(coins(msg.obj));
				}
			}
		});
		stm.startTask(ServerLink.GET_COIN_TRANSACTION, App.me.serverParams(), App.me.tokenHeader(), new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				// A reply arriving after the fragment is detached is dropped, since getActivity
				// would no longer give a context.
				if (!isAdded()) {
					return;
				}
				for (Map transaction : (ArrayList<Map>) json.get("content")) {
					// The divider goes before each row, which also separates the balance from the
					// first transaction; an empty list shows only the balance.
					list_container.addView(LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null));
					new ProfileTextInfo(0, text(transaction, "description") + "\n" + transaction.get("created_at"), coins(transaction.get("amount")), false, list_container, null);
				}
			}

			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}

	/** A GoCoin amount as Gson reads it (50.0) shown whole ("50"). */
	static String coins(Object amount) {
		// Rounds to the nearest whole coin: 12.5 gives "13" and -3.5 gives "-3". Null gives an
		// empty string, and text that is not a number makes parseDouble throw.
		return amount == null ? "" : "" + Math.round(Double.parseDouble(amount.toString()));
	}

	/** An item's text in the app's language: key + "_en" in English when the item has it. */
	static String text(Map item, String key) {
		// Falls back to key when the language is not English or key_en is absent, and to "" when
		// key is missing too.
		if (UtilLang.getCurLang().equals(Locale.ENGLISH) && item.get(key + "_en") != null) {
			return "" + item.get(key + "_en");
		}
		return item.get(key) == null ? "" : "" + item.get(key);
	}
}
