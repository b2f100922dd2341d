/*
 * Plays one programme episode or short clip inside the episode activity and handles the steps
 * around playback: access errors, purchase, network prompts, sharing, episode switching and
 * tracking. On creation it copies the launching intent's extras (start position, target video id
 * and the category, channel or editorial it was opened from) onto the hosting
 * ProgrammeDetailEpisodeActivity. checkAndGetVideoPath runs a geo check and then getVideoPath
 * requests a signed video path. The response goes through checkVideoPathError, then the Wi-Fi-only
 * and mobile-data prompts, and then into play, which hands the player fragment a bundle built by
 * getVodBundle. Most state (targetId, episodeId, videoPath, videoData, curVideo, programmeItem)
 * lives on the hosting activity, and this fragment both writes and reads it. The ad unit, ad
 * targeting and page-view tracking are all derived from that shared context.
 */
package com.ixletor.tvbmytv.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.activity.SettingActivity;
import com.ixletor.tvbmytv.activity.TVBPlayerActivity;
import com.ixletor.tvbmytv.app.AdId;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.manager.PlayerActionManager;
import com.ixletor.tvbmytv.model.PooledStatus;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.ixletor.tvbmytv.model.ProgrammeiInfo;
import com.ixletor.tvbmytv.model.VideoConfig;
import com.ixletor.tvbmytv.model.VideoPath;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.util.UtilLang;
import com.ixletor.tvbmytv.widget.CustomShareDialog;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;
import com.cydara.applicationconfig.TVBConfig;
import com.cydara.crc.CrcHelper;
import com.cydara.media.fragment.VisualOnPlayerFragment;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.media.info.ChapterMarkInfo;
import com.cydara.media.util.Util;
import com.cydara.member.api.TvbMembershipAuthApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Player screen for a single episode; every getPlayerActivity() call casts the host, so it only
 * works inside ProgrammeDetailEpisodeActivity.
 */
public class ProgrammeDetailEpisodePlayerFragment extends TVBPlayerFragment {

    /**
     * Read from the intent's "mode" extra in onCreateView, defaulting to 1 when absent.
     */
    int mode;
    /**
     * First entry of the pooled-status response; its canPurchase() and coin_price decide whether a
     * buy option appears and what its label says.
     */
    public PooledStatus pooledStatus;

    /**
     * Per-screen video settings: starts from App.videoConfig.clone() and is replaced by
     * videoPath.updateVideoConfig() once a path loads; the subtitle, audio and quality pickers
     * receive this copy, not App.videoConfig.
     */
    VideoConfig videoConfig = App.videoConfig.clone();
    ArrayList<ProgrammeiInfo> programmeInfo = new ArrayList<ProgrammeiInfo>();
    /**
     * From the "isShare" extra; when true, getVodBundle marks playback as a preview and caps its
     * duration.
     */
    public boolean isShare = false;
    /**
     * From the "isPush" extra and passed to the player unchanged as "is_from_push".
     */
    boolean isPush = false;
    /**
     * Set to true by changeVideo once a different episode has been selected.
     */
    boolean isChangeVideo = false;
    /**
     * Output of CrcHelper for the request instant, sent as the "t" header of the video path
     * request.
     */
    String encryptedValue = "";
    int curVideoPos = 0;
    /**
     * Start position in milliseconds; 0 means no explicit start, which getVodBundle turns into
     * opening_start_at, and onNextEpisode resets it to 0 so a following episode does not inherit
     * the old position.
     */
    long starttime;
    /**
     * Programme id sent with page-view tracking and in the pooled-status query string.
     */
    String programmeId;
    /**
     * Rows of the episode that follows; when set and autoplay is on, its thumbnail and name go
     * into the player bundle, and onNextEpisode needs it to switch.
     */
    ArrayList<ProgrammeVideo> nextVideo;
    /**
     * First map of the GET_VIDEO_DATA "content" list fetched by getNextEpi.
     */
    Map nextvideoData;
    /**
     * Request instant in milliseconds as text, appended to the video path URL as its time segment.
     */
    String time;

    /**
     * Everything read from the intent is stored before super.onCreateView runs; initView looks
     * views up in rootView, so it and reload run only after super returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before super.onCreateView so the base fragment sees it during setup.
        needPullToRefresh = false;

        // The start time arrives as a string and may carry a fraction; only the whole part before
        // the dot is parsed.
        String _starttime = getFragmentActivity().getIntent().getStringExtra("starttime");
        if (_starttime != null) {
            if (_starttime.contains(".")) {
                // split takes a regular expression, so the dot is escaped; "90500.75" splits into
                // "90500" and "75", and 90500 is stored.
                String[] temp_starttime = _starttime.split("\\.");
                _starttime = temp_starttime[0];
            }
            this.starttime = Long.parseLong(_starttime);
        }

        // targetId is the video id used for history, ad targeting, the video path request and
        // sharing.
        getPlayerActivity().targetId = getFragmentActivity().getIntent().getStringExtra("targetId");

        if (this.starttime == 0) {
            // if target is still in history list, set starttime
            this.starttime = App.me.checkVideoHistoryReturnProgress(getPlayerActivity().targetId);
        }

        // The ad video id follows the target video so ad requests refer to the same item.
        ad_videoId = getPlayerActivity().targetId;

        // Every opening of the screen records the target in episode history, whether or not
        // playback later succeeds.
        App.me.addEpisodeHistory(getPlayerActivity().targetId);
        isShare = getFragmentActivity().getIntent().getBooleanExtra("isShare", false);
        isPush = getFragmentActivity().getIntent().getBooleanExtra("isPush", false);

        // getAdUnit and addTracking pick the category, channel or editorial flow from these names,
        // ids and flags, testing isCat first, then isChannel, then isEditorial.
        getPlayerActivity().catName = getFragmentActivity().getIntent().getStringExtra("catName");
        getPlayerActivity().catId = getFragmentActivity().getIntent().getStringExtra("catId");

        getPlayerActivity().channelName = getFragmentActivity().getIntent().getStringExtra("channelName");
        getPlayerActivity().channelId = getFragmentActivity().getIntent().getStringExtra("channelId");

        getPlayerActivity().editorialName = getFragmentActivity().getIntent().getStringExtra("editorialName");
        getPlayerActivity().editorialId = getFragmentActivity().getIntent().getStringExtra("editorialId");

        getPlayerActivity().progName = getFragmentActivity().getIntent().getStringExtra("progName");


        getPlayerActivity().isEditorial = getFragmentActivity().getIntent().getBooleanExtra("isEditorial", false);

        getPlayerActivity().isCat = getFragmentActivity().getIntent().getBooleanExtra("isCat", false);
        getPlayerActivity().isChannel = getFragmentActivity().getIntent().getBooleanExtra("isChannel", false);

        // isFilter only changes tracking: a filtered category or channel flow keeps flow2Type at
        // "x".
        this.getPlayerActivity().isFilter = getFragmentActivity().getIntent().getBooleanExtra("isFilter", false);

        // Layout and an empty api path are set just before super.onCreateView, which receives them
        // through the inherited fields.
        layoutRes = R.layout.fragment_programme_detail_episode_player;
        apiPath = "";
        super.onCreateView(inflater, container, savedInstanceState);

        // episodeId is what getProgrammeVideo matches episode rows against.
        getPlayerActivity().episodeId = getActivity().getIntent().getStringExtra("episodeId");
        mode = getActivity().getIntent().getIntExtra("mode", 1);

        if (getPlayerActivity().episodeId == null) {

        }

        // initView wires the back button, then reload hands over to the base class's loading.
        initView();
        reload();

        ((TVBPlayerActivity) getFragmentActivity()).setPlayerFragment(this);
        // Survey loading is started once the view is ready, against the hosting activity.
        App.me.loadSurvey(getActivity());
        return rootView;
    }

    @Override
    public void onPrepareParams(HashMap<String, String> params) {
        super.onPrepareParams(params);
    }

    @Override
    public void _onRowBtnClick(View v, ListRow row, Bundle bundle) {
        super._onRowBtnClick(v, row, bundle);
    }

    /**
     * Only the dummy height row type is registered, so the list under the player holds no other
     * row kinds.
     */
    @Override
    public void onInitRowType(ArrayList<String> listRows) {
        listRows.add(DummyHeightRow.class.getSimpleName());
    }

