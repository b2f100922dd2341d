package com.cydara.media.player;

/** What the controls overlay drives: play/pause, seek, and the position and duration it shows. */
public interface MediaPlayerControl {
    AdaptivePlayer getPlayer();

    void controlstart();

    void controlpause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int pos);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();
}
