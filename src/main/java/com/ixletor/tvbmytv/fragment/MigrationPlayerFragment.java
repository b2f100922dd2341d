/*
 * Plays one live stream for the migration screen on top of the shared player fragment.
 * onCreateView sets the base-class fields first: the layout, no tracking, no list reuse, no
 * pull-to-refresh and an empty API path. Then, unless a player fragment already exists, it
 * registers itself with the host activity and calls play with the activity's migration video path.
 * play builds a bundle of live, non-DRM options and starts a plain player. The playback callbacks
 * then drive the host activity: start resizes the player, end forces portrait, and the full-screen
 * toggle flips the activity's immersive flag.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.MigrationPlayerActivity;
import com.ixletor.tvbmytv.activity.TVBPlayerActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.fragment.VideoPlayerFactory;

import java.util.ArrayList;
import java.util.Map;

public class MigrationPlayerFragment extends TVBPlayerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        needTracking = false;
        // Tablets get their own migration layout; every other device uses the phone layout.
        if (App.isTablet) layoutRes = R.layout.fragment_migration_tablet;
        else layoutRes = R.layout.fragment_migration;
        apiPath = "";
        isListReuse = false;
        needPullToRefresh = false;
        super.onCreateView(inflater, container, savedInstanceState);

        // A non-null player fragment means a player already exists, so the view is returned
        // without registering or starting playback again.
        if (playerFragment != null) {
            return rootView;
        } else {
            ((TVBPlayerActivity) getFragmentActivity()).setPlayerFragment(this);
            play(getPlayerActivity().migration.getVideoPath());
        }

        return rootView;
    }

    public void initView() {
    }

    @Override
    public void onResume() {
        // Exceptions here are swallowed so they cannot stop super.onResume from running. A video
        // start is tracked only when the activity is returning from background.
        try {
            if (playerFragment != null)
                playerFragment.setUIStatus(VideoPlayerUIComponent.CLOSE_BUTTON, DisplayStatus.HIDE_UICONTROLLER);
            if (getFragmentActivity().isFromBg)
                TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "start");
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onInitRowType(ArrayList<String> rowType) {
    }

    @Override
    public void onLoadSuccess(Map m, Map meta) {
    }

    public void play(String link) {
        if (swipeLayout != null) swipeLayout.setRefreshing(false);
        // An empty link leaves the player untouched, and a null link throws at this check.
        if (!link.equalsIgnoreCase("")) {
            mStrVideoPath = link;
            Log.e("", "Live Tag update" + link);
            Bundle liveBundle = new Bundle();
            liveBundle.putBoolean("is_live", true);
            liveBundle.putBoolean("is_drm", false);
            liveBundle.putBoolean("preview", false);
            liveBundle.putBoolean("is_from_push", false);
            // Software decoding is requested exactly when the app config does not enable hardware
            // decoding.
            liveBundle.putBoolean("software_decode", !App.videoConfig.isHardWareDecode);
            liveBundle.putString("video_path", link);
            liveBundle.putString("STORE_FONT", "mytv4_0");
            setBundle(liveBundle);
            // The options are stored first, then the player is initialized with the plain DRM
            // type, matching the is_drm false flag.
            initPlayer(null, true, VideoPlayerFactory.DrmType.PLAIN, false);
        }
    }

    @Override
    public void onShare() {
        super.onShare();
    }

    @Override
    public void onPlayerInitErrorReload() {
        // Drops the failed player fragment from the fragment manager; any exception during removal
        // is ignored.
        try {
            if (playerFragment != null)
                getFragmentManager().beginTransaction().remove(playerFragment).commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoEnd() {
        // Orientation goes back to portrait when playback ends, and only then is the host activity
        // told the video ended.
        getPlayerActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getPlayerActivity() instanceof MigrationPlayerActivity) {
            getPlayerActivity().videoEnd();
        }
    }

    @Override
    public void onVideoStart() {
        ((MigrationPlayerActivity) getActivity()).updatePlayerSize();
    }

    @Override
    public void onSwitchFullScreen() {
        ((TVBPlayerActivity) getActivity()).isImmersiveModeEnabled = !((TVBPlayerActivity) getActivity()).isImmersiveModeEnabled;
        if (((TVBPlayerActivity) getActivity()).isImmersiveModeEnabled)
            ((TVBPlayerActivity) getFragmentActivity()).goFullScreen();
        else
            ((TVBPlayerActivity) getFragmentActivity()).shrinkToPotraitMode();
        TrackingManager.startTrackVideo(getFragmentActivity(), "btnClick", "fullscn", "player", "");
    }

    @Override
    public void updatePlayerLayout(boolean isStretch) {
        if (isStretch)
            TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "screen", "fullscn");
        else
            TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "screen", "normal");

        if (rootView != null) {
            View container = rootView.findViewById(R.id.layout_video_container);
            try {
                // The normal height keeps 16:9 to the screen width: 1080 px wide gives 1080/16*9 =
                // 607.5, truncated to 607. Stretched mode uses the screen height plus 44 dp.
                int playerScreenHeight = (int) ((App.screenWidth() / (float) 16) * (float) 9);
                if (isStretch) {
                    container.getLayoutParams().height = App.screenHeight() + App.dpToPx(44);
                } else
                    container.getLayoutParams().height = playerScreenHeight;
                container.requestLayout();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unchecked cast, which throws ClassCastException if the host is any other activity type.
     */
    public MigrationPlayerActivity getPlayerActivity() {
        return (MigrationPlayerActivity) getActivity();
    }

}
