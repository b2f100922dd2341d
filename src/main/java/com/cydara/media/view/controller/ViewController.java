package com.cydara.media.view.controller;

import android.view.View;
import android.view.ViewGroup;

/** A controls overlay: its own view, which reports the user's actions as view events. */
public interface ViewController {

    /** Implemented by each controller's event enum. */
    interface ViewEvent {
    }

    interface ViewEventListener {
        void onViewEvent(ViewEvent event, Object... extraValues);
    }

    void initialize();

    void setViewEventListener(ViewEventListener viewEventListener);

    ViewGroup getLayoutContainer();

    View getContainerView();

    View getViewById(int viewId);

    View getViewByTag(Object tag);

    void onViewEventComplete(ViewEvent event, Object... extraValues);

    <E extends ViewEvent> void setViewVisibility(E event, int visibility);
}
