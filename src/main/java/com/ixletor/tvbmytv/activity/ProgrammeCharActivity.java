package com.ixletor.tvbmytv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.fragment.ProgrammeCharFragment;

/**
 * Hosts ProgrammeCharFragment in the home container. The commit tolerates a state that was already
 * saved. A recreated activity keeps the fragment its saved state restores.
 */
public class ProgrammeCharActivity extends TVBDrawerFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_base);
        if (savedInstanceState != null) return;

        Fragment targetFragment = new ProgrammeCharFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container_home, targetFragment);
        fragmentTransaction.commitAllowingStateLoss();

    }
}
