/*
 * Builds the home screen as one list of rows from two server requests, both sent with category
 * "home". A reload clears the rows and installs a fresh adapter; then getMPM and getBanner run.
 * getMPM parses a feature banner list into mpmList, and bindMPM puts it at the top. getBanner
 * stores the editorial "content" map in bannerContent, and bindBannerData appends header, group,
 * banner, ad and spacer rows to the shared rows list. bannerUpdated, checked inside a block
 * synchronized on bannerContent, lets the editorial rows be bound once per reload or configuration
 * change. Lifecycle callbacks start and stop the banner scrolling, show or hide the watch-resume
 * header and send a "home" page view.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.CommonFlow;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.SearchActivity;
import com.ixletor.tvbmytv.app.AdId;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.EditorialBannerItemRow;
import com.ixletor.tvbmytv.listrow.EditorialGroup1Row;
import com.ixletor.tvbmytv.listrow.EditorialGroup2Row;
import com.ixletor.tvbmytv.listrow.EditorialGroup3Row;
import com.ixletor.tvbmytv.listrow.EditorialGroup5Row;
import com.ixletor.tvbmytv.listrow.EditorialGroupHeaderRow;
import com.ixletor.tvbmytv.listrow.FeatureBannerRow;
import com.ixletor.tvbmytv.listrow.ProgrammeTwoRow;
import com.ixletor.tvbmytv.listrow.SepRow;
import com.ixletor.tvbmytv.model.EditorialGroup;
import com.ixletor.tvbmytv.model.EditorialGroupBannerItem;
import com.ixletor.tvbmytv.model.EditorialGroupEpisodeItem;
import com.ixletor.tvbmytv.model.EditorialGroupItem;
import com.ixletor.tvbmytv.model.Webmpm;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.widget.HomeShortcutManager;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;
import com.redso.androidbase.widget.list.ListRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends TVBListFragment {
    /**
     * Static, so it is shared by every HomeFragment in the process. onResume clears it on the
     * first resume. After that, the fallback branch there sends no further page view.
     */
    public static boolean isFirst = true;
    /**
     * Raw "content" map of the editorial banner response. It is null from reload until getBanner
     * succeeds, and it is also the object locked while binding, so each response brings its own
     * lock object.
     */
    Map bannerContent;

    /**
     * True once the editorial rows have been bound for the current content. Cleared by onReload
     * and onConfigurationChanged so the next bind may run.
     */
    boolean bannerUpdated = false;

    View layout_home_footer;
    View layout_home_header;

    /**
     * Last parsed feature banner list. It is kept between rebuilds, so a configuration change can
     * rebuild the list without a new request.
     */
    ArrayList<Webmpm> mpmList;

    /**
     * Rebuilds the list for the new layout from cached data, but only when rows were already
     * shown. Row resources are released before the list is cleared.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        bannerUpdated = false;
        if(rows.size()> 0) {
            release();
            rows.clear();

            listAdapter.notifyDataSetChanged();
            // After 100 ms a new adapter replaces the old one. The rebuild happens only when
            // mpmList is non-null; otherwise the list stays empty.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mpmList != null) {
                    if (listAdapter != null) {
                            listAdapter.notifyDataSetInvalidated();
                        }
                        listAdapter = null;
                        listAdapter = new ListRowAdapter(listView, rows, event, rowTypeList);
                        listAdapter.setIsReuse(false);
                        listView.setAdapter(listAdapter);
                        // bindMPM runs while rows is empty, so it adds only the feature banner
                        // row. bindBannerData then sees a non-empty list and adds the leading
                        // spacer and ad itself.
                        bindMPM();
                        if (bannerContent != null) {
                            synchronized (bannerContent) {
                                if (bannerContent != null && !bannerUpdated) {
                                    bindBannerData();
                                }
                                bannerUpdated = true;
                            }
                        }
                    }
                }
            }, 100);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablets get their own layout; both are set before super.onCreateView, which receives
        // layoutRes.
        if(App.isTablet){
            layoutRes = R.layout.fragment_home_tablet;
        }else {
            layoutRes = R.layout.fragment_home;
        }
        // Instance retention keeps this object, and with it mpmList and bannerContent, when the
        // activity is recreated.
        apiPath = "";
        setIsListReuse(false);
        setRetainInstance(true);

        // initView and reload come after the super call because they use rootView, listView and
        // rows, which this class never assigns.
        super.onCreateView(inflater, container, savedInstanceState);
        initView();
        setTitle(null);

        // The right navigation button opens SearchActivity from the hosting activity.
        setRight(R.drawable.btn_nav_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getFragmentActivity(), SearchActivity.class);
                getFragmentActivity().startActivity(intent);
            }
        });

        reload();

        return rootView;
    }

    /**
     * Rows are released and the adapter detached from the list view before the fragment leaves its
     * activity.
     */
    @Override
    public void onDetach() {
        release();
        listAdapter = null;
        listView.setAdapter(null);

        super.onDetach();
        System.gc();
    }

    /**
     * Adds category=home before the superclass fills in its own parameters.
     */
    @Override
    public void onPrepareParams(HashMap<String, String> params) {
        params.put("category", "home");
        super.onPrepareParams(params);
    }

    /**
     * Clearing bannerContent first stops a pending configuration rebuild from binding the previous
     * editorial content. Each call builds a new adapter over the same rows list, with reuse turned
     * off.
     */
    @Override
    public void reload() {
        bannerContent = null;

        release();
        rows.clear();

        if(listAdapter != null){
            listAdapter.notifyDataSetInvalidated();
        }
        listAdapter = null;
        listAdapter = new ListRowAdapter(listView, rows, event, rowTypeList);
        listAdapter.setIsReuse(false);
        listView.setAdapter(listAdapter);

        // The superclass reload runs last, once the list is empty and the new adapter is attached.
        super.reload();
    }

    /**
     * Number of type 5 groups packed into one EditorialGroup5Row. It is 2 on any tablet, in either
     * orientation, and 1 on a phone.
     */
    public int getNumOfType5Row(){
        int numOfType5Row = 1;
        if(App.isTablet){
            if(App.me.isPortrait()){
                numOfType5Row =2;
            }else {
                numOfType5Row =2;
            }
        }else {
            numOfType5Row =1;
        }
        return numOfType5Row;
    }

    @Override
    public void onReload() {
        // Reset before the requests so the coming editorial response is allowed to bind.
        bannerUpdated = false;
        // The two requests are not ordered. bindMPM puts the feature banner row first either way.
        getMPM();
        getBanner();
    }

    /**
     * The header view found here is where the watch-resume panel is shown or hidden by onResume,
     * onPause and bindBannerData.
     */
    public void initView() {
        new HomeShortcutManager(getFragmentActivity(), rootView, 0);
        layout_home_footer = rootView.findViewById(R.id.layout_home_footer);
        layout_home_header = rootView.findViewById(R.id.layout_home_header);
    }

    @Override
    public void _onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastVisibleItem = firstVisibleItem + visibleItemCount;

        if (rows.size() < 2) return;

    }

    /**
     * Coming back from the background refreshes the watch-resume panel and records whether it is
     * showing.
     */
    @Override
    public void onResume() {
        if (getFragmentActivity().isFromBg) {
            getFragmentActivity().isWatchResumeShow = Common.bindWatchResume(getActivity(), layout_home_header);
        }

        try {
            // Restarts scrolling on every feature banner row, undoing the flag that onPause
            // cleared.
            for (ListRow row : rows) {
                if (row instanceof FeatureBannerRow) {
                    ((FeatureBannerRow) row).setNeedScroll(true);
                    ((FeatureBannerRow) row).startScroll();
                }
            }

            // A normal resume with no splash ad always sends a page view. Otherwise a view is sent
            // only while isFirst is still true, for example on the first resume after a splash ad,
            // and then never again.
            if (!getFragmentActivity().isFromBg && !App.isSplashAdShown) {
                isFirst = false;
                TrackingManager.startTrackPV(getFragmentActivity(), "home", "home", null, null, null, null
                        , null, null, null, null, null, null, null, null, null);
            }else {
                if (isFirst) {
                    isFirst = false;
                    TrackingManager.startTrackPV(getFragmentActivity(), "home", "home", null, null, null, null
                            , null, null, null, null, null, null, null, null, null);
                }
            }

        } catch (Exception e) {
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            // Stops feature banner scrolling while the screen is not visible; onResume starts it
            // again.
            for (ListRow row : rows) {
                if (row instanceof FeatureBannerRow) {
                    ((FeatureBannerRow) row).setNeedScroll(false);
                }
            }

            // While a splash ad is showing the watch-resume panel is left as it is.
            if(!App.isSplashAdShown){
                Common.hideWatchResume(getActivity(), layout_home_header);
            }
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registers a type name for each kind of row this list can hold. AdRow is registered under
     * four names: its plain class name and that name with the suffixes 1, 2 and 3.
     */
    @Override
    public void onInitRowType(ArrayList<String> list) {
        list.add(AdRow.class.getSimpleName());
        list.add(AdRow.class.getSimpleName() + "1");
        list.add(AdRow.class.getSimpleName() + "2");
        list.add(AdRow.class.getSimpleName() + "3");
        list.add(FeatureBannerRow.class.getSimpleName());
        list.add(DummyHeightRow.class.getSimpleName());

        list.add(EditorialGroupHeaderRow.class.getSimpleName());
        list.add(EditorialGroup1Row.class.getSimpleName());

        list.add(EditorialGroup5Row.class.getSimpleName());
        list.add(EditorialGroup2Row.class.getSimpleName());
        list.add(EditorialGroup3Row.class.getSimpleName());

        list.add(EditorialBannerItemRow.class.getSimpleName());

        list.add(SepRow.class.getSimpleName());
        list.add(ProgrammeTwoRow.class.getSimpleName());
    }

    @Override
    public void onLoadSuccess(Map json, Map meta) {
    }

    /**
     * Calls release on each editorial group row of display types 1, 2 and 3 and on each banner
     * item row; other row kinds need no release. Every rows.clear in this class comes after a call
     * to this method.
     */
    void release() {
        for (ListRow row : rows) {
            if (row instanceof EditorialGroup1Row) {
                ((EditorialGroup1Row) row).release();
            }
            if (row instanceof EditorialGroup2Row) {
                ((EditorialGroup2Row) row).release();
            }
            if (row instanceof EditorialGroup3Row) {
                ((EditorialGroup3Row) row).release();
            }
            if (row instanceof EditorialBannerItemRow) {
                ((EditorialBannerItemRow) row).release();
            }

        }
    }

    /**
     * Requests the editorial groups. The swipe refresh spinner is shown while the request runs and
     * hidden on success or error.
     */
    void getBanner() {
        HashMap<String, String> params = App.me.serverParams();
        params.put("category", "home");

       stm.startTask(ServerLink.SERVER_PREFIX + ServerLink.GET_Editorial_Banners, params, new TVBServerTaskListener() {
           @Override
           public void onStart() {
               if(swipeLayout != null){
                   swipeLayout.setRefreshing(true);
               }
               Log.e("", "::::::: getBanner");
           }

           @Override
           public void onSuccess(String result) {
               Log.e("", "::::::: getBanner onSuccess");

               if(swipeLayout != null){
                   swipeLayout.setRefreshing(false);
               }
               // The parsed body is taken from json, not from the result string. Its "content"
               // value goes through Gson twice to become a plain Map; if it is missing,
               // bannerContent is null and nothing is bound.
               String objsJson = new Gson().toJson(json.get("content"));
               bannerContent = new Gson().fromJson(objsJson, new TypeToken<Map>() {
               }.getType());

               if (bannerContent != null) {
                   // The flag check inside the lock stops a second bind if the configuration
                   // rebuild reaches this content at the same time.
                   synchronized (bannerContent) {
                       if (bannerContent != null && !bannerUpdated) {
                           bindBannerData();
                       }
                       bannerUpdated = true;
                   }
               }
           }

           // Only the spinner is reset here; getMPM's error handler is the one that shows a
           // message.
           @Override
           public void onError(String result, String code, String msg) {
               if(swipeLayout != null){
                   swipeLayout.setRefreshing(false);
               }
           }
       });
    }

    /**
     * Requests the feature banner list; nothing is sent when stm is null.
     */
    void getMPM() {
        HashMap<String, String> params = App.me.serverParams();
        params.put("category", "home");

        if(stm != null) {
            stm.startTask(ServerLink.SERVER_PREFIX + ServerLink.GET_Feature_Banners, params, new TVBServerTaskListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String result) {
                    // "content" is converted to a list of Webmpm. bindMPM runs even when that list
                    // is null, so an empty feature banner row is still added.
                    String objsJson = new Gson().toJson(json.get("content"));
                    mpmList = new Gson().fromJson(objsJson, new TypeToken<ArrayList<Webmpm>>() {
                    }.getType());
                    bindMPM();
                }

                @Override
                public void onError(String result, String code, String msg) {
                    // The no-network dialog takes priority; only when it is not shown does the
                    // server's message appear. Exceptions, such as those raised when the fragment
                    // is detached, are swallowed.
                    try {
                        if (!Common.checkAndShowNoNetworkDialog(getActivity())) {
                            if (msg != null) {
                                showMsg(msg);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

    }


    /**
     * Adds a FeatureBannerRow even when mpmList is null, as the first row. When the editorial rows
     * are already bound (they came first, without the leading ad), the ad goes after it too.
     */
    void bindMPM() {
        // Rows are inserted at index 0 in reverse order. Starting from [Header, Group1], the
        // result is [FeatureBanner, Spacer 8dp, Ad "1", Header, Group1]. This is the same order
        // bindBannerData produces when the feature banner row came first.
        FeatureBannerRow row = new FeatureBannerRow(mpmList, event);
        row.setNeedScroll(true);
        if (rows.size() > 0) {
            rows.add(0, new AdRow(App.me, AdId.BANNER_ADID + "/home/bn","1", event));
            rows.add(0, new DummyHeightRow(App.me, "", App.dpToPx(8)));
        }
        rows.add(0, row);
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * Turns bannerContent into rows appended after anything already in the list. The list adapter
     * is notified through runOnUiThread, once after each group and once at the end.
     */
    void bindBannerData() {
       if (bannerContent != null) {
           try {
               Log.e("", "::::::: getBanner bindBannerData");
               new Thread() {
                   public void run() {
                       // Without an "items" key no group rows are added, but the closing spacer is
                       // still added at the end.
                       if (bannerContent.containsKey("items")) {

                           String itemsStr = new Gson().toJson(bannerContent.get("items"));
                           try {
                               // The leading spacer and ad "1" are added only when the feature
                               // banner row is already present. Otherwise bindMPM adds them later.
                               if (rows.size()>0){
                                   rows.add(new DummyHeightRow(App.me, "", App.dpToPx(8)));
                                   rows.add(new AdRow(App.me, AdId.BANNER_ADID + "/home/bn","1", event));
                               }
                               ArrayList<EditorialGroup> groups = new Gson().fromJson(itemsStr, new TypeToken<ArrayList<EditorialGroup>>() {   }.getType());

                               // merge consecutive display type 4 groups into the first one's banner items
                               EditorialGroup display_4_group = null;
                               ArrayList<EditorialGroup> groups_to_remove = new ArrayList<>();
                               for (int i = 0; i< groups.size(); i++) {
                                   EditorialGroup group = groups.get(i);
                                   // Each group is copied through JSON into a banner item, so a
                                   // type 4 group can become one entry of a merged banner.
                                   EditorialGroupBannerItem  editorialGroupBannerItem = new Gson().fromJson(new Gson().toJson(group), new TypeToken<EditorialGroupBannerItem>() {   }.getType());
                                   // For example, types [4, 4, 1, 4] become [4 with 2 items, 1, 4
                                   // with 1 item]. The second group is removed, and the type 1
                                   // group ends the first run.
                                   if(group.display_type == 4 && display_4_group != null){
                                       display_4_group.group_items.add(editorialGroupBannerItem);
                                       groups_to_remove.add(group);
                                   }else if(group.display_type == 4){
                                       display_4_group = group;
                                       display_4_group.group_items = new ArrayList<>();
                                       display_4_group.group_items.add(editorialGroupBannerItem);
                                   }else{
                                       display_4_group = null;
                                   }
                               }
                               // Removal happens after the loop, so the index-based scan above
                               // never sees the list change.
                               for(EditorialGroup group: groups_to_remove){
                                   groups.remove(group);
                               }

                               // Counts content rows only; headers, spacers and ads are not
                               // counted. checkAndAddAdrow uses the count to place ads after the
                               // 2nd and 4th content rows.
                               int rowCount = 0;
                               // Type 5 groups waiting to fill one EditorialGroup5Row.
                               ArrayList<EditorialGroup> previousGroup = new ArrayList<EditorialGroup>();
                               for (EditorialGroup group : groups) {
                                   // a failing group is skipped, the rest are still bound
                                   try {
                                       // flush pending type 5 groups before a group of another type
                                       if(previousGroup.size() >= getNumOfType5Row() && group.display_type != 5){
                                           rows.add(new EditorialGroup5Row(App.me, previousGroup, event));
                                           previousGroup = new ArrayList<EditorialGroup>();
                                           rowCount++;
                                           checkAndAddAdrow(rowCount);
                                       }

                                       if(group.display_type == 1){
                                           // Items go through JSON to become typed objects.
                                           // needLoadMore is set when 3 or more items exist, and
                                           // the header row is added before the group row.
                                           ArrayList<EditorialGroupItem> programmeItems = new Gson().fromJson(new Gson().toJson(group.editorial_group_items), new TypeToken<ArrayList<EditorialGroupItem>>() {   }.getType());
                                           boolean needLoadMore = false;
                                           if(programmeItems.size() >= 3){
                                               needLoadMore = true;
                                           }
                                           rows.add(new EditorialGroupHeaderRow(App.me, "EditorialGroup", group, group.editorial_group_name, needLoadMore, event));

                                           boolean showViewed = false;
                                           if(group.editorial_label!= null){
                                               // Groups whose label contains "autowhot" mark each
                                               // item to show a viewed state.
                                               if( group.editorial_label.contains("autowhot")){
                                                   showViewed = true;
                                               }

                                           }

                                           for(EditorialGroupItem item: programmeItems){
                                               item.programme_image = Common.parsePhotoJson(item.programme_image, "200");
                                               item.isShowViewed = showViewed;
                                           }
                                           if(programmeItems != null){
                                               // rows.size() - 1 is the index of the header row
                                               // just added, which is passed to the group row.
                                               EditorialGroup1Row row = new EditorialGroup1Row(App.me, group, programmeItems, (rows.size() -1), event);
                                               // This row is limited to 20 items.
                                               row.setMaxSize(20);
                                               rows.add(row);
                                               rowCount++;
                                           }
                                       }

                                       if(group.display_type == 2){
                                           // Same flow as type 1, but with episode items. Each
                                           // item's video image is parsed with "ori" instead of
                                           // "200".
                                           ArrayList<EditorialGroupEpisodeItem> programmeVideosItems = new Gson().fromJson(new Gson().toJson(group.editorial_group_items), new TypeToken<ArrayList<EditorialGroupEpisodeItem>>() {   }.getType());
                                           boolean needLoadMore = false;
                                           if(programmeVideosItems.size() >= 3){
                                               needLoadMore = true;
                                           }
                                           rows.add(new EditorialGroupHeaderRow(App.me, "EditorialGroup", group, group.editorial_group_name, needLoadMore, event));

                                           boolean showViewed = false;
                                           if(group.editorial_label!= null){
                                               if( group.editorial_label.contains("autowhot")){
                                                   showViewed = true;
                                               }
                                           }
                                           for(EditorialGroupEpisodeItem item: programmeVideosItems){
                                               item.programme_image = Common.parsePhotoJson(item.programme_image, "200");
                                               item.video_image = Common.parsePhotoJson(item.video_image, "ori");
                                               item.isShowViewed = showViewed;
                                           }

                                           if(programmeVideosItems != null){
                                               EditorialGroup2Row row = new EditorialGroup2Row(App.me, programmeVideosItems, group, (rows.size() -1) ,event);
                                               rows.add(row);
                                               rowCount++;
                                           }
                                       }

                                       // Episode groups use the "EpisodeGroup" header tag and have
                                       // no viewed marking.
                                       if(group.display_type == 3){
                                           ArrayList<EditorialGroupEpisodeItem> episodeItems = new Gson().fromJson(new Gson().toJson(group.editorial_group_items),  new TypeToken<ArrayList<EditorialGroupEpisodeItem>>() {   }.getType());
                                           boolean needLoadMore = false;
                                           if(episodeItems.size() >= 3){
                                               needLoadMore = true;
                                           }
                                           rows.add(new EditorialGroupHeaderRow(App.me, "EpisodeGroup", group, group.editorial_group_name, needLoadMore, event));

                                           for(EditorialGroupEpisodeItem item: episodeItems){
                                               item.programme_image = Common.parsePhotoJson(item.programme_image, "200");
                                           }
                                           EditorialGroup3Row row = new EditorialGroup3Row(App.me, group, episodeItems, (rows.size() -1), event);
                                           rows.add(row);
                                           rowCount++;
                                       }

                                       // After the merge, only the first group of each type 4 run
                                       // remains here, and it carries the run's banner items in
                                       // group_items.
                                       if(group.display_type == 4  && group.group_items != null){
                                           rows.add(new EditorialBannerItemRow(App.me, group.group_items, event));
                                           rowCount++;
                                       }

                                       // Type 5 groups are held back until getNumOfType5Row of
                                       // them have been collected. On a phone that is 1, so each
                                       // type 5 group gets a row at once; on a tablet, rows are
                                       // made in pairs.
                                       if(group.display_type == 5){
                                           previousGroup.add(group);
                                           if(previousGroup.size() >= getNumOfType5Row()) {
                                               rows.add(new EditorialGroup5Row(App.me, previousGroup, event));
                                               previousGroup = new ArrayList<EditorialGroup>();
                                               rowCount++;
                                           }
                                       }
                                   } catch (Exception e) {
                                   }
                                   // Runs after every group, including one that threw or added no
                                   // counted row. The AdRow check inside stops a duplicate ad when
                                   // the count has not changed.
                                   checkAndAddAdrow(rowCount);

                                   // The adapter is notified on the UI thread after each group so
                                   // the list grows one group at a time.
                                   if(getFragmentActivity() != null) {
                                       getFragmentActivity().runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               try {
                                                   Log.e("", "::::::: getBanner bindBannerData progress notification");
                                                   listAdapter.notifyDataSetChanged();
                                               }catch (Exception e){
                                                   e.printStackTrace();
                                               }
                                           }
                                       });
                                   }
                               }

                               // Leftover type 5 groups still get a row, with fewer than
                               // getNumOfType5Row groups in it.
                               if(previousGroup.size() > 0){
                                   rows.add(new EditorialGroup5Row(App.me, previousGroup, event));
                                   previousGroup = new ArrayList<EditorialGroup>();
                                   rowCount++;
                               }

                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       }
                       // A final 44dp spacer goes at the end. The watch-resume panel is then bound
                       // unless the activity reports it is already showing.
                       if(getFragmentActivity() != null) {
                           getFragmentActivity().runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   try {
                                       Log.e("", "::::::: getBanner bindBannerData notification");
                                       rows.add(new DummyHeightRow(App.me, "", App.dpToPx(44)));
                                       listAdapter.notifyDataSetChanged();

                                       if (!getFragmentActivity().isWatchResumeShow) {
                                           getFragmentActivity().isWatchResumeShow = Common.bindWatchResume(getActivity(), layout_home_header);
                                       }

                                   } catch (Exception ex) {
                                   }
                               }
                           });
                       }
                   }
               }.run();
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
    }

    /**
     * Example: after type 1 and type 2 groups, rowCount is 2, so an 8dp spacer and ad "2" are
     * appended. If the next group is a pending type 5 on a tablet, the count stays 2. The last row
     * is then already an AdRow, so no second ad is added.
     */
    void checkAndAddAdrow(int rowCount){
        if(rowCount == 2){
                if(! (rows.get(rows.size() -1) instanceof AdRow)) {
                    rows.add(new DummyHeightRow(App.me, "", App.dpToPx(8)));
                    rows.add(new AdRow(App.me, AdId.BANNER_ADID + "/home/bn","2", event));
                }
        }
        if(rowCount == 4){
                if(! (rows.get(rows.size() -1) instanceof AdRow)) {
                    rows.add(new DummyHeightRow(App.me, "", App.dpToPx(8)));
                    rows.add(new AdRow(App.me, AdId.BANNER_ADID + "/home/bn","3", event));
                }
        }
    }

    /**
     * Row button clicks go to the shared home-type handler with the hosting activity.
     */
    @Override
    public void _onRowBtnClick(View v, ListRow row, Bundle b) {
        CommonFlow.onRowBtnClick_HomeType(getFragmentActivity(), v, row, b);
    }


    /**
     * The ad unit path is BANNER_ADID + "/home/" + position. Position "bn" gives the same unit
     * that the AdRow constructors here receive.
     */
    @Override
    public String getAdUnit(String position) {
        return AdId.BANNER_ADID + "/home/"+position;
    }

    /**
     * Every position gets a new bundle filled with AdRow's defaults for that position.
     */
    @Override
    public Bundle getAdBundle(String position) {
        Bundle bundle = new Bundle();
        AdRow.addDefaultBundle(bundle, position);
        return bundle;
    }
}
