/*
 * Callbacks a player sends to its fragment. Every one except onSurfaceCreated passes the player it
 * came from, so one listener can tell players apart.
 */
package com.cydara.media.player;

/** The player's callbacks to its fragment. */
public interface OnMediaPlayerListener {
    void onSurfaceCreated();

    void onPrepared(AdaptivePlayer player);

    void onCompletion(AdaptivePlayer player);

    void onError(AdaptivePlayer player, int what, int extra, int code);

    void onCodedError(AdaptivePlayer player, int what, int extra);

    void onDRMError(AdaptivePlayer player, int type, int value);

    void onSeekComplete(AdaptivePlayer player);
}
