/*
 * Hosts a video player as a child fragment and turns its callbacks into analytics calls, dialogs
 * and empty hooks that subclasses can override. initPlayer builds the player through
 * VideoPlayerFactory from the shared bundle, which must be set first with setBundle, and puts it
 * in the video container. The lifecycle listener reads the bundle's "is_live" and "preview" flags
 * on each status event and keeps a set of boolean flags between events. Those flags decide which
 * later events are tracked and whether the next episode auto-plays. While a non-live video plays,
 * a handler loop passes the playback position to onHistory, and updatePlayerLayout resizes the
 * container between a 16:9 height and full screen.
 */
package com.ixletor.tvbmytv.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.TVBPlayerActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.cydara.applicationconfig.TVBConfig;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerAction;
import com.cydara.media.enums.VideoPlayerTrackingType;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.fragment.BaseVideoPlayerFragment;
import com.cydara.media.fragment.VisualOnPlayerFragment;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.member.api.TvbMembershipAuthApi;

import java.util.Arrays;

/**
 * Declared abstract but has no abstract members here; subclasses change behaviour by overriding
 * the empty hook methods below.
 */
public abstract class TVBPlayerFragment extends TVBListFragment {

    /**
     * Sent as a field in every in-stream ad request and response tracking call; stays "x" until
     * something assigns it.
     */
    public String ad_videoId = "x";
    /**
     * Passed unchanged into the in-stream ad tracking calls; null unless assigned.
     */
    public String ad_cust_params;
    public BaseVideoPlayerFragment getPlayer(){
        return playerFragment;
    }
    /**
     * The current player. It is null before initPlayer and is replaced when a live video is
     * re-initialised; most listener branches return early while it is null.
     */
    BaseVideoPlayerFragment playerFragment;
    /**
     * Only read here, as the last argument of the error tracking calls.
     */
    String mStrVideoPath;
    /**
     * When true, the next qualifying MAIN_VIDEO_END skips its "stop" tracking once and clears
     * itself.
     */
    boolean skipNextStop = false;
    /**
     * While true, a MAIN_VIDEO_END neither tracks "stop" nor auto-plays the next episode; that end
     * event then resets it to false.
     */
    public boolean isPlayerSettingApplied = false;
    /**
     * Set at MAIN_VIDEO_START and cleared at MAIN_VIDEO_END. In-stream ad start and end are
     * tracked as pause and play only while it is set, so ads before the main video starts are not
     * tracked that way.
     */
    public boolean isNextAdMidRoll = false;
    /**
     * Set at MAIN_VIDEO_START and used up by one auto-play at MAIN_VIDEO_END, and only when
     * App.videoConfig.isAutoPlay is on.
     */
    public boolean canPlayNext = false;
    /**
     * When true at a MAIN_VIDEO_PLAY of a preview, it is cleared and onShareForcePlay runs in
     * place of the play tracking.
     */
    public boolean shareEnd = false;
    /**
     * False turns off all in-stream ad tracking in doTvbInStreamAdTracking.
     */
    public boolean needTracking = true;
    @Override
    public void onDestroy() {

        // With the flag cleared, a history tick still queued on historyHandler runs
        // startTrackingHistory once more, which clears the queue and posts nothing.
        isTrackingHistory = false;
        super.onDestroy();
    }

