/*
 * Runs one video screen that plays in-stream ads and a main video on a single AdaptivePlayer, with
 * overlay controllers for the main controls, settings, chapters, next episode, watermark and
 * network state. The flow is as follows: initialize reads the arguments bundle, resolves a live
 * URL first when needed, then builds the controllers and the player. The first onSurfaceCreated
 * after each initialize hands the ad tag to the IMAManager, which either plays ads through loadAd
 * or, from onVideoAdFetchFailure, starts the main video with playMainVideo. The shared
 * isPlayingInstreamAd flag decides whether each player callback goes to the ad callback or to the
 * main-video path. Once the main video is prepared, a polling task drives the next-episode button
 * and the watermarks, and for paid content a heart beat timer can tear playback down. The
 * lifecycle methods pause the player, stop the timer and the pending redirect, and restore them on
 * resume.
 */
package com.cydara.media.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.cydara.media.api.MediaAPI;
import com.cydara.media.enums.VideoPlayerAction;
import com.cydara.media.enums.VideoPlayerTrackingType;
import com.cydara.media.extension.ima.IMAManager;
import com.cydara.media.extension.ima.listener.AdPlayerControl;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.OnMediaPlayerListener;
import com.cydara.media.player.visualon.VOPlayer;
import com.cydara.media.view.controller.ViewController;
import com.cydara.media.view.controller.impl.ChapterUIController;
import com.cydara.media.view.controller.impl.NetworkConnectUIController;
import com.cydara.media.view.controller.impl.NextEpisodeUIController;
import com.cydara.media.view.controller.impl.SettingUIController;
import com.cydara.media.view.controller.impl.VisualOnPlayerUIController;
import com.cydara.media.view.controller.impl.WatermarkUIController;
import com.cydara.mediaplayer.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public final class VisualOnPlayerFragment extends BaseVideoPlayerFragment implements ViewController.ViewEventListener, OnMediaPlayerListener, AdPlayerControl {

    /**
     * Null until initialUIComponents runs, and changeQuality, changeVideoChannel, loadAd and
     * playMainVideo use it without a check. It is shown indeterminate while a stream loads and
     * hidden in onPrepared.
     */
    private ProgressBar loadingProgressBar = null;
    private VisualOnPlayerUIController playerController;
    private SettingUIController settingUIController;
    private ChapterUIController chapterUIController;
    private NetworkConnectUIController networkConnectUIController;
    private NextEpisodeUIController nextEpisodeUIController;
    /**
     * The same instance plays both ads and the main video. initPlayer creates a VOPlayer only when
     * this is null, so a released player is reused after updateVideo. onError and onDestroy set it
     * to null, and every getter below then returns 0.
     */
    private AdaptivePlayer player;

    /**
     * Static, so it is shared by every instance of this fragment. A cached pool gives each
     * CalMainVideoTime its own thread, so its long polling loop does not hold the default serial
     * AsyncTask executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The URL actually given to the player for the main video. onSurfaceCreated copies it from
     * videoPath, and changeQuality and changeVideoChannel replace it.
     */
    private String videoUrl = null;
    private String adTag = null;
    /**
     * Read from "video_path", defaulting to an empty string. For live content without "m3u8" in
     * it, the redirect callback replaces it with the resolved URL.
     */
    private String videoPath = null;
    /**
     * Passed to setStartTime when the main video starts. loadAd overwrites it with the main
     * video's position, so the main video resumes where the ad break began.
     */
    private int startTime = 0;
    /**
     * Used as the preview length in setDuration only when isShareMoment is set. It also sets the
     * mid-point for the second watermark.
     */
    private int duration = 0;
    private String episodeName = null;
    private int episodeNumber = 0;
    private String programmeName = null;
    private String nextEpisodeName = null;
    private String nextEpisodeThumbnailUrl = null;
    /**
     * Holds the subtitle URL that is handed to the player. The display label shown in the settings
     * panel lives in subtitle.
     */
    private String subtitles = null;
    private boolean isLive = false;
    private boolean isDrm = false;
    private boolean isShareMoment = false;
    private boolean isFromPush = false;
    private ArrayList<Integer> breakPointList = null;
    private ArrayList<Integer> adrollSequenceList = null;
    private ArrayList<? extends Parcelable> chapterMarkList = null;
    private String quality;
    /**
     * Display labels for the settings panel, set from the "default_*" keys and updated by the
     * change methods.
     */
    private String subtitle;
    private String dubbing;
    private JSONArray audioChannel = null;
    private IMAManager imaManager = null;
    /**
     * Starts true, so player callbacks that arrive before the main video is explicitly started are
     * routed to the ad callback. loadAd sets it. playMainVideo, stopAd, onFinishedVideoAd and
     * onVideoAdFetchFailure clear it.
     */
    private boolean isPlayingInstreamAd = true;
    private int adSectionPassed = 0;
    private int currentAdSection = 0;
    /**
     * initialize resets this to false. onSurfaceCreated sets it to true, so the ad agent starts
     * only once per initialize even if the surface is created again.
     */
    private boolean isFrist = false;
    private boolean isLand = false;
    /**
     * Records whether the next-episode overlay is showing, so onProgressUpdate calls show and hide
     * only when the state changes rather than on every sample.
     */
    private boolean shownNextEpisode = false;
    private String memberToken = null;
    private String memberId = null;
    private String uuid = null;
    /**
     * Read from "heartbeat_enable". It gates the heart beat timer and the member watermark, and it
     * forces the share button off.
     */
    private boolean isPaid = false;
    private boolean enableSNS = false;
    private SurfaceView surfaceView;

    /**
     * Set in onPause and cleared by onPrepared or by the next AUDIOFOCUS_GAIN. While it is set, a
     * focus gain does not resume the player.
     */
    private boolean isCallinBackground = false;
    /**
     * Records that onPause cancelled a pending redirect, so that onResume runs initialize again.
     */
    private boolean isRedirectCancelled = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * hide posted by the sleeping thread in showWatermark therefore runs on that looper and not on
     * the background thread.
     */
    private Handler watermarkDisplayHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (watemarkUIController != null) {
                watemarkUIController.hide();
            }
        }
    };

    /**
     * Playback position in milliseconds for the second watermark, compared at one-second
     * granularity in onProgressUpdate.
     */
    private int secondWatermarkDisplayTime = 0;
    /**
     * A daemon Timer, where null means no heart beat is scheduled. A cancelled Timer cannot be
     * scheduled again, so every stop path cancels, purges and nulls it, and every start creates a
     * new one.
     */
    private Timer heartBeatTimer = null;
    private WatermarkUIController watemarkUIController;

    private String title = null;
    private AudioManager mAm;

    private boolean isSoftWare = false;

    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes. It is both the timer period and the
     * interval sent with each heart beat request.
     */
    public final static int HEART_BEAT_INTERVAL = 5 * 60 * 1000;

    /**
     * Created and enabled by starOrientationtListener, and disabled and cleared in onDestroy.
     */
    private OrientationEventListener mOrientationListener;

    public VisualOnPlayerFragment(TvbPlayerLifeCycleListener listener, TvbPlayerTrackingController trackingController) {
        super(listener, trackingController);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e(TAG, "onResume()");

        // onPause hides the surface, so it is made visible again here.
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }

        // Registration pairs with the unregister call in onPause. The controller is recreated if
        // it does not exist yet, because onResume can run before initialUIComponents.
        if (networkConnectUIController == null) {
            Log.e(TAG, "onResume(): controller == null, new NetworkConnectUIController");
            networkConnectUIController = new NetworkConnectUIController(currentlyAssociatedActivity);
        }
        if (networkConnectUIController != null) {
            Log.e(TAG, "onResume(): networkConnectUIController.register()");
            networkConnectUIController.register();
        }

        // The heart beat restarts only for paid content once the ad phase is over, because onPause
        // cancelled it. One that a prepare started while paused is kept, so no second one is added.
        if (!isPlayingInstreamAd && isPaid) {
            Log.e(TAG, "onResume(): !isPlayingInstreamAd, schedule timer task");
            if (heartBeatTimer == null) {
                heartBeatTimer = new Timer(true);
                heartBeatTimer.schedule(getHeartBeatTask(), 0, HEART_BEAT_INTERVAL);
            }
        }

        // The UI and the player are built only when the redirect answers, so one that onPause
        // cancelled starts again.
        if (isRedirectCancelled) {
            isRedirectCancelled = false;
            initialize();
        }
    }

    /**
     * Order matters: the listener hears MAIN_VIDEO_PAUSE before the player pauses, and the
     * redirect cancel flag is set before the task is cancelled.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Marks the fragment as backgrounded, so a focus gain delivered before the next prepare
        // does not restart playback.
        isCallinBackground = true;

        Log.e(TAG, "onPause()");

        if (networkConnectUIController != null) {
            Log.e(TAG, "onPause(): networkConnectUIController.unregister()");
            networkConnectUIController.unregister();
        }

        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
        }
        // Delegates the pause to the player, which keeps its state so that onSurfaceCreated can
        // resume it.
        if (player != null) {
            player.onPause();
        }

        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }

        // The reference is cleared even when cancel throws, so onResume or onPrepared always
        // builds a fresh timer.
        if (heartBeatTimer  != null) {
            Log.e(TAG, "onPause(): cancel heart beat task");
            try {
                heartBeatTimer.cancel();
                heartBeatTimer.purge();
                heartBeatTimer = null;
            } catch (Exception e) {
                heartBeatTimer = null;
            }
        }

        // Paused rather than destroyed, so the watermark can continue after resume.
        if (watemarkUIController != null) {
            watemarkUIController.pauseWaterMark();
        }

        // Any still-held redirect task counts as pending: the flag is set and the task is
        // interrupted, and onResume then restarts the whole initialize sequence.
        if (redirectVideoURLTask != null) {
            Log.e(TAG, "onPause(): cancel redirect video url task");
            isRedirectCancelled = true;
            try {
                redirectVideoURLTask.cancel(true);
                redirectVideoURLTask = null;
            } catch (Exception e) {
                redirectVideoURLTask = null;
            }
        }
    }

    /**
     * The whole teardown runs inside one try, so an exception is printed and the remaining steps
     * after it are skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (networkConnectUIController != null) {
                Log.e(TAG, "onDestroy(): networkConnectUIController.onDestroy()");
                networkConnectUIController.onDestroy();
            }
            // Gives back the audio focus that requestFocus took with the same listener.
            if (mAm != null && afChangeListener != null) {
                mAm.abandonAudioFocus(afChangeListener);
            }
            // MAIN_VIDEO_END is sent before the player is released, while its state is still
            // valid.
            if (lifeCycleListener != null)
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
            // Released and cleared, so a pending CalMainVideoTime loop sees null and ends.
            if (player != null) {
                player.release();
                player = null;
            }
            if (imaManager != null) {
                imaManager.destory();
                imaManager = null;
            }

            if(mOrientationListener != null){
                mOrientationListener.disable();
                mOrientationListener = null;
            }

            if (heartBeatTimer  != null) {
                Log.e(TAG, "onPause(): cancel heart beat task");
                try {
                    heartBeatTimer.cancel();
                    heartBeatTimer.purge();
                    heartBeatTimer = null;
                } catch (Exception e) {
                    heartBeatTimer = null;
                }
            }

            if (watemarkUIController != null) {
                watemarkUIController.destoryWaterMark();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the new orientation and forwards the change to the player and to each controller that
     * exists.
     */
    public void onConfigurationChanged(boolean isLand) {
        this.isLand = isLand;
        // A player failure is caught here, so the overlay controllers below still get the change.
        if (player != null) {
            try {
                player.onConfigurationChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Controllers that were never built, such as the next-episode one when no name was given,
        // are skipped.
        if (chapterUIController != null)
            chapterUIController.onConfigurationChanged();
        if (settingUIController != null)
            settingUIController.onConfigurationChanged();
        if (nextEpisodeUIController != null)
            nextEpisodeUIController.onConfigurationChanged();
        if (watemarkUIController != null)
            watemarkUIController.onConfigurationChanged();
        if (networkConnectUIController != null) {
            Log.e(TAG, "onConfigurationChanged(): networkConnectUIController.onConfigurationChanged()");
            networkConnectUIController.onConfigurationChanged();
        }
    }

    /**
     * Maps clicks from the main, settings, chapter and next-episode controllers onto tracking
     * calls and host actions. The CHAPTER and SETTING events disable the main controls while their
     * panel is open, and each panel's DONE or item event re-enables them.
     */
    @Override
    public void onViewEvent(ViewController.ViewEvent event, Object... extraValues) {
        if (event == VisualOnPlayerUIController.PlayerUIControllerViewEvent.PLAY_BUTTON) {
            trackingController.doTvbPlayerClickEventTracking("play btn clicked");
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.PLAY_BUTTON_CLICKED);
        } else if (event == VisualOnPlayerUIController.PlayerUIControllerViewEvent.PAUSE_BUTTON) {
            trackingController.doTvbPlayerClickEventTracking("pause btn clicked");
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.PAUSE_BUTTON_CLICKED);
        } else if (event == VisualOnPlayerUIController.PlayerUIControllerViewEvent.SEEKBAR) {
            // A finished seek ends with the player resumed.
            trackingController.doTvbPlayerClickEventTracking("seeked");
            if (player != null) {
                player.resume();
            }
        } else if (event == VisualOnPlayerUIController.PlayerUIControllerViewEvent.SEEK_FORWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_FORWARD_DETECTED);
        } else if (event == VisualOnPlayerUIController.PlayerUIControllerViewEvent.SEEK_BACKWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_BACKWARD_DETECTED);
        } else if (event == VisualOnPlayerUIController.PlayerUIControllerViewEvent.SEEK_STAY) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_STAY_DETECTED);
        } else if (event == VisualOnPlayerUIController.PlayerUIControllerViewEvent.FULL_SCREEN) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.FULL_SCREEN_BUTTON_CLICKED);
        } else if (event == VisualOnPlayerUIController.PlayerUIControllerViewEvent.CLOSE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CLOSE_BUTTON_CLICKED);
        } else if (event == VisualOnPlayerUIController.PlayerUIControllerViewEvent.CHAPTER) {
            // The main controller is told the event is handled and is disabled, so its controls
            // cannot be used while the chapter panel covers it.
            playerController.onViewEventComplete(event);
            playerController.disableUI();
            chapterUIController.show();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CHAPTER_MARK_BUTTON_CLICKED);
        } else if (event == VisualOnPlayerUIController.PlayerUIControllerViewEvent.SETTING) {
            playerController.onViewEventComplete(event);
            playerController.disableUI();
            settingUIController.show();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SETTING_BUTTON_CLICKED);
        } else if (event == SettingUIController.PlayerUIControllerViewEvent.DONE) {
            settingUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SETTING_DONE_BUTTON_CLICKED);
        } else if (event == SettingUIController.PlayerUIControllerViewEvent.QUALITY) {
            settingUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_QUALITY_SELECTION);
        } else if (event == SettingUIController.PlayerUIControllerViewEvent.AUDIO) {
            settingUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_VIDEO_CHANNEL_SELECTION);
        } else if (event == SettingUIController.PlayerUIControllerViewEvent.SUBTITLE) {
            settingUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_SUBTITLE_SELECTION);
        } else if (event == ChapterUIController.PlayerUIControllerViewEvent.DONE) {
            chapterUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CHAPTER_MARK_DONE_BUTTON_CLICKED);
        } else if (event == ChapterUIController.PlayerUIControllerViewEvent.CHAPTER_ITEM) {
            chapterUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CHAPTER_MARK_ITEM_CLICKED);
        } else if (event == NextEpisodeUIController.PlayerUIControllerViewEvent.NEXT_EPISODE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.NEXT_EPISODE_BUTTON_CLICKED);
        } else if (event == VisualOnPlayerUIController.PlayerUIControllerViewEvent.SHARE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHARE_BUTTON_CLICKED);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_video_player_base;
    }

    /**
     * Ends the current playback and removes every overlay, then merges the new bundle into the
     * arguments and runs initialize again.
     */
    @Override
    public void updateVideo(Bundle bundle) {
        if (lifeCycleListener != null)
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
        // The player is released but kept. initPlayer therefore reuses this instance and attaches
        // the new controllers to it.
        if (player != null)
            player.release();
        if (imaManager != null) {
            imaManager.destory();
            imaManager = null;
        }
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }
        if (watemarkUIController != null) {
            watemarkUIController.destoryWaterMark();
        }

        // getView is cast to ViewGroup, so this assumes the fragment's root view has been created.
        // The network controller's view is removed here, but its object is kept and added again by
        // initPlayer.
        if (playerController != null)
            ((ViewGroup) getView()).removeView(playerController.getContainerView());
        if (settingUIController != null)
            ((ViewGroup) getView()).removeView(settingUIController.getContainerView());
        if (chapterUIController != null)
            ((ViewGroup) getView()).removeView(chapterUIController.getContainerView());
        if (networkConnectUIController != null)
            ((ViewGroup) getView()).removeView(networkConnectUIController.getContainerView());
        if (nextEpisodeUIController != null)
            ((ViewGroup) getView()).removeView(nextEpisodeUIController.getContainerView());
        if (watemarkUIController != null)
            ((ViewGroup) getView()).removeView(watemarkUIController.getContainerView());
        if (heartBeatTimer  != null) {
            Log.e(TAG, "updateVideo(): cancel heart beat task");
            try {
                heartBeatTimer.cancel();
                heartBeatTimer.purge();
                heartBeatTimer = null;
            } catch (Exception e) {
                heartBeatTimer = null;
            }
        }

        // putAll only overwrites the keys it carries. For example, if the new bundle omits
        // "is_live", the previous value is read again by extractBundledMetadate.
        Bundle currentBundle = getArguments();
        if (currentBundle == null) {
            currentBundle = new Bundle();
            setArguments(currentBundle);
        }
        currentBundle.putAll(bundle);
        initialize();
    }

    /**
     * Switches to another audio track by restarting the main stream from its current position. It
     * is ignored during an ad or when there is no player.
     */
    @Override
    public void changeVideoChannel(String display, String url) {
        if (isPlayingInstreamAd)
            return;
        if (player == null) {
            return;
        }
        // The position is read before release, because release resets it. For example, at 125000
        // the new stream starts at 125000.
        int next = player.getPosition();
        dubbing = display;
        videoUrl = url;
        Log.e(TAG, "playMainVideo(): url = " + videoUrl);
        loadingProgressBar.setIndeterminate(true);
        loadingProgressBar.setVisibility(View.VISIBLE);
        if (lifeCycleListener != null)
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
        player.release();
        isPlayingInstreamAd = false;

        // The same preparation as playMainVideo, except that the start time is the captured
        // position rather than startTime, and audio focus is not requested again.
        player.setDuration(isShareMoment ? duration : 0);
        player.toggleDRM(isDrm);
        player.setStartTime(next);
        player.setVideoPath(videoUrl);
        if (settingUIController != null) {
            settingUIController.setAudio(dubbing);
        }
        if (subtitles != null)
            player.setSubtitle(subtitles);
        player.playVideo();
    }

    /**
     * Unlike the audio and quality changes, the subtitle is switched in place and the stream is
     * not restarted.
     */
    @Override
    public void changeSubtitle(String display, String url) {
        if (isPlayingInstreamAd)
            return;
        if (player == null) {
            return;
        }
        subtitle = display;
        subtitles = url;
        if (settingUIController != null) {
            settingUIController.setSubtitle(subtitle);
        }
        // The URL is also stored in subtitles, so a later restart from a quality or audio change
        // keeps this track.
        player.switchSubtitle(url);
    }

    /**
     * Restarts the main stream at another quality from its current position, in the same way as
     * changeVideoChannel but storing the label in quality.
     */
    @Override
    public void changeQuality(String display, String url) {
        if (isPlayingInstreamAd)
            return;
        if (player == null) {
            return;
        }
        int next = player.getPosition();
        quality = display;
        videoUrl = url;
        Log.e(TAG, "playMainVideo(): url = " + videoUrl);
        loadingProgressBar.setIndeterminate(true);
        loadingProgressBar.setVisibility(View.VISIBLE);
        if (lifeCycleListener != null)
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
        player.release();
        isPlayingInstreamAd = false;

        player.setDuration(isShareMoment ? duration : 0);
        player.toggleDRM(isDrm);
        player.setStartTime(next);
        player.setVideoPath(videoUrl);
        if (settingUIController != null) {
            settingUIController.setQuality(quality);
        }
        if (subtitles != null)
            player.setSubtitle(subtitles);
        player.playVideo();
    }

    /**
     * Reports the end and releases the player, but keeps the reference and the UI, so updateVideo
     * or initialize can reuse them.
     */
    @Override
    public void forceStop() {
        if (lifeCycleListener != null)
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
        if (player != null)
            player.release();
    }

    /**
     * Entry point for both the first setup and updateVideo. It reads the arguments and then builds
     * the UI and the player, either directly or after the redirect answers.
     */
    @Override
    protected void initialize() {
        mAm = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Keeps the screen awake while this player is attached. Nothing in this fragment clears
        // the flag.
        currentlyAssociatedActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Reset so that the next surface creation starts the ad agent for the new video.
        isFrist = false;
        extractBundledMetadate(getArguments());
        // Live paths without "m3u8" are resolved first by requesting videoPath with "?feed"
        // appended. The UI is built only in the callback, once videoPath holds the resolved URL.
        if (isLive && !videoPath.contains("m3u8")) {
            handleRedirectVideoURL(new RedirectHandler() {
                @Override
                public void onRedirect(String url) {
                    VisualOnPlayerFragment.this.videoPath = url;
                    Log.e(TAG, "onRedirect() videoPath = " + VisualOnPlayerFragment.this.videoPath);
                    // The view may already be gone by the time the redirect answers, so that case
                    // is reported as an initialize error instead of building controllers.
                    if (getView() == null) {
                        lifeCycleListener.onTvbPlayerError(PlayerStatus.INITIALIZE_ERROR_ROOT_VIEW_NULL_POINTER);
                    } else {
                        initialUIComponents(getView());
                    }
                }
            }, videoPath + "?feed");
        } else {
            Log.e(TAG, "videoPath = " + videoPath);
            initialUIComponents(getView());
        }
    }

    /**
     * With a null bundle nothing is read, and every field keeps its earlier value.
     */
    @Override
    protected void extractBundledMetadate(Bundle bundle) {
        if (bundle != null) {
            videoPath = bundle.getString("video_path", "");
            isLive = bundle.getBoolean("is_live", false);
            isShareMoment = bundle.getBoolean("preview", false);
            isFromPush = bundle.getBoolean("is_from_push", false);
            memberToken = bundle.getString("member_token");
            memberId = bundle.getString("member_id");
            uuid = bundle.getString("uuid");
            // "ad_tag" wins. Otherwise "preroll_ad_tag" is used, and if neither is present the tag
            // is an empty string.
            adTag = bundle.getString("ad_tag", bundle.getString("preroll_ad_tag", ""));
            title = bundle.getString("title", "");
            isSoftWare = bundle.getBoolean("software_decode");
            // VOD-only fields are read only for non-live content. On a live update they keep
            // whatever an earlier call left.
            if (!isLive) {
                isDrm = bundle.getBoolean("is_drm", false);
                startTime = bundle.getInt("start_time", 0);
                duration = bundle.getInt("duration", 0);
                // second watermark appears at mid-video, shifted randomly by -9..+10 seconds
                int rTime = (int) (Math.random() * 20) + 1;
                rTime = rTime - 10;
                rTime = rTime * 1000;
                // Example: duration 1800000 and a random value of 3 give rTime (3 - 10) * 1000 =
                // -7000, so the time is 900000 - 7000 = 893000. The watermark then shows when the
                // position is in second 893.
                secondWatermarkDisplayTime = (duration / 2) + rTime;
                Log.e(TAG, "this.secondWatermarkDisplayTime = " + secondWatermarkDisplayTime);
                Log.e(TAG, "this.secondWatermarkDisplayTime / 1000 = " + secondWatermarkDisplayTime / 1000);

                episodeName = bundle.getString("episode_name", "");
                episodeNumber = bundle.getInt("episode_number", 0);
                programmeName = bundle.getString("programme_name", "");
                nextEpisodeName = bundle.getString("next_episode_name", null);
                nextEpisodeThumbnailUrl = bundle.getString("next_episode_thumbnail_url", null);
                quality = bundle.getString("default_quality");
                subtitle = bundle.getString("default_subtitle");
                dubbing = bundle.getString("default_dubbing");
                subtitles = bundle.getString("subtitle", "");
                breakPointList = bundle.getIntegerArrayList("break_point_list");
                adrollSequenceList = bundle.getIntegerArrayList("adroll_sequence_list");
                chapterMarkList = bundle.getParcelableArrayList("chapter_mark_list");

                try {
                    // A missing key yields an empty string, which JSONArray rejects with a
                    // JSONException. The exception is printed, and audioChannel keeps its previous
                    // value, which starts as null.
                    audioChannel = new JSONArray(bundle.getString("audio_channel_list", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isPaid = bundle.getBoolean("heartbeat_enable");
                enableSNS = bundle.getBoolean("share_enable");
            }
        }
    }

    /**
     * Builds each overlay controller with this as its event listener and applies the live, chapter
     * and share visibility rules. It then sets up IMA and the player, which attaches the
     * controllers' views.
     */
    @Override
    protected void initialUIComponents(View view) {
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        loadingProgressBar.setIndeterminate(true);
        loadingProgressBar.setVisibility(View.VISIBLE);
        playerController = new VisualOnPlayerUIController(currentlyAssociatedActivity);
        playerController.setViewEventListener(this);

        settingUIController = new SettingUIController(currentlyAssociatedActivity);
        settingUIController.setViewEventListener(this);
        // Seeds the settings panel with the default labels from the bundle. These may be null when
        // the keys are absent or the content is live.
        settingUIController.setSettingValue(quality, dubbing, subtitle);

        chapterUIController = new ChapterUIController(currentlyAssociatedActivity);
        chapterUIController.setViewEventListener(this);
        if (!isLive) {
            chapterUIController.setData(chapterMarkList);
        }

        // The chapter button is hidden whenever there are no marks. This also covers live content,
        // where the list is not read.
        if (chapterMarkList == null || chapterMarkList.isEmpty()) {
            playerController.setViewVisibility(VisualOnPlayerUIController.PlayerUIControllerViewEvent.CHAPTER, View.GONE);
        }

        // The next-episode controller exists only when a name was supplied, which is why every
        // later use checks it for null.
        if (nextEpisodeName != null) {
            nextEpisodeUIController = new NextEpisodeUIController(currentlyAssociatedActivity);
            nextEpisodeUIController.setViewEventListener(this);
            if (!isLive)
                nextEpisodeUIController.setNextEpisodeValue(nextEpisodeName, nextEpisodeThumbnailUrl != null ? nextEpisodeThumbnailUrl : "");
        }

        watemarkUIController = new WatermarkUIController(currentlyAssociatedActivity);
        // The member token is set as the watermark text only for paid content. Otherwise the
        // controller is built without a value.
        if (isPaid) {
            watemarkUIController.setWaterMarkValue(memberToken);
        }

        // Reused across initialize calls. onResume may already have created it.
        if (networkConnectUIController == null) {
            Log.e(TAG, "initialUIComponents(): controller == null, new NetworkConnectUIController()");
            networkConnectUIController = new NetworkConnectUIController(currentlyAssociatedActivity);
        }

        // Live streams keep only the controls that are not hidden here: no settings items,
        // chapters, close, play, pause, seekbar or share.
        if (isLive) {
            if (settingUIController != null) {
                settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.AUDIO, View.GONE);
                settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.QUALITY, View.GONE);
                settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.SUBTITLE, View.GONE);
                settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.DONE, View.GONE);
                settingUIController.hide();
            }
            chapterUIController.hide();
            if (nextEpisodeUIController != null)
                nextEpisodeUIController.hide();

            if (playerController != null) {
                playerController.setViewVisibility(VisualOnPlayerUIController.PlayerUIControllerViewEvent.CHAPTER, View.GONE);
                playerController.setViewVisibility(VisualOnPlayerUIController.PlayerUIControllerViewEvent.CLOSE, View.GONE);
                playerController.setViewVisibility(VisualOnPlayerUIController.PlayerUIControllerViewEvent.PAUSE_BUTTON, View.GONE);
                playerController.setViewVisibility(VisualOnPlayerUIController.PlayerUIControllerViewEvent.PLAY_BUTTON, View.GONE);
                playerController.setViewVisibility(VisualOnPlayerUIController.PlayerUIControllerViewEvent.SETTING, View.GONE);
                playerController.setViewVisibility(VisualOnPlayerUIController.PlayerUIControllerViewEvent.SHARE, View.GONE);
                playerController.setViewVisibility(VisualOnPlayerUIController.PlayerUIControllerViewEvent.SEEKBAR, View.GONE);
            }
        }

        // This runs after the live block, so for live content that is unpaid and has share
        // enabled, SHARE is made visible again.
        if (!isPaid && enableSNS) {
            playerController.setViewVisibility(VisualOnPlayerUIController.PlayerUIControllerViewEvent.SHARE, View.VISIBLE);
        } else {
            playerController.setViewVisibility(VisualOnPlayerUIController.PlayerUIControllerViewEvent.SHARE, View.GONE);
        }

        // IMA is set up before the player, so the ad manager exists by the time the surface
        // callback calls initAdAgent.
        initIMA();
        initPlayer(view);
    }

    /**
     * Registers this fragment as the AdPlayerControl, so IMA drives ad playback through loadAd,
     * stopAd and the fetch callbacks. The root view is used as the ad UI container.
     */
    private void initIMA() {
        imaManager = new IMAManager(getActivity());
        imaManager.setAdPlayerControl(this);
        imaManager.setAdUiContainer((ViewGroup) getView());
        imaManager.setAdSite("app.mytv.dev.tvb");
    }

    /**
     * Binds the player to the surface and to every controller, then adds the controllers' views to
     * the root view.
     */
    private void initPlayer(View view) {
        Log.e(TAG, "initPlayer() videoPath = " + videoPath);
        // A player that was released by updateVideo is reused. A new one is built only after
        // onError or onDestroy cleared it, or on the first call.
        if (player == null) {
            player = new VOPlayer(currentlyAssociatedActivity);
        }

        player.setSoftWare(isSoftWare);
        player.toggleDRM(isDrm);
        player.setPlayerController(playerController);
        player.setOnMediaPlayerListener(this);

        // The surface is looked up in the layout from getContentView. The player's
        // onSurfaceCreated callback is what starts ads or resumes playback.
        surfaceView = (SurfaceView) view.findViewById(R.id.surface);
        player.setSurface(surfaceView);
        surfaceView.setVisibility(View.VISIBLE);
        // Requests a 32-bit RGBA surface format for the video output.
        surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        Log.e(TAG, "initPlayer() surfaceView");

        if (playerController != null) {
            playerController.setTitle(title);
            playerController.setShare(isShareMoment);
        }

        // Each controller receives the player so it can act on it directly.
        if (chapterUIController != null)
            chapterUIController.setAdaptivePlayer(player);
        if (settingUIController != null)
            settingUIController.setAdaptivePlayer(player);
        if (watemarkUIController != null)
            watemarkUIController.setAdaptivePlayer(player);
        if (networkConnectUIController != null) {
            Log.e(TAG, "initPlayer(): networkConnectUIController.setAdaptivePlayer(player)");
            networkConnectUIController.setAdaptivePlayer(player);
        }

        // Views are added in this order, so each one is drawn above the ones before it: main
        // controls, settings, chapters, watermark, network state, then next episode on top.
        if (playerController != null)
            ((ViewGroup) view).addView(playerController.getContainerView());
        if (settingUIController != null)
            ((ViewGroup) view).addView(settingUIController.getContainerView());
        if (chapterUIController != null)
            ((ViewGroup) view).addView(chapterUIController.getContainerView());
        if (watemarkUIController != null)
            ((ViewGroup) view).addView(watemarkUIController.getContainerView());
        if (networkConnectUIController != null) {
            Log.e(TAG, "initPlayer(): addView(networkConnectUIController.getContainerView())");
            ((ViewGroup) view).addView(networkConnectUIController.getContainerView());
        }
        if (nextEpisodeUIController != null) {
            nextEpisodeUIController.setAdaptivePlayer(player);
            ((ViewGroup) view).addView(nextEpisodeUIController.getContainerView());
        }
    }

    /**
     * Starts the main video from startTime. Here it is called from onVideoAdFetchFailure, when no
     * ad is to be played.
     */
    private void playMainVideo() {
        lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_START);
        Log.e(TAG, "playMainVideo(): url = " + videoUrl);
        loadingProgressBar.setIndeterminate(true);
        loadingProgressBar.setVisibility(View.VISIBLE);
        // If audio focus is refused, nothing is played and MAIN_VIDEO_ERROR is reported after the
        // MAIN_VIDEO_START that was already sent.
        if (!requestFocus()) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(100071));
            }
            return;
        }
        // Cleared before playVideo, so the prepare and completion callbacks take the main-video
        // path.
        isPlayingInstreamAd = false;
        if (player != null) {
            player.setDuration(isShareMoment ? duration : 0);
            player.toggleDRM(isDrm);
            // After an ad break, this is the position that loadAd saved from the main video.
            player.setStartTime(startTime);
            player.setVideoPath(videoUrl);
            if (subtitles != null)
                player.setSubtitle(subtitles);
            player.playVideo();
        }
    }

    /**
     * Handles the surface being created. A player already in its playback state was paused and is
     * resumed. Otherwise, on the first creation after initialize, the ad request starts.
     */
    @Override
    public void onSurfaceCreated() {
        if (player != null) {
            // A surface recreated after onPause lands here. MAIN_VIDEO_PLAY is reported only when
            // an ad is not playing.
            if (player.isInPlaybackState()) {
                System.err.println("onSurfaceCreated resume");
                if (lifeCycleListener != null && !isPlayingInstreamAd)
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
                player.resume();
            } else {
                // On the first creation, the main URL is fixed from videoPath and the ad agent
                // receives the ad tag. Later creations that are not in a playback state do
                // nothing.
                if (!isFrist) {
                    isFrist = true;
                    System.err.println("onSurfaceCreated isFrist");
                    videoUrl = videoPath;
                    if (imaManager != null)
                        imaManager.initAdAgent(adTag);
                }
            }
        } else {
            System.err.println("onSurfaceCreated null");
        }
    }

    /**
     * Called when the player has prepared either an ad or the main video. It always starts
     * playback and then branches on isPlayingInstreamAd.
     */
    @Override
    public void onPrepared(AdaptivePlayer mp) {
        trackingController.doTvbPlayerVideoTracking("video prepared");
        loadingProgressBar.setIndeterminate(false);
        loadingProgressBar.setVisibility(View.GONE);
        // A successful prepare ends the backgrounded state, so later focus gains resume playback
        // again.
        isCallinBackground = false;
        if (mp != null) {
            mp.resume();
            // While an ad is playing, IMA is told the ad has started, and the main-video work
            // below is skipped.
            if (imaManager != null && isPlayingInstreamAd) {
                imaManager.getAdPlayerCallback().onPlay();
            } else {
                // The main-video path: the watermark resumes for paid content, the heart beat
                // starts, the controls are enabled and position polling begins.
                if (!isPlayingInstreamAd) {
                    if(watemarkUIController != null && isPaid) {
                        watemarkUIController.playWaterMark();
                    }
                    Log.e(TAG, "onPrepared(): play main video, start heart beat");
                    // A running heart beat is kept, so a quality or audio switch adds no second one.
                    if (heartBeatTimer == null && isPaid) {
                        heartBeatTimer = new Timer(true);
                        heartBeatTimer.schedule(getHeartBeatTask(), 0, HEART_BEAT_INTERVAL);
                    }
                    // Re-enables the controls that hideAllController disabled before an ad.
                    playerController.enableUI();
                    // Each main-video prepare starts one more polling task. The cached pool is
                    // used on API 11 and above, and the plain execute otherwise.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                        new CalMainVideoTime().executeOnExecutor(FULL_TASK_EXECUTOR);
                    else
                        new CalMainVideoTime().execute();
                }
            }
        }
    }

    /**
     * The same routing as onPrepared: an ad completion goes to the IMA callback, while a main
     * completion reports COMPLETION and then END.
     */
    @Override
    public void onCompletion(AdaptivePlayer mp) {
        System.err.println("onCompletion");
        if (imaManager != null && isPlayingInstreamAd) {
            imaManager.getAdPlayerCallback().onEnded();
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STREAM_AD_END);
        } else {
            trackingController.doTvbPlayerVideoTracking("video end");
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_COMPLETION);
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
        }
    }

    /**
     * The player is released and cleared first, so any running polling loop exits and the next
     * initPlayer builds a new player. The error code is passed to the host as a string.
     */
    @Override
    public void onError(AdaptivePlayer mp, int what, int extra, int code) {
        System.err.println("onError" + code);
        // After this, getters return 0 and changeQuality, changeSubtitle and changeVideoChannel
        // return early, until a new player exists.
        if (player != null) {
            player.release();
            player = null;
        }
        if (imaManager != null && isPlayingInstreamAd) {
            imaManager.getAdPlayerCallback().onEnded();
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.IN_STRRAM_AD_ERROR, String.valueOf(code));
            }
        } else {
            trackingController.doTvbPlayerVideoTracking("video end");
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(code));
            }
        }
    }

    /**
     * Routes like onError, but the player is kept and the status is reported without an error
     * code.
     */
    @Override
    public void onCodedError(AdaptivePlayer mp, int what, int extra) {
        if (imaManager != null && isPlayingInstreamAd) {
            imaManager.getAdPlayerCallback().onEnded();
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
            }
        } else {
            trackingController.doTvbPlayerVideoTracking("video end");
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
            }
        }
    }

    /**
     * Always reported as a main-video error, whatever isPlayingInstreamAd says, with the DRM value
     * as the code.
     */
    @Override
    public void onDRMError(AdaptivePlayer mp, int type, int value) {
        trackingController.doTvbPlayerVideoTracking("video end");
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
            lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(value));
        }
    }

    @Override
    public void onSeekComplete(AdaptivePlayer mp) {

    }

    /**
     * Polls the main video's position on a background thread and applies position-based UI on the
     * main thread. It runs once per main-video prepare and ends when the player is cleared, the
     * video stops, the end is reached or an ad starts.
     */
    protected class CalMainVideoTime extends AsyncTask<String, Integer, Object> {
        int playbacktime = 0;
        int mDuration = 0;

        /**
         * Runs on the UI thread before the loop. It captures the duration once, so a duration that
         * was still 0 at prepare makes the loop exit on its first check.
         */
        protected void onPreExecute() {
            if (player != null)
                mDuration = getPlayerDuration();
        }

        /**
         * Loops while the player exists. Each round samples only while the player is playing, then
         * sleeps 800 ms. When paused, it keeps sleeping without publishing.
         */
        @Override
        protected Object doInBackground(String... params) {
            try {
                while (player != null) {
                    // The loop continues only while the player is in its playback state and the
                    // last sampled position is below mDuration. For example, after a sample of
                    // 1500000 with mDuration 1500000, the next check stops it.
                    boolean isOnPlaying = player.isInPlaybackState() & playbacktime < mDuration;
                    if (((false | isOnPlaying) & !isPlayingInstreamAd)) {
                        try {
                            if (player.isPlaying()) {
                                playbacktime = player.getPosition();
                                publishProgress(playbacktime);
                            }
                            Thread.sleep(800);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread for each published position in milliseconds, and applies the
         * preview stop, the next-episode window and the watermark triggers.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (player == null) {
                return;
            }
            if (progress == null) {
                return;
            }

            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_MOVMENT_DETECTED);
            }

            int currentTime = progress[0];
            Log.e(TAG, "onProgressUpdate(): currentPosition = " + currentTime);
            // A share-moment preview is paused once the position reaches mDuration, and
            // SHARING_END is reported. Each later sample at or past that point repeats this.
            if (isShareMoment) {
                if(currentTime >= mDuration) {
                    if (player != null) {
                        player.pause();
                        lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.SHARING_END);
                    }
                }
            }

            // The next-episode overlay shows within 10 seconds of the end. For example, with
            // mDuration 1500000 and position 1491000, the remaining 9000 ms is at most 10000, so
            // it shows. Seeking back further hides it again.
            if ((mDuration - currentTime) <= 10 * 1000) {
                if (nextEpisodeUIController != null && !shownNextEpisode && !isShareMoment) {
                    Log.e(TAG, "show next episode button");
                    shownNextEpisode = true;
                    nextEpisodeUIController.show();
                }
            } else {
                if (nextEpisodeUIController != null && shownNextEpisode) {
                    Log.e(TAG, "hide next episode button");
                    shownNextEpisode = false;
                    nextEpisodeUIController.hide();
                }
            }

            // Positions are compared in whole seconds: 60000 to 60999 all match 60. With samples
            // about 800 ms apart, one or two samples can fall in that second, and each one calls
            // showWatermark.
            if ((currentTime / 1000) == (60)) {
                Log.e(TAG, "onProgressUpdate(): currentPosition == 60 * 1000");
                showWatermark();
            } else if ((currentTime / 1000) == (secondWatermarkDisplayTime / 1000)) {
                Log.e(TAG, "onProgressUpdate(): currentPosition == secondWatermarkDisplayTime");
                showWatermark();
            }
        }

        protected void onPostExecute(Object result) {

            System.err.println("CalMainVideoTime:::onPostExecute");
        }
    }

    /**
     * These three callbacks only forward ad request, response and event details to the tracking
     * controller when one exists.
     */
    @Override
    public void onVideoAdsDataSendingRequest() {
        if (trackingController != null) {
            this.trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_REQUEST);
        }
    }

    @Override
    public void onVideoAdsDataResponese(boolean isSuccess) {
        if (trackingController != null) {
            this.trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_RESPONSE, isSuccess);
        }
    }

    @Override
    public void onVideoAdsEventResponse(boolean isSuccess, int size, int position, int sequence, double duration) {
        if (trackingController != null) {
            this.trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_EVENT_RESPONSE, isSuccess, size, position, sequence, duration);
        }
    }

    /**
     * Disables the main controls and hides every overlay. It is called before an ad plays, and
     * onPrepared re-enables the main controls for the main video.
     */
    public void hideAllController() {
        if (playerController != null)
            playerController.disableUI();
        if (settingUIController != null)
            settingUIController.hide();
        if (chapterUIController != null)
            chapterUIController.hide();
        if (nextEpisodeUIController != null)
            nextEpisodeUIController.hide();
        if (watemarkUIController != null)
            watemarkUIController.hide();
    }

    /**
     * Called through AdPlayerControl with the ad's media URL. It saves the main position, hides
     * the UI, takes audio focus and plays the ad on the same player.
     */
    @Override
    public void loadAd(String videoUrl) {
        Log.e(TAG, "loadAd()");
        loadingProgressBar.setIndeterminate(true);
        loadingProgressBar.setVisibility(View.VISIBLE);
        // Saved only while the main video is playing, so playMainVideo can resume from it. For
        // example, a break at 600000 sets startTime to 600000. Between consecutive ads, the value
        // is kept.
        if(player !=null && !isPlayingInstreamAd)
            startTime = player.getPosition();
        if(watemarkUIController != null){
            watemarkUIController.pauseWaterMark();
        }
        hideAllController();
        // Without audio focus, the ad is reported as an error and not played.
        if (!requestFocus()) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.IN_STRRAM_AD_ERROR, String.valueOf(100071));
            }
            return;
        }
        this.lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STREAM_AD_START);
        if (player != null) {
            // Set before playVideo, so onPrepared, onCompletion and the error callbacks route this
            // stream to the IMA callback.
            isPlayingInstreamAd = true;

            // Ads play from the start, with no duration cap, no DRM and no subtitle.
            player.setDuration(0);
            player.setStartTime(0);
            player.toggleDRM(false);
            player.setVideoPath(videoUrl);
            player.setSubtitle(null);
            player.playVideo();
        }
    }

    @Override
    public void playAd() {
        Log.e(TAG, "playAd()");
    }

    @Override
    public void pauseAd() {
        Log.e(TAG, "pauseAd()");
    }

    /**
     * Only clears the ad flag. Starting the main video is left to another call.
     */
    @Override
    public void stopAd() {
        Log.e(TAG, "stopAd()");
        isPlayingInstreamAd = false;
    }

    /**
     * Only clears the ad flag. The main video is not started here.
     */
    @Override
    public void onFinishedVideoAd() {
        Log.e(TAG, "onFinishedVideoAd()");
        isPlayingInstreamAd = false;
    }

    @Override
    public void onVideoAdFetchSuccess() {
        Log.e(TAG, "onVideoAdFetchSuccess()");
    }

    /**
     * With no ads fetched, the main video starts directly from startTime.
     */
    @Override
    public void onVideoAdFetchFailure() {
        Log.e(TAG, "onVideoAdFetchFailure()");
        isPlayingInstreamAd = false;
        playMainVideo();
    }

    @Override
    public int getPlayerDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public int getPlayerCurrentPosition() {
        return player == null ? 0 : player.getPosition();
    }

    /**
     * Both ad getters report 0 outside an ad, so IMA never reads main-video time as ad progress.
     */
    @Override
    public int getAdDuration() {
        return player == null ? 0 : isPlayingInstreamAd ? player.getDuration() : 0;
    }

    @Override
    public int getAdCurrentPosition() {
        return player == null ? 0 : isPlayingInstreamAd ? player.getPosition() : 0;
    }

    @Override
    public int getPosition() {
        return player == null ? 0 : player.getPosition();
    }

    /**
     * Shows the watermark and hides it 15 seconds later. Each call starts a new thread that sleeps
     * and then posts to watermarkDisplayHandler.
     */
    private void showWatermark() {
        if (watemarkUIController != null) {
            watemarkUIController.show();
        }

        // The sleep runs off the UI thread. The hide is delivered through the handler, so the
        // controller is touched on the handler's looper.
        new Thread(new Runnable() {
            public void run() {

                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                watermarkDisplayHandler.sendMessage(Message.obtain());
            }
        }).start();
    }

    /**
     * Locks the activity's orientation to the nearest of 90, 180 or 270 degrees, or to portrait
     * when none of those match, based on the raw sensor angle.
     */
    private final void starOrientationtListener() {
        mOrientationListener = new OrientationEventListener(currentlyAssociatedActivity, SensorManager.SENSOR_DELAY_NORMAL) {
            int lastPos = 0;

            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported when the device is flat, and it is ignored.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                // Small and wrap-around moves are filtered out. From lastPos 0, a reading of 30
                // gives 30, which is under 45 and ignored. A reading of 350 gives 350, which is
                // over 270 and ignored. A reading of 80 passes and is near 90.
                int value = Math.abs(lastPos - orientation);
                if (value < 45 || value > 270) {
                    return;
                }

                // Portrait is the default when no range matches. For example, 330 is 60 away from
                // 270 and becomes portrait.
                int o = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                isLand = false;
                // 90
                if (isInRange(orientation, 90)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        o = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    else
                        o = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    isLand = true;
                }
                // 180
                else if (isInRange(orientation, 180)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        o = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    isLand = false;
                }
                // 270
                else if (isInRange(orientation, 270)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        o = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    else
                        o = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    isLand = true;
                }

                // The last angle is updated only for readings that pass the filter, so the next
                // comparison is measured from the last applied reading.
                lastPos = orientation;
                currentlyAssociatedActivity.setRequestedOrientation(o);
            }
        };

        mOrientationListener.enable();
    }

    /**
     * The range is inclusive, at 45 degrees either side. A reading of 135 matches both 90 and 180,
     * and the 90 branch wins because it is tested first.
     */
    private boolean isInRange(int value, int target) {
        return (Math.abs(target - value) <= 45);
    }

    /**
     * Builds the task the heart beat Timer runs on each period. Each run sends one heart beat
     * request and decides from the reply whether playback must end.
     */
    private TimerTask getHeartBeatTask() {
        return new TimerTask() {
            public void run() {
                Log.e(TAG, "VideoHeartBeatHelper.run(): Send heart beat");

                // A new listener is created on each run. Only KICK_OUT and USAGE_EXCEED_LIMIT lead
                // to teardown, and any other status changes nothing.
                MediaAPI.VideoHeartBeatListener videoHeartBeatListener = new MediaAPI.VideoHeartBeatListener() {
                    @Override
                    public void onReceiveHeartBeat(MediaAPI.HeartBeatStatus status) {
                        Log.e(TAG, "VideoHeartBeatHelper.onReceiveHeartBeat(): status = " + status.name());
                        boolean shouldDestroyPlayer = false;
                        if (status == MediaAPI.HeartBeatStatus.KICK_OUT) {
                            if (lifeCycleListener != null) {
                                lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.HEART_BEAT_KICK_OUT);
                            }
                            shouldDestroyPlayer = true;
                        } else if (status == MediaAPI.HeartBeatStatus.USAGE_EXCEED_LIMIT) {
                            if (lifeCycleListener != null) {
                                lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.HEART_BEAT_USAGE_EXCEED_LIMIT);
                            }
                            shouldDestroyPlayer = true;
                        } else if (status == MediaAPI.HeartBeatStatus.UNKNOWN) {

                        }

                        // Tears down like updateVideo but without initialize. The player is
                        // released and kept, the overlays are removed, and the timer stops itself.
                        if (shouldDestroyPlayer) {
                            if (player != null) {
                                player.release();
                            }
                            if (imaManager != null) {
                                imaManager.destory();
                                imaManager = null;
                            }

                            if (surfaceView != null) {
                                surfaceView.setVisibility(View.GONE);
                            }

                            if (watemarkUIController != null) {
                                watemarkUIController.destoryWaterMark();
                            }

                            ((ViewGroup) getView()).removeView(playerController.getContainerView());
                            ((ViewGroup) getView()).removeView(settingUIController.getContainerView());
                            ((ViewGroup) getView()).removeView(chapterUIController.getContainerView());
                            if (nextEpisodeUIController != null)
                                ((ViewGroup) getView()).removeView(nextEpisodeUIController.getContainerView());
                            ((ViewGroup) getView()).removeView(watemarkUIController.getContainerView());
                            // The timer is cancelled from inside its own task chain, so no further
                            // heart beats are sent after a kick-out.
                            if (heartBeatTimer  != null) {
                                Log.e(TAG, "updateVideo(): cancel heart beat task");
                                try {
                                    heartBeatTimer.cancel();
                                    heartBeatTimer.purge();
                                    heartBeatTimer = null;
                                } catch (Exception e) {
                                    heartBeatTimer = null;
                                }
                            }
                        }
                    }
                };

                // Sends the member token, the uuid and the interval with each beat.
                MediaAPI.requestVideoHeartBeat(videoHeartBeatListener, memberToken, uuid, VisualOnPlayerFragment.HEART_BEAT_INTERVAL);
            }
        };
    }

    /**
     * Requests permanent focus on the music stream. It returns true only for
     * AUDIOFOCUS_REQUEST_GRANTED, so a delayed or failed result counts as refused.
     */
    private boolean requestFocus() {
        int status = mAm.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.e(TAG, "requestFocus" + status);
        return status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Reacts to transient loss, gain and permanent loss. Other changes, such as a loss that allows
     * ducking, are only logged.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Log.e(TAG, "onAudioFocusChange" + focusChange);
            // On a transient loss, the player pauses while keeping focus, so the system later
            // delivers AUDIOFOCUS_GAIN here.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                if (lifeCycleListener != null)
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
                if (player != null && player.isInPlaybackState()) {
                    player.pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // MAIN_VIDEO_PLAY is reported even if the player is not resumed below.
                Log.e(TAG, "AUDIOFOCUS_GAIN");
                if (lifeCycleListener != null)
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
                // A gain that arrives while backgrounded does not resume. Playback restarts
                // through onSurfaceCreated instead.
                if (player != null && player.isInPlaybackState() && !isCallinBackground) {
                    player.resume();
                }
                // The flag is consumed by the first gain, so the following gain resumes normally.
                if (isCallinBackground) {
                    isCallinBackground = false;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // On a permanent loss, focus is given up, and no later callback will arrive until
                // requestFocus is called again from playMainVideo or loadAd.
                Log.e(TAG, "AUDIOFOCUS_LOSS");
                if (mAm != null) {
                    mAm.abandonAudioFocus(afChangeListener);
                }
                if (lifeCycleListener != null)
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
                if (player != null && player.isInPlaybackState()) {
                    player.pause();
                }
            }
        }
    };

    /**
     * Returns null after onError or onDestroy, and before the first initPlayer.
     */
    public AdaptivePlayer getPlayer() {
        return player;
    }
}
