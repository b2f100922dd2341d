/*
 * Hosts the filtered category fragment in activity_base and lets package code swap the container's
 * content through changeFragment.
 */
package com.ixletor.tvbmytv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.fragment.CategoryDetailFilterNewFragment;

public class FilterActivity extends TVBDrawerFragmentActivity {

	/**
	 * Holds the fragment last given to changeFragment; onCreate uses a local of the same name, so
	 * this stays null until changeFragment runs.
	 */
	Fragment targetFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_base);
		
		Fragment targetFragment = new CategoryDetailFilterNewFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container_home, targetFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Replaces whatever is in the container with the given fragment and remembers it in the field.
	 */
	void changeFragment(Fragment targetFragment) {
		this.targetFragment = targetFragment;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container_home,
				targetFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

}