    /**
     * For a VOD with a player already present, the player only loads the new bundle and keeps its
     * listeners and container. For live, the old player is force-stopped and a new one is built
     * and committed.
     */
    void initPlayer(Bundle savedInstanceState, boolean isLiveVideo, VideoPlayerFactory.DrmType providerType, boolean isAdInsertion){

        // The factory's device type is set again on every call, before any player is built or
        // updated.
        if(App.isTablet){
            VideoPlayerFactory.init(VideoPlayerFactory.DeviceType.TABLET);
        }else{
            VideoPlayerFactory.init(VideoPlayerFactory.DeviceType.MOBILE);
        }
        // Both helpers return the bundle field itself, so if setBundle was never called the bundle
        // stays null and is passed on as null.
        if(!isLiveVideo){
            if(bundle == null)
                bundle = getVodBundle();
        }else{
            if(bundle == null)
                bundle = getLiveBundle();
        }
        // Both branches either return or clear playerFragment, so the factory below is always
        // called with a null previous player.
        if(playerFragment != null) {
            if(!isLiveVideo){
                playerFragment.updateVideo(bundle);
                return;
            }else{
                playerFragment.forceStop();
                playerFragment = null;
            }
        }


            // The quality is fixed at 1080P. The two listener fields are handed to the player
            // here, and this is their only link to it.
            playerFragment = VideoPlayerFactory.getPlayerInstance(
                playerFragment,
                isLiveVideo,
                providerType,// DRM used
                VideoPlayerFactory.QualityType.QUALITY_1080P,// Quality used
                isAdInsertion,// Ad insertion
                bundle,
                tvbPlayerLifeCycleListener,
                tvbPlayerTrackingController);
        playerFragment.setArguments(bundle);

        // On recreation too the new player replaces the one the child fragment manager restored,
        // which has no listeners, so the field holds the player shown. commitAllowingStateLoss lets
        // this run even after state has been saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.layout_video_container, playerFragment)
                .commitAllowingStateLoss();

            // Only newly built players get the close button hidden; the VOD update path returned
            // before this line.
            playerFragment.setUIStatus(VideoPlayerUIComponent.CLOSE_BUTTON, DisplayStatus.HIDE_UICONTROLLER);

    }

    /**
     * Replaces the bundle used by the next initPlayer and by the listener, which reads its flags
     * again on every status event.
     */
    public void setBundle(Bundle bd)
    {
        bundle = bd;
    }
    Bundle bundle;
    /**
     * The first three status checks form one else-if chain; the later checks are separate ifs.
     * Each early return is inside a branch for one status, so it only ends handling of that event.
     */
    BaseVideoPlayerFragment.TvbPlayerLifeCycleListener tvbPlayerLifeCycleListener = new BaseVideoPlayerFragment.TvbPlayerLifeCycleListener() {
        @Override
        public void onTvbPlayerChangeStatus(BaseVideoPlayerFragment.PlayerStatus videoStatus, Object... objects){
            Log.e(TAG, "onChangeStatus(): VideoStatus = " + videoStatus + ", objects = " + Arrays.toString(objects));

            // Pause tracks "pause" for non-live bundles, then reports history once. With
            // isTrackingHistory true, startTrackingHistory reports the position and posts a tick;
            // clearing the flag right after means that tick posts nothing more, so the loop stops.
            if(BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_PAUSE == videoStatus){
                if(playerFragment == null)return;

                if(bundle != null){
                    boolean isLiveBundle = bundle.getBoolean("is_live",false);
                    if(!isLiveBundle){
                        TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "pause");
                    }
                }
                playerFragment.getPosition();
                startTrackingHistory();
                isTrackingHistory = false;
            }else if(BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_COMPLETION == videoStatus){
                // Completion only calls the onVideoEnd hook; the end handling below is for
                // MAIN_VIDEO_END.
                onVideoEnd();

            }else if(BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_END == videoStatus
                    && bundle != null
                    && !bundle.getBoolean("is_live", false)
                    && !bundle.getBoolean("preview", false)) {

                    // Reached only for MAIN_VIDEO_END with a bundle that is neither live nor
                    // preview.
                    if (playerFragment == null) return;
                    isNextAdMidRoll = false;
                    // A pending skipNextStop is used up only when no player setting was applied;
                    // otherwise it stays set for a later end.
                    if(!isPlayerSettingApplied){
                        if(skipNextStop)
                            skipNextStop = false;
                        else
                            TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "stop");
                    }

                    // Example: canPlayNext true and autoplay on clears canPlayNext and calls
                    // onNextEpisode. With autoplay off, canPlayNext stays true.
                    if(!isPlayerSettingApplied) {
                        if (canPlayNext) {
                            if(App.videoConfig.isAutoPlay) {
                                canPlayNext = false;
                                onNextEpisode();
                            }
                        }
                    }
                    if(isPlayerSettingApplied)
                        isPlayerSettingApplied = false;
                }

