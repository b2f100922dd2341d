package com.cydara.media.player;

import android.view.SurfaceView;

import com.cydara.media.view.controller.impl.VisualOnPlayerUIController;

/**
 * A video player as the player fragments drive it: configure (path, start time, DRM, subtitle,
 * surface), then playVideo(); the state goes IDLE, PREPARING, PREPARED, then PLAYING or PAUSED,
 * and ends in PLAYBACK_COMPLETED or ERROR.
 */
public abstract class AdaptivePlayer {

    public enum VideoState {
        IDLE, PREPARING, PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED, ERROR
    }

    protected VideoState videostate = VideoState.IDLE;

    public abstract void setPlayerController(VisualOnPlayerUIController playerController);

    public abstract void setOnMediaPlayerListener(OnMediaPlayerListener listener);

    public abstract void setSurface(SurfaceView surface);

    public abstract SurfaceView getSurface();

    public abstract void setVideoPath(String path);

    public abstract void setStartTime(int startTime);

    /** A duration above 0 stands for the stream's own (a share clip's end). */
    public abstract void setDuration(int duration);

    public abstract void setSubtitle(String path);

    public abstract void switchSubtitle(String path);

    public abstract void setSoftWare(boolean isSoftWare);

    public abstract void toggleDRM(boolean on);

    public abstract void playVideo();

    public abstract void resume();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void seekTo(int time);

    public abstract int getDuration();

    public abstract int getPosition();

    public abstract boolean isPlaying();

    public abstract boolean isInPlaybackState();

    public abstract void onPause();

    public abstract void onConfigurationChanged();
}
