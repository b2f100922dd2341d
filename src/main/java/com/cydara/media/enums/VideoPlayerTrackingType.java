package com.cydara.media.enums;

import com.cydara.media.fragment.BaseVideoPlayerFragment;

/** The in-stream ad tracking events a player reports through doTvbInStreamAdTracking. */
public enum VideoPlayerTrackingType implements BaseVideoPlayerFragment.TrackingType {
    IN_STREAM_ADS_DATA_REQUEST, IN_STREAM_ADS_DATA_RESPONSE, IN_STREAM_ADS_EVENT_RESPONSE
}
