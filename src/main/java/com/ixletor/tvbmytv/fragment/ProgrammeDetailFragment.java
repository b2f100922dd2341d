/*
 * Shows one programme's detail screen as a single list of rows: a header row at index 0, a banner
 * ad at 1, a tab strip at 2 and a tab-indicator row at 3, then the selected catch-up, VOD or clip
 * tab's content from index 4 on. The detail request is configured through apiPath and
 * onPrepareParams, and onLoadSuccess parses the answer on a worker thread, keeps the first
 * programme and calls addTab, which records each video tab's type and id and requests its first
 * page through getProgrammeTab. Tab responses append to the shared video lists, and removeTabItem
 * followed by addTabItem and updateList trims the list back to four rows and rebuilds the content
 * of the tab at curtab. getPooledStatus separately fetches the purchase state that the VOD tab and
 * the purchase panel read. Scrolling to the end fetches further VOD or catch-up pages, each
 * PAGE_OFFSET entries on from the last.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailMoreActivity;
import com.ixletor.tvbmytv.activity.ShopSubscriptionActivity;
import com.ixletor.tvbmytv.app.AdId;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.ProgrammeClipMore;
import com.ixletor.tvbmytv.listrow.ProgrammeClipRow;
import com.ixletor.tvbmytv.listrow.ProgrammeEpisodeRow;
import com.ixletor.tvbmytv.listrow.ProgrammeHeaderRow;
import com.ixletor.tvbmytv.listrow.ProgrammePlayRow;
import com.ixletor.tvbmytv.listrow.ProgrammeRelatedRow;
import com.ixletor.tvbmytv.listrow.ProgrammeVodHeaderRow;
import com.ixletor.tvbmytv.listrow.TabRow;
import com.ixletor.tvbmytv.listrow.TextRow;
import com.ixletor.tvbmytv.model.FlattenedEditorialGroupItem;
import com.ixletor.tvbmytv.model.PooledStatus;
import com.ixletor.tvbmytv.model.ProgrammeHuman;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.model.ProgrammePhoto;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.ixletor.tvbmytv.model.ProgrammeVideoGroup;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.widget.CustomShareDialog;
import com.ixletor.tvbmytv.widget.DummyRow;
import com.ixletor.tvbmytv.widget.PurchaseLayoutManager;
import com.ixletor.tvbmytv.widget.PurchaseManager;
import com.ixletor.tvbmytv.widget.TabManager;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;
import com.cydara.applicationconfig.TVBConfig;
import com.cydara.member.api.TvbMembershipAuthApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProgrammeDetailFragment extends TVBListFragment {

    /**
     * Decides how many episodes share one list row. The screen-size test comes first, so any
     * device over 15 inches gets 5 even if it is not flagged as a tablet; otherwise a phone gets 1
     * and a tablet gets 2 in portrait or 3 in landscape. Example: a 10-inch tablet in landscape
     * gives 3. The value is read again for every row built, so a rotation changes it for the next
     * rebuild.
     */
    public int getNumOfVideoRow(){

        int res;
        double inches = App.me.getDeviceInches(getActivity());

        if(inches > 15 ){
            res = 5;
        } else if(!App.isTablet) {
            res = 1;
        } else {
            res = App.me.isPortrait() ? 2 : 3;
        }
        return res;
    }

    /**
     * Decides how many clips share one row: 5 above 15 inches, 3 on a tablet in landscape, and the
     * starting value of 2 in every other case, which covers phones and tablets in portrait.
     */
    public int getNumOfClipRow(){
        int res = 2;
        double inches = App.me.getDeviceInches(getActivity());

        if(inches > 15 ){
            res = 5;
        } else if(App.isTablet && !App.me.isPortrait()) {
                res = 3;
        }
        return res;
    }

    /**
     * Used both as the page size in the tab URL and as the step added to vodPage or catchUpPage,
     * so the second page is requested at offset 15 and the third at offset 30.
     */
    int PAGE_OFFSET = 15;
    /**
     * Index of the selected tab into item_type and item_id, and the position passed to the tab
     * strip and floating bar; updateList only builds content for the values 0, 1 and 2.
     */
    int curtab = 0;

    /**
     * Read from the launching intent in onCreateView. The three source flags are checked in the
     * order category, channel, editorial wherever they choose ad units, tracking values or the
     * extras passed on.
     */
    String targetId, catName, channelName, editorialName, catId, channelId, editorialId;
    boolean isEditorial, isCat, isChannel, isFilter;
    ArrayList<ProgrammeHuman> humanArrayList = new ArrayList<>();
    ArrayList<ProgrammePhoto> programmePhotoArrayList = new ArrayList<>();
    ArrayList<ProgrammeItem> programmeRelatedArrayList = new ArrayList<>();
    /**
     * Clip groups for the clip tab. Each clip response replaces the whole list instead of
     * appending, and reload empties it.
     */
    ArrayList<ProgrammeVideoGroup> programmeVideoGroupArrayList = new ArrayList<>();
    /**
     * Each inner list holds the episode_infos of one content entry. The outer list grows by one
     * entry per content item as pages arrive, and access is synchronized on the list itself
     * because the parse runs on a worker thread while the rows are built on the UI thread.
     */
    ArrayList<ArrayList<ProgrammeVideo>> programmeVideoVOD = new ArrayList<>();
    ArrayList<ArrayList<ProgrammeVideo>> programmeVideoCatchup = new ArrayList<>();
    /**
     * Parallel lists filled by addTab: position i holds the type and id of the i-th tab in the
     * strip. Only catch-up, clip and VOD tabs are entered, so other tab types never shift these
     * positions.
     */
    ArrayList<String> item_type = new ArrayList<>();
    ArrayList<String> item_id = new ArrayList<>();
    /**
     * The first item of the detail response, set in onLoadSuccess. Much of the code dereferences
     * it, so those paths only work once the detail has loaded.
     */
    ProgrammeItem programmeItem;
    /**
     * First entry of the pooled-status response; stays null until one arrives, and while null the
     * VOD tab builds no rows.
     */
    PooledStatus pooledStatus;

    /**
     * Flipped in _onScroll when the last row comes into view or leaves it.
     */
    boolean isFooterShowing = false;

    /**
     * Offsets of the last page requested for each tab type; reload sets both back to 0.
     */
    int vodPage = 0, catchUpPage = 0;
    /**
     * Set before a further page is requested and cleared on every response path, so the
     * end-of-list check in _onScroll cannot start a second request while one is running.
     */
    boolean isLoadingMore = false;
    /**
     * Set to false when a page request fails or its parse throws, which stops further paging of
     * that type until reload sets them true again.
     */
    boolean vodHasMore = true , catchupHasMore = true;

    /**
     * Both purchase helpers are created only once, in onCreateView, and kept across view
     * re-creation.
     */
    public PurchaseManager purchaseManager;
    PurchaseLayoutManager purchaseLayoutManager;

    /**
     * Footer view that initView moves 80dp down.
     */
    View  layout_programme_vod_footer;

    /**
     * The tab strip held at row 2 of the list. tabManager is the separate floating bar inside
     * R.id.tab_manager that _onScroll shows once the list has scrolled past the header rows.
     */
    TabRow tabRow;
    TabManager tabManager;

    /**
     * The row placed at index 3, animated to the selected tab alongside the strip.
     */
    DummyRow listAnimatedTabIndicator;

    /**
     * Click on the floating bar. It copies the chosen index into the strip at row 2 by casting
     * that row to TabRow, so it relies on addTab having installed the strip there, then trims and
     * rebuilds the tab content.
     */
    TabManager.Callback tabCallBack = new TabManager.Callback() {
        @Override
        public void onClick(Bundle bundle) {
            curtab = bundle.getInt("curTab");
            ((TabRow) rows.get(2)).curtab = curtab;
            removeTabItem();
            addTabItem();
            listAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Set from bindCatupResume so the catch-up resume view is bound at most once until onPause
     * clears it.
     */
    boolean isCatchUpResumeShow = false;
    /**
     * Makes onLoadSuccess request the splash ad only once until onPause resets the flag.
     */
    boolean isSplashShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The intent extras are read on every view creation. layoutRes and apiPath are assigned
        // before super.onCreateView so the base fragment sees them, and initView runs after it
        // because it looks views up in rootView.
        targetId = getFragmentActivity().getIntent().getStringExtra("targetId");
        catName = getFragmentActivity().getIntent().getStringExtra("catName");
        catId = getFragmentActivity().getIntent().getStringExtra("catId");
        channelName = getFragmentActivity().getIntent().getStringExtra("channelName");
        channelId = getFragmentActivity().getIntent().getStringExtra("channelId");
        editorialName = getFragmentActivity().getIntent().getStringExtra("editorialName");
        editorialId = getFragmentActivity().getIntent().getStringExtra("editorialId");
        isEditorial = getFragmentActivity().getIntent().getBooleanExtra("isEditorial", false);
        isCat = getFragmentActivity().getIntent().getBooleanExtra("isCat", false);
        isChannel = getFragmentActivity().getIntent().getBooleanExtra("isChannel", false);
        isFilter = getFragmentActivity().getIntent().getBooleanExtra("isFilter",false);

        layoutRes = R.layout.fragment_programme_detail;
        apiPath = ServerLink.GET_PROGRAMME_DETAIL;
        super.onCreateView(inflater, container, savedInstanceState);

        initView();

        setTitle("");
        setBack(true);
        // Bookmark button. It toggles the programme in favourites through a server call and only
        // acts once the user is logged in and the programme has loaded.
        setRight2(R.drawable.state_btn_title_bookmark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.me.checkHasLogin(getFragmentActivity()) || programmeItem == null) {
                    return;
                }

                // The id string can carry a decimal part; only the digits before the first dot are
                // sent, so "123.0" becomes "123".
                String programmeId = String.valueOf(programmeItem.getProgrammeId());
                if (programmeId.contains(".")) {
                    programmeId = programmeId.split("\\.")[0];
                }

                String URL = ServerLink.ADD_FAVORITE + "?programme_id=" + programmeId;
                int type = 4;

                // The favourite check uses targetId. Adding is refused once 30 favourites are
                // stored, while removal is always allowed; type 4 is used when adding and 5 when
                // removing, and is passed as the last argument of startTask.
                if (!App.me.isFav(targetId + "")) {
                    if (App.favs.size() >= 30) {
                        Common.showMessageDialog(getActivity(), TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_Favorites_Limit", getString(R.string.TXT_MSG_Favorites_Limit)), new Handler());
                        return;
                    }
                    type = 4;
                    TrackingManager.startTrackButtonOther(getFragmentActivity(), "funcCall","addFav", "prog", programmeItem.programme_path, targetId );
                } else {
                    type = 5;
                    if (programmeId.contains(".")) {
                        programmeId = programmeId.split("\\.")[0];
                    }
                    URL = ServerLink.ADD_FAVORITE + "?programme_id=" + programmeId;
                    TrackingManager.startTrackButtonOther(getFragmentActivity(), "funcCall","removeFav", "prog", programmeItem.programme_path, targetId );
                }

                final int finalType = type;
                // Besides the query string, the body parameters carry targetId as programme_id,
                // and the membership token goes in the header.
                HashMap<String, String> params = App.me.serverParams();
                params.put("programme_id", targetId + "");

                HashMap<String, String> header = new HashMap<>();
                header.put("token", TvbMembershipAuthApi.getToken());

                stm.startTask(URL, params,header, new TVBServerTaskListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(String result) {

                        // On success a FlattenedEditorialGroupItem is built from the loaded
                        // programme and handed to App.me.updateFav. Each flag is set to "1" only
                        // when the programme reports it and is left unset otherwise.
                        FlattenedEditorialGroupItem item = new FlattenedEditorialGroupItem();
                        item.programme_id = programmeItem.getProgrammeId() + "";
                        item.title = programmeItem.getTitle();
                        item.poster_ori = programmeItem.getImageUrl("ori");
                        if (programmeItem.isGoTV(true)) {
                            item.gotv_channel = "1";
                            item.sys_gotv_channel = "1";
                        }
                        if (programmeItem.isPay()) {
                            item.sys_is_pay = "1";
                            item.is_pay = "1";
                        }

                        if (programmeItem.isGoCoin()) {
                            item.sys_gocoin = "1";
                            item.gocoin = "1";
                        }

                        if (programmeItem.isPossess()) {
                            item.possess_video = "1";
                        }

                        App.me.updateFav(item);

                        // Flips the button's selected state instead of re-reading the favourite
                        // list, then picks the removal or addition message from finalType.
                        v.setSelected( v.isSelected() ? false : true);

                        if(finalType == 5){
                            Common.showMessageDialog(getActivity(), TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_FAV_Favorite_Del", getString(R.string.TXT_FAV_Favorite_Del)), null);
                        }else{
                            Common.showMessageDialog(getActivity(), TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_FAV_Favorite_Add", getString(R.string.TXT_FAV_Favorite_Add)), null);
                        }

                        hideLoading();
                    }

                    @Override
                    public void onError(String result, String code, String msg) {
                        hideLoading();
                    }
                }, type);
            }
        });

        // Asks for the purchase state as soon as the view exists; reload, which also requests it,
        // follows when the list is still empty.
        if(pooledStatus == null) {
            getPooledStatus();
        }

        if(purchaseManager == null){
            purchaseManager = new PurchaseManager(getFragmentActivity());
        }

        if(purchaseLayoutManager == null) {
            // Purchase panel listener. Choice 0 hides the panel and confirms a coin purchase,
            // choice 1 marks the subscription plan from pooledStatus fields, so pooledStatus must
            // already be loaded, and choice 2 opens the subscription shop.
            purchaseLayoutManager = new PurchaseLayoutManager(rootView.findViewById(R.id.layout_buy_method_background),
                    new PurchaseLayoutManager.OnPurchaseListener() {
                        @Override
                        public void OnPurchase(Bundle bundle) {
                            int pos = bundle.getInt("pos");
                            if(pos == 0) {
                                purchaseLayoutManager.hide();

                                purchaseLayoutManager.confirmPurchaseWithCoin(purchaseManager, getFragmentActivity(), pooledStatus);
                            }

                            if(pos == 1){//subscribe
                               purchaseManager.markSubscriptionPlan(getFragmentActivity(), purchaseLayoutManager,
                                        "pass", pooledStatus.subscription_item_id+"", pooledStatus.android_phone_purchase_id);
                            }

                            if(pos == 2) {
                                Intent intent = new Intent(getActivity(), ShopSubscriptionActivity.class);
                                startActivity(intent);
                            }
                        }

                        // A finished purchase, or a confirmation with status 200, reloads the
                        // screen so the pooled status and the VOD rows show the new ownership.
                        @Override
                        public void OnPurchaseSuccess() {
                            reload();
                        }

                        @Override
                        public void onPurchaseMarked(String subscription_id, String subscription_type, String reference_number, String googleProductId, int status) {
                        }

                        @Override
                        public void onPurchaseConfirmed(String subscription_id, String subscription_type, String googleProductId, int status ) {

                            if (status == 200) {
                                reload();
                            }

                        }
                    });
        }

        // Rows are empty only on first creation; when the view is recreated the existing rows are
        // reused and nothing is fetched again.
        if(rows.size() == 0) reload();

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation the row counts per line change, so the whole list is rebuilt from the
        // stored programme and tab data without any network call. The rebuild is posted to run
        // after the current message, and therefore after super.onConfigurationChanged below.
        if(rows.size() > 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    rows.clear();
                    // addTab(false) rebuilds rows 2 and 3 without fetching; its runOnUiThread
                    // block runs at once because this is already the UI thread, so the tab rows
                    // exist before the tab content is rebuilt.
                    addProgramme();
                    addTab(false);
                    // A programme with no video tab has no tab content to rebuild.
                    if (item_type.size() > 0) {
                        removeTabItem();
                        addTabItem();
                    }
                }
            });


        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Adds the share button only for programmes that allow sharing. The link is built from the
     * programme id and the share text joins the app's video share text, the hashtag and the title.
     */
    void allowShare(){
        setRight(R.drawable.btn_title_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareUrl = ServerLink.HOST_SHARE + "/?product=mytv&type=prog&pid=" + programmeItem.getProgrammeId();

                // Default picture, replaced by the programme's 128 image whenever that URL is not
                // empty.
                String pic = "http://img.media.example/homepage/logo_night.gif";
                if(!programmeItem.getImageUrl("128").equalsIgnoreCase("")) pic = programmeItem.getImageUrl("128");
                String title = programmeItem.getTitle();
                CustomShareDialog dialog = new CustomShareDialog(getActivity(), App.videoShareText.getText() + " " + "#" + " mytv" + " " + "#" + " " + title, pic, shareUrl);
                dialog.showDialog(getActivity());

                TrackingManager.startTrackButton(App.curAct, "share", "prog", programmeItem.programme_path , targetId );
            }
        });
    }

    /**
     * Returns the current time in milliseconds as text, prefixed by kind when kind is given; for
     * example "img" plus the millisecond value.
     */
    private String buildTransaction(String kind) {
        if(kind == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return kind + System.currentTimeMillis();
    }

    /**
     * The detail request is keyed by the target programme id, added before the base class adds its
     * own parameters.
     */
    @Override
    public void onPrepareParams(HashMap<String, String> params) {
        params.put("id", targetId);

        super.onPrepareParams(params);
    }

    /**
     * Dispatches list row clicks by row type and by the "action" value in the bundle; several
     * branches can run for one click.
     */
    @Override
    public void _onRowBtnClick(View view, ListRow row, Bundle bundle) {
        super._onRowBtnClick(view, row, bundle);

        // Selecting a tab in the list keeps the floating bar, the rebuilt content and the strip's
        // animation on the same index.
        if (row instanceof TabRow) {
            curtab = bundle.getInt("curTab");
            tabManager.update(curtab);
            removeTabItem();
            addTabItem();
            listAdapter.notifyDataSetChanged();

            if(tabRow != null){
                tabRow.animateTo(curtab);
            }
        }

        // The header's "goDetail" action opens the detail-more screen with the same source extras
        // this screen was opened with.
        if (row instanceof ProgrammeHeaderRow) {
            String action = bundle.getString("action");

            if (action.equalsIgnoreCase("goDetail")) {
                Intent intent;
                intent = new Intent(getFragmentActivity(), ProgrammeDetailMoreActivity.class);
                intent.putExtra("targetId", targetId);

                intent.putExtra("catName", catName);
                intent.putExtra("channelName", channelName);
                intent.putExtra("editorialName", editorialName);
                intent.putExtra("editorialId", editorialId);

                intent.putExtra("isEditorial", isEditorial);
                intent.putExtra("isCat", isCat);
                intent.putExtra("isChannel", isChannel);
                intent.putExtra("isFilter",isFilter);
                intent.putExtra("catId",catId);
                intent.putExtra("channelId", channelId);

                startActivity(intent);
            }
        }

        // The action is read again for every row type, so an episode or clip row can carry it as
        // well as the header.
        String action = bundle.getString("action");
        if (action != null) {
            if (action.equalsIgnoreCase("goEpisodeItem")) {
                TrackingManager.startTrackButton(getFragmentActivity(), "epi", "prog", "" , (String) bundle.get("targetId"));
                Intent intent = new Intent(getFragmentActivity(), ProgrammeDetailEpisodeActivity.class);
                intent.putExtra("targetId", (String) bundle.get("targetId"));
                // catName starts as the programme's primary category path and is replaced by this
                // screen's catName only when opened from a category.
                intent.putExtra("catName", programmeItem.primary_cat_path);
                if(bundle.containsKey("episodeId")) {
                    intent.putExtra("episodeId", (String) bundle.get("episodeId"));
                }

                // Only the first true flag, category before channel before editorial, adds its
                // source extras and the programme title.
                if(isCat) {
                    intent.putExtra("isCat",true);
                    intent.putExtra("editorialName", editorialName);
                    intent.putExtra("editorialId", editorialId);
                    intent.putExtra("catName", catName);
                    intent.putExtra("progName", programmeItem.title);

                } else if(isChannel) {
                    intent.putExtra("isChannel",true);
                    intent.putExtra("editorialName", editorialName);
                    intent.putExtra("editorialId", editorialId);
                    intent.putExtra("channelName", channelName);
                    intent.putExtra("progName", programmeItem.title);
                } else if(isEditorial) {
                    intent.putExtra("isEditorial",true);
                    intent.putExtra("editorialName", editorialName);
                    intent.putExtra("editorialId", editorialId);
                    intent.putExtra("progName", programmeItem.title);
                }
                intent.putExtra("isFilter", isFilter);
                intent.putExtra("catId",catId);
                intent.putExtra("channelId", channelId);
                Log.e("","input intent"+intent.getExtras());
                getFragmentActivity().startActivity(intent);
            }
        }

        if (action != null) {
            // "Load all" expands a clip group, then trims and rebuilds through updateList
            // directly, which skips the tab-open tracking that addTabItem sends.
            if (action.equalsIgnoreCase("loadAll")) {
                if (bundle.containsKey("target")) {
                    if (bundle.get("target") instanceof ProgrammeVideoGroup) {
                        ProgrammeVideoGroup videoGroup = (ProgrammeVideoGroup) bundle.get("target");
                        videoGroup.isExpand = true;

                        removeTabItem();
                        updateList();
                    }
                }
            }

            // Opens the purchase panel whose methods getPooledStatus filled in.
            if (action.equalsIgnoreCase("buyVOD")) {
                if(purchaseLayoutManager != null) {
                    purchaseLayoutManager.show();
                }
            }
        }
    }

    /**
     * Registers each row type the adapter can show; the ad row is registered under four names, its
     * own and with suffixes 1 to 3, as separate view types.
     */
    @Override
    public void onInitRowType(ArrayList<String> arrayList) {
        arrayList.add(ProgrammeHeaderRow.class.getSimpleName());
        arrayList.add(AdRow.class.getSimpleName());
        arrayList.add(AdRow.class.getSimpleName() + "1");
        arrayList.add(AdRow.class.getSimpleName() + "2");
        arrayList.add(AdRow.class.getSimpleName() + "3");
        arrayList.add(TabRow.class.getSimpleName());
        arrayList.add(ProgrammeClipRow.class.getSimpleName());
        arrayList.add(ProgrammeRelatedRow.class.getSimpleName());
        arrayList.add(ProgrammeEpisodeRow.class.getSimpleName());
        arrayList.add(ProgrammePlayRow.class.getSimpleName());
        arrayList.add(TextRow.class.getSimpleName());
        arrayList.add(ProgrammeVodHeaderRow.class.getSimpleName());
        arrayList.add(DummyHeightRow.class.getSimpleName());
        arrayList.add(DummyRow.class.getSimpleName());
        arrayList.add(ProgrammeClipMore.class.getSimpleName());
    }

    /**
     * Restarts paging from offset 0 and empties the accumulated video lists before the base
     * reload, so pages from the new load are not appended to old ones; the pooled status is
     * requested again as well.
     */
    @Override
    public void reload() {
        getPooledStatus();
        vodPage = 0;
        catchUpPage = 0;
        catchupHasMore = true;
        vodHasMore = true;
        programmeVideoCatchup.clear();
        programmeVideoVOD.clear();
        programmeVideoGroupArrayList.clear();
        super.reload();
    }

    /**
     * Shows the floating tab bar and the programme title once at least two rows have scrolled off
     * the top, and hides both otherwise.
     */
    @Override
    public void _onScroll(AbsListView view, int firstVisibleItem,
                          int visibleItemCount, int totalItemCount) {

        if (tabManager != null) {
            if (firstVisibleItem >= 2) {
                 tabManager.show();
                 setTitle(programmeItem.getTitle());
            } else {
                tabManager.hide();
                setTitle("");
            }

            // When the last row is visible, the next page of the selected VOD or catch-up tab is
            // requested, provided the first page has arrived, nothing is loading and the type
            // still has more. Example: after the first catch-up page, reaching the end sets
            // catchUpPage to 15 and requests offset 15. Clip tabs are never paged.
            if(rows.size() >= 2) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (item_type.get(curtab).equalsIgnoreCase(Common.VOD) && programmeVideoVOD.size() > 0 && !isLoadingMore && vodHasMore) {
                        isLoadingMore = true;
                        vodPage += PAGE_OFFSET;
                        getProgrammeTab(Common.VOD, item_id.get(curtab), vodPage);
                    }
                    if (item_type.get(curtab).equalsIgnoreCase(Common.CLIP)) {
                    }
                    if (item_type.get(curtab).equalsIgnoreCase(Common.CATCHUP) && programmeVideoCatchup.size() > 0 && !isLoadingMore && catchupHasMore) {
                        isLoadingMore = true;
                        catchUpPage += PAGE_OFFSET;
                        getProgrammeTab(Common.CATCHUP, item_id.get(curtab), catchUpPage);
                    }

                    // The footer flag only records whether the end of the list is showing; it does
                    // not trigger any load.
                    if (!isFooterShowing) {
                        isFooterShowing = true;
                    }
                } else {
                    if (isFooterShowing) {
                        isFooterShowing = false;
                    }
                }
            }
        }
    }

    /**
     * Starts the footer shifted 80dp down, applied at once through a zero-length animation.
     */
    public void initView() {
        layout_programme_vod_footer = rootView.findViewById(R.id.layout_programme_vod_footer);

        ViewPropertyAnimator.animate(layout_programme_vod_footer).setDuration(0L).translationY(App.dpToPx(80)).start();

    }

    @Override
    public void onResume() {
        // A pending forced reload set elsewhere in the app is honoured on return; onLoadSuccess
        // clears the flag.
        if (App.forceReload) {
            reload();
        }

        try {
            // The catch-up resume view is bound only for a loaded programme, once until onPause,
            // and not when returning with the back button. A page view is tracked unless the
            // activity is returning from the background or a splash ad was shown. Any exception
            // here is ignored.
            if (programmeItem != null && !isCatchUpResumeShow && !getFragmentActivity().isBackPressed) {
                isCatchUpResumeShow = Common.bindCatupResume(getActivity(),
                        rootView.findViewById(R.id.layout_prog_header), programmeItem);
            }

            if(programmeItem != null && !getFragmentActivity().isFromBg && !App.isSplashAdShown)  addTracking();

        } catch (Exception e) {

        }

        // The bookmark state is re-read on every resume, since favourites can change while another
        // screen is in front.
        if(programmeItem != null) {
            if (App.me.isFav(programmeItem.getProgrammeId() + "")) {
                try {
                    getRight2().setSelected(true);
                } catch (Exception e) {

                }
            }else{
                getRight2().setSelected(false);
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            // The resume view is hidden only when no splash ad is showing and is then marked
            // unbound, so the next onResume binds it again.
            if(!App.isSplashAdShown) {
                Common.hideWatchResume(getActivity(), rootView.findViewById(R.id.layout_prog_header));
                isCatchUpResumeShow = false;
            }
            isSplashShown = false;
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The detail response is parsed on a new thread and every view change is posted with
     * runOnUiThread. Posted blocks run in order, so the header rows added by the second block
     * exist before addTab's block places the tab strip at index 2.
     */
    @Override
    public void onLoadSuccess(final Map json, final Map meta) {
        new Thread() {
            @Override
            public void run() {
                try {

                    if (getFragmentActivity() != null) {
                        getFragmentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    swipeLayout.setRefreshing(true);
                                } catch (Exception e) {

                                }

                            }
                        });
                    }

                    // Gson turns the raw content back into JSON and parses it as a list of
                    // ProgrammeItem.
                    String objsJson = new Gson().toJson(json.get("content"));
                    Log.e(TAG, "objsJson" + json.toString());
                    ArrayList<ProgrammeItem> contents = new Gson()
                            .fromJson(objsJson, new TypeToken<ArrayList<ProgrammeItem>>() {
                            }.getType());
                    // Only the first content item is used. An empty or missing list stops here
                    // without building any rows, as a failed parse does below.
                    if (contents == null || contents.size() == 0) {
                        throw new Exception("no content");
                    }
                    programmeItem = contents.get(0);

                    if (programmeItem != null) {

                        //control share button
                        if (getFragmentActivity() != null) {
                            // Once the programme is known, this block enables sharing if allowed,
                            // marks the bookmark when the programme is a favourite and sends the
                            // page-view tracking.
                            getFragmentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(programmeItem.isAllowShare()) allowShare();
                                    if(App.me.isFav(programmeItem.getProgrammeId()+"")) {
                                        try {
                                            getRight2().setSelected(true);
                                        } catch (Exception e) {

                                        }
                                    }

                                    addTracking();
                                }
                            });
                        }

                        if (getFragmentActivity() != null) {
                            getFragmentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The header and ad rows are added only to an empty list, so
                                    // an existing header is kept when the list already has rows.
                                    if (rows.size() == 0) {
                                        addProgramme();
                                    }
                                    try {
                                        // The splash ad is requested once per load and not during
                                        // a forced reload; the force flag is cleared afterwards
                                        // either way.
                                        if(!isSplashShown  && !App.forceReload ) {
                                            isSplashShown = true;
                                            getFragmentActivity().addSplashAd(getAdUnit("splash"), getAdBundle("splash"));
                                        }
                                    } catch (Exception e) {

                                    }
                                    App.forceReload = false;
                                }
                            });
                        }

                        // Runs on this worker thread; addTab posts its own UI work and its tab
                        // fetches.
                        addTab(true);
                    }
                } catch (Exception e) {
                    // Any failure, including an empty content list, only stops the refresh
                    // indicator and prints the stack trace; no rows are built.
                    if (getFragmentActivity() != null) {
                        getFragmentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    swipeLayout.setRefreshing(false);
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Puts the header row at index 0 and a banner ad row at index 1, giving the fixed positions
     * that addTab and removeTabItem count on.
     */
    void addProgramme() {

        // The result of the history check is passed to the header row as its isNewToUser argument.
        boolean isNewToUser = App.me.checkIsProgrammeInHistory(targetId);
        ProgrammeHeaderRow row = new ProgrammeHeaderRow(App.me, programmeItem, editorialName, isNewToUser, event);
        row.booleanForceRefresh(true);
        rows.add(row);

        // Every branch inserts the same banner row at index 1; the ad unit and bundle differ by
        // source only through getAdUnit and getAdBundle.
        if (isEditorial) {
            rows.add(1, new AdRow(App.me, getAdUnit("bn"), getAdBundle("bn"), "1", event));
        } else if (isCat) {
            if (editorialName != null) {
                rows.add(1, new AdRow(App.me, getAdUnit("bn"), getAdBundle("bn"), "1", event));
            } else {
                rows.add(1, new AdRow(App.me, getAdUnit("bn"), getAdBundle("bn"), "1", event));
            }
        } else if (isChannel) {
            if (editorialName != null) {
                rows.add(1, new AdRow(App.me, getAdUnit("bn"), getAdBundle("bn"), "1", event));
            } else {
                rows.add(1, new AdRow(App.me, getAdUnit("bn"), getAdBundle("bn"), "1", event));
            }
        } else {
            rows.add(1, new AdRow(App.me, getAdUnit("bn"), getAdBundle("bn"), "1", event));
        }
    }

    /**
     * Rebuilds the tab labels and the parallel item_type and item_id lists from the programme's
     * tabs, keeping only catch-up, clip and VOD tabs in their original order.
     */
    void addTab(boolean isNeedFetch) {
        final ArrayList<String> tabList = new ArrayList<>();
        tabList.clear();
        item_type.clear();
        item_id.clear();

        for(final Map tab: programmeItem.tabs){

            final String _item_type = tab.get("item_type").toString();
            final String _item_id = tab.get("item_id").toString();

            if( _item_type.equalsIgnoreCase(Common.CATCHUP) ||
                _item_type.equalsIgnoreCase(Common.CLIP)||
                _item_type.equalsIgnoreCase(Common.VOD)
                ) {
                    if (_item_type.equalsIgnoreCase(Common.CATCHUP)) {
                        tabList.add(getString(R.string.TXT_Free_Catch_up));
                    }
                    if (_item_type.equalsIgnoreCase(Common.VOD)) {
                        tabList.add(getString(R.string.TXT_Vod));
                    }
                    if (_item_type.equalsIgnoreCase(Common.CLIP)) {
                        tabList.add(getString(R.string.TXT_Short_Clip));
                    }
                    item_type.add(_item_type);
                    item_id.add(_item_id);

                    // With isNeedFetch, the first page (offset 0) of every kept tab is requested,
                    // so all tabs load together; getProgrammeTab then decides which response
                    // rebuilds the list.
                    if (isNeedFetch && getFragmentActivity() != null) {
                        getFragmentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getProgrammeTab(_item_type, _item_id, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

        // Row work runs on the UI thread. With at least one tab, the strip is placed at index 2
        // and the indicator at index 3, replacing rows of the same type or appending when the list
        // is that short. If index 2 or 3 already holds a row of another type, nothing is placed
        // there.
        if (getFragmentActivity() != null) {
            getFragmentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (tabList.size() > 0) {
                            if (rows.size() > 2 && rows.get(2) instanceof TabRow) {
                                tabRow = new TabRow(getFragmentActivity(), tabList, event, curtab);
                                rows.set(2, tabRow);
                            } else if (rows.size() <= 2) {
                                tabRow = new TabRow(getFragmentActivity(), tabList, event, curtab);
                                rows.add(tabRow);
                            }

                            // The floating bar is created on the first build and re-initialised
                            // with the new labels afterwards.
                            if (tabManager == null) {
                                tabManager = new TabManager(getFragmentActivity(), (LinearLayout) rootView.findViewById(R.id.tab_manager), tabCallBack, tabList);
                            } else {

                                tabManager.init(getFragmentActivity(), (LinearLayout) rootView.findViewById(R.id.tab_manager), tabCallBack, tabList);
                            }



                            if (listAnimatedTabIndicator == null) {
                                listAnimatedTabIndicator = new DummyRow(getActivity(), null, tabList, 1, 16);
                            } else {
                                listAnimatedTabIndicator.update(tabManager.getTabString());
                            }

                            listAnimatedTabIndicator.animateTo(curtab);                 //seeable floating tab

                            if(tabRow != null) {
                                tabRow.animateTo(curtab);                               //seeable tab in list view

                            }

                            // Same placement rule as the strip: replace an existing indicator at
                            // index 3 or append when the list has three rows or fewer.
                            if (rows.size() > 3 && rows.get(3) instanceof DummyRow) {
                                rows.set(3, listAnimatedTabIndicator);
                            } else if (rows.size() <= 3) {
                                rows.add(listAnimatedTabIndicator);
                            }
                            tabManager.update(curtab);
                        }

                        // The adapter is refreshed, the menu is flagged for refresh, the programme
                        // is added to history and the refresh indicator stops, even when there are
                        // no tabs.
                        listAdapter.notifyDataSetChanged();
                        App.isNeedRefreshMenu = true;

                        App.me.addProgrammeHistory(programmeItem);

                        swipeLayout.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends the page view with the source the screen was opened from: category or channel with the
     * editorial name and id when both are present, or the literal "x" for each when not. The
     * second-last argument is "ed" only for a non-filter entry with an editorial, and "x" in every
     * other case. With no source flag the programme's primary category is used.
     */
    void addTracking() {
        if (isCat) {
            if(isFilter) {
                if (editorialName != null && editorialId != null) {
                    TrackingManager.startTrackPV(getFragmentActivity(), "prog", "cat", catName, catId,
                            editorialName, editorialId, programmeItem.programme_path, targetId, null, null, null, null, null, "x", null);
                } else {
                    TrackingManager.startTrackPV(getFragmentActivity(), "prog", "cat", catName, catId,
                            "x", "x", programmeItem.programme_path, targetId, null, null, null, null, null, "x", null);
                }
            } else {
                if (editorialName != null && editorialId != null) {
                    TrackingManager.startTrackPV(getFragmentActivity(), "prog", "cat", catName, catId,
                            editorialName, editorialId, programmeItem.programme_path, targetId, null, null, null, null, null, "ed", null);
                } else {
                    TrackingManager.startTrackPV(getFragmentActivity(), "prog", "cat", catName, catId,
                            "x", "x", programmeItem.programme_path, targetId, null, null, null, null, null, "x", null);
                }
            }
        } else if (isChannel) {
            if(isFilter) {
                if (editorialName != null && editorialId != null) {
                    TrackingManager.startTrackPV(getFragmentActivity(), "prog", "ch", channelName, channelId,
                            editorialName, editorialId, programmeItem.programme_path, targetId, null, null, null, null, null, "x", null);
                } else {
                    TrackingManager.startTrackPV(getFragmentActivity(), "prog", "ch", channelName, channelId,
                            "x", "x", programmeItem.programme_path, targetId, null, null, null, null, null, "x", null);
                }
            } else {
                if (editorialName != null && editorialId != null) {
                    TrackingManager.startTrackPV(getFragmentActivity(), "prog", "ch", channelName, channelId,
                            editorialName, editorialId, programmeItem.programme_path, targetId, null, null, null, null, null, "ed", null);
                } else {
                    TrackingManager.startTrackPV(getFragmentActivity(), "prog", "ch", channelName, channelId,
                            "x", "x", programmeItem.programme_path, targetId, null, null, null, null, null, "x", null);
                }
            }
        } else if (isEditorial) {
            TrackingManager.startTrackPV(getFragmentActivity(), "prog", "ed", editorialName, editorialId,
                    "x", "x", programmeItem.programme_path, targetId, null, null, null, null, null, "x", null);
        } else {
            TrackingManager.startTrackPV(getFragmentActivity(), "prog", "cat", programmeItem.primary_cat_path, programmeItem.primary_cat_id,
                   "x", "x", programmeItem.programme_path, targetId, null, null, null, null, null, "x", null);
        }
    }

    /**
     * Ad targeting is added only after the programme has loaded; before then an empty bundle is
     * returned. The default keys come first, followed by channel, programme path and primary
     * category, and every key is logged.
     */
    @Override
    public Bundle getAdBundle(String type) {
        Bundle bundle = new Bundle();
        if (programmeItem != null) {

            AdRow.addDefaultBundle(bundle, type);

            bundle.putString("channel",programmeItem.getChannelId());
            bundle.putString("programme", programmeItem.programme_path);
            bundle.putString("category", programmeItem.primary_cat_path);

            //Bundle logger
            String keyset = "Bundle{";
            for (String key : bundle.keySet()) {
                keyset += " " + key + " => " + bundle.get(key) + ";";
            }
            keyset += " }Bundle";
            Log.e("TAG", "programme ADROW adBundle : " + keyset);
        }
        return bundle;
    }

    /**
     * Builds the ad unit path from the source, an optional editorial segment, "prog" or "sprog"
     * for programmes in the special list, and the ad type. Example: opened from a category "drama"
     * with no editorial, a normal programme and type "bn" gives BANNER_ADID +
     * "/cat_drama/prog/bn". It returns an empty string until the programme has loaded.
     */
    @Override
    public String getAdUnit(String type) {
        if (programmeItem == null) {
            return "";
        }

        String progSegment = "prog";
        if(App.me.isProgrammePathInSpecialList(programmeItem.programme_path)){
            progSegment = "sprog";
        }
        if (isCat) {
            if(editorialName != null)
                return AdId.BANNER_ADID + "/cat_" + catName + "/ed_" + editorialName + "/"+ progSegment +"/" + type;
            else
                return AdId.BANNER_ADID + "/cat_" + catName + "/"+ progSegment +"/" + type;
        } else if (isChannel) {
            if(editorialName != null)
                return AdId.BANNER_ADID + "/ch_" + channelName + "/ed_" + editorialName + "/"+ progSegment +"/" + type;
            else
                return AdId.BANNER_ADID + "/ch_" + channelName + "/"+ progSegment +"/" + type;
        } else if (isEditorial) {
            return AdId.BANNER_ADID + "/ed_" + editorialName + "/"+ progSegment +"/" + type;
        } else {
            return AdId.BANNER_ADID + "/cat_" + programmeItem.primary_cat_path + "/"+ progSegment +"/" + type;
        }

    }

    /**
     * Shows the tab at curtab: syncs the floating bar, sends one tab-open event for the tab's
     * type, animates the strip and rebuilds the rows. item_type must not be empty, since the log
     * line reads its first entry.
     */
    public void addTabItem() {
        tabManager.update(curtab);
        Log.e(TAG, "addTabItem" + curtab + " item_type.get(0). " + item_type.get(0));
        if (item_type.get(curtab).equalsIgnoreCase(Common.VOD)) {
            TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen","tab", "prog", "vod", "");
        }

        if (item_type.get(curtab).equalsIgnoreCase(Common.CATCHUP)) {
            TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen","tab", "prog", "catchup", "");
        }

        if (item_type.get(curtab).equalsIgnoreCase(Common.CLIP)) {
            TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen","tab", "prog", "shortclip", "");
        }

        if(tabRow != null){
            tabRow.animateTo(curtab);
        }
        updateList();
    }

    /**
     * Removes every spacer row, then appends the rows of the tab at curtab after whatever rows
     * remain; callers run removeTabItem first so only rows 0 to 3 are left.
     */
    public void updateList(){
        ArrayList<Integer> rowsToRemove = new ArrayList<>();
        for (ListRow s : rows) {
            if (s instanceof DummyHeightRow) {
                rowsToRemove.add(rows.indexOf(s));
            }
        }

        // Indexes are removed from the highest down so earlier removals do not shift the later
        // ones; spacers at 6 and 9 are removed as 9 and then 6.
        for (int i = rowsToRemove.size() - 1; i >= 0; i--) {
            rows.remove(rowsToRemove.get(i).intValue());
        }

        // Only tab positions 0, 1 and 2 are handled, so a fourth or later tab gets no content
        // rows.
        switch (curtab) {
            case 0:
                if (item_type.get(0)
                        .equalsIgnoreCase(Common.VOD)) {
                    setVodTabItem();
                }
                if (item_type.get(0)
                        .equalsIgnoreCase(Common.CLIP)) {
                    setClipTabItem();
                }
                if (item_type.get(0)
                        .equalsIgnoreCase(Common.CATCHUP)) {
                    setCatchUpTabItem();
                }
                break;
            case 1:
                if (item_type.get(1)
                        .equalsIgnoreCase(Common.VOD)) {
                    setVodTabItem();
                }
                if (item_type.get(1)
                        .equalsIgnoreCase(Common.CLIP)) {
                    setClipTabItem();
                }
                if (item_type.get(1)
                        .equalsIgnoreCase(Common.CATCHUP)) {
                    setCatchUpTabItem();
                }
                break;
            case 2:
                if (item_type.get(2)
                        .equalsIgnoreCase(Common.VOD)) {
                    setVodTabItem();
                }
                if (item_type.get(2)
                        .equalsIgnoreCase(Common.CLIP)) {
                    setClipTabItem();
                }
                if (item_type.get(2)
                        .equalsIgnoreCase(Common.CATCHUP)) {
                    setCatchUpTabItem();
                }
                break;
            default:
                break;
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Cuts the list back to its first four rows: header, ad, tab strip and indicator.
     */
    public void removeTabItem() {
        while (rows.size() > 4) {
            rows.remove(4);
        }
    }

    /**
     * Builds the catch-up rows: on a phone the first entry gets a large play row, and the other
     * entries are grouped into rows of getNumOfVideoRow, with any remainder in one final shorter
     * row. Example: a portrait tablet (2 per row) with 5 entries gives rows of 2, 2 and 1; a phone
     * with 4 entries gives one play row and three rows of 1. A 60dp spacer row always ends the
     * list.
     */
    public void setCatchUpTabItem() {

        ArrayList<ArrayList<ProgrammeVideo>> data = new ArrayList<>();

        synchronized (programmeVideoCatchup) {
            // The list is locked while it is read, because the worker thread in getProgrammeTab
            // appends pages to it under the same lock.
            for (ArrayList<ProgrammeVideo> video : programmeVideoCatchup) {
                //catch up first one show big size, follow by normal size
                if (programmeVideoCatchup.indexOf(video) == 0 && !App.isTablet) {
                    rows.add(new ProgrammePlayRow(getFragmentActivity(), video, programmeItem.isShowEpisodeNo(),event));
                } else {
                    if (data.size() < getNumOfVideoRow())
                        data.add(video);

                    if (data.size() >= getNumOfVideoRow()) {
                        ProgrammeEpisodeRow programmeEpisodeLeft = new ProgrammeEpisodeRow(getFragmentActivity(), data, 1, programmeItem.isShowEpisodeNo(),event);
                        programmeEpisodeLeft.setSize(getNumOfVideoRow());
                        rows.add(programmeEpisodeLeft);
                        data = new ArrayList<>();
                    }
                }
            }

            // Leftover entries that did not fill a row go into one last row, which is also given
            // the programme.
            if(data.size() > 0) {
                ProgrammeEpisodeRow  programmeEpisodeLeft = new ProgrammeEpisodeRow(getFragmentActivity(), data, 1, programmeItem.isShowEpisodeNo(), event);
                programmeEpisodeLeft.setSize(getNumOfVideoRow());
                programmeEpisodeLeft.setProgramme(programmeItem);
                rows.add(programmeEpisodeLeft);
                data = new ArrayList<>();
            }
        }

        rows.add(new DummyHeightRow(App.me,"", App.dpToPx(60)));
    }

    /**
     * Builds the VOD rows: a purchase header when the programme can be bought, or is owned with
     * its remaining time to be shown, then entries in rows of getNumOfVideoRow built in mode 2
     * with the pooled status, a shorter final row for any remainder, and the 60dp spacer.
     */
    public void setVodTabItem(){

        // Until the pooled status has arrived, the VOD tab gets no rows at all, not even the
        // bottom spacer. getPooledStatus rebuilds the tab when it arrives.
        if (pooledStatus == null ) {
            return;
        }

        if (pooledStatus.canPurchase() || (pooledStatus.isOwned() && pooledStatus.display_remain_time)) {
            rows.add(new ProgrammeVodHeaderRow(App.me, pooledStatus, event));
        }

        ArrayList<ArrayList<ProgrammeVideo>> data = new ArrayList<>();
        synchronized (programmeVideoVOD) {
            for (ArrayList<ProgrammeVideo> video : programmeVideoVOD) {
                if (data.size() < getNumOfVideoRow())
                    data.add(video);
                if (data.size() >= getNumOfVideoRow()) {
                    ProgrammeEpisodeRow programmeEpisodeLeft = new ProgrammeEpisodeRow(getFragmentActivity(), data, 2, pooledStatus, programmeItem.isShowEpisodeNo(),event);
                    programmeEpisodeLeft.setSize(getNumOfVideoRow());
                    programmeEpisodeLeft.setProgramme(programmeItem);
                    rows.add(programmeEpisodeLeft);
                    data = new ArrayList<>();
                }
            }

            if(data.size() > 0) {
                ProgrammeEpisodeRow programmeEpisodeLeft = new ProgrammeEpisodeRow(getFragmentActivity(), data, 2, pooledStatus, programmeItem.isShowEpisodeNo(),event);
                programmeEpisodeLeft.setSize(getNumOfVideoRow());
                programmeEpisodeLeft.setProgramme(programmeItem);
                rows.add(programmeEpisodeLeft);
            }
        }
        rows.add(new DummyHeightRow(App.me,"", App.dpToPx(60)));
    }

    /**
     * Builds the clip tab from each group: a title row when the group has videos, then clips in
     * rows of CLIP_NUM_ROW. A collapsed group stops after its first full row and adds a "more"
     * row; an expanded group shows every row. Example with 2 per row and 5 clips: collapsed gives
     * [1,2] plus "more", expanded gives [1,2], [3,4] and then [5].
     */
    public void setClipTabItem() {

        final int CLIP_NUM_ROW = getNumOfClipRow();

        for (ProgrammeVideoGroup video_data : programmeVideoGroupArrayList) {
            ArrayList<ProgrammeVideo> temp = new ArrayList<>();

            if(video_data.videos != null && video_data.videos.size() > 0){
                rows.add(new TextRow(App.me, Common.getTitleObject(video_data), event));
            }

            for (ProgrammeVideo video : video_data.videos) {

                // Starts a new row list once the previous one is full, so each full row keeps its
                // own list.
                if (temp.size() > CLIP_NUM_ROW - 1) {
                    temp = new ArrayList<>();
                }
                temp.add(video);

                if (temp.size() < CLIP_NUM_ROW) {

                } else {
                    ProgrammeClipRow programmeClipRow = new ProgrammeClipRow(getFragmentActivity(), temp, event);
                    programmeClipRow.setSize(getNumOfClipRow());
                    rows.add(programmeClipRow);
                    if (!video_data.isExpand) {
                        if(video_data.videos.size() >= CLIP_NUM_ROW) {
                            rows.add(new ProgrammeClipMore(getFragmentActivity(), video_data, event));
                        }
                    }

                    // The break leaves a collapsed group with a full temp list, so the leftover
                    // check below adds nothing more for it.
                    if (!video_data.isExpand) {
                        break;
                    }
                }


            }

            // A partly filled last row is added; a collapsed group with a single clip ends up here
            // with one clip and no "more" row.
            if (temp.size() > 0 && temp.size() < CLIP_NUM_ROW) {
                ProgrammeClipRow programmeClipRow = new ProgrammeClipRow(getFragmentActivity(), temp, event);
                programmeClipRow.setSize(getNumOfClipRow());
                rows.add(programmeClipRow);
            }
        }
        // One 60dp spacer follows all the groups, and the adapter is refreshed here as well as by
        // updateList.
        rows.add(new DummyHeightRow(App.me, "", App.dpToPx(60)));
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Requests one page of a tab, with the type, item id, a limit of PAGE_OFFSET and the offset
     * built into the path, for example ".../item_id/<id>/limit/15/offset/30". The answer is parsed
     * on a new thread and the rows are rebuilt on the UI thread.
     */
    public void getProgrammeTab(final String item_type, final String item_id, int offset) {
        try {

            final HashMap<String, String> params = App.me.serverParams();
            stm.startTask(ServerLink.GET_PROGRAMME_TAB + item_type + "/item_id/" + item_id + "/limit/"+ PAGE_OFFSET+"/offset/" + offset, params, new TVBServerTaskListener() {
                @Override
                public void onStart() {
                    swipeLayout.setRefreshing(true);
                }

                @Override
                public void onSuccess(String result) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Reads the content list from json instead of the result string.
                                ArrayList<Map> contents = (ArrayList<Map>) json.get("content");

                                // Each catch-up content entry becomes one list of videos parsed
                                // from its episode_infos.
                                if (item_type.equalsIgnoreCase(Common.CATCHUP)) {
                                    for (int i = 0; i < contents.size(); i++) {
                                        ArrayList<Map> episode_infos =  (ArrayList<Map>) contents.get(i).get("episode_infos");
                                        ArrayList<Map> resource_containers =  (ArrayList<Map>) contents.get(i).get("resource_containers");
                                        ArrayList<ProgrammeVideo> _programmeVideoCatchup = new Gson().fromJson(new Gson().toJson(episode_infos), new TypeToken<ArrayList<ProgrammeVideo>>(){}.getType());

                                        for(ProgrammeVideo programmeVideo: _programmeVideoCatchup){
                                            try{
                                                // Gson reads untyped JSON numbers as Double, hence
                                                // the cast before intValue. If episode_no or
                                                // expire_at is missing or of another type, the
                                                // exception skips both assignments for that video,
                                                // while resource_containers below is still copied
                                                // in.
                                                programmeVideo.episode_number =  ((Double) contents.get(i).get("episode_no")).intValue();
                                                programmeVideo.expire_at =  contents.get(i).get("expire_at").toString();
                                            }catch (Exception e){

                                            }

                                            programmeVideo.resource_containers =  resource_containers;
                                        }

                                        // Pages accumulate. Each page's entries are appended after
                                        // those already loaded, and only reload clears them. The
                                        // rows are built under the same lock.
                                        synchronized (programmeVideoCatchup) {
                                            programmeVideoCatchup.add(_programmeVideoCatchup);
                                        }
                                    }
                                }

                                if (item_type.equalsIgnoreCase(Common.VOD)) {
                                    for (int i = 0; i < contents.size(); i++) {

                                        ArrayList<Map> episode_infos =  (ArrayList<Map>) contents.get(i).get("episode_infos");
                                        ArrayList<Map> resource_containers =  (ArrayList<Map>) contents.get(i).get("resource_containers");
                                        ArrayList<ProgrammeVideo> _programmeVideoVOD = new Gson().fromJson(new Gson().toJson(episode_infos), new TypeToken<ArrayList<ProgrammeVideo>>(){}.getType());

                                        for(ProgrammeVideo programmeVideo: _programmeVideoVOD){

                                            try{
                                                programmeVideo.episode_number =  ((Double) contents.get(i).get("episode_no")).intValue();
                                                programmeVideo.expire_at =  contents.get(i).get("expire_at").toString();
                                            }catch (Exception e){

                                            }

                                            programmeVideo.resource_containers =  resource_containers;
                                    }
                                        // VOD entries are parsed and stamped the same way as
                                        // catch-up entries, and pages accumulate under the list's
                                        // own lock.
                                        synchronized (programmeVideoVOD) {
                                            programmeVideoVOD.add(_programmeVideoVOD);
                                        }
                            }
                                }

                                if (item_type.equalsIgnoreCase(Common.CLIP)) {

                                    // Clip responses replace the whole group list, so clips are
                                    // loaded from one request and never paged.
                                    programmeVideoGroupArrayList =  new Gson().fromJson(new Gson().toJson(contents), new TypeToken<ArrayList<ProgrammeVideoGroup>>(){}.getType());

                                    for(int i = 0; i < programmeVideoGroupArrayList.size(); i++) {
                                    }

                                }


                                if (getFragmentActivity() != null) {
                                    getFragmentActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The fragment may have been detached while the worker
                                            // was parsing; in that case the rows are left as they
                                            // are.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            try {
                                                // The first response to arrive binds the catch-up
                                                // resume view if it is not bound yet.
                                                if(!isCatchUpResumeShow) {
                                                    isCatchUpResumeShow = Common.bindCatupResume(getActivity(),
                                                            rootView.findViewById(R.id.layout_prog_header), programmeItem);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // For a first page (offset 0), the tab area is rebuilt
                                            // only for the highest-priority type present: catch-up
                                            // first, then VOD if there is no catch-up tab, then
                                            // clips if there is neither. All tabs are fetched
                                            // together, so responses for lower-priority types do
                                            // not rebuild the list again, unless they are for the
                                            // tab on show. Later pages (offset > 0) always rebuild
                                            // so the appended episodes appear.
                                            if(item_type.equalsIgnoreCase(Common.CATCHUP)  && offset == 0){
                                                removeTabItem();
                                                addTabItem();
                                            }else if(item_type.equalsIgnoreCase(Common.VOD) && offset == 0 && !DoesTabContains(Common.CATCHUP)){
                                                removeTabItem();
                                                addTabItem();
                                            }else if(item_type.equalsIgnoreCase(Common.CLIP) && offset == 0 && !DoesTabContains(Common.CATCHUP) && !DoesTabContains(Common.VOD)) {
                                                removeTabItem();
                                                addTabItem();
                                            }else if(offset == 0 && ProgrammeDetailFragment.this.item_type.size() > curtab
                                                    && item_type.equalsIgnoreCase(ProgrammeDetailFragment.this.item_type.get(curtab))) {
                                                removeTabItem();
                                                addTabItem();
                                            }else if(offset > 0){
                                                removeTabItem();
                                                addTabItem();
                                            }

                                            // Clearing the flag lets _onScroll request the next
                                            // page.
                                            isLoadingMore = false;
                                            swipeLayout.setRefreshing(false);

                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // A parse failure ends paging of that type until reload and stops
                                // the refresh indicator.
                                e.printStackTrace();

                                if (getFragmentActivity() != null) {
                                    getFragmentActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("", "onError catch item_type" + item_type);
                                            if(item_type.equalsIgnoreCase(Common.CATCHUP)){
                                                catchupHasMore = false;
                                            }
                                            if(item_type.equalsIgnoreCase(Common.VOD)) {
                                                vodHasMore = false;
                                            }
                                            isLoadingMore = false;
                                            swipeLayout.setRefreshing(false);
                                        }
                                    });
                                }
                            }
                        }
                    }.start();
                }

                // A server error has the same effect as a parse failure: no more pages for that
                // type until reload.
                @Override
                public void onError(String result, String code, String msg) {
                    if(item_type.equalsIgnoreCase(Common.CATCHUP)){
                        catchupHasMore = false;
                    }
                    if(item_type.equalsIgnoreCase(Common.VOD)) {
                        vodHasMore = false;
                    }
                    isLoadingMore = false;
                    swipeLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the programme's purchase state, sending the membership token when logged in and an
     * empty token otherwise.
     */
    public void getPooledStatus() {
        try {

            final HashMap<String, String> params = App.me.serverParams();
            HashMap<String, String> headerParams = new HashMap<>();

            if(TvbMembershipAuthApi.isLoggedIn()) {
                headerParams.put("token", TvbMembershipAuthApi.getToken());
            } else {
                headerParams.put("token", "");
            }

            stm.startTask(ServerLink.GET_POOLED_STATUS + "?programme_id=" + targetId, params, headerParams, new TVBServerTaskListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String result) {
                    ArrayList<Map> contents = (ArrayList<Map>) json.get("content");
                    ArrayList<PooledStatus> pooledStatusArrayList =  new Gson().fromJson(new Gson().toJson(contents), new TypeToken<ArrayList<PooledStatus>>(){}.getType());
                    // An empty or missing answer leaves the previous pooled status in place and
                    // changes nothing else.
                    if(pooledStatusArrayList != null && pooledStatusArrayList.size() > 0) {
                        pooledStatus = pooledStatusArrayList.get(0);


                        // The coin purchase option, with its price filled into the message, is
                        // offered only when the programme can be bought; otherwise the panel gets
                        // an empty method list.
                        final ArrayList<String> PURCHASE_METHOD = new ArrayList<>();
                        if (pooledStatus != null && pooledStatus.canPurchase()) { //bind purchase Layout
                            PURCHASE_METHOD.add(String.format(App.me.getString(R.string.TXT_MSG_Buy_Confirm), pooledStatus.coin_price));
                        }
                        purchaseLayoutManager.setMethod(PURCHASE_METHOD);

                        // The VOD rows depend on the pooled status, so they are rebuilt here only
                        // when the tabs exist and the VOD tab is the one on show.
                        if (tabManager != null && item_type.size() > curtab && item_type.get(curtab).equalsIgnoreCase(Common.VOD)) {
                            removeTabItem();
                            addTabItem();
                        }

                    }
                }

                @Override
                public void onError(String result, String code, String msg) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Compares against every tab of the programme, case-insensitively, including types addTab does
     * not show.
     */
    public boolean DoesTabContains(String tab){
        for(final Map tabs: programmeItem.tabs){
           if(tabs.get("item_type").toString().equalsIgnoreCase(tab)){
               return true;
           }
        }

        return false;
    }

}
