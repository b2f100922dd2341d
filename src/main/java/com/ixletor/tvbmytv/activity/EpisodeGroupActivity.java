package com.ixletor.tvbmytv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.fragment.EditorialGroupFragment;

/**
 * Hosts the episode group list (EditorialGroupFragment) in activity_base; on recreation,
 * replace() swaps any restored fragment for a fresh instance.
 */
public class EpisodeGroupActivity extends TVBDrawerFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_base);
		Fragment targetFragment = new EditorialGroupFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container_home,
				targetFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
}
