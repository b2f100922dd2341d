/*
 * Builds a settings panel that starts hidden, with four text rows. Each row is bound to its event
 * in an EnumMap, so later text and visibility changes find the row by its event. A tap only
 * reports the row's event to the listener; the setters only change the text the rows show.
 */
package com.cydara.media.view.controller.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

import java.util.EnumMap;

/**
 * The settings panel: the current quality, audio and subtitle, each a choice the host offers when
 * tapped, and Done. Each tap is reported to the listener.
 */
public class SettingUIController {

    public static enum PlayerUIControllerViewEvent implements ViewController.ViewEvent {
        QUALITY, AUDIO, SUBTITLE, DONE
    }

    private final Context context;
    private final View container;
    /**
     * The constructor binds all four events, so items.get never returns null for an event after
     * construction.
     */
    private final EnumMap<PlayerUIControllerViewEvent, TextView> items = new EnumMap<PlayerUIControllerViewEvent, TextView>(PlayerUIControllerViewEvent.class);
    private ViewController.ViewEventListener viewEventListener;
    private AdaptivePlayer player;

    public SettingUIController(Context context) {
        this.context = context;
        container = LayoutInflater.from(context).inflate(R.layout.player_setting, null, false);
        container.setVisibility(View.GONE);
        bind(PlayerUIControllerViewEvent.QUALITY, R.id.setting_quality);
        bind(PlayerUIControllerViewEvent.AUDIO, R.id.setting_audio);
        bind(PlayerUIControllerViewEvent.SUBTITLE, R.id.setting_subtitle);
        bind(PlayerUIControllerViewEvent.DONE, R.id.setting_done);
    }

    private void bind(final PlayerUIControllerViewEvent event, int viewId) {
        // Each id must exist in the layout and be a TextView, or construction fails with
        // NullPointerException or ClassCastException.
        TextView item = (TextView) container.findViewById(viewId);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewEventListener != null)
                    viewEventListener.onViewEvent(event);
            }
        });
        items.put(event, item);
    }

    public void setViewEventListener(ViewController.ViewEventListener viewEventListener) {
        this.viewEventListener = viewEventListener;
    }

    /**
     * The dubbing value is shown in the audio row.
     */
    public void setSettingValue(String quality, String dubbing, String subtitle) {
        setQuality(quality);
        setAudio(dubbing);
        setSubtitle(subtitle);
    }

    public void setQuality(String quality) {
        showValue(PlayerUIControllerViewEvent.QUALITY, R.string.player_quality, quality);
    }

    public void setAudio(String dubbing) {
        showValue(PlayerUIControllerViewEvent.AUDIO, R.string.player_audio, dubbing);
    }

    public void setSubtitle(String subtitle) {
        showValue(PlayerUIControllerViewEvent.SUBTITLE, R.string.player_subtitle, subtitle);
    }

    /** "Quality: HD", or the label alone when there is no value. */
    private void showValue(PlayerUIControllerViewEvent event, int labelRes, String value) {
        String label = context.getString(labelRes);
        // Both null and "" show the label alone. Any other value, even a single space, is appended
        // after ": ".
        items.get(event).setText(value == null || value.length() == 0 ? label : label + ": " + value);
    }

    /**
     * DONE is in the map too, so the done row can be hidden the same way.
     */
    public void setViewVisibility(PlayerUIControllerViewEvent event, int visibility) {
        items.get(event).setVisibility(visibility);
    }

    public void setAdaptivePlayer(AdaptivePlayer player) {
        this.player = player;
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void onConfigurationChanged() {
        container.requestLayout();
    }

    public View getContainerView() {
        return container;
    }
}
