/*
 * Builds a chapter panel that starts hidden and whose rows are rebuilt from the marks given to
 * setData. Tapping a row seeks the player set through setAdaptivePlayer and then reports
 * CHAPTER_ITEM with that mark; the done button reports DONE. The host places getContainerView() in
 * its layout and calls show and hide.
 */
package com.cydara.media.view.controller.impl;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydara.media.info.ChapterMarkInfo;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.util.Util;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

import java.util.ArrayList;

/** The chapter panel: one row per chapter mark ("12:30  Title"); a tap seeks the player there. */
public class ChapterUIController {

    public static enum PlayerUIControllerViewEvent implements ViewController.ViewEvent {
        CHAPTER_ITEM, DONE
    }

    private final Context context;
    private final View container;
    private final ViewGroup list;
    private ViewController.ViewEventListener viewEventListener;
    private AdaptivePlayer player;

    public ChapterUIController(Context context) {
        this.context = context;
        // Inflated with no parent, so the host must add the view itself, and the root's layout_*
        // attributes are not applied.
        container = LayoutInflater.from(context).inflate(R.layout.player_chapter, null, false);
        container.setVisibility(View.GONE);
        list = (ViewGroup) container.findViewById(R.id.chapter_list);
        container.findViewById(R.id.chapter_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewEventListener != null)
                    viewEventListener.onViewEvent(PlayerUIControllerViewEvent.DONE);
            }
        });
    }

    public void setViewEventListener(ViewController.ViewEventListener viewEventListener) {
        this.viewEventListener = viewEventListener;
    }

    public void setData(ArrayList<? extends Parcelable> chapterMarks) {
        // Rows are cleared first, so a repeated call replaces the list instead of adding to it;
        // passing null leaves the list empty.
        list.removeAllViews();
        if (chapterMarks == null)
            return;
        for (Parcelable mark : chapterMarks) {
            // Every element must be a ChapterMarkInfo; any other Parcelable throws
            // ClassCastException.
            final ChapterMarkInfo info = (ChapterMarkInfo) mark;
            // Inflated against list so the row gets the list's layout params, but it is only
            // attached by addView.
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.player_chapter_item, list, false);
            // For example, a mark at 750000 ms titled "Intro" shows "12:30  Intro".
            row.setText(Util.stringForTime(info.getTime()) + "  " + info.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The seek happens before the event is sent. With no player set, only the
                    // event is sent.
                    if (player != null)
                        player.seekTo(info.getTime());
                    if (viewEventListener != null)
                        viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CHAPTER_ITEM, info);
                }
            });
            list.addView(row);
        }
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
