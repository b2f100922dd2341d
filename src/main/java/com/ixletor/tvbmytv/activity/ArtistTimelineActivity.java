/*
 * Shows the artist timeline: the drawer base class inflates activity_base, then a new
 * ArtistTimelineFragment is placed into fragment_container_home.
 */
package com.ixletor.tvbmytv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.fragment.ArtistTimelineFragment;

public class ArtistTimelineActivity extends TVBDrawerFragmentActivity {

	Fragment targetFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_base);
		
		targetFragment = new ArtistTimelineFragment();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container_home, targetFragment);
		// commitAllowingStateLoss lets the commit go through even after state is saved; replace
		// swaps any restored fragment for a fresh one.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

}