    @Override
    public void reload() {
        super.reload();
    }

    /**
     * Wires the back arrow to finish the hosting activity, leaving the whole episode screen.
     */
    public void initView() {

        rootView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadSuccess(Map json, Map meta) {
    }

    /**
     * Builds the ad targeting key/values; programme, channel, category and pay keys are present
     * only once programmeItem is set, and pay reads "free" whenever videoPath has not loaded yet.
     */
    @Override
    public Bundle getAdBundle(String adType) {
        Bundle bundle = new Bundle();

        // Defaults go in first, so the programme-specific keys put below replace any default with
        // the same name.
        AdRow.addDefaultBundle(bundle, adType);
        if (getPlayerActivity().programmeItem != null) {
            bundle.putString("programme", getPlayerActivity().programmeItem.programme_path);
            bundle.putString("channel", getPlayerActivity().programmeItem.getChannelId());
            bundle.putString("category", getPlayerActivity().programmeItem.primary_cat_path);

            if (getPlayerActivity().videoPath != null && getPlayerActivity().videoPath.isPay()) {
                bundle.putString("pay", "pay");
            } else {
                bundle.putString("pay", "free");
            }
        }
        if (getPlayerActivity().curVideo != null) {
            // The episode number is taken from the first row of curVideo and stored as text.
            bundle.putString("episode", "" + getPlayerActivity().curVideo.get(0).episode_number);
        }

        // vtype is "vod", "shortclip" or, for anything else, "catchup"; an exception from the type
        // checks leaves vtype out of the bundle.
        try {
            String item_type = "";
            if (getPlayerActivity().isVOD())
                item_type = "vod";
            else if (getPlayerActivity().isShortClip())
                item_type = "shortclip";
            else
                item_type = "catchup";

            bundle.putString("vtype", item_type + "");
        } catch (Exception ex) {
        }

        return bundle;
    }

    /**
     * Returns videoData's item_type as text, or "" when videoData is null or has no item_type,
     * because the resulting exception is caught.
     */
    public String getVideoType() {
        String item_type = "";
        try {
            item_type = getPlayerActivity().videoData.get("item_type").toString();
        } catch (Exception ex) {
        }

        return item_type;
    }

    /**
     * Builds the banner ad unit path as base id, then the flow segment, then prog or sprog, then
     * "ep", then the type. With isCat set, catName "drama", editorialName "hot", a VOD type and a
     * programme not in the special list, the result is BANNER_ADID +
     * "/cat_drama/ed_hot/prog/ep/vod".
     */
    @Override
    public String getAdUnit(String type) {


        // Without programme data no ad unit can be built, so "" is returned.
        if (getPlayerActivity().programmeItem == null) {
            return "";
        }

        // Type comparison ignores case: "bn" passes through unchanged, the VOD and catchup codes
        // map to "vod" and "catchup", and any other value becomes "shortclip".
        if (type.equalsIgnoreCase("bn")) {
        }
        else if (type.equalsIgnoreCase(Common.VOD)) {
            type = "vod";
        }
        else if (type.equalsIgnoreCase(Common.CATCHUP)) {
            type = "catchup";
        }
        else {
            type = "shortclip";
        }

        String program_ad = "prog";
        // Programmes in the app's special list use the "sprog" segment instead of "prog".
        if (App.me.isProgrammePathInSpecialList(getPlayerActivity().programmeItem.programme_path))
            program_ad = "sprog";

        String adUnit = "";

        // This path from catName or the programme's primary category is the default; the flow
        // flags below replace it when one of them is set.
        if (getPlayerActivity().catName != null) {
            adUnit = AdId.BANNER_ADID + "/cat_" + getPlayerActivity().catName + "/" + program_ad + "/ep/" + type;
        } else if (getPlayerActivity().programmeItem != null) {
            adUnit = AdId.BANNER_ADID + "/cat_" + getPlayerActivity().programmeItem.primary_cat_path + "/" + program_ad + "/ep/" + type;
        }

        // Category flow wins over channel and editorial; a missing editorial name drops the "ed_"
        // segment.
        if (getPlayerActivity().isCat) {

            if (getPlayerActivity().editorialName != null) {
                adUnit = AdId.BANNER_ADID + "/cat_" + getPlayerActivity().catName + "/ed_" + getPlayerActivity().editorialName + "/" + program_ad + "/ep/" + type;
            } else {
                adUnit = AdId.BANNER_ADID + "/cat_" + getPlayerActivity().catName + "/" + program_ad + "/ep/" + type;
            }
        } else if (getPlayerActivity().isChannel) {

            if (getPlayerActivity().editorialName != null) {
                adUnit = AdId.BANNER_ADID + "/ch_" + getPlayerActivity().channelName + "/ed_" + getPlayerActivity().editorialName + "/" + program_ad + "/ep/" + type;
            } else {
                adUnit = AdId.BANNER_ADID + "/ch_" + getPlayerActivity().channelName + "/" + program_ad + "/ep/" + type;
            }
        } else if (getPlayerActivity().isEditorial) {
            adUnit = AdId.BANNER_ADID + "/ed_" + getPlayerActivity().editorialName + "/" + program_ad + "/ep/" + type;
        }

        return adUnit;
    }

    /**
     * Fetches video data for the given id and continues to checkAndGetVideoPath afterwards, on
     * success or on error, so loading the current path does not depend on this fetch.
     */
    public void getNextEpi(String programmeId) {

        HashMap<String, String> params = App.me.serverParams();
        params.put("id", programmeId);

        stm.startTask(ServerLink.GET_VIDEO_DATA, params, new TVBServerTaskListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {

                // Only a list-shaped "content" is used; its first map becomes nextvideoData, and
                // an empty list would throw IndexOutOfBoundsException at get(0).
                if (!(json.get("content") instanceof Map)) {
                    ArrayList<Map> content = (ArrayList<Map>) json.get("content");
                    nextvideoData = content.get(0);

                    checkAndGetVideoPath();
                }

            }

            @Override
            public void onError(String result, String code, String msg) {
                checkAndGetVideoPath();
            }
        });
    }

