package com.cydara.media.enums;

/** How BaseVideoPlayerFragment.setUIStatus shows a part of the player's controls. */
public enum DisplayStatus {
    HIDE_UICONTROLLER
}
