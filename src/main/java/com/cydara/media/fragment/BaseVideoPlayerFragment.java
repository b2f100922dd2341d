/*
 * Base for the player fragments. It takes a host's lifecycle listener and tracking controller and
 * runs the subclass in a fixed order: onAttach keeps the activity, onCreateView inflates the
 * subclass's layout id, and onViewCreated calls initialize() before any host display choice is
 * applied. Choices made through setUIStatus are kept in a map that outlives the view and are
 * applied again on every global layout, so a control the subclass shows again is hidden once more.
 * handleRedirectVideoURL resolves a video URL off the main thread and reports where it ends back
 * on the main thread.
 */
package com.cydara.media.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the player fragments: inflates getContentView(), then runs initialize() once the view
 * exists. Status changes, errors and control actions go to the host through the lifecycle
 * listener, tracking through the tracking controller.
 */
public abstract class BaseVideoPlayerFragment extends Fragment {

    public enum PlayerStatus {
        MAIN_VIDEO_START, MAIN_VIDEO_PLAY, MAIN_VIDEO_PAUSE, MAIN_VIDEO_COMPLETION, MAIN_VIDEO_END, MAIN_VIDEO_ERROR,
        IN_STREAM_AD_START, IN_STREAM_AD_END, IN_STRRAM_AD_ERROR, SHARING_END, INITIALIZE_ERROR_ROOT_VIEW_NULL_POINTER
    }

    /** Implemented by the action enums (VideoPlayerAction). */
    public interface PlayerAction {
    }

    /** Implemented by the tracking enums (VideoPlayerTrackingType). */
    public interface TrackingType {
    }

    /**
     * Callback of handleRedirectVideoURL. onRedirect runs on the main thread, from onPostExecute,
     * with the last URL reached.
     */
    public interface RedirectHandler {
        void onRedirect(String url);
    }

    /**
     * Each call passes its extra values as untyped varargs, so the sender and the host must agree
     * on their order and types.
     */
    public interface TvbPlayerLifeCycleListener {
        void onTvbPlayerChangeStatus(PlayerStatus status, Object... objects);

        void onTvbPlayerError(PlayerStatus status, Object... objects);

        void onTvbPlayerShareToSocialNetwork(Object... objects);

        void onTvbPlayerAction(PlayerAction action, Object... objects);
    }

    /**
     * Only in-stream ad events name their kind, with a TrackingType such as
     * VideoPlayerTrackingType; the other calls pass only untyped values.
     */
    public interface TvbPlayerTrackingController {
        void doTvbPlayerPageImpressionTracking(Object... objects);

        void doTvbPlayerClickEventTracking(Object... objects);

        void doTvbPlayerVideoTracking(Object... objects);

        void doTvbInStreamAdTracking(TrackingType trackingType, Object... objects);
    }

    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach by casting the context, so attaching to a context that is not an Activity
     * throws ClassCastException.
     */
    protected Activity currentlyAssociatedActivity;
    protected TvbPlayerLifeCycleListener lifeCycleListener;
    protected TvbPlayerTrackingController trackingController;
    /**
     * Holds the latest lookup that was started; onPostExecute sets it back to null.
     */
    protected AsyncTask<String, Void, String> redirectVideoURLTask;
    /**
     * Keyed by component, so a second setUIStatus for the same component replaces the first. It
     * belongs to the fragment instance, so it survives the view being destroyed and created again.
     */
    private final Map<VideoPlayerUIComponent, DisplayStatus> uiStatus = new HashMap<VideoPlayerUIComponent, DisplayStatus>();

    public BaseVideoPlayerFragment(TvbPlayerLifeCycleListener lifeCycleListener, TvbPlayerTrackingController trackingController) {
        this.lifeCycleListener = lifeCycleListener;
        this.trackingController = trackingController;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        currentlyAssociatedActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getContentView(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialize() runs first, so the views the subclass sets up are in place when the host's
        // choices are applied.
        initialize();
        // The controls show and hide their own parts; a host's choice is applied again after every layout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                applyUIStatus();
            }
        });
        // Applied once right away, because the first layout pass only comes later.
        applyUIStatus();
    }

    /** Hides or shows a part of the player's controls, now and after every layout of the player. */
    public void setUIStatus(VideoPlayerUIComponent component, DisplayStatus status) {
        // The choice is recorded even before the view exists. In that case applyUIStatus returns
        // early, and onViewCreated applies the entry later.
        uiStatus.put(component, status);
        applyUIStatus();
    }

    private void applyUIStatus() {
        // Before onCreateView, or after the view is destroyed, there is no view to change.
        if (getView() == null)
            return;
        for (Map.Entry<VideoPlayerUIComponent, DisplayStatus> entry : uiStatus.entrySet()) {
            // The component is looked up by id inside the fragment's view. If the layout has no
            // such id, the entry has no effect.
            View view = getView().findViewById(entry.getKey().viewId);
            if (view != null)
                view.setVisibility(entry.getValue() == DisplayStatus.HIDE_UICONTROLLER ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Requests the URL on a background thread, following its redirects, and hands the URL it ends
     * at to the handler on the main thread. If the request fails, the handler gets the URL as far
     * as it was followed.
     */
    protected void handleRedirectVideoURL(final RedirectHandler handler, String url) {
        // A new task is built on each call because an AsyncTask can execute only once.
        redirectVideoURLTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                String current = urls[0];
                try {
                    // At most five requests are made. If all five answer with a redirect, the loop
                    // ends holding the fifth Location, which is returned without ever being
                    // requested.
                    for (int hop = 0; hop < 5; hop++) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
                        // Redirects are followed by hand so that each hop's Location can be read
                        // and resolved here.
                        connection.setInstanceFollowRedirects(false);
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        // getResponseCode sends the request. A failure there jumps to the catch
                        // and keeps current as it stands.
                        int code = connection.getResponseCode();
                        String location = connection.getHeaderField("Location");
                        connection.disconnect();
                        // Any code that is not 3xx, such as 200 or 404, or a 3xx with no Location,
                        // ends the walk at the current URL.
                        if (code / 100 != 3 || location == null)
                            break;
                        current = new URL(new URL(current), location).toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return current;
            }

            @Override
            protected void onPostExecute(String result) {
                // Cleared before the handler runs, so the handler can start another lookup.
                redirectVideoURLTask = null;
                handler.onRedirect(result);
            }
        };
        redirectVideoURLTask.execute(url);
    }

    protected abstract int getContentView();

    protected abstract void initialize();

    protected abstract void extractBundledMetadate(Bundle bundle);

    protected abstract void initialUIComponents(View view);

    public abstract void updateVideo(Bundle bundle);

    public abstract void changeVideoChannel(String display, String url);

    public abstract void changeSubtitle(String display, String url);

    public abstract void changeQuality(String display, String url);

    public abstract void forceStop();

    public abstract int getPosition();
}
