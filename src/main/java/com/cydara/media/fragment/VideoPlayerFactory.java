package com.cydara.media.fragment;

import android.os.Bundle;

/** Makes the player fragment a host plays its video in: the VisualOn player for every kind of video. */
public class VideoPlayerFactory {

    public enum DeviceType {
        MOBILE, TABLET
    }

    public enum DrmType {
        PLAIN, MPS, VMX
    }

    public enum QualityType {
        QUALITY_1080P
    }

    private static DeviceType deviceType = DeviceType.MOBILE;

    public static void init(DeviceType type) {
        deviceType = type;
    }

    /** The bundle's keys (video_path, is_live, is_drm, ...) are read by the player from its arguments. */
    public static BaseVideoPlayerFragment getPlayerInstance(BaseVideoPlayerFragment currentPlayer, boolean isLive, DrmType drmType,
            QualityType qualityType, boolean isAdInsertion, Bundle bundle,
            BaseVideoPlayerFragment.TvbPlayerLifeCycleListener lifeCycleListener,
            BaseVideoPlayerFragment.TvbPlayerTrackingController trackingController) {
        return new VisualOnPlayerFragment(lifeCycleListener, trackingController);
    }
}
