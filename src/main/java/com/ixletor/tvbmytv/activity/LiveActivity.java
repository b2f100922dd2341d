/*
 * Builds the live TV screen from four fragments placed in the player, top, side and sub containers
 * of one layout. onCreate queues all four replacements, sets the side container's visibility and
 * commits. Later, onConfigurationChanged and onPlayerLayoutChange rework the same containers by id
 * from the device type, the orientation and the inherited immersive flag.
 */
package com.ixletor.tvbmytv.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.fragment.LiveChannelListFragment;
import com.ixletor.tvbmytv.fragment.LiveEPGFragment;
import com.ixletor.tvbmytv.fragment.LivePlayerFragment;
import com.ixletor.tvbmytv.fragment.LiveTopFragment;
import com.ixletor.tvbmytv.model.LiveChannel;
import com.redso.androidbase.util.Common;

import java.util.ArrayList;

public class LiveActivity extends TVBPlayerActivity {
    public String targetChannel;
    public ArrayList<LiveChannel> liveChannels;

    public LiveTopFragment liveTopFragment;
    public LivePlayerFragment livePlayerFragment;
    public LiveEPGFragment liveEPGFragment;
    public LiveChannelListFragment liveChannelListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before the superclass onCreate runs, so any use of mode during that setup
        // already sees 3.
        mode = 3;
        super.onCreate(savedInstanceState, R.layout.activity_live);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        livePlayerFragment = new LivePlayerFragment();
        liveEPGFragment = new LiveEPGFragment();
        // The EPG and channel list fragments are retained across recreation; the player and top
        // fragments are not.
        liveEPGFragment.setRetainInstance(true);
        liveChannelListFragment = new LiveChannelListFragment();
        liveChannelListFragment.setRetainInstance(true);
        liveTopFragment = new LiveTopFragment();

        fragmentTransaction.replace(R.id.fragment_container_player, livePlayerFragment);
        fragmentTransaction.replace(R.id.fragment_container_top, liveTopFragment);
        fragmentTransaction.replace(R.id.fragment_container_side, liveChannelListFragment);
        fragmentTransaction.replace(R.id.fragment_container_sub, liveEPGFragment);

        // Runs before the commit because it only changes the side container view, which the layout
        // set by super.onCreate already holds.
        updateFragment();

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the side container only on a tablet in landscape; a tablet in portrait and every phone
     * get GONE, e.g. a phone turned to landscape still hides it.
     */
    public void updateFragment() {
        if (App.isTablet) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById(R.id.fragment_container_side).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.fragment_container_side).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.fragment_container_side).setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Common.e("onConfigurationChanged");
        // Phones always keep the side container hidden, so only tablets need it recomputed.
        if (App.isTablet) {
            updateFragment();

        }

        // The player hears of the new configuration before the superclass handles it; the null
        // checks skip this when the fragment or its player does not exist yet.
        if (livePlayerFragment != null && livePlayerFragment.getPlayer() != null)
            livePlayerFragment.getPlayer().onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);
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

    /**
     * Immersive mode gives the player the full parent height and hides the side panel, plus the
     * top panel on phones. Otherwise the player takes the given pixel height, the side panel
     * returns on a tablet not in portrait and the top panel returns on phones. A tablet in
     * portrait keeps the side panel as it was.
     */
    public void onPlayerLayoutChange(int height) {
        if (isImmersiveModeEnabled) {
            findViewById(R.id.fragment_container_player).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            findViewById(R.id.fragment_container_side).setVisibility(View.GONE);
            if (!App.isTablet) findViewById(R.id.fragment_container_top).setVisibility(View.GONE);
        } else {
            findViewById(R.id.fragment_container_player).getLayoutParams().height = height;
            if (App.isTablet && !App.me.isPortrait())
                findViewById(R.id.fragment_container_side).setVisibility(View.VISIBLE);
            if (!App.isTablet) findViewById(R.id.fragment_container_top).setVisibility(View.VISIBLE);
        }


        // Setting the LayoutParams height does not relayout by itself, so a layout pass is
        // requested.
        findViewById(R.id.fragment_container_player).requestLayout();
    }
}
