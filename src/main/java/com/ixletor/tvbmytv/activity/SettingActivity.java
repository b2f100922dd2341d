/*
 * Hosts the settings screen: activity_base is set as the layout, then one transaction commits a
 * new SettingFragment into the home container, replacing any there.
 */
package com.ixletor.tvbmytv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.fragment.SettingFragment;

/**
 * Hosts SettingFragment in the home container. Opened from the players' Wi-Fi-only prompts.
 */
public class SettingActivity extends TVBDrawerFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_base);

        Fragment targetFragment = new SettingFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container_home, targetFragment);
        // With commitAllowingStateLoss the commit does not throw if the activity's state was
        // already saved; the transaction can then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
