/*
 * Shows the programme screen with a CategoryFragment in the home container of the base layout, and
 * lets other code in the package swap that content through changeFragment.
 */
package com.ixletor.tvbmytv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.fragment.CategoryFragment;

/**
 * Hosts the programme (category) screen first; changeFragment can later swap the content.
 */
public class ProgrammeActivity extends TVBDrawerFragmentActivity {
    /**
     * Set only by changeFragment; onCreate uses its own local variable, so this stays null until
     * the first swap.
     */
    Fragment targetFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_base);

        Fragment targetFragment = new CategoryFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container_home, targetFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Package-private. Each call replaces the fragment in the home container and keeps a reference
     * to it in the field, committing even if state was already saved.
     */
    void changeFragment(Fragment targetFragment) {
        this.targetFragment = targetFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container_home, targetFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