                // For non-live bundles, play tracks "play" and restarts the history loop. A
                // preview with shareEnd set diverts to onShareForcePlay and skips both.
                if (BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_PLAY == videoStatus) {

                    if(playerFragment == null)return;

                    if(bundle != null && !bundle.getBoolean("is_live",false)){


                            boolean isPreview = bundle.getBoolean("preview",false);
                            if(isPreview){
                                if(TVBPlayerFragment.this.shareEnd){
                                    TVBPlayerFragment.this.shareEnd = false;
                                    onShareForcePlay();
                                    return;
                                }
                            }

                            TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "play");
                            // startTrackingHistory does nothing while the flag is false, so it
                            // must be set first. Because pause clears it, each play after a pause
                            // restarts the loop.
                            if(!isTrackingHistory) {
                                isTrackingHistory = true;
                            }
                            startTrackingHistory();
                    }else{
                        TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "play");
                    }
                }


                // onVideoStart runs before the null check, so the hook runs even when no player is
                // held.
                if (BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_START == videoStatus) {
                    onVideoStart();
                    if(playerFragment == null)return;
                    // These flags arm mid-roll ad tracking and the next-episode auto-play checked
                    // at MAIN_VIDEO_END.
                    TVBPlayerFragment.this.isNextAdMidRoll = true;
                    TVBPlayerFragment.this.canPlayNext = true;
                    if(bundle != null && !bundle.getBoolean("is_live",false)){

                            TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "play");
                            if(!isTrackingHistory) {
                                isTrackingHistory = true;
                            }
                            startTrackingHistory();
                    }else{
                        TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "play");

                    }
                }

                // An ad after the main video has started is tracked as a pause of the main video.
                if (BaseVideoPlayerFragment.PlayerStatus.IN_STREAM_AD_START == videoStatus) {
                    if(playerFragment == null)return;
                    if(TVBPlayerFragment.this.isNextAdMidRoll)
                         TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "pause");

                }

                // The matching ad end is tracked as the main video resuming.
                if (BaseVideoPlayerFragment.PlayerStatus.IN_STREAM_AD_END == videoStatus) {
                    if(playerFragment == null)return;
                    if(TVBPlayerFragment.this.isNextAdMidRoll)
                        TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "play");
                }

            // Always handled; onShareSessionEnd does its own null check.
            if(BaseVideoPlayerFragment.PlayerStatus.SHARING_END == videoStatus){
                Log.e("","onShareSessionEnd");
                onShareSessionEnd();
            }

        }


        // An init error calls the reload hook. Ad errors and main-video errors map their code to
        // the same dialogs, and every code reaching that point is tracked as "error <code>". Any
        // exception thrown while handling is caught and dropped.
        @Override
        public void onTvbPlayerError(final BaseVideoPlayerFragment.PlayerStatus videoStatus, Object... objects) {
            Log.e(TAG, "onPlayerError(): VideoStatus = " + videoStatus + ", objects = " + Arrays.toString(objects));

            try{

                    // This is a separate if, so an init error never reaches the ad or main-video
                    // branches below only because those statuses differ.
                    if (BaseVideoPlayerFragment.PlayerStatus.INITIALIZE_ERROR_ROOT_VIEW_NULL_POINTER == videoStatus) {

                            onPlayerInitErrorReload();
                    }

                    if (BaseVideoPlayerFragment.PlayerStatus.IN_STRRAM_AD_ERROR == videoStatus) {
                        if (objects != null && objects.length > 0) {

                            String adError = String.valueOf(objects[0]);
                            if(adError == null)return;
                            // Codes are compared as case-insensitive strings and the groups are
                            // disjoint, so at most one dialog is shown. Example: "10003" shows the
                            // TXT_MSG_VDO_ERROR_1 text formatted with "10003".
                            if (adError.equalsIgnoreCase("10002") || adError.equalsIgnoreCase("100021") || adError.equalsIgnoreCase("100022") || adError.equalsIgnoreCase("100023") || adError.equalsIgnoreCase("100026") || adError.equalsIgnoreCase("10003") || adError.equalsIgnoreCase("100031") || adError.equalsIgnoreCase("100032") || adError.equalsIgnoreCase("100033") || adError.equalsIgnoreCase("100036") || adError.equalsIgnoreCase("10011") || adError.equalsIgnoreCase("10020") || adError.equalsIgnoreCase("10021") || adError.equalsIgnoreCase("10900")) {

                                // The template comes from TVBConfig for the current language and
                                // key "TXT_MSG_VDO_ERROR_1", with the app's string resource passed
                                // along. The error code is then formatted into it.
                                String msg1 = String.format(
                                        TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage,
                                                "TXT_MSG_VDO_ERROR_1",
                                                getString(R.string.TXT_MSG_VDO_ERROR_1)),
                                        String.valueOf(objects[0]));
                                Common.showMessageDialog(getActivity(), msg1, null);
                            }
                            if (adError.equalsIgnoreCase("10004")) {
                                String msg2 = String.format(
                                        TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage,
                                                "TXT_MSG_VDO_ERROR_2",
                                                getString(R.string.TXT_MSG_VDO_ERROR_2)),
                                        String.valueOf(objects[0]));
                                Common.showMessageDialog(getActivity(), msg2, null);
                            }
                            if (adError.equalsIgnoreCase("10010")) {
                                String msg3 = String.format(
                                        TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage,
                                                "TXT_MSG_VDO_ERROR_3",
                                                getString(R.string.TXT_MSG_VDO_ERROR_3)),
                                        String.valueOf(objects[0]));
                                Common.showMessageDialog(getActivity(), msg3, null);
                            }
                            // Unlike the other codes, "10005" uses only the app string resource,
                            // with no TVBConfig lookup.
                            if (adError.equalsIgnoreCase("10005")) {
                                String msg4 = String.format(getString(R.string.TXT_MSG_VDO_ERROR_5),
                                        String.valueOf(objects[0]));
                                Common.showMessageDialog(getActivity(), msg4, null);
                            }
                            // Tracked for every code, including codes that show no dialog.
                            TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error "+adError, mStrVideoPath);
                        }

                    } else if (BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_ERROR == videoStatus) {
                        // Main-video errors use exactly the same code groups, messages and
                        // tracking as ad errors; only the status differs.
                        if (objects != null && objects.length > 0) {

                            String adError = String.valueOf(objects[0]);
                            if(adError==null)return;

                            if (adError.equalsIgnoreCase("10002") || adError.equalsIgnoreCase("100021") || adError.equalsIgnoreCase("100022") || adError.equalsIgnoreCase("100023") || adError.equalsIgnoreCase("100026") || adError.equalsIgnoreCase("10003") || adError.equalsIgnoreCase("100031") || adError.equalsIgnoreCase("100032") || adError.equalsIgnoreCase("100033") || adError.equalsIgnoreCase("100036") || adError.equalsIgnoreCase("10011") || adError.equalsIgnoreCase("10020") || adError.equalsIgnoreCase("10021") || adError.equalsIgnoreCase("10900")) {

                                String msg1 = String.format(
                                        TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage,
                                                "TXT_MSG_VDO_ERROR_1",
                                                getString(R.string.TXT_MSG_VDO_ERROR_1)),
                                        String.valueOf(objects[0]));
                                Common.showMessageDialog(getActivity(), msg1, null);
                            }
                            if (adError.equalsIgnoreCase("10004")) {
                                String msg2 = String.format(
                                        TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage,
                                                "TXT_MSG_VDO_ERROR_2",
                                                getString(R.string.TXT_MSG_VDO_ERROR_2)),
                                        String.valueOf(objects[0]));
                                Common.showMessageDialog(getActivity(), msg2, null);
                            }
                            if (adError.equalsIgnoreCase("10010")) {
                                String msg3 = String.format(
                                        TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage,
                                                "TXT_MSG_VDO_ERROR_3",
                                                getString(R.string.TXT_MSG_VDO_ERROR_3)),
                                        String.valueOf(objects[0]));
                                Common.showMessageDialog(getActivity(), msg3, null);
                            }
                            if (adError.equalsIgnoreCase("10005")) {
                                String msg4 = String.format(getString(R.string.TXT_MSG_VDO_ERROR_5),
                                        String.valueOf(objects[0]));
                                Common.showMessageDialog(getActivity(), msg4, null);
                            }
                            TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error "+adError, mStrVideoPath);
                        }

                    }
            }catch(Exception e2)
            {

            }

        }

        // Delegates to onShare, whose default only tracks the share click.
        @Override
        public void onTvbPlayerShareToSocialNetwork(Object... objects){
            Log.e("", "TAG onTvbPlayerShareToSocialNetwork");
            TVBPlayerFragment.this.onShare();

        }
        @Override
        public void onTvbPlayerAction(BaseVideoPlayerFragment.PlayerAction videoAction, Object... objects) {
            // The empty branches below acknowledge those actions but do nothing.
            VideoPlayerAction actionEvent = VideoPlayerAction.class.cast(videoAction);
            if (VideoPlayerAction.PLAY_BUTTON_CLICKED == actionEvent || VideoPlayerAction.PAUSE_BUTTON_CLICKED == actionEvent) {

            }else if (VideoPlayerAction.FULL_SCREEN_BUTTON_CLICKED == actionEvent) {

                onSwitchFullScreen();

            } else if (VideoPlayerAction.CLOSE_BUTTON_CLICKED == actionEvent) {
                // Closing finishes the host activity, not just this fragment.
                getActivity().finish();
            } else if (VideoPlayerAction.SETTING_BUTTON_CLICKED == actionEvent
                    || VideoPlayerAction.SETTING_DONE_BUTTON_CLICKED == actionEvent
                    || VideoPlayerAction.CHAPTER_MARK_BUTTON_CLICKED == actionEvent
                    || VideoPlayerAction.CHAPTER_MARK_DONE_BUTTON_CLICKED == actionEvent) {

            } else if (VideoPlayerAction.CHAPTER_MARK_ITEM_CLICKED == actionEvent) {
                TrackingManager.startTrackVideo(getFragmentActivity(),  "btnClick", "mark", "player", "");
            } else if (VideoPlayerAction.SHARE_BUTTON_CLICKED == actionEvent) {
                // The share button goes through the same callback the player uses for sharing, so
                // both are tracked the same way.
                onTvbPlayerShareToSocialNetwork();
            } else if (VideoPlayerAction.NEXT_EPISODE_BUTTON_CLICKED == actionEvent) {
                TVBPlayerFragment.this.onNextEpisode();
            } else if (VideoPlayerAction.LEARN_MORE_BUTTON_CLICKED == actionEvent) {

            } else if (VideoPlayerAction.SEEKBAR_MOVMENT_DETECTED == actionEvent) {

            } else if (VideoPlayerAction.SEEKBAR_FORWARD_DETECTED == actionEvent) {
                TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "seekforward");
            } else if (VideoPlayerAction.SEEKBAR_BACKWARD_DETECTED == actionEvent) {
                TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "seekbackward");
            } else if (VideoPlayerAction.SEEKBAR_STAY_DETECTED == actionEvent) {

            } else if (VideoPlayerAction.SCREEN_ROTATE_PORTRAIT_DETECTED == actionEvent) {

            } else if (VideoPlayerAction.SCREEN_ROTATE_LANDSCAPE_DETECTED == actionEvent) {

            } else if (VideoPlayerAction.SHOW_VIDEO_CHANNEL_SELECTION == actionEvent) {
                showAudioChannel();
            } else if (VideoPlayerAction.SHOW_SUBTITLE_SELECTION == actionEvent) {
                showSubtitle();
            } else if (VideoPlayerAction.SHOW_QUALITY_SELECTION == actionEvent) {
                showQuality();
            } else if (VideoPlayerAction.HEART_BEAT_KICK_OUT == actionEvent) {
                // The no-argument Handler is bound to the calling thread's looper, and the
                // activity finishes when the dialog sends it a message. The try guards finish()
                // for when getActivity() returns null after detach.
                Common.showMessageDialog(getFragmentActivity(), TVBConfig.shareInstance().getMessage(
                        TvbMembershipAuthApi.currentLanguage,
                        "TXT_MSG_Heart_Beat_Usage_Excess",
                        getString(R.string.TXT_Player_HB_Kickout)),
                        new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                try {
                                    getActivity().finish();

                                } catch (Exception e) {
                                }
                            }

                        });

            }  else if (VideoPlayerAction.HEART_BEAT_USAGE_EXCEED_LIMIT == actionEvent) {
                // Shows the same message key and text as the kick-out case and closes the activity
                // the same way.
                Common.showMessageDialog(getFragmentActivity(), TVBConfig.shareInstance().getMessage(
                        TvbMembershipAuthApi.currentLanguage,
                        "TXT_MSG_Heart_Beat_Usage_Excess",
                        getString(R.string.TXT_Player_HB_Kickout)), new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            getActivity().finish();

                        } catch (Exception e) {
                        }
                    }

                });

            }
        }
    };
    /**
     * Only in-stream ad tracking does anything; page impression, click and video tracking are
     * empty.
     */
    BaseVideoPlayerFragment.TvbPlayerTrackingController tvbPlayerTrackingController = new BaseVideoPlayerFragment.TvbPlayerTrackingController() {
        @Override
        public void doTvbPlayerPageImpressionTracking(Object... objects) {
        }

        @Override
        public void doTvbPlayerClickEventTracking(Object... objects) {
        }

        @Override
        public void doTvbPlayerVideoTracking(Object... objects) {
        }

        @Override
        public void doTvbInStreamAdTracking(BaseVideoPlayerFragment.TrackingType trackingType, Object... objects){
            if (!needTracking) {
                return;
            }
            // Both branches send the ad bundle's category, channel, programme and episode fields
            // with the same fixed extra values. Only the ad unit differs.
            if (VideoPlayerTrackingType.IN_STREAM_ADS_DATA_REQUEST == trackingType) {
                Bundle bundle = getAdBundle ("video");

                // Live players report the "stream" ad unit. Any other subclass reports the ad unit
                // of its video type.
                if (me() instanceof LivePlayerFragment) {
                    TrackingManager.startTrackAPI(App.me, "apiRequest", "adIMA", "instream", "adrule", "", me().getAdUnit("stream"), "480x320", ad_cust_params, "video", App.me.getMemberStr(),
                            AdRow.getAdBundleField(bundle,"category"), AdRow.getAdBundleField(bundle, "channel"), AdRow.getAdBundleField(bundle, "programme"), AdRow.getAdBundleField(bundle, "episode"), "1", "390", ad_videoId, "", "", "", "");
                } else {
                    // getVideoType returns "" unless a subclass overrides it, so getAdUnit then
                    // gets an empty type.
                    String vodType = getVideoType();
                    TrackingManager.startTrackAPI(App.me, "apiRequest", "adIMA", "instream", "adrule", "", me().getAdUnit(vodType), "480x320", ad_cust_params, "video", App.me.getMemberStr(),
                            AdRow.getAdBundleField(bundle, "category"), AdRow.getAdBundleField(bundle, "channel"), AdRow.getAdBundleField(bundle, "programme"), AdRow.getAdBundleField(bundle, "episode"), "1", "390", ad_videoId, "", "", "", "");
                }

            } else if (VideoPlayerTrackingType.IN_STREAM_ADS_DATA_RESPONSE == trackingType) {
                if (objects != null) {
                    try {
                        // Boolean.parseBoolean accepts only "true" in any case. Example: "TRUE"
                        // gives "success", while "false" or a null first value (turned into
                        // "null") gives "fail".
                        String result = Boolean.parseBoolean(String.valueOf(objects[0])) == true ? "success" : "fail";
                        Bundle bundle = getAdBundle ("video");

                        if (me() instanceof LivePlayerFragment) {
                            TrackingManager.startTrackAPI(App.me, "apiResponse", "adIMA", "instream", "adrule", "", me().getAdUnit("stream"), "480x320", ad_cust_params, "video", App.me.getMemberStr(),
                                    AdRow.getAdBundleField(bundle, "category"), AdRow.getAdBundleField(bundle, "channel"), AdRow.getAdBundleField(bundle, "programme"), AdRow.getAdBundleField(bundle, "episode"), "1", "390", ad_videoId, "", "", "", "", result);
                        } else {
                            String vodType = getVideoType();
                            TrackingManager.startTrackAPI(App.me, "apiResponse", "adIMA", "instream", "adrule", "", me().getAdUnit(vodType), "480x320", ad_cust_params, "video", App.me.getMemberStr(),
                                    AdRow.getAdBundleField(bundle, "category"), AdRow.getAdBundleField(bundle, "channel"), AdRow.getAdBundleField(bundle, "programme"), AdRow.getAdBundleField(bundle, "episode"), "1", "390", ad_videoId, "", "", "", "", result);
                        }
                    } catch (ClassCastException ex) {
                    }
                }
            } else if (VideoPlayerTrackingType.IN_STREAM_ADS_EVENT_RESPONSE == trackingType) {

                // Expects five positional values: success, a second value, ad index, pod index and
                // duration. Example: {"true","0","2","1","15.0"} tracks "success", "1", pod "1",
                // ad "2", "", "15.0". Any value that fails to parse drops the whole event.
                if (objects != null) {
                    try {
                        try {
                            boolean isSuccess = Boolean.parseBoolean(String.valueOf(objects[0]));
                            // Parsed only, so a non-numeric second value makes the event be
                            // skipped like the others.
                            Integer.parseInt(String.valueOf(objects[1]));
                            int adIndex = Integer.parseInt(String.valueOf(objects[2]));
                            int podIndex = Integer.parseInt(String.valueOf(objects[3]));
                            double duration = Double.parseDouble(String.valueOf(objects[4]));
                            String result = isSuccess == true ? "success" : "fail";
                            TrackingManager.startTrackAPI(App.me, "apiResponse", "adIMA", "instream", "ads", "", result,
                                    "1", "" + podIndex, "" + adIndex, "", "" + duration);
                        } catch (ClassCastException ex) {
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    };
    /**
     * Default share handling only tracks the button; an override drops this tracking unless it
     * calls super.
     */
    public void onShare(){
        TrackingManager.startTrackVideo(getFragmentActivity(), "btnClick", "share", "player", "");

    }

    /**
     * Empty hook, called on the next-episode button and by auto-play at MAIN_VIDEO_END.
     */
    public void onNextEpisode() {
    }

    /**
     * Empty hook, called on MAIN_VIDEO_COMPLETION.
     */
    public void onVideoEnd() {
    }

    /**
     * Empty hook, called on each MAIN_VIDEO_START before the player null check.
     */
    public void onVideoStart() {
    }

    /** The item type of the playing video, for its ad unit; "" when unknown. */
    public String getVideoType() {
        return "";
    }

    /**
     * Returns the field as it is, so the null fallback in initPlayer leaves a null bundle null.
     */
    private Bundle getVodBundle() {

        return bundle;
    }

    private Bundle getLiveBundle() {

        return bundle;
    }

    /**
     * Builds a dialog that cannot be cancelled and has a single OK button that runs the given
     * listener.
     */
    private void showDialog(DialogInterface.OnClickListener listener, String msg) {
        new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton("OK", listener).setCancelable(false)
                .create().show();
    }

    /**
     * The default only tracks the subtitle click; subclasses add the selection UI.
     */
    public void showSubtitle() {
        TrackingManager.startTrackVideo(getFragmentActivity(), "btnClick", "subtitle", "player", "");

    }

    /**
     * The default only tracks the quality click.
     */
    public void showQuality() {
        TrackingManager.startTrackVideo(getFragmentActivity(), "btnClick", "quality", "player", "");

    }

    /**
     * The default only tracks the audio channel click.
     */
    public void showAudioChannel() {
        TrackingManager.startTrackVideo(getFragmentActivity(), "btnClick", "audio", "player", "");

    }

    /**
     * Requires the host activity to be a TVBPlayerActivity. It flips the activity's immersive
     * flag, then goes full screen or shrinks: to portrait on phones, or with shrink() on tablets.
     */
    public void onSwitchFullScreen()
    {
        ((TVBPlayerActivity)getActivity()).isImmersiveModeEnabled = !((TVBPlayerActivity)getActivity()).isImmersiveModeEnabled;
        if(((TVBPlayerActivity)getActivity()).isImmersiveModeEnabled){
            ((TVBPlayerActivity) getFragmentActivity()).goFullScreen();
        }else {
            if(!App.isTablet)
                ((TVBPlayerActivity) getFragmentActivity()).shrinkToPotraitMode();
            else
                ((TVBPlayerActivity) getFragmentActivity()).shrink();
        }
        TrackingManager.startTrackVideo(getFragmentActivity(), "btnClick", "fullscn", "player", "");
    }

    /**
     * Gates the history loop: startTrackingHistory reports and reschedules only while this is
     * true.
     */
    boolean isTrackingHistory = false;
    /**
     * Created with the fragment, so it posts to the looper of the thread that made it.
     */
    Handler historyHandler = new Handler();
    public void startTrackingHistory(){
        // One loop at a time: the pending tick of the loop started before is dropped.
        historyHandler.removeCallbacksAndMessages(null);

        // The loop reposts itself every 1000 * 60 * 5 = 300000 ms only while isTrackingHistory is
        // true. Clearing the flag ends it at the next tick. historyHandler is bound to the looper of
        // the thread that made the fragment, on which the loop runs.
        if (isTrackingHistory) {
            // A position of 0 is never reported. getPosition is read twice, and the value passed
            // on is the second read.
            if(playerFragment.getPosition()!=0) {
               onHistory(playerFragment.getPosition());
            }

            // Repeat every 5 minutes while tracking is active
            historyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTrackingHistory();
                }
            }, 1000 * 60 * 5);

        }
    }

    /**
     * Empty hook that receives the playback position from the history loop.
     */
    public void onHistory(long position) {
    }

    @Override
    public void onPause() {
        Log.e("","onPause");
        super.onPause();

    }

    @Override
    public void onResume() {
        Log.e("","onResume");
        super.onResume();

    }

    public void onShareSessionEnd()
    {
        // Stopping is applied only to the VisualOn player. Other player types keep running
        // when a share session ends.
        if(playerFragment != null && getPlayer() instanceof VisualOnPlayerFragment){
            ((VisualOnPlayerFragment)getPlayer()).getPlayer().stop();
        }

    }

    /**
     * Empty hook, run in place of play tracking when a preview plays with shareEnd set.
     */
    public void onShareForcePlay()
    {

    }

    public void onNetworkStatusChanged(){
    }

    /**
     * Empty hook, called when the player reports INITIALIZE_ERROR_ROOT_VIEW_NULL_POINTER.
     */
    public void onPlayerInitErrorReload(){
    }

    /**
     * Tracks the screen mode, then sets view heights. Stretch gives layout_nontitled the screen
     * height and the container the screen height plus dpToPx(44); layout_cover is left as it is.
     * Normal mode sets all three to the 16:9 height.
     */
    public void updatePlayerLayout(boolean stretchMode)
    {

        if (stretchMode) {
            TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "screen", "fullscn");
        }else
            TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "screen", "normal");

        // Without a root view, nothing is resized, but the screen mode is still tracked.
        if (rootView != null) {
            View container = rootView.findViewById(R.id.layout_video_container);
            View layout_cover = rootView.findViewById(R.id.layout_cover);
            View layout_nontitled = rootView.findViewById(R.id.layout_nontitled);
            try {
                // Example: screen width 1080 gives 1080 / 16 * 9 = 607.5, stored as 607.
                int portraitHeight = (int) (App.screenWidth() / 16.0F * 9.0F);
                // On a tablet in landscape, the height is scaled by App.playerSizePerScreen.
                // Example: 0.5 gives 607.5 * 0.5 = 303.75, stored as 303.
                if(App.isTablet && !App.me.isPortrait()) {
                    portraitHeight = (int) (App.screenWidth() / 16.0F * 9.0F * App.playerSizePerScreen);
                }


                if (stretchMode) {//full size
                    if(layout_nontitled!=null){
                        layout_nontitled.getLayoutParams().height = App.screenHeight();
                    }
                    container.getLayoutParams().height = App.screenHeight() + App.dpToPx(44);

                } else {

                    container.getLayoutParams().height = portraitHeight;
                    if(layout_cover!=null) {
                        layout_cover.getLayoutParams().height = portraitHeight;
                    }
                    if(layout_nontitled!=null){
                        layout_nontitled.getLayoutParams().height = portraitHeight;
                    }
                }
                // Only the container is asked to re-layout after the heights change.
                container.requestLayout();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


}
