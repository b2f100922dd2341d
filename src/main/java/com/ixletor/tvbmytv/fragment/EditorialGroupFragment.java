/*
 * Shows one editorial group as a paged list, with programme tiles or episode tiles packed several
 * to a row and banner ads placed between rows. Intent extras give the group id and a context flag
 * (category, channel or editorial). The flag decides the page-view tracking, the ad unit paths and
 * the extras passed to the detail screens. reload clears what was loaded and requests from offset
 * 0. onLoadSuccess adds each page's items to the two item lists and calls bindInfo, which rebuilds
 * every row from all items held. Scrolling to the end asks for the next page, guarded by isLoading
 * and needLoadMore. A configuration change rebinds with the column count of the new orientation.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.app.AdId;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.EditorialGroup5Row;
import com.ixletor.tvbmytv.listrow.EditorialItemType1Row;
import com.ixletor.tvbmytv.listrow.EditorialItemType2Row;
import com.ixletor.tvbmytv.model.EditorialGroup;
import com.ixletor.tvbmytv.model.EditorialGroupEpisodeItem;
import com.ixletor.tvbmytv.model.EditorialGroupItem;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditorialGroupFragment extends TVBListFragment {

	public int getNumOfRow(){
		// Programme tiles per row: 2 on phones, 4 on a tablet in portrait, 6 on a tablet in
		// landscape.
		return (App.isTablet ? (App.me.isPortrait() ? 4 : 6) : 2); 
	}
	
	public int getNumOfEpisodeRow(){
		// Episode tiles per row: 1 on phones, 3 on a tablet in portrait, 4 on a tablet in
		// landscape.
		return (App.isTablet ? (App.me.isPortrait() ? 3 : 4) : 1);
	}
	String targetId = "";
	String targetName = "";
	String catName = "";
	String channelName = "";
	String targetLabel = "";
	boolean isEditorial = false;
	boolean isCat = false, isChannel = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutRes =  R.layout.fragment_editorial_group;
		apiPath = ServerLink.GET_Editorial_Groups;
		targetId = getFragmentActivity().getIntent().getStringExtra("targetId");
		targetName = getFragmentActivity().getIntent().getStringExtra("targetName");
		catName = getFragmentActivity().getIntent().getStringExtra("catName");
		catId = getFragmentActivity().getIntent().getStringExtra("catName");
		channelName = getFragmentActivity().getIntent().getStringExtra("channelName");
		targetLabel = getFragmentActivity().getIntent().getStringExtra("targetLabel");
		isEditorial = getFragmentActivity().getIntent().getBooleanExtra("isEditorial", false);
		isCat = getFragmentActivity().getIntent().getBooleanExtra("isCat", false);
		catId = getFragmentActivity().getIntent().getStringExtra("catId");
		isChannel = getFragmentActivity().getIntent().getBooleanExtra("isChannel", false);
		channelId = getFragmentActivity().getIntent().getStringExtra("channelId");
		// Set before setup so _onScroll requests no further page until onLoadSuccess or onLoadFail clears it.
		isLoading = true;

		super.onCreateView(inflater, container, savedInstanceState);
		
		initView();
		setTitle(targetName);
		setBack(true);
		// Only loads when no rows exist yet; if rows are already held, they are reused.
		if( rows.size() == 0 ){
			reload();
		}
		return rootView;
	}
	
	
	String channelId;
	String catId;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if( rows.size() > 0 ){
			// The rebuild is posted so it runs after this method returns, including the super call
			// below. The ad rows are destroyed and set to null, so bindInfo builds new ones for
			// the new row layout.
			new Handler().post( new Runnable(){

				@Override
				public void run() {
					rows.clear();
					
					if( adRow1 != null ){
						adRow1.destroy();
					}
					if( adRow2 != null ){
						adRow2.destroy();
					}
					adRow1 = null;
					adRow2 = null;
					
					bindInfo();
				}
				
			});
		}
		
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onPrepareParams(HashMap<String, String> params) {
		params.put("id", targetId);
		// offset counts items, not pages, so with PAGE_DATA 24 the second request sends offset 24
		// and limit 24.
		params.put("offset", offset + "");
		params.put("limit", PAGE_DATA + "");  
		super.onPrepareParams(params);
	}

	public void reload() {
		// A reload always restarts at the first page, without the items loaded before.
		offset = 0;
		programmeItems.clear();
		programmeEpisodeItems.clear();
		super.reload();
	}
	
	public void initView(){
	}
	
	@Override
	public void onResume() {
		
		try {
			if( !getFragmentActivity().isFromBg ){
				// The category flag wins over channel, and channel over editorial; with none set,
				// no page view is tracked.
				if( isCat ){
					TrackingManager.startTrackPV(getFragmentActivity(), "ed", "cat", catName, 
							catId,
							targetLabel, targetId, null, null
							, null, null, null, null, null, "ed"
							, null);
				}else if( isChannel ){
					TrackingManager.startTrackPV(getFragmentActivity(), "ed", "ch", channelName, 
							channelId,
							targetLabel, targetId, null, null
							, null, null, null, null, null, "ed"
							, null);
				}else{
					if( isEditorial ){
						TrackingManager.startTrackPV(getFragmentActivity(), "ed", "ed", targetLabel, 
								targetId,
								null, null, null, null
								, null, null, null, null, null, null
								, null);
					}
				}
			}
		} catch (Exception e) {
		}
		
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onInitRowType(ArrayList<String> list) {		
		list.add(AdRow.class.getSimpleName());
		list.add(AdRow.class.getSimpleName() + "1");
		list.add(AdRow.class.getSimpleName() + "2");
		list.add(AdRow.class.getSimpleName() + "3");
		list.add(EditorialItemType1Row.class.getSimpleName());
		list.add(EditorialItemType2Row.class.getSimpleName());
		list.add(DummyHeightRow.class.getSimpleName());
		list.add(EditorialGroup5Row.class.getSimpleName());
	}

	
	ArrayList<EditorialGroup> list;
	
	EditorialGroup group;
	
	@Override
	public void onLoadSuccess(Map json, Map meta) {
		// content arrives as generic map data, so it is turned back into JSON text and parsed by
		// Gson into typed groups.
		String objsJson = new Gson().toJson(json.get("content"));
		Log.e("", "result group" +  objsJson);
		
		try {
			list = new Gson().fromJson(objsJson,
					new TypeToken<ArrayList<EditorialGroup>>() {
					}.getType());
			
			Log.e("", "list" + list.size());
			
			// Each group overwrites this.group, so the last group in the page decides whether
			// bindInfo builds programme or episode rows. needLoadMore likewise follows the last
			// group, so a page whose items are empty stops further paging.
			for( EditorialGroup group : list ){
				
				this.group = group;
				
				if( !group.isEpisode() ){
					
					ArrayList<EditorialGroupItem> _programmeItems = new Gson()
					.fromJson(new Gson().toJson(group.items),
							new TypeToken<ArrayList<EditorialGroupItem>>() {
							}.getType());
					
					if( _programmeItems.size() > 0 ){
						needLoadMore = true;
					}else{
						needLoadMore = false;
					}
					
					for( EditorialGroupItem item : _programmeItems ){
						// The raw image value is replaced by the "ori" entry that
						// Common.parsePhotoJson extracts from it.
						item.programme_image = Common.parsePhotoJson(item.programme_image, "ori");
					}
					
					programmeItems.addAll(_programmeItems); 
					
				}
				
				if( group.isEpisode() ){
					ArrayList<EditorialGroupEpisodeItem> _programmeEpisodeItems = new Gson()
					.fromJson(new Gson().toJson(group.items),
							new TypeToken<ArrayList<EditorialGroupEpisodeItem>>() {
							}.getType());
					
					for( EditorialGroupEpisodeItem item : _programmeEpisodeItems ){
						item.programme_image = Common.parsePhotoJson(item.programme_image, "ori");
						item.video_image = Common.parsePhotoJson(item.video_image, "ori");
					}
					
					programmeEpisodeItems.addAll(_programmeEpisodeItems);
					if( _programmeEpisodeItems.size() > 0 ){
						needLoadMore = true;
					}else{
						needLoadMore = false;
					}
				}
			}
	
			
			bindInfo();
		} catch (Exception ex) {
			// A parse failure leaves the rows unchanged, but isLoading is still cleared below so
			// scrolling can request again.
			ex.printStackTrace();
		}
		
		isLoading = false;
	}

	@Override
	public void onLoadFail() {
		// The failed page is asked for again at the next scroll to the end.
		offset = offset - PAGE_DATA;
		isLoading = false;
	}
	
	ArrayList<EditorialGroupItem> programmeItems = new ArrayList<EditorialGroupItem>();
	ArrayList<EditorialGroupEpisodeItem> programmeEpisodeItems = new ArrayList<EditorialGroupEpisodeItem>();
	
	int PAGE_DATA = 24;
	
	AdRow adRow1, adRow2;
	void bindInfo(){
		// Rows are rebuilt from every item held so far, not only from the newest page.
		rows.clear();
		
		if( !group.isEpisode() ){
			if( programmeItems != null ){
				ArrayList<EditorialGroupItem> temp = new ArrayList<EditorialGroupItem>();
				
				
				Log.e("", "temp programmeItems size" + programmeItems.size() );
				
				for( EditorialGroupItem item : programmeItems ){
					// Items are marked isShowViewed only when targetLabel contains "autowhot".
					if( targetLabel != null && targetLabel.contains("autowhot") ){
						item.isShowViewed = true;
					}
					
					// Items fill temp until it reaches the column count, then become one row. For
					// example, 5 items on a phone (2 columns) give rows of 2, 2 and 1.
					if( temp.size() < getNumOfRow() ){
						temp.add(item);
					}
					
					
					if( temp.size() >= getNumOfRow() ){
						rows.add( new EditorialItemType1Row(App.me, temp, event) );
						temp = new ArrayList<EditorialGroupItem>();
					}
				}
				
				// Emits the leftover partial row, if any.
				if( temp.size() > 0 && temp.size() < getNumOfRow() ){
					rows.add( new EditorialItemType1Row(App.me, temp, event) );
				}
			}
		}
		
		if( group.isEpisode() ){
			if( programmeEpisodeItems != null ){
				ArrayList<Object> temp = new ArrayList<Object>();
				
				for( EditorialGroupEpisodeItem item : programmeEpisodeItems ){
					if( targetLabel != null && targetLabel.contains("autowhot") ){
						item.isShowViewed = true;
					}
					
					if( temp.size() < getNumOfEpisodeRow() ){
						temp.add(item);
					}
					
					
					if( temp.size() >= getNumOfEpisodeRow() ){
						rows.add( new EditorialItemType2Row(App.me, temp, event) );
						temp = new ArrayList<Object>();
					}
				}
				
				if( temp.size() > 0 && temp.size() < getNumOfEpisodeRow() ){
					rows.add( new EditorialItemType2Row(App.me, temp, event) );
				}
			}
		}
		
		// The first banner goes at index 1, after the first content row, and needs at least two
		// rows. adRow1 is built once and reused on later rebinds. Its unit path joins the context,
		// for example BANNER_ADID + "/cat_" + catName + "/ed_" + targetLabel + "/bn".
		if( rows.size() > 1 ){
			Bundle bundle = new Bundle();
			if( !(rows.get(1) instanceof AdRow)  ){
				if( isCat ){
					bundle.putString("category", catName);
					if( adRow1 == null ){
						adRow1 = new AdRow(App.me, AdId.BANNER_ADID + "/cat_" + catName + "/ed_" + targetLabel + "/bn"
								, bundle, "1", event);
					}
					
					rows.add(1, adRow1);
				}else if( isChannel ){
					bundle.putString("channel", channelName);
					if( adRow1 == null ){
						adRow1 = new AdRow(App.me, AdId.BANNER_ADID + "/ch_" + channelName + "/ed_" + targetLabel + "/bn"
								, bundle, "1", event);
					}
					
					rows.add(1, adRow1);
				}else if( isEditorial ){
					if( adRow1 == null ){
						adRow1 = new AdRow(App.me, AdId.BANNER_ADID + "/ed_" + targetLabel + "/bn"
								, bundle, "1", event);
					}
					
					rows.add(1, adRow1);
				}else{
					// With no context flag, the label comes from the first parsed group, and the
					// banner is inserted only when that label is not null.
					if( adRow1 == null && list.size() > 0 ){
						adRow1 = new AdRow(App.me, AdId.BANNER_ADID + "/ed_" + list.get(0).editorial_label + "/bn"
								, bundle, "1", event);
					}
					
					if( list.size() > 0 && list.get(0).editorial_label != null ){
						rows.add(1, adRow1);	
					}
				}
			}
		}
		
		if( rows.size() > 4 ){
			// Index 4 is checked after the first banner's insert, so when that banner is present,
			// the second banner follows three more content rows, as content, ad, content, content,
			// content, ad.
			if( !(rows.get(4) instanceof AdRow)  ){
				Bundle bundle = new Bundle();
				if( isCat ){
					bundle.putString("category", catName);
					if( adRow2 == null ){
						adRow2 = new AdRow(App.me, AdId.BANNER_ADID + "/cat_" + catName + "/ed_" + targetLabel + "/bn"
								, bundle, "2", event);
					}
					rows.add(4, adRow2);
				}else if( isChannel ){
					bundle.putString("channel", channelName);
					if( adRow2 == null ){
						adRow2 = new AdRow(App.me, AdId.BANNER_ADID + "/ch_" + channelName + "/ed_" + targetLabel + "/bn"
								, bundle, "2", event);
					}
					rows.add(4, adRow2);
				}else if( isEditorial ){
					if( adRow2 == null ){
						adRow2 = new AdRow(App.me, AdId.BANNER_ADID + "/ed_" + targetLabel + "/bn"
								, bundle, "2", event);
					}
					rows.add(4, adRow2);
				}else{
					if( adRow2 == null && list.size() > 0 ){
						adRow2 = new AdRow(App.me, AdId.BANNER_ADID + "/ed_" + list.get(0).editorial_label + "/bn"
								, bundle, "2", event);
					}
					
					if( list.size() > 0 && list.get(0).editorial_label != null ){
						rows.add(4, adRow2);	
					}
				}
			}	
		}
		
		for( int i=0; i < rows.size(); i++ ){
			if( rows.get(i) instanceof DummyHeightRow ){
				rows.remove(i);
			}
		}
		// bottom spacer below the last row
		rows.add(new DummyHeightRow(App.me, "", App.dpToPx(60)));
		// The adapter is told to redraw only after all ads and the spacer are in place.
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public String getAdUnit(String type) {
		// Uses the same path shape as the banners, with type in place of "bn"; it stays an empty
		// string when no context flag is set.
		String adUnit = "";
		if( isCat ){
			adUnit = AdId.BANNER_ADID + "/cat_" + catName + "/ed_" + targetLabel + "/" + type;
		}else if( isChannel ){
			adUnit = AdId.BANNER_ADID + "/ch_" + channelName + "/ed_" + targetLabel + "/" + type;
		}else if( isEditorial ){
			adUnit = AdId.BANNER_ADID + "/ed_" + targetLabel + "/" + type;
		}
		return adUnit;
	}
	
	@Override
	public Bundle getAdBundle(String type) {
		Bundle bundle = new Bundle();
		if( isCat ){
			bundle.putString("category", catName);	
		}else if( isChannel ){
			bundle.putString("channel", channelName);	
		}else if( isEditorial ){
			
		}
		// Only category and channel put a name in the bundle; AdRow.addDefaultBundle then adds its
		// defaults for the type.
		AdRow.addDefaultBundle(bundle, type);
		return bundle;
	}
	
	int offset = 0;
	/**
	 * Starts true and turns false when a page comes back with no items.
	 */
	boolean needLoadMore = true;
	boolean isLoading = false;

	@Override
	public void _onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Equals totalItemCount when the last list row is on screen, for example first 5 + 6
		// visible = 11 of 11.
		int lastItem =  firstVisibleItem + visibleItemCount;
		
		if( (lastItem == totalItemCount) && !isLoading && needLoadMore ){
			// With no rows yet, nothing is requested, so scrolling cannot page before the first
			// load.
			if( rows.size() > 0 ){
				// offset moves forward before the request, and onLoadFail moves it back.
				offset = offset + PAGE_DATA;
				isLoading = true;
				loadFromServer();
			}
		}
	}

	@Override
	public void _onRowBtnClick(View v, ListRow listRow, Bundle bundle) {
		if( bundle.containsKey("action") ){
			String action = bundle.getString("action");
			Intent intent;
			if(  action.equalsIgnoreCase("goEditorialGroup") ){
				// This action only logs the clicked group's name.
				if( !bundle.containsKey("type") ) return;
				String type = bundle.getString("type");
				
				if( type.equalsIgnoreCase("EditorialGroup") ){
					EditorialGroup item = (EditorialGroup) bundle.getSerializable("target");
					Log.e(TAG, "clicked" + item.editorial_group_name);
				}
			}
			
			if(  action.equalsIgnoreCase("goEditorialItem") ){
				TrackingManager.startTrackButton(getFragmentActivity(), "prog", "ed", "", (String)bundle.get("targetId"));
				intent = new Intent(getFragmentActivity(), ProgrammeDetailActivity.class);
				intent.putExtra("targetId", (String)bundle.get("targetId") );
				
				// The extras follow the same category, channel, editorial priority as the tracking
				// in onResume.
				if( isCat ){
					intent.putExtra("isCat", true);
					intent.putExtra("catId", catId);
					intent.putExtra("editorialName", targetLabel);
					intent.putExtra("editorialId", targetId);
					intent.putExtra("catName", catName);
				}else if( isChannel ){
					intent.putExtra("isChannel", true);
					intent.putExtra("channelId", channelId);
					intent.putExtra("editorialName", targetLabel);
					intent.putExtra("editorialId", targetId);
					intent.putExtra("channelName", channelName);
				}else if( isEditorial ){
					intent.putExtra("isEditorial", true);
					intent.putExtra("editorialName", targetLabel);
					intent.putExtra("editorialId", targetId);
				}
				getFragmentActivity().startActivity(intent);
			}
			
			if(  action.equalsIgnoreCase("goEpisodeItem") ){
				TrackingManager.startTrackButton(App.curAct, "epi", "ed"
						, "", (String)bundle.get("targetId"));
				
				// Episodes open the episode detail screen with the same context extras as
				// programmes.
				intent = new Intent(getFragmentActivity(), ProgrammeDetailEpisodeActivity.class);
				intent.putExtra("targetId", (String)bundle.get("targetId") );
				
				if( isCat ){
					intent.putExtra("isCat", true);
					intent.putExtra("catId", catId);
					intent.putExtra("editorialName", targetLabel);
					intent.putExtra("editorialId", targetId);
					intent.putExtra("catName", catName);
				}else if( isChannel ){
					intent.putExtra("isChannel", true);
					intent.putExtra("channelId", channelId);
					intent.putExtra("editorialName", targetLabel);
					intent.putExtra("editorialId", targetId);
					intent.putExtra("channelName", channelName);
				}else if( isEditorial ){
					intent.putExtra("isEditorial", true);
					intent.putExtra("editorialName", targetLabel);
					intent.putExtra("editorialId", targetId);
				}
				
				getFragmentActivity().startActivity(intent);
			}
		}
	}
}
