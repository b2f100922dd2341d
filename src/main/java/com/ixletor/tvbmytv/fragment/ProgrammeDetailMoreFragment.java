/*
 * Shows one programme's detail screen as a tabbed list: a basic-info tab, plus relationship-map,
 * snapshot-gallery and character tabs when the programme data lists them. The base list fragment
 * fetches the detail with the intent's targetId, and onLoadSuccess parses it off the UI thread
 * into programmeItem. Back on the UI thread it builds three parallel tab lists (labels, type codes
 * and item ids) and, on the first load only, starts one fetch per extra tab. A tab click or a
 * finished fetch rebuilds the shared rows list through bindInfo, removeTabItem and addTabItem,
 * keyed on curtab.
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
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.PhotoActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.app.AdId;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.EditorialItemType1Row;
import com.ixletor.tvbmytv.listrow.ProgrammeCastMapRow;
import com.ixletor.tvbmytv.listrow.ProgrammeGalleryRow;
import com.ixletor.tvbmytv.listrow.ProgrammeMoreCharRow;
import com.ixletor.tvbmytv.listrow.ProgrammeMoreDetailRow;
import com.ixletor.tvbmytv.model.FlattenedEditorialGroupItem;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.util.AppImageLoader;
import com.ixletor.tvbmytv.widget.CustomShareDialog;
import com.ixletor.tvbmytv.widget.TabManager;
import com.ixletor.tvbmytv.widget.TouchImageView;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;
import com.cydara.applicationconfig.TVBConfig;
import com.cydara.member.api.TvbMembershipAuthApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every fetch callback hops back to the UI thread before touching rows, the tab lists or the
 * adapter, so those fields are only changed on the UI thread.
 */
public class ProgrammeDetailMoreFragment extends TVBListFragment {
	TabManager tabManager;
	/**
	 * Index into item_type and tabList; tabListId has no entry for the basic-info tab at index 0,
	 * so its matching id is at curtab - 1.
	 */
	int curtab = 0;
	/**
	 * Cast entries from the character-tab fetch; each becomes one ProgrammeMoreCharRow.
	 */
	ArrayList<Map> humanArrayList = new ArrayList<Map>();
	/**
	 * Photo "urls" maps from the snapshot fetch, read by key "200" for the thumbnail match, "ori"
	 * for the full image and "id" for tracking; holds at most 30 entries.
	 */
	ArrayList<Map> programmePhotoArrayList = new ArrayList<Map>();
	ProgrammeItem programmeItem;
	View layout_cast_map;
	/**
	 * URL of the "ori" image of the first image in the relationship-map response; kept unchanged
	 * if a later response has no content.
	 */
	String programmeCastMap;
	/**
	 * The expanded character row and its index in rows, with -1 meaning none; the index survives a
	 * rebuild of the character tab because that tab's rows are recreated in the same order.
	 */
	ProgrammeMoreCharRow selectedCharRow = null;
	int selectedCharPos = -1;

	/**
	 * tabList holds labels, item_type holds type codes and tabListId holds item ids; onLoadSuccess
	 * fills them together and reload clears them together.
	 */
	ArrayList tabList = new ArrayList();
	ArrayList item_type = new ArrayList();
	ArrayList tabListId = new ArrayList();
	String catName, catId;
	String channelName, channelId;
	String editorialName, editorialId;
	String targetId;
	boolean isEditorial, isCat, isChannel, isFilter;

