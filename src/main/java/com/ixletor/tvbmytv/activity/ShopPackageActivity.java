package com.ixletor.tvbmytv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.fragment.ShopFragment;

/**
 * The package shop, opened from the purchase panel ("Buy a pass") and the shop tab: hosts
 * ShopFragment with that title (the pass plans, each bought on a tap) in activity_base. Started
 * with no extras.
 */
public class ShopPackageActivity extends TVBDrawerFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_base);
		Fragment targetFragment = new ShopFragment();
		Bundle arguments = new Bundle();
		arguments.putString("title", getString(R.string.TXT_Buy_Pass));
		targetFragment.setArguments(arguments);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container_home, targetFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
}
