/*
 * Shows the profile screen by putting a new ProfileFragment into the home container of the base
 * layout on each onCreate, and turns off the transition animation on resume and pause.
 */
package com.ixletor.tvbmytv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.fragment.ProfileFragment;

public class ProfileActivity extends TVBDrawerFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_base);

        Fragment targetFragment = new ProfileFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss still commits after state was saved, but then this change is not
        // part of that saved state.
        fragmentTransaction.replace(R.id.fragment_container_home, targetFragment);
        fragmentTransaction.commitAllowingStateLoss();

    }


    @Override
    public void onResume() {
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    public void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
