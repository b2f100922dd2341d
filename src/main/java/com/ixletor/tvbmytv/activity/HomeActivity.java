/*
 * Main tabbed screen: onCreate settles mode and subMode from the intent, runs one-time migration
 * handling, shows the tab fragment for mode, starts history, favourite and coin-balance loads
 * through App.me, then follows any share link from the intent. updateFragment maps mode 0 to 5
 * onto cached fragment instances, and changeFragment switches tabs only when the mode changes.
 * Deep-link data (type, programme, video) is read before the base onCreate and used by
 * checkURLScheme afterwards.
 */
package com.ixletor.tvbmytv.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.fragment.CategoryFragment;
import com.ixletor.tvbmytv.fragment.HomeFragment;
import com.ixletor.tvbmytv.fragment.LivePlayerFragment;
import com.ixletor.tvbmytv.fragment.ProfileFragment;
import com.ixletor.tvbmytv.fragment.SettingFragment;
import com.ixletor.tvbmytv.fragment.ShopFragment;
import com.ixletor.tvbmytv.manager.MigrationManager;
import com.ixletor.tvbmytv.widget.TrackingManager;

public class HomeActivity extends TVBDrawerFragmentActivity {

    /**
     * Share-link extras: type is "live" or "vod", programme and video carry the ids; all may be
     * null.
     */
    String type;
    String programme;
    String video;
    String tabid;
    Fragment targetFragment;

    /**
     * One cached instance per tab, so changing back to a tab reuses its fragment instead of
     * creating another.
     */
    HomeFragment homeFragment = null;
    CategoryFragment categoryFragment = null;
    LivePlayerFragment livePlayerFragment = null;
    ShopFragment shopFragment = null;
    ProfileFragment profileFragment = null;
    SettingFragment settingFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A nonzero mode already in the field is kept; otherwise the intent's mode extra is used,
        // defaulting to 0 (home). Example: HubHandler's pageId "10" sends mode 3, which selects
        // the shop tab.
        if (mode == 0) {
            mode = getIntent().getIntExtra("mode", 0);
        }
        if (subMode == 0) {
            subMode = getIntent().getIntExtra("subMode", 0);
        }
        type = getIntent().getStringExtra("type");
        programme = getIntent().getStringExtra("programme");
        video = getIntent().getStringExtra("video");
        tabid = getIntent().getStringExtra("tabid");
        // The base onCreate inflates activity_base, which must exist before updateFragment puts a
        // fragment into its container.
        super.onCreate(savedInstanceState, R.layout.activity_base);

        // firstLoad is static and cleared just below, so later HomeActivity instances skip country
        // handling unless something sets it again; checkForceUpgrade runs only when the callback
        // reports onLater.
        if ( MigrationManager.firstLoad ) {
            MigrationManager.handleCountry(HomeActivity.this, MigrationManager.country, new MigrationManager.Callback() {
                @Override
                public void onLater() {
                    checkForceUpgrade();
                }
            });
        }

        MigrationManager.firstLoad = false;

        updateFragment();
        // The loaded history result is not used here; favourites and coin balance are requested
        // with no callback.
        App.me.getHistorys(new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        });

        App.me.getFav(null);

        App.me.getCoinBalance(null);

        // Runs last so the tab fragment is already committed beneath any activity this starts; a
        // screen the system recreates from saved state opened its link already.
        if (savedInstanceState == null) {
            checkURLScheme();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 0 Home 1 Category 2 Live TV 3 Shop 4 Profile 5 Setting
     */
    void updateFragment() {
        // Example: mode 2 creates LivePlayerFragment once and reuses it; a mode outside 0 to 5
        // keeps the previous target.
        if (mode == 0) {

            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            targetFragment = homeFragment;

        } else if (mode == 1) {

            if (categoryFragment == null) {
                categoryFragment = new CategoryFragment();
            }
            targetFragment = categoryFragment;

        } else if (mode == 2) {
            if (livePlayerFragment == null) {
                livePlayerFragment = new LivePlayerFragment();
            }
            targetFragment = livePlayerFragment;

        } else if (mode == 3) {
            if (shopFragment == null) {
                shopFragment = new ShopFragment();
            }
            targetFragment = shopFragment;

        } else if (mode == 4) {
            if (profileFragment == null) {
                profileFragment = new ProfileFragment();
            }
            targetFragment = profileFragment;

        } else if (mode == 5) {
            if (settingFragment == null) {
                settingFragment = new SettingFragment();
            }
            targetFragment = settingFragment;

        }

        // Covers a first call with an unknown mode; this HomeFragment is not cached in
        // homeFragment.
        if (targetFragment == null) {
            targetFragment = new HomeFragment();
        }


        // go to the mode page
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container_home, targetFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        // Passing 0, 0 turns off the enter and exit animations around this screen.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    public void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Skips work when the tab is already showing, so its fragment is not replaced with itself.
     */
    public void changeFragment(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            // go to the mode page
            updateFragment();
        }
    }


    /**
     * Case-insensitive on type; a null type does nothing. "live" opens the live screen with
     * programme as targetId.
     */
    public void checkURLScheme() {
        if (type != null) {
            if (type.equalsIgnoreCase("live")) {

                Intent intent = new Intent(HomeActivity.this, LiveActivity.class);
                intent.putExtra("targetId", programme);
                startActivity(intent);

            }
            if (type.equalsIgnoreCase("vod")) {


                // Without a video id the programme page opens; with one the episode page opens
                // with isShare set, and each case logs a share entry.
                if (video == null) {
                    Intent intent = new Intent(HomeActivity.this, ProgrammeDetailActivity.class);
                    intent.putExtra("targetId", programme);

                    startActivity(intent);
                    TrackingManager.startTrackGeneral(App.me, "funcCall", "shareEntry", "prog", "", programme, "", "", "", "", "", "");
                } else {
                    Intent intent = new Intent(HomeActivity.this, ProgrammeDetailEpisodeActivity.class);
                    intent.putExtra("targetId", video);
                    intent.putExtra("isShare", true);
                    TrackingManager.startTrackGeneral(App.me, "funcCall", "shareEntry", "epi", "", video, "", "", "", "", "", "");
                    startActivity(intent);
                }


            }


        }
    }
}