    /**
     * Finds the group of rows whose first row's episode_id, as text, matches the activity's
     * episodeId ignoring case; returns null when none matches or episodeId is null. Each group
     * must be non-empty, since get(0) is called on every one.
     */
    ArrayList<ProgrammeVideo> getProgrammeVideo(ArrayList<ArrayList<ProgrammeVideo>> programmeVideo) {

        for (int i = 0; i < programmeVideo.size(); i++) {
            ArrayList<ProgrammeVideo> v = programmeVideo.get(i);

            if (("" + v.get(0).episode_id).equalsIgnoreCase(getPlayerActivity().episodeId)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Picks the title in the current UI language (tc for traditional Chinese, sc for simplified,
     * en for English) when non-empty; otherwise the first non-empty of tc, sc, en; otherwise "".
     * With English active, an empty en_title and tc_title "A", the result is "A".
     */
    public String getShortClipTitle() {

        if (getPlayerActivity().videoData.containsKey("tc_title") && getPlayerActivity().videoData.get("tc_title") != null
                && getPlayerActivity().videoData.get("tc_title").toString().length() > 0 && UtilLang.getCurLang().equals(Locale.TRADITIONAL_CHINESE))
            return getPlayerActivity().videoData.get("tc_title").toString();
        else if (getPlayerActivity().videoData.containsKey("sc_title") && getPlayerActivity().videoData.get("sc_title") != null
                && getPlayerActivity().videoData.get("sc_title").toString().length() > 0 && UtilLang.getCurLang().equals(Locale.SIMPLIFIED_CHINESE))
            return getPlayerActivity().videoData.get("sc_title").toString();
        else if (getPlayerActivity().videoData.containsKey("en_title") && getPlayerActivity().videoData.get("en_title") != null
                && getPlayerActivity().videoData.get("en_title").toString().length() > 0 && UtilLang.getCurLang().equals(Locale.ENGLISH))
            return getPlayerActivity().videoData.get("en_title").toString();
        else if (getPlayerActivity().videoData.containsKey("tc_title") && getPlayerActivity().videoData.get("tc_title") != null
                && getPlayerActivity().videoData.get("tc_title").toString().length() > 0)
            return getPlayerActivity().videoData.get("tc_title").toString();
        else if (getPlayerActivity().videoData.containsKey("sc_title") && getPlayerActivity().videoData.get("sc_title") != null
                && getPlayerActivity().videoData.get("sc_title").toString().length() > 0
        )
            return getPlayerActivity().videoData.get("sc_title").toString();
        else if (getPlayerActivity().videoData.containsKey("en_title") && getPlayerActivity().videoData.get("en_title") != null
                && getPlayerActivity().videoData.get("en_title").toString().length() > 0)
            return getPlayerActivity().videoData.get("en_title").toString();

        return "";
    }

    /**
     * Sends one page view for the given page; any exception, such as videoData or programmeItem
     * being null, is caught below and the page view is skipped.
     */
    void addTracking(String page) throws Exception {

        try {
            String flowType = "cat";

            String epi_no = "";
            String epi_id = "";
            String epi_item_type = "";

            // When curVideo is null or empty, the targetId stands in for the episode number and
            // "x" for the episode id.
            try {
                epi_no = "" + getPlayerActivity().curVideo.get(0).episode_number;
                epi_id = "" + getPlayerActivity().curVideo.get(0).episode_id;
            } catch (Exception ex) {
                epi_no = getPlayerActivity().targetId;
                epi_id = "x";
            }

            // A missing videoData or item_type throws here and ends the method through the outer
            // catch.
            epi_item_type = getPlayerActivity().videoData.get("item_type").toString();

            // Anything other than catchup or VOD is treated as a clip, so an item_type of "live"
            // is tracked as "shortclip".
            if (!epi_item_type.equalsIgnoreCase(Common.CATCHUP) && !epi_item_type.equalsIgnoreCase(Common.VOD))
                epi_item_type = Common.CLIP;

            String item_type = epi_item_type;

            // Maps the three codes to the words tracking uses: catchup, vod and shortclip.
            if (item_type.equals(Common.CATCHUP)) {
                item_type = "catchup";
            }
            if (item_type.equals(Common.VOD)) {
                item_type = "vod";
            }
            if (item_type.equals(Common.CLIP)) {
                item_type = "shortclip";
            }

            epi_item_type = item_type;

            if (getPlayerActivity().isCat) {

                flowType = "cat";

                String flow2Type = "x";

                // flow2Type becomes "ed" only when not filtered and both editorial name and id are
                // present. "x" marks absent fields.
                if (getPlayerActivity().isFilter)
                    flowType = "cat";
                else if (getPlayerActivity().editorialName != null && getPlayerActivity().editorialId != null) {
                    flow2Type = "ed";
                }

                // Editorial name and id are sent whenever both exist, even in a filtered flow
                // where flow2Type stays "x"; otherwise both slots are "x".
                if (getPlayerActivity().editorialName != null && getPlayerActivity().editorialId != null)
                    TrackingManager.startTrackPV(getFragmentActivity(),
                            page,
                            flowType,
                            getPlayerActivity().catName,
                            getPlayerActivity().catId,
                            getPlayerActivity().editorialName,
                            getPlayerActivity().editorialId,
                            getPlayerActivity().programmeItem.programme_path,
                            programmeId,
                            epi_no,
                            epi_id,
                            getPlayerActivity().targetId,
                            epi_item_type,
                            null,
                            flow2Type,
                            null
                    );
                else
                    TrackingManager.startTrackPV(getFragmentActivity(),
                            page,
                            flowType,
                            getPlayerActivity().catName,
                            getPlayerActivity().catId,
                            "x",
                            "x",
                            getPlayerActivity().programmeItem.programme_path,
                            programmeId,
                            epi_no,
                            epi_id,
                            getPlayerActivity().targetId,
                            epi_item_type,
                            null,
                            flow2Type,
                            null
                    );

            } else if (getPlayerActivity().isChannel) {

                // Channel flow mirrors the category flow, with channel name and id in the first
                // pair of slots.
                flowType = "ch";

                String flow2Type = "x";

                if (getPlayerActivity().isFilter)
                    flowType = "ch";
                else if (getPlayerActivity().editorialName != null && getPlayerActivity().editorialId != null) {
                    flow2Type = "ed";
                }

                if (getPlayerActivity().editorialName != null && getPlayerActivity().editorialId != null)
                    TrackingManager.startTrackPV(getFragmentActivity(),
                            page,
                            flowType,
                            getPlayerActivity().channelName,
                            getPlayerActivity().channelId,
                            getPlayerActivity().editorialName,
                            getPlayerActivity().editorialId,
                            getPlayerActivity().programmeItem.programme_path,
                            programmeId,
                            epi_no,
                            epi_id,
                            getPlayerActivity().targetId,
                            epi_item_type,
                            null,
                            flow2Type,
                            null
                    );
                else
                    TrackingManager.startTrackPV(getFragmentActivity(),
                            page,
                            flowType,
                            getPlayerActivity().channelName,
                            getPlayerActivity().channelId,
                            "x",
                            "x",
                            getPlayerActivity().programmeItem.programme_path,
                            programmeId,
                            epi_no,
                            epi_id,
                            getPlayerActivity().targetId,
                            epi_item_type,
                            null,
                            flow2Type,
                            null
                    );

            } else if (getPlayerActivity().isEditorial) {

                // Editorial flow puts editorial name and id in the first pair of slots and "x" in
                // the second pair and in flow2Type.
                flowType = "ed";
                TrackingManager.startTrackPV(getFragmentActivity(),
                        page,
                        flowType,
                        getPlayerActivity().editorialName,
                        getPlayerActivity().editorialId,
                        "x",
                        "x",
                        getPlayerActivity().programmeItem.programme_path,
                        programmeId,
                        epi_no,
                        epi_id,
                        getPlayerActivity().targetId,
                        epi_item_type,
                        null,
                        "x",
                        null
                );
            } else {

                // No flow flag: flowType keeps its initial "cat" and the programme's own primary
                // category fills the first pair.
                TrackingManager.startTrackPV(getFragmentActivity(),
                        page,
                        flowType,
                        getPlayerActivity().programmeItem.primary_cat_path,
                        getPlayerActivity().programmeItem.primary_cat_id,
                        "x",
                        "x",
                        getPlayerActivity().programmeItem.programme_path,
                        programmeId,
                        epi_no,
                        epi_id,
                        getPlayerActivity().targetId,
                        epi_item_type,
                        null,
                        "x",
                        null
                );
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the not-entitled panel first, so a panel left by an earlier failed attempt does not
     * cover a new one.
     */
    public void checkAndGetVideoPath() {
        rootView.findViewById(R.id.layout_nontitled).setVisibility(View.GONE);

        App.me.checkGeoBlock(new Handler() {

            // The geo result arrives asynchronously; if the fragment has been detached meanwhile,
            // it is dropped.
            public void handleMessage(Message msg) {
                if (getActivity() == null) {
                    return;
                }
                // what 0 means the check passed and the path request proceeds; any other value
                // shows a non-cancelable dialog whose only button closes the screen.
                if (msg.what == 0) {

                    getVideoPath();
                } else {

                    new AlertDialog.Builder(getFragmentActivity()).setTitle("").setCancelable(false).setMessage(getString(R.string.TXT_MSG_Geo_Checking_Fail)).setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getFragmentActivity().finish();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Requests the signed video path for targetId; the result goes through checkVideoPathError, is
     * parsed into VideoPath, and leads on to checkWifiAndPlay.
     */
    public void getVideoPath() {

        // One instant is captured and used for both the encrypted "t" header and the URL's time
        // segment, so the two always agree.
        Date d = new Date();
        time = "" + d.getTime();

        CrcHelper crcHelper = new CrcHelper(getActivity());
        // If the value cannot be produced, error 11001 is shown and tracked and no request is
        // sent.
        try {
            encryptedValue = crcHelper.getEncyptedValue(d.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
            Common.showMessageDialog(getActivity(), String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_Player_Error", getString(R.string.TXT_MSG_Player_Error)), "11001"), null);
            TrackingManager.startTrackVideo(this.getFragmentActivity(), "stateChange", "video", "error 11001", mStrVideoPath);
            return;
        }

        HashMap<String, String> params = App.me.serverParams();
        HashMap<String, String> headerParams = new HashMap<String, String>();

        // The member token travels in a header, alongside the encrypted time value.
        headerParams.put("token", TvbMembershipAuthApi.getToken());
        headerParams.put("t", encryptedValue);

        // Path shape: GET_PROGRAMME_VIDEO_PATH, the target id, then register_id with the
        // URL-encoded device uuid, fixed device_type and app segments, and the time segment.
        stm.startTask((ServerLink.GET_PROGRAMME_VIDEO_PATH + getPlayerActivity().targetId + "/register_id/" + URLEncoder.encode(Util.str_uuid) + "/device_type/WEB_ANDROID" + "/app/mytv4" + "/time/" + time), params, headerParams, new TVBServerTaskListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The response may arrive after the screen closed; with no activity,
                        // nothing is touched.
                        if (getActivity() == null) {
                            return;
                        }

                        if (swipeLayout != null)
                            swipeLayout.setRefreshing(false);

                        // Known error markers in the raw body are handled before parsing; a true
                        // result means the user has already been told and nothing more happens
                        // here.
                        if (checkVideoPathError(result, json))
                            return;

                        // The whole body is parsed into VideoPath; a null result shows error 11100
                        // instead of continuing.
                        getPlayerActivity().videoPath = new Gson().fromJson(result, new TypeToken<VideoPath>() {
                        }.getType());
                        if (getPlayerActivity().videoPath == null) {
                            Common.showMessageDialog(getActivity(), String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_VDO_ERROR_3", getString(R.string.TXT_MSG_VDO_ERROR_3)), "11100"), null);
                            TrackingManager.startTrackVideo(ProgrammeDetailEpisodePlayerFragment.this.getFragmentActivity(), "stateChange", "video", "error 11100", mStrVideoPath);
                            return;
                        }
                        // The player settings copy now follows the loaded path's subtitle, audio
                        // and quality data.
                        videoConfig = getPlayerActivity().videoPath.updateVideoConfig();

                        checkWifiAndPlay();
                    }

                    @Override
                    public void onError(String result, String code, String msg) {
                        // A failed request is checked for the same error markers; if none is
                        // found, the generic 10900 message is shown and tracked.
                        if (swipeLayout != null)
                            swipeLayout.setRefreshing(false);

                        if (checkVideoPathError(result, json))
                            return;

                        Common.showMessageDialog(getActivity(), String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_VDO_ERROR_3", getString(R.string.TXT_MSG_VDO_ERROR_3)), "10900"), null);
                        TrackingManager.startTrackVideo(ProgrammeDetailEpisodePlayerFragment.this.getFragmentActivity(), "stateChange", "video", "error 10900", mStrVideoPath);
                    }
                }

        );

    }


    /**
     * Matches the raw body against error markers in a fixed order, so the first match wins: a body
     * with both "Not Entitled" and "Expired" shows the not-entitled panel. Returns true when the
     * error has been shown, false when the caller should continue.
     */
    public boolean checkVideoPathError(String result, Map json) {
        // Not entitled: the player is stopped if it is a VisualOnPlayerFragment (a failed cast is
        // ignored) and the rights panel is shown with purchase options.
        if (result.contains("Not Entitled")) {

            try {
                ((VisualOnPlayerFragment) playerFragment).forceStop();
            } catch (Exception ex) {

            }
            rootView.findViewById(R.id.layout_nontitled).setVisibility(View.VISIBLE);

            TextView txt_purchase_content = (TextView) rootView.findViewById(R.id.txt_purchase_content);

            TextView textNoRight = (TextView) rootView.findViewById(R.id.textNoRight);
            textNoRight.setText(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_Access_No_Right", getString(R.string.TXT_Access_No_Right)));

            // pooledStatus is only assigned by getPooledStatus. Until that call has succeeded
            // nothing is offered to buy.
            if (pooledStatus == null || !pooledStatus.canPurchase()) {
                txt_purchase_content.setVisibility(View.GONE);
                rootView.findViewById(R.id.txt_buy_now).setVisibility(View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.txt_buy_now)).setText(String.format(getString(R.string.TXT_MSG_Buy_Confirm), pooledStatus.coin_price));
            }

            // The txt_gotv_sub link shows only for a pay programme where isGoTV(false) holds;
            // tapping it opens ServerLink.HOST_GOTV_LINK in an outside viewer.
            if ((getPlayerActivity().programmeItem != null && getPlayerActivity().programmeItem.isPay() && getPlayerActivity().programmeItem.isGoTV(false))) {
                rootView.findViewById(R.id.txt_gotv_sub).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.txt_gotv_sub).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(ServerLink.HOST_GOTV_LINK));
                        startActivity(intent);
                    }
                });
            } else
                rootView.findViewById(R.id.txt_gotv_sub).setVisibility(View.GONE);

            // The buy tap opens the purchase layout only when the activity has one.
            rootView.findViewById(R.id.txt_buy_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getPlayerActivity().purchaseLayoutManager != null)
                        getPlayerActivity().purchaseLayoutManager.show();
                }
            });

            return true;
        } else if (result.contains("Not Allow")) {
            Common.showMessageDialog(getActivity(), String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_VDO_ERROR_1", getString(R.string.TXT_MSG_VDO_ERROR_1)), "11001"), null);
            TrackingManager.startTrackVideo(this.getFragmentActivity(), "stateChange", "video", "error 11001", mStrVideoPath);
            return true;
        } else if (result.contains("Server Error")) {
            Common.showMessageDialog(getActivity(), String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_VDO_ERROR_1", getString(R.string.TXT_MSG_VDO_ERROR_1)), "11002"), null);
            TrackingManager.startTrackVideo(this.getFragmentActivity(), "stateChange", "video", "error 11002", mStrVideoPath);
            return true;
        } else if (result.contains("Duplicate Device error") || result.contains("DRM Error")) {
            Common.showMessageDialog(getActivity(), String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_Player_Error", getString(R.string.TXT_MSG_Player_Error)), "11003"), null);
            TrackingManager.startTrackVideo(this.getFragmentActivity(), "stateChange", "video", "error 11003", mStrVideoPath);
            return true;
        } else if (result.contains("Not Exist")) {
            Common.showMessageDialog(getActivity(), String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_Player_Error", getString(R.string.TXT_MSG_Player_Error)), "11004"), null);
            TrackingManager.startTrackVideo(this.getFragmentActivity(), "stateChange", "video", "error 11004", mStrVideoPath);
            return true;
        } else if (result.contains("Expired")) {
            Common.showMessageDialog(getActivity(), String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_VDO_ERROR_4", getString(R.string.TXT_MSG_VDO_ERROR_4)), "11005"), null);
            TrackingManager.startTrackVideo(this.getFragmentActivity(), "stateChange", "video", "error 11005", mStrVideoPath);
            return true;
        } else if (result.contains("DB Error")) {
            Common.showMessageDialog(getActivity(), String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_VDO_ERROR_3", getString(R.string.TXT_MSG_VDO_ERROR_3)), "11006"), null);
            TrackingManager.startTrackVideo(this.getFragmentActivity(), "stateChange", "video", "error 11006", mStrVideoPath);
            return true;
        } else if (json == null) {
            rootView.findViewById(R.id.layout_nontitled).setVisibility(View.VISIBLE);
            Common.showMessageDialog(getActivity(), String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_VDO_ERROR_3", getString(R.string.TXT_MSG_VDO_ERROR_3)), "10900"), null);
            TrackingManager.startTrackVideo(this.getFragmentActivity(), "stateChange", "video", "error 10900", mStrVideoPath);
            return true;
        }

        return false;
    }

    @Override
    public void onNetworkStatusChanged() {
        // Fires mid-playback. Exceptions are swallowed, including the cast when playerFragment is
        // null or not a VisualOnPlayerFragment, so a network change never crashes the screen.
        try {
            // On a switch to mobile data with Wi-Fi-only on, playback pauses and the user chooses:
            // message 1 resumes and turns Wi-Fi-only off for good by saving the setting, any other
            // opens settings and closes this screen.
            if (App.me.videoConfig.isWifiOnly && App.me.getNetworkType().equalsIgnoreCase("mobile")) {
                ((VisualOnPlayerFragment) playerFragment).getPlayer().pause();
                Common.showYesNoDialog(getActivity(), TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_Wifi_Only", getString(R.string.TXT_MSG_Wifi_Only)), getString(R.string.TXT_OK),
                        getString(R.string.TXT_MENU_Setting), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    ((VisualOnPlayerFragment) playerFragment).getPlayer().resume();
                                    App.me.videoConfig.isWifiOnly = false;
                                    App.me.saveVideoConfig();
                                } else {
                                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        }
                );
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Gate before playback: with Wi-Fi-only on and a mobile network, the user must either turn
     * Wi-Fi-only off or leave for settings.
     */
    public void checkWifiAndPlay() {

        if (App.me.videoConfig.isWifiOnly && App.me.getNetworkType().equalsIgnoreCase("mobile")) {
            Common.showYesNoDialog(getActivity(), TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_Wifi_Only", getString(R.string.TXT_MSG_Wifi_Only)), getString(R.string.TXT_OK),
                    getString(R.string.TXT_MENU_Setting), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Having just accepted mobile data, the user is not shown the
                            // mobile-usage notice again, hence false.
                            if (msg.what == 1) {
                                App.me.videoConfig.isWifiOnly = false;
                                App.me.saveVideoConfig();
                                checkMobileMsgAndPlay(false);
                            } else {
                                Intent intent = new Intent(getActivity(), SettingActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    }
            );
        } else {
            // No Wi-Fi-only block, so the mobile-usage notice may still apply.
            checkMobileMsgAndPlay(true);
        }
    }


    /**
     * Plays at once when needCheckMsg is false, the network is not "mobile", or the notice is
     * switched off; otherwise asks first.
     */
    public void checkMobileMsgAndPlay(boolean needCheckMsg) {

        if (!needCheckMsg || !App.me.getNetworkType().equalsIgnoreCase("mobile") || !App.me.videoConfig.isNeedMobileUsageMsg) {
            play();
        } else {
            Common.showYesNoNeutralDialog(getActivity(), TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_Player_Use_Mobile_Data", getString(R.string.TXT_MSG_Mobile_Msg)), getString(R.string.TXT_OK),
                    getString(R.string.TXT_Cancel), getString(R.string.TXT_OK_Dont_Show), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // 0 plays and keeps the notice on, 1 closes the screen, 2 plays and
                            // turns the notice off for good; other values do nothing.
                            if (msg.what == 0) {
                                App.me.videoConfig.isNeedMobileUsageMsg = true;
                                App.me.saveVideoConfig();

                                play();
                            } else if (msg.what == 1) {
                                getActivity().finish();
                            } else if (msg.what == 2) {
                                App.me.videoConfig.isNeedMobileUsageMsg = false;
                                App.me.saveVideoConfig();
                                play();
                            }
                        }
                    }
            );
        }
    }


    /**
     * Needs videoPath loaded, since subtitles are read from it in both branches. The first call
     * creates the player from a fresh bundle; later calls, such as after an episode change, update
     * the existing player instead.
     */
    public void play() {

        if (playerFragment == null) {
            // getVodBundle runs while playerFragment is still null, so its stop-tracking step is
            // skipped on first play.
            setBundle(getVodBundle());
            initPlayer(null, false, VideoPlayerFactory.DrmType.PLAIN, false);

            playerFragment.changeSubtitle(getPlayerActivity().videoPath.getSubtitleDisplay(), getPlayerActivity().videoPath.getSubtitle());

        } else {

            playerFragment.updateVideo(getVodBundle());
            playerFragment.changeSubtitle(getPlayerActivity().videoPath.getSubtitleDisplay(), getPlayerActivity().videoPath.getSubtitle());
        }
    }

    /**
     * Loads purchase status for programmeId; the token header is sent only when a member is logged
     * in, and errors are ignored.
     */
    public void getPooledStatus() {

        HashMap<String, String> params = App.me.serverParams();
        HashMap<String, String> headerParams = new HashMap<String, String>();
        if (TvbMembershipAuthApi.isLoggedIn()) {
            headerParams.put("token", TvbMembershipAuthApi.getToken());
        }
        stm.startTask(ServerLink.GET_POOLED_STATUS + "?programme_id=" + programmeId, params, headerParams, new TVBServerTaskListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        if (getActivity() == null) {
                            return;
                        }

                        // Only the first status is used; an empty list leaves the status as it
                        // was. A null or non-purchasable status sends an empty payment method list.
                        ArrayList<Map> contents = (ArrayList<Map>) json.get("content");
                        // Serialising the generic maps back to JSON and parsing them again turns
                        // them into typed PooledStatus objects; a null content becomes the JSON
                        // "null", which parses back to null and is skipped by the check below.
                        ArrayList<PooledStatus> pooledStatusArrayList = (ArrayList<PooledStatus>) (new Gson().fromJson(new Gson().toJson(contents), new TypeToken<ArrayList<PooledStatus>>() {
                        }.getType()));
                        if (pooledStatusArrayList != null && pooledStatusArrayList.size() > 0) {
                            pooledStatus = pooledStatusArrayList.get(0);

                            ArrayList<String> paymentMethod = new ArrayList<String>();
                            if (pooledStatus != null && pooledStatus.canPurchase())
                                paymentMethod.add(String.format(App.me.getString(R.string.TXT_MSG_Buy_Confirm), pooledStatus.coin_price));

                            // The purchase layout gets either one formatted buy option or an empty
                            // list.
                            getPlayerActivity().purchaseLayoutManager.setMethod(paymentMethod);
                        }
                    }

                    @Override
                    public void onError(String result, String code, String msg) {
                    }
                }

        );
    }

    /**
     * Switches to another episode. Ids come from the first row: the video id sits at
     * resource_containers[0]["videos"][0]["id"] as a Gson Double, so 123456.0 becomes "123456". If
     * that lookup fails, curVideo has already changed but targetId keeps its old value.
     */
    void changeVideo(ArrayList<ProgrammeVideo> nextvideo) {
        // Auto-play of the next episode is disabled while the switch is in progress.
        canPlayNext = false;
        getPlayerActivity().curVideo = nextvideo;
        try {
            isChangeVideo = true;
            getPlayerActivity().episodeId = "" + nextvideo.get(0).episode_id;
            getPlayerActivity().targetId = "" + ((Double) ((ArrayList<Map>) getPlayerActivity().curVideo.get(0).resource_containers.get(0).get(
                    "videos")).get(0).get("id")).intValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A null argument leaves curVideo null (the lookups above fail and are caught), and no
        // reload happens.
        if (getPlayerActivity().curVideo != null) {
            // Video data for the new target is loaded through the base class's apiPath loading.
            apiPath = ServerLink.GET_VIDEO_DATA + getPlayerActivity().targetId;
            loadFromServer();
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a share link with programme id, item type as tabid and video id; if the item type
     * cannot be read, the link is built without tabid.
     */
    @Override
    public void onShare() {
        super.onShare();
        String share_page_link;

        try {
            share_page_link = ServerLink.HOST_SHARE + "/?product=mytv&" +
                    "type=video&" +
                    "pid=" + getPlayerActivity().programmeItem.getProgrammeId() + "&" +
                    "tabid=" + getPlayerActivity().videoData.get("item_type").toString() + "&" +
                    "vid=" + getPlayerActivity().targetId;
        } catch (Exception ex) {
            share_page_link = ServerLink.HOST_SHARE + "/?product=mytv&" +
                    "type=video&" +
                    "pid=" + getPlayerActivity().programmeItem.getProgrammeId() + "&" +
                    "vid=" + getPlayerActivity().targetId;
        }

        try {

            String imageUrl = "http://img.example/homepage/logo_night.gif";

            // The episode's "200" image replaces the default whenever it is not empty.
            if (getPlayerActivity().curVideo != null && !getPlayerActivity().curVideo.get(0).getImage("200").equalsIgnoreCase(""))
                imageUrl = getPlayerActivity().curVideo.get(0).getImage("200");

            String title = getPlayerActivity().programmeItem.getTitle();

            try {
                // Share text is the configured prefix, the tag, the programme title, then the
                // episode number and episode title of the first row.
                String shareText = App.videoShareText.getText() + " #myTV # " + title + " " + getPlayerActivity().curVideo.get(0).episode_number + " " + getPlayerActivity().curVideo.get(0).title;
                CustomShareDialog dialog = new CustomShareDialog(getActivity(), shareText, imageUrl, share_page_link);
                dialog.showDialog(getActivity());

            } catch (Exception ex) {

                // no episode info available, share with the short clip title instead
                try {
                    String shareText = App.videoShareText.getText() + " #myTV # " + title + " " + getShortClipTitle();

                    CustomShareDialog dialog = new CustomShareDialog(getActivity(), shareText, imageUrl, share_page_link);
                    dialog.showDialog(getActivity());
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    return;
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Runs only when both the current and the next episode are known; the list fragments do the
     * switch, on tablets the main and sub lists, on phones the single phone list.
     */
    @Override
    public void onNextEpisode() {
        super.onNextEpisode();
        if (getPlayerActivity().curVideo != null && nextVideo != null) {
            // Reset so the next episode starts at its own opening point, not at the previous
            // episode's position.
            starttime = 0;

            if (App.isTablet) {
                getMainListFragment().changeVideo(nextVideo);
                getSubListFragment().bindVideoInfo();

                getMainListFragment().bindVideoInfo(true);
            } else {
                getPhoneListFragment().changeVideo(nextVideo);

                getPhoneListFragment().bindVideoInfo(true);
            }
        }
    }

    /**
     * Progress is saved only when both programme and episode are known; a clip without curVideo
     * records no history here.
     */
    @Override
    public void onHistory(long curPlayBack) {
        super.onHistory(curPlayBack);

        if (getPlayerActivity().programmeItem != null
                && getPlayerActivity().curVideo != null)
            App.me.setHistory(getPlayerActivity().programmeItem, getPlayerActivity().curVideo, curPlayBack);
    }

    /**
     * Builds the bundle the player starts from: ad tag, video path, subtitles, member credentials,
     * start time, titles, next-episode info, DRM type, preview limits and chapter marks. It also
     * sends the tracking events for the start of playback.
     */
    private Bundle getVodBundle() {
        isNextAdMidRoll = false;
        Bundle bundle = new Bundle();

        try {
            // A player already exists, so this is a switch: a stop event is tracked and
            // skipNextStop is set before the new start is tracked.
            if (playerFragment != null) {
                skipNextStop = true;
                TrackingManager.startTrackVideo(ProgrammeDetailEpisodePlayerFragment.this.getFragmentActivity(), "stateChange", "video", "playback", "stop");
            }
        } catch (Exception ex) {
        }

        try {
            addTracking("epi");
            TrackingManager.startTrackVideo(ProgrammeDetailEpisodePlayerFragment.this.getFragmentActivity(), "stateChange", "video", "playback", "start");

            bundle.putString("uuid", URLEncoder.encode(Util.str_uuid));

            // Ad targeting is flattened to "key=value" pairs joined by "&", with the trailing "&"
            // removed: pay=free and vtype=vod give "pay=free&vtype=vod", in whatever order keySet
            // returns.
            Bundle cust_ad_params = getAdBundle("video");

            cust_ad_params = AdRow.addDefaultBundle(cust_ad_params, "video");
            String cust_ad_string = "";
            for (String key : cust_ad_params.keySet()) {
                cust_ad_string = cust_ad_string + "" + key + "=" + cust_ad_params.get(key) + "&";
            }

            try {
                if (cust_ad_string.length() > 0 && cust_ad_string.charAt(cust_ad_string.length() - 1) == '&')
                    cust_ad_string = cust_ad_string.substring(0, cust_ad_string.length() - 1);
            } catch (Exception ex) {

            }

            // The unencoded string is kept in ad_cust_params; the tag itself gets it URL-encoded
            // as the cust_params value.
            ad_cust_params = cust_ad_string;

            cust_ad_string = "" + URLEncoder.encode(cust_ad_string);
            cust_ad_string = "&cust_params=" + cust_ad_string;
            // The correlator is the current time in whole seconds, so each request built gets a
            // new value.
            String timeStamp = "" + (Calendar.getInstance().getTimeInMillis() / 1000);

            // The ad unit comes from getAdUnit using the video's item_type, and vid is the target
            // video id.
            String ad_tag = "http://pubads.g.doubleclick.net/gampad/ads?sz=480x320&iu=" + getAdUnit(getPlayerActivity().videoData.get("item_type").toString()) + ""
                    + "&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&"
                    + "url=com.ixletor.tvbmytv&"
                    + "correlator=" + timeStamp + "&ad_rule=1&cmsid=390&vid=" + getPlayerActivity().targetId;
            Log.e("", "[PlayerFragment] getVodBundle adTag " + ad_tag);

            bundle.putString("ad_tag", ad_tag + cust_ad_string);

            String video_path = getPlayerActivity().videoPath.getVideoPath();

            Log.e("", "[PlayerFragment] getVodBundle video_path " + video_path);

            bundle.putString("video_path", video_path);
            // The path is also kept in mStrVideoPath, which error tracking in this fragment
            // reports.
            mStrVideoPath = video_path;

            String subtitle = getPlayerActivity().videoPath.getSubtitle();

            // Member token and id are included only for a logged-in member.
            if (TvbMembershipAuthApi.isLoggedIn()) {
                bundle.putString("member_token", TvbMembershipAuthApi.getToken());
                bundle.putString("member_id", TvbMembershipAuthApi.getMemberId());
            }

            bundle.putString("subtitle", subtitle);

            // Default subtitle, quality and dubbing are sent only when non-empty, so the player
            // keeps its own default otherwise.
            if (getPlayerActivity().videoPath.getSubtitleDisplay() != null && !getPlayerActivity().videoPath.getSubtitleDisplay().equalsIgnoreCase(""))
                bundle.putString("default_subtitle", getPlayerActivity().videoPath.getSubtitleDisplay());
            if (getPlayerActivity().videoPath.getQualityDisplay() != null && !getPlayerActivity().videoPath.getQualityDisplay().equalsIgnoreCase(""))
                bundle.putString("default_quality", getPlayerActivity().videoPath.getQualityDisplay());
            if (getPlayerActivity().videoPath.getAudioDisplay() != null && !getPlayerActivity().videoPath.getAudioDisplay().equalsIgnoreCase(""))
                bundle.putString("default_dubbing", getPlayerActivity().videoPath.getAudioDisplay());

            // Software decoding is the inverse of the app's hardware-decode setting.
            bundle.putBoolean("software_decode", !App.videoConfig.isHardWareDecode);

            // Start is starttime when non-zero, else opening_start_at seconds times 1000 (95.2
            // gives 95200), else 0; if parsing throws, start_time is left out.
            int _starttime = 0;
            try {

                if (starttime != 0) {
                    _starttime = (int) starttime;
                    bundle.putInt("start_time", _starttime);
                } else {
                    if (getPlayerActivity().videoData.containsKey("opening_start_at"))
                        _starttime = (int) (Double.parseDouble(getPlayerActivity().videoData.get("opening_start_at").toString()) * 1000);
                    bundle.putInt("start_time", _starttime);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (getPlayerActivity().curVideo != null) {
                // Duration and episode name come from the first row of the current episode.
                int duration = (int) getPlayerActivity().curVideo.get(0).getVideoDuration();
                bundle.putInt("duration", duration);
            }

            if (getPlayerActivity().curVideo != null)
                bundle.putString("episode_name", getPlayerActivity().curVideo.get(0).title);

            if (getPlayerActivity().curVideo != null)
                try {
                    // A non-numeric episode field leaves episode_number out.
                    int episodeNum = Integer.parseInt(getPlayerActivity().curVideo.get(0).episode);
                    bundle.putInt("episode_number", episodeNum);
                } catch (Exception ex) {
                }

            if (getPlayerActivity().programmeItem != null) {
                bundle.putString("programme_name", getPlayerActivity().programmeItem.getTitle());

                if (getPlayerActivity().curVideo != null)
                {
                    // Title uses the row chosen by Common.getLangArray: with episode numbers
                    // shown, "Ep 10" and "Finale" give "Ep 10 - Finale", or "Ep 10" alone when the
                    // title is empty; without them, the title alone.
                    int langPos = Common.getLangArray(getPlayerActivity().curVideo);
                    String title = "";
                    String episode_number = getPlayerActivity().curVideo.get(langPos).getEpisodeNumberDisplay();
                    if (getPlayerActivity().programmeItem.isShowEpisodeNo()) {
                        if (getPlayerActivity().curVideo.get(langPos).title != null && getPlayerActivity().curVideo.get(langPos).title.length() > 0)
                            title = episode_number + " - " + getPlayerActivity().curVideo.get(langPos).title;
                        else
                            title = episode_number;
                    } else
                        title = getPlayerActivity().curVideo.get(langPos).title;


                    bundle.putString("title", title);
                } else
                {
                    // With no episode rows, as for a clip, the localized clip title is used
                    // instead.
                    bundle.putString("title", getShortClipTitle());
                }

                bundle.putBoolean("share_enable", getPlayerActivity().programmeItem.isAllowShare());

            }

            if (nextVideo != null) {
                Log.e("[PlayerFragment", "nextVideo " + nextVideo.get(0).title + "");
            } else {
                Log.e("[PlayerFragment", "nextVideo " + "null");
            }

            // Next-episode info is offered only with autoplay on; titles longer than six
            // characters are cut to six plus "...", so "Homecoming" becomes "Homeco...".
            if (nextVideo != null && App.videoConfig.isAutoPlay) {

                bundle.putString("next_episode_thumbnail_url", nextVideo.get(0).getImage("ori"));
                String nextEpiTitle = nextVideo.get(0).title;
                if (nextEpiTitle.length() > 6) {
                    nextEpiTitle = nextEpiTitle.substring(0, 6) + "...";
                }
                bundle.putString("next_episode_name", nextVideo.get(0).getEpisodeNumberDisplay() + "\n" + nextEpiTitle);
            } else {
                bundle.putString("next_episode_thumbnail_url", null);
                bundle.putString("next_episode_name", null);
            }

            bundle.putBoolean("is_live",false);
            bundle.putBoolean("is_drm", getPlayerActivity().videoPath.is_drm);

            // drm_type is matched by substring in the order plain, mps, vmx, each overwriting the
            // last, so "plain,vmx" yields VMX; with no match or a null value, no drm_type key is
            // added.
            if (getPlayerActivity().videoPath.drm_type != null) {
                if (getPlayerActivity().videoPath.drm_type.contains("plain")) {
                    bundle.putSerializable("drm_type", VideoPlayerFactory.DrmType.PLAIN);
                }
                if (getPlayerActivity().videoPath.drm_type.contains("mps")) {
                    bundle.putSerializable("drm_type", VideoPlayerFactory.DrmType.MPS);
                }
                if (getPlayerActivity().videoPath.drm_type.contains("vmx")) {
                    bundle.putSerializable("drm_type", VideoPlayerFactory.DrmType.VMX);
                }
            }


            // An empty break list and a null ad-roll list are sent, so no break points come from
            // this bundle.
            ArrayList<Integer> tempBreakList = new ArrayList<Integer>();

            bundle.putIntegerArrayList("break_point_list", tempBreakList);
            bundle.putIntegerArrayList("adroll_sequence_list", null);

            // shared videos play as a one-minute preview
            if (isShare) {
                // The preview length is written into "duration", so the player stops a minute past
                // the start point. When starttime is 0 the start point is opening_start_at seconds
                // times 1000: 12.5 gives 12500, so duration is 72500. Otherwise it is starttime.
                int _starttime_share = 0;
                if (starttime != 0)
                    _starttime_share = (int) starttime;
                if (starttime == 0)
                    _starttime_share = (int) (Double.parseDouble(getPlayerActivity().videoData.get("opening_start_at").toString()) * 1000);
                Log.e("", "_starttime  " + _starttime_share);
                Log.e("", "_starttime + 60 * 1000 --- " + _starttime_share + 60 * 1000);
                _starttime_share = _starttime_share + 60 * 1000;
                Log.e("", "_starttime  2222  --- " + _starttime_share);
                bundle.putInt("duration", _starttime_share);
                bundle.putBoolean("preview", true);
            }

            bundle.putBoolean("is_from_push", isPush);

            // Heartbeat is enabled only for paid video paths.
            if (getPlayerActivity().videoPath.isPay())
                bundle.putBoolean("heartbeat_enable", true);
            else
                bundle.putBoolean("heartbeat_enable", false);

            ArrayList<Parcelable> chapter_mark_list = new ArrayList<Parcelable>();

            // Chapter times arrive as seconds in a Gson Double and are truncated before scaling,
            // so 125.7 becomes 125000 ms. Titles follow the same language order as
            // getShortClipTitle, and a chapter with no titles keeps none.
            if (getPlayerActivity().videoData.containsKey("chapters")) {
                ArrayList<Map> chapters = (ArrayList<Map>) getPlayerActivity().videoData.get("chapters");
                for (Map chapter : chapters) {
                    ChapterMarkInfo info = new ChapterMarkInfo();
                    ArrayList<Map> chapter_infos = (ArrayList<Map>) chapter.get("chapter_infos");
                    String title_tc = "";
                    String title_sc = "";
                    String title_en = "";

                    for (Map chapter_info : chapter_infos) {
                        if (chapter_info.get("language").toString().equalsIgnoreCase("tc"))
                            title_tc = chapter_info.get("title").toString();

                        if (chapter_info.get("language").toString().equalsIgnoreCase("sc"))
                            title_sc = chapter_info.get("title").toString();

                        if (chapter_info.get("language").toString().equalsIgnoreCase("en"))
                            title_en = chapter_info.get("title").toString();
                    }

                    info.setTime(((Double) chapter.get("in_time")).intValue() * 1000);
                    if (UtilLang.getCurLang().equals(Locale.TRADITIONAL_CHINESE) && title_tc.length() > 0)
                        info.setTitle(title_tc);
                    else if (UtilLang.getCurLang().equals(Locale.SIMPLIFIED_CHINESE) && title_sc.length() > 0)
                        info.setTitle(title_sc);
                    else if (UtilLang.getCurLang().equals(Locale.ENGLISH) && title_en.length() > 0)
                        info.setTitle(title_en);
                    else if (title_tc.length() > 0)
                        info.setTitle(title_tc);
                    else if (title_sc.length() > 0)
                        info.setTitle(title_sc);
                    else if (title_en.length() > 0)
                        info.setTitle(title_en);

                    chapter_mark_list.add(info);
                }

                bundle.putParcelableArrayList("chapter_mark_list", chapter_mark_list);
            }

            // Font key passed to the player as a fixed value.
            bundle.putString("STORE_FONT", "mytv4_0");

        } catch (Exception ex) {
            // Any failure above stops filling early; the keys put before it are still returned.
            ex.printStackTrace();
        }

        // keep the member token out of the log
        Bundle logBundle = new Bundle(bundle);
        logBundle.remove("member_token");
        Log.e("bundle", "bundle" + logBundle);

        return bundle;
    }

    @Override
    public void showSubtitle() {

        super.showSubtitle();
        // The picker gets this fragment's videoConfig, which getVideoPath updates from the loaded
        // path.
        PlayerActionManager.showSubtitle(this, getPlayerActivity().playerActionLayoutManager, getPlayerActivity().videoPath, videoConfig);

    }

    @Override
    public void showAudioChannel() {
        super.showAudioChannel();
        PlayerActionManager.showAudioChannel(this, getPlayerActivity().playerActionLayoutManager, getPlayerActivity().videoPath, videoConfig);
    }

    @Override
    public void showQuality() {
        super.showQuality();
        PlayerActionManager.showQuality(this, getPlayerActivity().playerActionLayoutManager, getPlayerActivity().videoPath, videoConfig);
    }


    /**
     * When the shared preview ends, the user may continue (message 1 restarts as a full episode)
     * or finish (message 0 sets shareEnd).
     */
    @Override
    public void onShareSessionEnd() {
        super.onShareSessionEnd();

        Common.showYesNoDialog(getActivity(), TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_Shared_Video_Playback_Completed_Continue", getString(R.string.TXT_Shared_Video_Playback_Completed_Continue)),
                TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_Continue_Play", getString(R.string.TXT_Continue_Play)),
                TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_Done", getString(R.string.TXT_Done)),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        if (msg.what == 1) {
                            onShareForcePlay();
                        }

                        if (msg.what == 0) {
                            shareEnd = true;
                        }
                    }

                });
    }

    @Override
    public void onShareForcePlay() {
        // The new intent carries no isShare extra, so the restarted screen plays normally, from
        // 60000 ms, one minute in; this screen is then closed.
        Intent intent = new Intent(getActivity(), ProgrammeDetailEpisodeActivity.class);
        intent.putExtra("targetId", getPlayerActivity().targetId);
        intent.putExtra("starttime", "60000");
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void updatePlayerLayout(boolean isStretch) {
        super.updatePlayerLayout(isStretch);

        // The cover view is hidden on any layout change, when the layout contains one.
        if (rootView.findViewById(R.id.layout_cover) != null) {
            rootView.findViewById(R.id.layout_cover).setVisibility(View.GONE);
        }
    }

    /**
     * After a failed player start, the child player is removed and cleared so play() takes its
     * create branch again; errors during this are swallowed.
     */
    @Override
    public void onPlayerInitErrorReload() {
        try {
            if (playerFragment != null)
                getChildFragmentManager().beginTransaction().remove(playerFragment).commit();
            playerFragment = null;
            checkMobileMsgAndPlay(true);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns null once the fragment is detached, which is why the asynchronous callbacks check
     * getActivity() before touching the activity.
     */
    ProgrammeDetailEpisodeActivity getPlayerActivity() {
        return (ProgrammeDetailEpisodeActivity) getActivity();
    }

    /**
     * The list fragments are owned by the activity; onNextEpisode uses the main and sub lists on
     * tablets and the phone list otherwise.
     */
    ProgrammeDetailEpisodeTabListFragment getMainListFragment() {
        return getPlayerActivity().programmeDetailEpisodeTabListFragment;
    }

    ProgrammeDetailEpisodeTabSubListFragment getSubListFragment() {
        return getPlayerActivity().programmeDetailEpisodeTabSubListFragment;
    }

    ProgrammeDetailEpisodeTabPhoneListFragment getPhoneListFragment() {
        return getPlayerActivity().programmeDetailEpisodeTabPhoneListFragment;
    }
}
