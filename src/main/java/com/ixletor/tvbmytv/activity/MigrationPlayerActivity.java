/*
 * Plays a promotional migration video and keeps the user on it until the message callback or the
 * close button finishes the activity with RESULT_OK. onCreate reads the Migration from the
 * "target" extra, adds the player fragment, shows the migration message and logs a page view;
 * videoEnd can reveal the close button afterwards. For sizing, updatePlayerSize sets the immersive
 * flag, updatePlayerLayout computes the height, and onPlayerLayoutChange applies it.
 */
package com.ixletor.tvbmytv.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.fragment.MigrationPlayerFragment;
import com.ixletor.tvbmytv.manager.MigrationManager;
import com.ixletor.tvbmytv.model.Migration;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.util.Common;
import com.cydara.media.fragment.VisualOnPlayerFragment;

public class MigrationPlayerActivity extends TVBPlayerActivity {
    public Migration migration;
    MigrationPlayerFragment playerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_migration);
        // Null when the intent has no "target" extra; videoEnd checks for that, while showMessage
        // receives the value as is.
        migration = (Migration) getIntent().getSerializableExtra("target");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        playerFragment = new MigrationPlayerFragment();

        fragmentTransaction.replace(R.id.fragment_container_player, playerFragment);

        fragmentTransaction.commitAllowingStateLoss();
        MigrationManager.showMessage(this, migration, new MigrationManager.Callback() {
            @Override
            public void onLater() {
                // Gives the same RESULT_OK as the close button, so the caller cannot tell which
                // path ended the screen.
                setResult(RESULT_OK);
                finish();
            }
        });

        TrackingManager.startTrackPV(this, "promo", "promo", null, null, null, null, null, null, null, null, null, null, null, null, null);

        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.startTrackButton(me(), "close", "promo");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Common.e("onConfigurationChanged");
        if (playerFragment != null && playerFragment.getPlayer() != null)
            playerFragment.getPlayer().onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Left empty so the back key does nothing; leaving takes the close button or the onLater
     * callback.
     */
    @Override
    public void onBackPressed() {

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

    public void onPlayerLayoutChange(int height) {
        Log.e("onPlayerLayoutChange", "onPlayerLayoutChange" + height);
        if (isImmersiveModeEnabled) {
            findViewById(R.id.fragment_container_player).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            findViewById(R.id.fragment_container_player).getLayoutParams().height = height;
        }

        findViewById(R.id.fragment_container_player).requestLayout();
    }

    @Override
    public void updatePlayerLayout(Configuration config) {
        View playerLayout = findViewById(R.id.fragment_container_player);
        try {
            // Default is a 16:9 box across the screen width, e.g. 1080 px wide gives 1080 / 16 * 9
            // = 607.5, cast down to 607.
            int height = (int) (((float) App.screenWidth() / 16) * 9);
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = App.screenHeight() + App.dpToPx(44);
            }
            updatePlayerSize(config.orientation == Configuration.ORIENTATION_LANDSCAPE);
            playerLayout.getLayoutParams().height = height;
            // onPlayerLayoutChange sets this height again, or MATCH_PARENT in immersive mode, and
            // requests the layout pass that the plain assignment does not trigger.
            onPlayerLayoutChange(height);
            playerLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ever sets the immersive flag to true, and only on a tablet in landscape.
     * updatePlayerLayout then repeats the logo and player update while computing the height.
     */
    public void updatePlayerSize() {

        if (App.isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isImmersiveModeEnabled = true;

        }

        updatePlayerSize(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation);
        updatePlayerLayout(getResources().getConfiguration());
    }

    /**
     * Hides the logo in landscape and passes the orientation to the player.
     * playerFragment must already exist; onCreate creates it.
     */
    void updatePlayerSize(boolean isLand) {
        if (isLand) {
            findViewById(R.id.logo).setVisibility(View.GONE);
        } else {
            findViewById(R.id.logo).setVisibility(View.VISIBLE);
        }
        // instanceof is false for a null player or any other player type, so only a
        // VisualOnPlayerFragment gets the orientation.
        if (playerFragment.getPlayer() instanceof VisualOnPlayerFragment)
            ((VisualOnPlayerFragment) playerFragment.getPlayer()).onConfigurationChanged(isLand);
    }

    /**
     * Shows the close button only when a migration is present and its show_later_btn equals 1;
     * otherwise the button keeps its current visibility.
     */
    public void videoEnd() {
        if(migration!=null&&migration.show_later_btn == 1){
            findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
        }
    }

}
