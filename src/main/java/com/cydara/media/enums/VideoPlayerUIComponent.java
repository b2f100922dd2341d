package com.cydara.media.enums;

import com.cydara.mediaplayer.R;

/** The parts of the player's controls a host can hide, with the view each one is. */
public enum VideoPlayerUIComponent {
    CLOSE_BUTTON(R.id.close);

    public final int viewId;

    VideoPlayerUIComponent(int viewId) {
        this.viewId = viewId;
    }
}
