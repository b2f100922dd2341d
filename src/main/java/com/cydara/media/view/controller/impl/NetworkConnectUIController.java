/*
 * Reacts to connectivity broadcasts between register and unregister. On each one it reads the
 * active network: if there is none, or it is not connected, the notice is shown and a playing
 * player is paused; if it is connected, the notice is hidden. Playback is never resumed here. The
 * registered flag makes repeated register or unregister calls do nothing.
 */
package com.cydara.media.view.controller.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;

import com.cydara.media.player.AdaptivePlayer;
import com.cydara.mediaplayer.R;

/**
 * Watches connectivity while registered: with no network it shows its notice over the player and
 * pauses playback; when a network is back the notice goes.
 */
public class NetworkConnectUIController {

    private final Context context;
    private final View container;
    private AdaptivePlayer player;
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast, whether a network was lost or gained, leads to a fresh check.
            update();
        }
    };

    public NetworkConnectUIController(Context context) {
        this.context = context;
        container = LayoutInflater.from(context).inflate(R.layout.player_network, null, false);
        container.setVisibility(View.GONE);
    }

    private void update() {
        // getActiveNetworkInfo returns null when no network is active, and that is treated as
        // disconnected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            // Only a player that is playing is paused; a paused player is left alone.
            if (player != null && player.isPlaying())
                player.pause();
        }
    }

    public void register() {
        // Registered only once. unregisterReceiver throws IllegalArgumentException for a receiver
        // that is not registered, which is why unregister checks the same flag.
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void onDestroy() {
        unregister();
        // Drops the player after unregistering, so this object no longer refers to it.
        player = null;
    }

    public void setAdaptivePlayer(AdaptivePlayer player) {
        this.player = player;
    }

    public void onConfigurationChanged() {
        container.requestLayout();
    }

    public View getContainerView() {
        return container;
    }
}
