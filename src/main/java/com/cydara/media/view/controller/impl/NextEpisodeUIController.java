/*
 * Builds a next-episode button that starts hidden. setNextEpisodeValue sets the name at once and
 * loads the thumbnail on a separate thread, posting the decoded bitmap back to the ImageView. A
 * tap reports NEXT_EPISODE to the listener; the host decides when to show the button and what the
 * event does.
 */
package com.cydara.media.view.controller.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

import java.io.InputStream;
import java.net.URL;

/** The next-episode button shown near the end of an episode: its name and thumbnail. */
public class NextEpisodeUIController {

    public static enum PlayerUIControllerViewEvent implements ViewController.ViewEvent {
        NEXT_EPISODE
    }

    private final View container;
    private final TextView name;
    private final ImageView thumbnail;
    private ViewController.ViewEventListener viewEventListener;
    private AdaptivePlayer player;

    public NextEpisodeUIController(Context context) {
        // Inflated with no parent and hidden; the host adds getContainerView() and calls show.
        container = LayoutInflater.from(context).inflate(R.layout.player_next_episode, null, false);
        container.setVisibility(View.GONE);
        name = (TextView) container.findViewById(R.id.next_episode_name);
        thumbnail = (ImageView) container.findViewById(R.id.next_episode_thumbnail);
        container.findViewById(R.id.next_episode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewEventListener != null)
                    viewEventListener.onViewEvent(PlayerUIControllerViewEvent.NEXT_EPISODE);
            }
        });
    }

    public void setViewEventListener(ViewController.ViewEventListener viewEventListener) {
        this.viewEventListener = viewEventListener;
    }

    /** The thumbnail is fetched on a background thread; "" leaves the placeholder. */
    public void setNextEpisodeValue(String episodeName, final String thumbnailUrl) {
        // The name is set before any download starts, so it shows even if the image fails to load.
        name.setText(episodeName);
        // The image is not cleared here, so a later call with "" keeps the earlier episode's
        // thumbnail.
        if (thumbnailUrl.length() == 0)
            return;
        // Each call starts its own thread. If two loads overlap, whichever finishes last sets the
        // image.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(thumbnailUrl).openStream();
                    // decodeStream returns null for data it cannot decode, and the image is then
                    // left as it was.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        // Posting to the view runs setImageBitmap on the UI thread, which owns the
                        // view.
                        thumbnail.post(new Runnable() {
                            @Override
                            public void run() {
                                thumbnail.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // On any failure the error is only printed, and the current image stays.
                    e.printStackTrace();
                }
            }
        }).start();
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
