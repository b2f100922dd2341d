/*
 * Moves a text watermark around its container on the main thread. playWaterMark schedules a
 * runnable that places the mark at once and then reposts itself every MOVE_INTERVAL.
 * pauseWaterMark cancels it, and destoryWaterMark also hides the view and clears the text.
 */
package com.cydara.media.view.controller.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydara.media.player.AdaptivePlayer;
import com.cydara.mediaplayer.R;

import java.util.Random;

/**
 * The member's watermark over paid video. While played it moves to a new random spot inside the
 * player every few seconds; paused it stays where it is.
 */
public class WatermarkUIController {

    /**
     * In milliseconds, as handler.postDelayed expects.
     */
    private static final int MOVE_INTERVAL = 3000;

    private final View container;
    private final TextView mark;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private AdaptivePlayer player;

    private final Runnable move = new Runnable() {
        @Override
        public void run() {
            place();
            // The runnable reposts itself, so it keeps running until removeCallbacks is called.
            handler.postDelayed(this, MOVE_INTERVAL);
        }
    };

    public WatermarkUIController(Context context) {
        container = LayoutInflater.from(context).inflate(R.layout.player_watermark, null, false);
        container.setVisibility(View.GONE);
        mark = (TextView) container.findViewById(R.id.watermark);
    }

    public void setWaterMarkValue(String value) {
        mark.setText(value);
    }

    private void place() {
        // The offset ranges from 0 up to the container's size minus the mark's, and never goes
        // below 0. For example, a container 1280 wide with a mark 200 wide gives 0 to 1080. Before
        // layout both sizes are 0, so the mark stays at 0.
        mark.setTranslationX(random.nextFloat() * Math.max(0, container.getWidth() - mark.getWidth()));
        mark.setTranslationY(random.nextFloat() * Math.max(0, container.getHeight() - mark.getHeight()));
    }

    public void playWaterMark() {
        // Pending runs are removed first, so calling play again restarts the cycle instead of
        // starting a second chain that would move the mark twice as often.
        handler.removeCallbacks(move);
        handler.post(move);
    }

    public void pauseWaterMark() {
        handler.removeCallbacks(move);
    }

    public void destoryWaterMark() {
        pauseWaterMark();
        hide();
        mark.setText("");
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
        // The mark is placed again because the old offset may lie outside the new size.
        place();
    }

    public View getContainerView() {
        return container;
    }
}
