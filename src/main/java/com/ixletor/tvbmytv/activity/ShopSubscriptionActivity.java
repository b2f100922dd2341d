package com.ixletor.tvbmytv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.fragment.ShopFragment;

/**
 * The subscription shop, opened from the purchase panel and the shop tab: hosts ShopFragment with
 * the title "Subscribe" (the plans, each bought on a tap) in activity_base. Started with no extras.
 */
public class ShopSubscriptionActivity extends TVBDrawerFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_base);
		Fragment targetFragment = new ShopFragment();
		Bundle arguments = new Bundle();
		arguments.putString("title", getString(R.string.TXT_Subscribe));
		targetFragment.setArguments(arguments);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container_home, targetFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
}