	/**
	 * Stores the tab index from the "curTab" bundle entry, logs a tab-open event named after the
	 * tab type, then swaps the list rows for that tab. Lookup errors, such as an empty item_type,
	 * are swallowed so the rows are still rebuilt.
	 */
	TabManager.Callback tabCallBack = new TabManager.Callback() {
		@Override
		public void onClick(Bundle bundle) {
			curtab = bundle.getInt("curTab");
			try {
				if (item_type.get(curtab).equals(Common.DETAIL)) {
					TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "pinfo", "details",
							"");
				}
				if (item_type.get(curtab).equals(Common.CAST_MAP)) {
					TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "pinfo",
							"relationship", "");
				}
				if (item_type.get(curtab).equals(Common.PHOTO)) {
					TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "pinfo", "snapshot",
							"");
				}
				if (item_type.get(curtab).equals(Common.CAST)) {
					TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "pinfo", "characters",
							"");
				}
			} catch (Exception e) {

			}
			removeTabItem();
			addTabItem();
			listAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Copies the source extras (category, channel, editorial, filter) that getAdUnit and
	 * addTracking use later. layoutRes and apiPath are set before the base onCreateView runs, so
	 * they are in place for it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layoutRes = R.layout.fragment_programme_detail_more;
		apiPath = ServerLink.GET_PROGRAMME_DETAIL;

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
		isFilter = getFragmentActivity().getIntent().getBooleanExtra("isFilter", false);

		super.onCreateView(inflater, container, savedInstanceState);

		// initView looks up views inside rootView, so it must run after the base onCreateView.
		initView();

		setTitle(getString(R.string.TXT_Program_Info));
		setBack(true);

		// Starts the first detail fetch; item_type is still empty here, so reload fetches no tab
		// data.
		reload();

		return rootView;
	}

	/**
	 * Drops the fetched data, the selected row and the adapter before the fragment detaches.
	 */
	@Override
	public void onDetach() {
		selectedCharRow = null;
		humanArrayList = null;
		programmePhotoArrayList = null;
		programmeCastMap = null;
		programmeItem = null;
		listView.setAdapter(null);
		listAdapter = null;
		super.onDetach();
	}

	/**
	 * Posts the rebuild to the main looper so it runs after the configuration change has been
	 * applied. The gallery's photos-per-row count depends on the current orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// delay to update list view UI
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (rows != null)
					rows.clear();
				bindInfo();
			}
		});
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Tab data is fetched from onLoadSuccess only while this is true; after the first load, reload
	 * refetches only the current tab.
	 */
	boolean isFirstLoad = true;

	@Override
	public void onPrepareParams(HashMap<String, String> params) {
		// The server looks up the programme by the targetId taken from the intent.
		params.put("id", targetId);
		super.onPrepareParams(params);
	}

	/**
	 * Dispatches row button events by their "action" value: open the gallery, toggle a character
	 * row, or open another programme.
	 */
	@Override
	public void _onRowBtnClick(View view, ListRow row, Bundle data) {
		super._onRowBtnClick(view, row, data);

		if (data.containsKey("action")) {

			String action = data.getString("action");

			// Finds the photo whose "200" URL equals the tapped targetId and collects every "ori"
			// URL in order. Example: with three photos and a match on the second, PhotoActivity
			// gets that photo's ori URL, three URLs and pos 1. With no match photo stays null,
			// photo.get throws, the catch swallows it and nothing opens.
			if (action.equalsIgnoreCase("goGallery")) {

				try {
					Intent intent = new Intent(getActivity(), PhotoActivity.class);
					String targetId = data.getString("targetId");
					Map photo = null;
					ArrayList<String> urls = new ArrayList<String>();
					Iterator it = programmePhotoArrayList.iterator();
					while (it.hasNext()) {
						Map map = (Map) it.next();
						if (map.get("200").toString().equalsIgnoreCase(targetId)) {
							photo = map;
						}
						urls.add(map.get("ori").toString());
					}
					if (photo != null && photo.containsKey("id")) {
						TrackingManager.startTrackButtonOther(getFragmentActivity(), "imgOpen", "snap", "image",
								"", "" + photo.get("id"));
					}
					intent.putExtra("url", photo.get("ori").toString());
					intent.putExtra("urls", urls);
					intent.putExtra("pos", programmePhotoArrayList.indexOf(photo));
					startActivity(intent);
				} catch (Exception e) {

				}


			}

			// A false "selected" clears the selection. Otherwise the clicked row becomes the only
			// selected character row, and its index is recorded so setProgrammeCast can restore
			// it.
			if (action.equalsIgnoreCase("goChar")) {
				boolean selected = data.getBoolean("selected");

				if (!selected) {

					selectedCharRow = null;
					selectedCharPos = -1;
					listAdapter.notifyDataSetChanged();
					return;
				}

				ProgrammeMoreCharRow clickedCharRow = (ProgrammeMoreCharRow) row;
				this.selectedCharPos = rows.indexOf(clickedCharRow);

				try {


					// cast_infos values come from Gson as Doubles, so the id is cut to an int
					// before it is logged, e.g. 42.0 becomes "42".
					TrackingManager.startTrackButtonOther(getFragmentActivity(), "collapseOpen", "char",
							"character", clickedCharRow.cast_infos.get(clickedCharRow.langPos).get("name").toString(),""+ ((Double)clickedCharRow.cast_infos.get(clickedCharRow.langPos).get("id")).intValue());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Animates the previously open row only when it is bound to a different view than
				// the clicked one.
				if (selectedCharRow != null && clickedCharRow.convertView != selectedCharRow.convertView) {
					selectedCharRow.animate();
				}

				selectedCharRow = clickedCharRow;

				// Clears the flag on every character row so at most one row is marked selected
				// after the refresh.
				for (ListRow lr : rows) {
					if (lr instanceof ProgrammeMoreCharRow) {
						((ProgrammeMoreCharRow) lr).selected = false;
					}
				}


				((ProgrammeMoreCharRow) row).selected = true;


				listAdapter.notifyDataSetChanged();
			}

			// Opens a new detail activity for the tapped editorial item's targetId.
			if (action.equalsIgnoreCase("goEditorialItem")) {
				Intent intent = new Intent(getFragmentActivity(), ProgrammeDetailActivity.class);
				intent.putExtra("targetId", data.getString("targetId"));
				getFragmentActivity().startActivity(intent);
			}

		}

	}

	/**
	 * Registers one view type name per row class in use, with three extra suffixed names for AdRow
	 * variants.
	 */
	@Override
	public void onInitRowType(ArrayList<String> viewTypes) {
		viewTypes.add(AdRow.class.getSimpleName());
		viewTypes.add(AdRow.class.getSimpleName() + "1");
		viewTypes.add(AdRow.class.getSimpleName() + "2");
		viewTypes.add(AdRow.class.getSimpleName() + "3");
		viewTypes.add(ProgrammeMoreDetailRow.class.getSimpleName());
		viewTypes.add(ProgrammeGalleryRow.class.getSimpleName());
		viewTypes.add(ProgrammeMoreCharRow.class.getSimpleName());
		viewTypes.add(EditorialItemType1Row.class.getSimpleName());
		viewTypes.add(ProgrammeCastMapRow.class.getSimpleName());
		viewTypes.add(DummyHeightRow.class.getSimpleName());
	}

	/**
	 * Creates the TabManager on first use and later re-inits the same instance with the new
	 * labels. update(curtab) then marks the current tab.
	 */
	void initTabBar(ArrayList<String> tabArrayList) {
		if (tabManager == null)
			tabManager = new TabManager(getFragmentActivity(), (LinearLayout) rootView.findViewById(R.id.tab_manager),
					tabCallBack, tabArrayList);
		else
			tabManager.init(getFragmentActivity(), (LinearLayout) rootView.findViewById(R.id.tab_manager), tabCallBack,
					tabArrayList);
		tabManager.update(curtab);
	}

	/**
	 * Refreshes the current tab's data, then clears the tab lists for onLoadSuccess to refill once
	 * the detail reloads. The fetch must come before the clears because it reads tabListId.
	 */
	@Override
	public void reload() {

		selectedCharPos = -1;
		try {
			// On the first call the lists are empty, so this is skipped; the basic-info tab needs
			// no fetch of its own because its data comes from the detail load.
			if (item_type.size() > 0) {
				if (item_type.get(curtab).equals(Common.DETAIL)) {

				}
				if (item_type.get(curtab).equals(Common.CAST_MAP)) {
					// tabListId lacks the basic-info entry, hence curtab - 1.
					getProgrammeCastMap(tabListId.get(curtab - 1).toString());

				}
				if (item_type.get(curtab).equals(Common.PHOTO)) {
					getProgrammePhoto(tabListId.get(curtab - 1).toString());

				}
				if (item_type.get(curtab).equals(Common.CAST)) {
					getProgrammeCast(tabListId.get(curtab - 1).toString());

				}
			}
		} catch (Exception e) {

		}

		item_type.clear();
		tabList.clear();
		tabListId.clear();

		super.reload();
	}

	/**
	 * Hides the relationship-map layer, which only the relationship tab shows. On tablets it adds
	 * a title button that adds or removes this programme from favourites.
	 */
	public void initView() {
		layout_cast_map = rootView.findViewById(R.id.layout_cast_map);
		layout_cast_map.setVisibility(View.GONE);
		
		if(App.isTablet)
		{
			setRight2(R.drawable.state_btn_title_bookmark, new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Does nothing unless checkHasLogin reports a logged-in user.
					if (App.me.checkHasLogin(getFragmentActivity()) == false) {
						return;
					}

					if (programmeItem != null) {
						String id = String.valueOf(programmeItem.getProgrammeId());
						// Drops any decimal part of the id string, e.g. "1234.0" becomes "1234".
						if(id.contains(".")){
							id = id.split("\\.")[0];
						}
						String URL = ServerLink.ADD_FAVORITE + "?programme_id=" + id;

						int type;
						// Type 5 marks a removal and type 4 an addition. Both use the same URL,
						// and the type is passed on to startTask.
						if (App.me.isFav("" + targetId)) {
							if(id.contains(".")){
								id = id.split("\\.")[0];
							}
							URL = ServerLink.ADD_FAVORITE + "?programme_id=" + id;
							type = 5;

							TrackingManager.startTrackButtonOther(getFragmentActivity(), "funcCall", "removeFav", "prog", programmeItem.programme_path, targetId);
						} else {
							// A user can hold at most 30 favourites; at 30 or more, adding shows a
							// limit message and sends no request.
							if (App.favs.size() >= 30) {
								Common.showMessageDialog(getActivity(), TVBConfig.shareInstance()
										.getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_Favorites_Limit",
												getString(R.string.TXT_MSG_Favorites_Limit)), new Handler() {
								});
								return;
							}
							type = 4;

							TrackingManager.startTrackButtonOther(getFragmentActivity(), "funcCall", "addFav", "prog", programmeItem.programme_path, targetId);
						}
						// Copied into a final local so the listener can choose the success
						// message.
						final int finalType = type;
						HashMap<String, String> params = App.me.serverParams();
						params.put("programme_id", "" + targetId);

						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("token", TvbMembershipAuthApi.getToken());
						stm.startTask(URL, params, headers, new TVBServerTaskListener() {

							@Override
							public void onStart() {
								showLoading();
							}

							@Override
							public void onSuccess(String result) {
								// Builds a favourite entry from the loaded programme, passes it to
								// App.me.updateFav, and flips the button's selected state so it
								// shows the new status.
								FlattenedEditorialGroupItem fav = new FlattenedEditorialGroupItem();
								fav.programme_id = "" + programmeItem.getProgrammeId();
								fav.title = programmeItem.getTitle();
								fav.poster_ori = programmeItem.getImageUrl("ori");
								fav.gocoin = programmeItem.gocoin;
								fav.gotv_channel = programmeItem.gotv_channel;
								fav.sys_gocoin = programmeItem.sys_gocoin;
								fav.sys_gotv_channel = programmeItem.sys_gotv_channel;
								fav.possess_video = programmeItem.possess_video;
								App.me.updateFav(fav);
								v.setSelected(!v.isSelected());

								if (finalType == 5) {
									Common.showMessageDialog(getActivity(), TVBConfig.shareInstance()
											.getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_FAV_Favorite_Del",
													getString(R.string.TXT_FAV_Favorite_Del)), null);
								} else {
									Common.showMessageDialog(getActivity(), TVBConfig.shareInstance()
											.getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_FAV_Favorite_Add",
													getString(R.string.TXT_FAV_Favorite_Add)), null);
								}
								hideLoading();
							}

							@Override
							public void onError(String result, String errorCode, String errorMessage) {
								hideLoading();
							}
						}, type);
					}
				}
			});
		}
	}

	
	/**
	 * Tablet-only share button. It links by programme id and uses the programme's "128" image,
	 * falling back to a fixed image URL when that URL is empty.
	 */
	void allowShare() {
		if(App.isTablet)
		{
			setRight(R.drawable.btn_title_share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String shareUrl = ServerLink.HOST_SHARE + "/?product=mytv&type=prog&pid=" + programmeItem.getProgrammeId();

					String imgUrl = "http://img.broadcaster.example/homepage/logo_night.gif";
					if (!programmeItem.getImageUrl("128").equalsIgnoreCase("")) {
						imgUrl = programmeItem.getImageUrl("128");
					}

					String message = programmeItem.getTitle();
					CustomShareDialog d = new CustomShareDialog(getActivity(), "" + App.videoShareText.getText() + " # mytv # " + message, imgUrl, shareUrl);
					d.showDialog(getActivity());

					TrackingManager.startTrackButton(App.curAct, "share", "prog", programmeItem.programme_path, targetId);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Parses on a new thread, then builds the tabs on the UI thread. If the activity is gone or
	 * the content is empty, nothing is built and no tracking is sent.
	 */
	@Override
	public void onLoadSuccess(final Map json, final Map meta) {

		new Thread() {
			public void run() {
				try {

					// Converts the untyped "content" value back to JSON so Gson can map it onto
					// ProgrammeItem; only the first item is used.
					String objsJson = new Gson().toJson(json.get("content"));
					ArrayList<ProgrammeItem> items = new Gson().fromJson(objsJson,
							new TypeToken<ArrayList<ProgrammeItem>>() {
							}.getType());

					if (items == null || items.size() == 0) {
						return;
					}

					programmeItem = items.get(0);
					final Map box_sets = programmeItem.box_sets;

					if (getFragmentActivity() != null) {
						getFragmentActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {

									if (programmeItem.isAllowShare() == true) {
										allowShare();
									}
									
									// Marks the tablet favourite button when the programme is
									// already a favourite; on phones no such button is set, so the
									// lookup failure is ignored.
									if (App.me.isFav("" + programmeItem.getProgrammeId())) {
										// has fav
										try {
											getRight2().setSelected(true);
										} catch (Exception e) {
											
										}
									}

									// The basic-info tab is always first and has no item id, which
									// is why tabListId stays one entry shorter than the other two
									// lists.
									tabList.add(getString(R.string.TXT_Basic_Info));
									item_type.add(Common.DETAIL);
									for (Map tab : programmeItem.tabs) {
										String name = tab.get("item_type").toString();
										String id = tab.get("item_id").toString();
										// Only the three known types become tabs, so the lists
										// stay aligned. Example: server tabs [photo P1, video V1,
										// cast C1] give item_type [DETAIL, photo, cast] and
										// tabListId [P1, C1]; curtab 2 maps to C1.
										if (name.equalsIgnoreCase(Common.CAST_MAP)
												|| name.equalsIgnoreCase(Common.PHOTO)
												|| name.equalsIgnoreCase(Common.CAST)) {
											item_type.add(name);
											if (name.equalsIgnoreCase(Common.CAST_MAP)) {
												tabList.add(getString(R.string.TXT_Relation));
												if(isFirstLoad)
												{
													getProgrammeCastMap(id);   // load data while init
												}
											}
											if (name.equalsIgnoreCase(Common.PHOTO)) {
												tabList.add(getString(R.string.TXT_Snapshot));
												if(isFirstLoad)
												{
													getProgrammePhoto(id); // load data while init
												}
											}
											if (name.equalsIgnoreCase(Common.CAST)) {
												tabList.add(getString(R.string.TXT_Characters));
												if(isFirstLoad)
												{
													getProgrammeCast(id);  // load data while init
												}
											}
											if (tabManager != null) {
												tabManager.update(curtab);
											}
											// Added only inside this branch, so skipped types
											// leave no id behind.
											tabListId.add(id);
										}
									}
									isFirstLoad = false;
									// Only the basic-info tab can bind now; the other tabs bind
									// when their own fetch returns.
									if (item_type.get(curtab).equals(Common.DETAIL)) {
										bindInfo();
									}
									listAdapter.notifyDataSetChanged();

								} catch (Exception e) {
									e.printStackTrace();
								}
								// Runs even when tab building threw, so the page view is still
								// logged.
								addTracking();
							}
						});
					}

				} catch (Exception e) {

				}
			}
		}.start();
	}

	/**
	 * Rebuilds rows for curtab and refreshes the tab bar from tabList; the order matters because
	 * removeTabItem clears rows before addTabItem fills them.
	 */
	public void bindInfo() {
		removeTabItem();
		addTabItem();
		initTabBar(tabList);
	}

	/**
	 * Adds only the rows for the current tab type. A failed lookup leaves rows empty, and the list
	 * still scrolls back to the top.
	 */
	public void addTabItem() {
		try {
			if (item_type.get(curtab).equals(Common.DETAIL)) {
				addProgrammeDetailItem();
			}
			if (item_type.get(curtab).equals(Common.CAST_MAP)) {
				setRelationTabItem();
			}
			if (item_type.get(curtab).equals(Common.PHOTO)) {
				setGalleryItem();
			}
			if (item_type.get(curtab).equals(Common.CAST)) {
				setProgrammeCast();
			}
		} catch (Exception e) {

		}
		listView.setSelection(0);

	}

	/**
	 * Also hides the relationship-map layer, so only setRelationTabItem has to show it again.
	 */
	public void removeTabItem() {
		rows.clear();
		layout_cast_map.setVisibility(View.GONE);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * The basic-info tab is a banner ad row built from getAdUnit("bn") and getAdBundle, followed
	 * by one detail row.
	 */
	public void addProgrammeDetailItem() {

		setPTR();
		AdRow adRow = new AdRow(App.me, getAdUnit("bn"), getAdBundle(), "1", event);
		adRow.setNeedRefresh(true);
		rows.add(adRow);

		rows.add(new ProgrammeMoreDetailRow(getFragmentActivity(), programmeItem, event));
	}

	/**
	 * Adds one character row per cast entry. Because rows was just cleared, position i is cast
	 * entry i, which lets the selection come back by index.
	 */
	public void setProgrammeCast() {

		setPTR();

		for (final Map cast_info : humanArrayList) {
			rows.add(new ProgrammeMoreCharRow(getFragmentActivity(), cast_info, event));
		}

		if (selectedCharPos != -1 && rows.get(selectedCharPos) instanceof ProgrammeMoreCharRow) {
			((ProgrammeMoreCharRow) rows.get(selectedCharPos)).selected = true;
		}

		// A 60 dp spacer row closes the list.
		rows.add(new DummyHeightRow(App.me, "", App.dpToPx(60)));

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Splits the photos into rows of PHOTO_NUM_ROW: 8 on a landscape tablet, 6 on a portrait
	 * tablet, 3 on a phone. Example: 7 photos on a phone give rows of 3, 3 and 1.
	 */
	public void setGalleryItem() {
		int PHOTO_NUM_ROW;
		if (App.me.isTablet) {
			if (!App.me.isPortrait()) { // is landscape
				PHOTO_NUM_ROW = 8;
			} else {
				PHOTO_NUM_ROW = 6;
			}
		} else {
			PHOTO_NUM_ROW = 3;
		}
		setPTR();
		ArrayList<Map> temp = new ArrayList<Map>();
		Iterator i = programmePhotoArrayList.iterator();
		while (i.hasNext()) {
			Map photo = (Map) i.next();
			if (temp.size() < PHOTO_NUM_ROW) {
				temp.add(photo);
			}
			// A full row is emitted and a new list is started, so each gallery row owns its own
			// list.
			if (temp.size() >= PHOTO_NUM_ROW) {
				rows.add(new ProgrammeGalleryRow(getFragmentActivity(), temp, event));
				temp = new ArrayList<Map>();
			}
		}
		// Emits the leftover photos; an empty remainder adds no row.
		if (temp.size() < PHOTO_NUM_ROW && temp.size() != 0) {
			rows.add(new ProgrammeGalleryRow(getFragmentActivity(), temp, event));
		}

		rows.add(new DummyHeightRow(App.me, "", App.dpToPx(60)));

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * The relationship tab has no list rows. It shows the layer image, loaded at screen width, and
	 * calls setNoPTR where the other tabs call setPTR.
	 */
	public void setRelationTabItem() {
		setNoPTR();

		layout_cast_map.setVisibility(View.VISIBLE);
		TouchImageView img = (TouchImageView) layout_cast_map.findViewById(R.id.img);
		AppImageLoader.loadImg(programmeCastMap, img, App.screenWidth());
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the refresh spinner, then fetches the cast tab by item id. Every success, error or
	 * parse-failure path turns the spinner off.
	 */
	void getProgrammeCast(String itemId) {
		try {

			if (swipeLayout != null) {
				swipeLayout.setRefreshing(true);
			}

			final HashMap<String, String> params = App.me.serverParams();

			stm.startTask(ServerLink.GET_PROGRAMME_TAB + "tab_bonus_cast" + "/item_id/" + itemId, params, new TVBServerTaskListener() {

				@Override
				public void onSuccess(String result) {


					new Thread() {
						public void run() {

							try {
								// The list comes from the json map's "content" entry rather than
								// from the result string.
								ArrayList<Map> contents = (ArrayList<Map>) json.get("content");
								humanArrayList = contents;
								if (getFragmentActivity() != null) {
									getFragmentActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {

											try {

												// Rebinds only if the user is still on the character
												// tab; otherwise the stored data is used on the next
												// tab switch.
												if (item_type.get(curtab).equals(Common.CAST)) {
													bindInfo();
												}
												if (swipeLayout != null) {
													swipeLayout.setRefreshing(false);
												}
											} catch (Exception e) {
												if (swipeLayout != null) {
													swipeLayout.setRefreshing(false);
												}
											}

										}
									});
								}
							} catch (Exception e) {
								if (swipeLayout != null) {
									swipeLayout.setRefreshing(false);
								}
							}

						};
					}.start();
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onError(String result, String errorCode, String errorMessage) {
					if (swipeLayout != null) {
						swipeLayout.setRefreshing(false);
					}
				}

			});

		} catch (Exception e) {

		}
	}

	/**
	 * Fetches the relationship map and keeps the "ori" URL of the first image of the first content
	 * entry.
	 */
	void getProgrammeCastMap(String itemId) {
		try {

			if (swipeLayout != null) {
				swipeLayout.setRefreshing(true);
			}

			final HashMap<String, String> params = App.me.serverParams();

			stm.startTask(ServerLink.GET_PROGRAMME_CASTMAP + itemId, params, new TVBServerTaskListener() {

				@Override
				public void onSuccess(String result) {
					try {
						ArrayList<Map> contents = (ArrayList<Map>) json.get("content");
						if (contents != null && contents.size() > 0) {
							// A content entry with no images throws here and is caught, which only
							// turns the spinner off.
							ArrayList<Map> images = (ArrayList<Map>) contents.get(0).get("images");
							Map urls = (Map) images.get(0).get("urls");
							programmeCastMap = (String) urls.get("ori");
						}
						if (getFragmentActivity() != null) {
							getFragmentActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {

										// Rebinds only while the relationship tab is current.
										if (item_type.get(curtab).equals(Common.CAST_MAP)) {
											bindInfo();
										}
										if (swipeLayout != null) {
											swipeLayout.setRefreshing(false);
										}
									} catch (Exception e) {
										if (swipeLayout != null) {
											swipeLayout.setRefreshing(false);
										}
									}

								}
							});
						}

					} catch (Exception e) {
						if (swipeLayout != null) {
							swipeLayout.setRefreshing(false);
						}
					}

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onError(String result, String errorCode, String errorMessage) {
					if (swipeLayout != null) {
						swipeLayout.setRefreshing(false);
					}
				}

			});

		} catch (Exception e) {

		}

	}

	/**
	 * Gathers photos from every content entry of type "stage_photo" on a new thread, then rebinds
	 * on the UI thread if the snapshot tab is current.
	 */
	public void getProgrammePhoto(String itemId) {

		try {

			if (swipeLayout != null) {
				swipeLayout.setRefreshing(true);
			}

			final HashMap<String, String> params = App.me.serverParams();

			stm.startTask(ServerLink.GET_PROGRAMME_PHOTO + itemId, params, new TVBServerTaskListener() {

				@Override
				public void onSuccess(String result) {
					new Thread() {
						public void run() {
							try
							{

								ArrayList<Map> contents = (ArrayList<Map>) json.get("content");
								ArrayList<Map> photos = new ArrayList<Map>();
								if (contents != null && contents.size() > 0) {
									for (Map content : contents) {
										if (content.containsKey("resource_container_type")
												&& content.get("resource_container_type").toString()
														.equalsIgnoreCase("stage_photo")) {
											ArrayList<Map> images = (ArrayList<Map>) content.get("images");
											for (Map image : images) {
												Map urls = (Map) image.get("urls");
												try {
													// Gson yields numeric ids as Doubles, so 987.0 is
													// stored as "987". If the conversion fails the map
													// has no "id", and goGallery then skips its tracking
													// call.
													urls.put("id", "" + ((Double) image.get("id")).intValue());
												} catch (Exception e) {

												}
												// Each fetch fills a new list, so photos from every
												// stage_photo container share one cap of 30. The break
												// only ends the current container's loop.
												if (photos.size() < 30) {
													photos.add(urls);
												} else {
													break;
												}
											}
										}
									}
								}
								// Replaces the whole list, so a refresh never appends to earlier
								// photos.
								programmePhotoArrayList = photos;
								if (getFragmentActivity() != null) {
									getFragmentActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try {

												if (item_type.get(curtab).equals(Common.PHOTO)) {
													bindInfo();
												}
												if (swipeLayout != null) {
													swipeLayout.setRefreshing(false);
												}
											} catch (Exception e) {
												if (swipeLayout != null) {
													swipeLayout.setRefreshing(false);
												}
											}

										}
									});
								}

							} catch (Exception e) {
								if (swipeLayout != null) {
									swipeLayout.setRefreshing(false);
								}
							}

						};
					}.start();

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onError(String result, String errorCode, String errorMessage) {
					if (swipeLayout != null) {
						swipeLayout.setRefreshing(false);
					}
				}

			});

		} catch (Exception e) {

		}
	}

	/**
	 * Ad targeting values for channel, programme and category. If programmeItem is null the
	 * exception is caught and the bundle is returned as far as it was filled.
	 */
	Bundle getAdBundle() {
		Bundle b = new Bundle();
		try {
			b.putString("channel", programmeItem.getChannelId());
			b.putString("programme", programmeItem.programme_path);
			b.putString("category", programmeItem.primary_cat_path);
			// Builds a readable dump of the bundle for the error log.
			String log = "Bundle{";
			for (String key : b.keySet()) {
				log += " " + key + " => " + b.get(key) + ";";
			}
			log += " }Bundle";
			Log.e("TAG", "programme ADROW adBundle : " + log);
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * Builds the ad unit path from where the user came from, checking category, then channel, then
	 * editorial, then the programme's own primary category. Example: isCat with catName "drama",
	 * no editorial, a normal programme and type "bn" gives BANNER_ADID + "/cat_drama/prog/bn".
	 */
	@Override
	public String getAdUnit(String type) {
		String adUnit = "";

		String progSegment = "prog";

		// Programmes in the special list use the "sprog" segment instead of "prog".
		boolean isSpecialProg = App.me.isProgrammePathInSpecialList(programmeItem.programme_path);

		try {

			if (isSpecialProg) {
				progSegment = "sprog";
			}
			if (isCat) {
				if (editorialName != null) {
					adUnit = AdId.BANNER_ADID + "/cat_" + catName + "/ed_" + editorialName + "/" + progSegment + "/" + type;
				} else {
					adUnit = AdId.BANNER_ADID + "/cat_" + catName + "/" + progSegment + "/" + type;
				}
			} else if (isChannel) {
				if (editorialName != null) {
					adUnit = AdId.BANNER_ADID + "/ch_" + channelName + "/ed_" + editorialName + "/" + progSegment + "/"
							+ type;
				} else {
					adUnit = AdId.BANNER_ADID + "/ch_" + channelName + "/" + progSegment + "/" + type;
				}
			} else if (isEditorial) {
				adUnit = AdId.BANNER_ADID + "/ed_" + editorialName + "/" + progSegment + "/" + type;
			} else {
				// With no source flag set, the programme's primary category path is used.
				adUnit = AdId.BANNER_ADID + "/cat_" + programmeItem.primary_cat_path + "/" + progSegment + "/" + type;
			}
		} catch (Exception e) {
		}

		return adUnit;
	}

	/**
	 * Logs one page view whose source segment matches the entry path, using "x" for editorial
	 * fields that are not both set.
	 */
	void addTracking() {

		if (isCat) {
			String source = "cat";
			String flow2Type = "x";
			// A filtered entry keeps flow2Type at "x", but editorial name and id are still passed if
			// both are set. Without isFilter, having both sets flow2Type to "ed".
			if (isFilter) {
				source = "cat";
			} else if (editorialName != null && editorialId != null) {
				source = "cat";
				flow2Type = "ed";
			}

			if (editorialName != null && editorialId != null) {
				TrackingManager.startTrackPV(getFragmentActivity(), "pinfo", source, catName, catId, editorialName, editorialId,programmeItem.programme_path, targetId, null, null, null, null, null, flow2Type, "info");
			} else {
				TrackingManager.startTrackPV(getFragmentActivity(), "pinfo", source, catName, catId, "x", "x",programmeItem.programme_path, targetId, null, null, null, null, null, flow2Type, "info");
			}

		} else if (isChannel) {
			// Same rule as the category branch, with channel name and id in place of the category.
			String source = "ch";
			String flow2Type = "x";
			if (isFilter) {
				source = "ch";
			} else if (editorialName != null && editorialId != null) {
				source = "ch";
				flow2Type = "ed";
			}

			if (editorialName != null && editorialId != null) {
				TrackingManager.startTrackPV(getFragmentActivity(), "pinfo", source, channelName, channelId, editorialName, editorialId, programmeItem.programme_path, targetId, null, null, null, null, null, flow2Type, "info");
			} else {
				TrackingManager.startTrackPV(getFragmentActivity(), "pinfo", source, channelName, channelId, "x", "x", programmeItem.programme_path, targetId, null, null, null, null, null, flow2Type, "info");
			}
		} else if (isEditorial) {
			// Editorial entries always log flow type "x".
			TrackingManager.startTrackPV(getFragmentActivity(), "pinfo", "ed", editorialName, editorialId, "x", "x", programmeItem.programme_path, targetId, null, null, null, null, null, "x", "info");
		} else {
			TrackingManager.startTrackPV(getFragmentActivity(), "pinfo", "cat", programmeItem.primary_cat_path, programmeItem.primary_cat_id, "x", "x", programmeItem.programme_path, targetId, null, null, null, null, null, "x", "info");
		}
		// Logs a details tab open as well, since the page first shows the basic-info tab.
		TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "pinfo", "details", "");
	}
}
