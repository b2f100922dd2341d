package com.ixletor.tvbmytv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.View;

import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.fragment.TVBPlayerFragment;

/**
 * Base of the screens with a video player: sizes the player to 16:9 of the screen width, switches
 * full screen, and tells the player fragment about layout and network changes.
 */
public class TVBPlayerActivity extends TVBDrawerFragmentActivity {
	public boolean isImmersiveModeEnabled = false;
	TVBPlayerFragment tvbPlayerFragment;

	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (tvbPlayerFragment != null) {
				tvbPlayerFragment.onNetworkStatusChanged();
			}
		}
	};

	public void setPlayerFragment(TVBPlayerFragment playerFragment) {
		tvbPlayerFragment = playerFragment;
		updatePlayerLayout(getResources().getConfiguration());
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onPause() {
		unregisterReceiver(networkReceiver);
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updatePlayerLayout(newConfig);
	}

	/**
	 * The player is 16:9 of the screen width; on a tablet in landscape it has playerSizePerScreen
	 * of the width. Full screen stretches it.
	 */
	public void updatePlayerLayout(Configuration config) {
		int height = (int) (App.screenWidth() / 16.0f * 9.0f);
		if (App.isTablet && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			height = (int) (height * App.playerSizePerScreen);
		}
		if (tvbPlayerFragment != null) {
			tvbPlayerFragment.updatePlayerLayout(isImmersiveModeEnabled);
		}
		onPlayerLayoutChange(height);
	}

	/** The player's new height, for the screen to fit its other panes around it. */
	public void onPlayerLayoutChange(int height) {
	}

	/** Phones turn to landscape for full screen; tablets keep their orientation. */
	public void goFullScreen() {
		if (!App.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		updatePlayerLayout(getResources().getConfiguration());
	}

	/** Leaves full screen on a phone, back to portrait. */
	public void shrinkToPotraitMode() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		shrink();
	}

	/** Leaves full screen in the current orientation. */
	public void shrink() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		updatePlayerLayout(getResources().getConfiguration());
	}
}
