/*
 * Builds the member zone inside list_container. It adds a read-only member-id row, then four
 * tappable rows, each with a divider before it, that start their activities. The favourites count
 * is read from App.favs once, when the view is built, so it does not change while the screen stays
 * open. The wallet row starts empty and is filled when App.me.getCoinBalance answers through a
 * Handler, using the wallet fragment's coins formatting.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydara.member.api.TvbMembershipAuthApi;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.ProfileEditActivity;
import com.ixletor.tvbmytv.activity.ProfileMyPurchaseActivity;
import com.ixletor.tvbmytv.activity.ProfileMyShelfActivity;
import com.ixletor.tvbmytv.activity.ProfileMyWalletActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.widget.ProfileTextInfo;

/**
 * The member zone: the member id, and links to edit the profile, the favourites (with their
 * count), the purchase history and the wallet (with the GoCoin balance).
 */
public class ProfileFragment extends TVBFragment {

	LinearLayout list_container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		setTitle(getString(R.string.TXT_MENU_Member_Zone));
		initView();
		return rootView;
	}

	public void initView() {
		list_container = (LinearLayout) rootView.findViewById(R.id.list_container);
		new ProfileTextInfo(0, getString(R.string.TXT_PROFILE_Member_Id), TvbMembershipAuthApi.getMemberId(), false, list_container, null);
		addLink(R.string.TXT_PROFILE_Edit, "", ProfileEditActivity.class);
		addLink(R.string.TXT_PROFILE_My_Shelf, "" + App.favs.size(), ProfileMyShelfActivity.class);
		addLink(R.string.TXT_PROFILE_My_Purchase, "", ProfileMyPurchaseActivity.class);
		// Kept in a final local so the Handler below can set its value when the balance arrives.
		final ProfileTextInfo wallet = addLink(R.string.TXT_PROFILE_My_Wallet, "", ProfileMyWalletActivity.class);
		App.me.getCoinBalance(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only a message whose what is 0 sets the value; any other leaves the row blank.
				if (msg.what == 0) {
					wallet.setValue(ProfileMyWalletFragment.coins(msg.obj));
				}
			}
		});
	}

	/**
	 * Adds a divider, then a row that opens target on tap, and returns the row so a caller can
	 * fill its value later.
	 */
	ProfileTextInfo addLink(int label, String value, final Class<?> target) {
		list_container.addView(LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null));
		return new ProfileTextInfo(0, getString(label), value, true, list_container, new ProfileTextInfo.Callback() {
			@Override
			public void onClick(ProfileTextInfo view) {
				startActivity(new Intent(getActivity(), target));
			}
		});
	}
}
