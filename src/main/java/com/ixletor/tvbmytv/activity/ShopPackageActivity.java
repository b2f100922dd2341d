package com.ixletor.tvbmytv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.fragment.ShopFragment;

/**
 * Opened from the purchase panel to buy a package: hosts the shop (ShopFragment, the same screen
 * as the home shop tab) in activity_base. Started with no extras.
 */
public class ShopPackageActivity extends TVBDrawerFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_base);
		Fragment targetFragment = new ShopFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container_home, targetFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
}
