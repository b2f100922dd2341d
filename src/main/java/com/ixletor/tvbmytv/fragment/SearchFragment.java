/*
 * Runs a search screen that has three modes, all built into the shared `rows` list that
 * `listAdapter` displays. With empty input it shows recent searches and hot searches; recent
 * searches are kept as a JSON preference of at most 10 keywords. While the user types it requests
 * autocomplete suggestions. Submitting or tapping a keyword calls `reload`, which starts the hot,
 * artist and keyword requests; their replies fill `searchProgrammeResult` and
 * `searchArtistResults` and call `bindResult`, which draws the current tab (all, programme or
 * artist). `initView` must run before `reload`, because `reload` reads `searchManager` and
 * `recentSearchList`.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.ArtistTimelineActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.ArtistGroupNoScrollRow;
import com.ixletor.tvbmytv.listrow.CustomTextRow;
import com.ixletor.tvbmytv.listrow.EditorialBannerItemRow;
import com.ixletor.tvbmytv.listrow.EditorialGroup1Row;
import com.ixletor.tvbmytv.listrow.EditorialGroup2Row;
import com.ixletor.tvbmytv.listrow.EditorialGroup3Row;
import com.ixletor.tvbmytv.listrow.EditorialGroupHeaderRow;
import com.ixletor.tvbmytv.listrow.EditorialItemType1Row;
import com.ixletor.tvbmytv.listrow.GroupArtistRow;
import com.ixletor.tvbmytv.listrow.GroupProgrammeRow;
import com.ixletor.tvbmytv.listrow.ProgrammeTwoRow;
import com.ixletor.tvbmytv.listrow.RecentSearchHorizontalRow;
import com.ixletor.tvbmytv.listrow.SepRow;
import com.ixletor.tvbmytv.listrow.TextRow;
import com.ixletor.tvbmytv.model.AutoComplete;
import com.ixletor.tvbmytv.model.FlattenedEditorialGroupItem;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.widget.SearchManager;
import com.ixletor.tvbmytv.widget.TabManager;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.util.network.ServerTaskManager;
import com.redso.androidbase.widget.list.ListRow;
import com.redso.androidbase.widget.list.ListRowAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Every binding method appends to the inherited `rows` list and then notifies `listAdapter`.
 * Callers clear `rows` first, so the list is rebuilt rather than patched.
 */
public class SearchFragment extends TVBListFragment {
	TabManager tabManager;
	SearchManager searchManager;

	/**
	 * Tab index: 0 is all, 1 is programme and 2 is artist. This matches the order of `labels` and
	 * the tracking strings sent in `tabCallBack`.
	 */
	int curTab = 0;
	/**
	 * Replaced on each hot-search reply. Each map is read for its "title" entry when it is bound.
	 */
	ArrayList<Map> searchHotResult = new ArrayList<Map>();
	/**
	 * Results are appended with `addAll` on each reply and cleared only in `reload`, so a new
	 * keyword must go through `reload` or the old results would mix in.
	 */
	ArrayList<Map> searchArtistResults = new ArrayList<Map>();
	ArrayList<FlattenedEditorialGroupItem> searchProgrammeResult = new ArrayList<FlattenedEditorialGroupItem>();
	public String searchKeyword;

	/**
	 * Holds the latest keyword-search reply. It is null if the reply has no parsable "content".
	 */
	ArrayList<FlattenedEditorialGroupItem> searchResults = new ArrayList<FlattenedEditorialGroupItem>();

	/**
	 * Newest keyword first, at most 10 entries. It stays null until `initView` loads it, so no
	 * method that reads it may run before `initView`.
	 */
	ArrayList<String> recentSearchList; 

	/**
	 * The position of each label in this list is the tab index that `TabManager` reports back as
	 * "curTab".
	 */
	ArrayList labels = new ArrayList<String>(Arrays.asList(App.me.getString(R.string.TXT_All), App.me.getString(R.string.TXT_Program), App.me.getString(R.string.TXT_Artist)));

	SearchManager.Callback searchHeaderCallBack = new SearchManager.Callback() {

		@Override
		public void close() {
			getFragmentActivity().onBackPressed();
		}
		@Override
		public void afterTextChanged(Bundle bundle) {
			// With empty input the screen returns to recent and hot searches. Otherwise an
			// autocomplete request starts; this notify runs before its reply arrives, and
			// `bindAutoComplete` refreshes the list again when the reply comes.
			searchKeyword = "";
			if(searchManager.et_input.getText().length()==0){
				rows.clear();
				bindTopSearch();
				listAdapter.notifyDataSetChanged();
				// Any exception from finding or hiding the no-result layout is swallowed, so
				// clearing the input never fails on it.
				try{
					getFragmentActivity().findViewById(R.id.layout_no_result).setVisibility(View.GONE);
				}catch(Exception e){}

			}else{
				getAutoCompleted();
				listAdapter.notifyDataSetChanged();
			}

		}
		@Override
		public void onSearch() {
			// An empty query is ignored. A non-empty one is saved as a recent search before
			// `reload` runs the searches.
			if(searchManager.et_input.getText().toString().length()!=0){
				addRecentSearch(searchManager.et_input.getText().toString());
				reload();
			}
		}
		@Override
		public void clear() {
			rows.clear();
			bindTopSearch();
			listAdapter.notifyDataSetChanged();
		}
	};

	TabManager.Callback tabCallBack = new TabManager.Callback() {

		@Override
		public void onClick(Bundle bundle) {
			// The tab switch only redraws the results already fetched; no new request is made.
			curTab = bundle.getInt("curTab");
			if (curTab == 0) {
				TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "result","all", "");
			}
			if (curTab == 1) {
				TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "result","program", "");
			}
			if (curTab == 2) {
				TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "result","artist", "");
			}
			rows.clear();
			bindResult();
			listAdapter.notifyDataSetChanged();
		}
	};


	/**
	 * `layoutRes` and `apiPath` are assigned before `super.onCreateView`. `initView` then uses
	 * `rootView`, and `reload` depends on the managers that `initView` creates, so the order of
	 * these calls must hold.
	 */
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		this.layoutRes = App.isTablet ? R.layout.fragment_search_tablet : R.layout.fragment_search;
		apiPath = ServerLink.SEARCH_BY_KEYWORD;
		super.onCreateView(inflater, container, savedInstanceState);
		initView();

		reload();

		return rootView;
	};

	@Override
	public void onPrepareParams(HashMap<String, String> params) {
		// Sends the current input text as the keyword and caps the keyword search at 100 results.
		params.put("keyword", searchManager.et_input.getText().toString());
		params.put("limit", "100");
		super.onPrepareParams(params);
	}
	/**
	 * The column counts depend on `isPortrait`, so after rotation the rows are released and
	 * dropped. After a 100 ms delay a fresh adapter and tab bar are built and the rows are rebound
	 * with the new column counts. Nothing is rebuilt when `rows` was already empty.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (rows.size() > 0) {
			release();
			rows.clear();
			listAdapter.notifyDataSetChanged();
			listView.postDelayed(new Runnable(){
				@Override
				public void run() {
					if (listAdapter != null) {
						listAdapter.notifyDataSetInvalidated();
					}
					tabManager.init(getFragmentActivity(), (LinearLayout)rootView.findViewById(R.id.tab_manager), tabCallBack,labels);
					listAdapter = null;
					listAdapter = new ListRowAdapter(listView, rows, event, rowTypeList);
					listView.setAdapter(listAdapter);
					rows.clear();
					bindResult();
				}
			}, 100);
		}

		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Dispatches on the bundle's "action". Several checks are independent ifs, so one click can
	 * match more than one branch only if the action strings overlap.
	 */
	public void _onRowBtnClick(View view, ListRow row, Bundle bundle) {
		super._onRowBtnClick(view, row, bundle);
		if (bundle.containsKey("action")) {
			String action = bundle.getString("action");
			// The "goProgramme" header of the all tab jumps to tab 1. It moves the tab highlight
			// and `curTab` together so that both stay in agreement.
			if(action.equalsIgnoreCase("goProgramme")){
				TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "result", "program", "");
				tabManager.update(1);
				curTab = 1;
				rows.clear();
				bindResult();
				listAdapter.notifyDataSetChanged();
			}
			if(action.equalsIgnoreCase("goArtist")){
				TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "result", "artist", "");
				tabManager.update(2);
				curTab = 2;
				rows.clear();
				bindResult();
				listAdapter.notifyDataSetChanged();
			}

			// Each keyword action records the keyword, puts it in the input, resets `apiPath` to
			// keyword search and reloads. The three branches differ only in the tracking label
			// they send.
			if(row instanceof CustomTextRow || row instanceof RecentSearchHorizontalRow){
				if(action.equals("searchResult_autoSuggest")){
					TrackingManager.startTrackButton(App.curAct, "result", "suggest");
					String keyword = bundle.getString("keyword");
					addRecentSearch(keyword);
					apiPath = ServerLink.SEARCH_BY_KEYWORD;
					searchManager.setText(keyword);
					searchKeyword = keyword;
					reload();
				}
				if(action.equals("searchResult")){
					String keyword = bundle.getString("keyword");
					addRecentSearch(keyword);
					apiPath = ServerLink.SEARCH_BY_KEYWORD;
					searchManager.setText(keyword);
					searchKeyword = keyword;
					reload();
				}
				if(action.equals("goTopSearch")){
					TrackingManager.startTrackButton(App.curAct, "result", "hot");
					String keyword = bundle.getString("keyword");
					addRecentSearch(keyword);
					apiPath = ServerLink.SEARCH_BY_KEYWORD;
					searchManager.setText(keyword);
					searchKeyword = keyword;
					reload();
				}

			}
			// "goRecentSearch" is accepted only from the horizontal recent-search rows.
			if(row instanceof RecentSearchHorizontalRow){
				if(action.equals("goRecentSearch")){
					TrackingManager.startTrackButton(App.curAct, "result", "recent");
					String keyword = bundle.getString("keyword");
					addRecentSearch(keyword);
					apiPath = ServerLink.SEARCH_BY_KEYWORD;
					searchManager.setText(keyword);
					searchKeyword = keyword;
					reload();
				}
			}
			// Programme tiles open the programme detail screen, and artist tiles open the artist
			// timeline. Both pass "targetId" from the bundle.
			if(action.equalsIgnoreCase("goEditorialItem")){
				TrackingManager.startTrackButton(App.curAct, "prog", "srh", "", (String) bundle.get("targetId"));
				Intent intent = new Intent(getFragmentActivity(), ProgrammeDetailActivity.class);
				intent.putExtra("targetId", (String) bundle.get("targetId"));
				getFragmentActivity().startActivity(intent);
			}
			if(action.equals("goArtistItem")){
				Intent intent = new Intent(getFragmentActivity(), ArtistTimelineActivity.class);
				intent.putExtra("targetId", (String) bundle.get("targetId"));
				getFragmentActivity().startActivity(intent);
			}

		}

	}
	/**
	 * Resets everything a new search depends on. `isKeywordSearched` goes false so the all tab
	 * cannot show "no result" before the keyword reply arrives. The accumulated result lists are
	 * emptied, and the group rows are released before `rows` is cleared.
	 */
	public void reload() {
		isKeywordSearched = false;
		searchArtistResults.clear();
		searchProgrammeResult.clear();
		release();
		rows.clear();
		listAdapter.notifyDataSetChanged();
		if (listAdapter != null) {
			listAdapter.notifyDataSetInvalidated();
		}
		listAdapter = null;
		// A new adapter replaces the old one on each reload, built from the same `rows`, `event`
		// and `rowTypeList`.
		listAdapter = new ListRowAdapter(listView, rows, event, rowTypeList);
		listView.setAdapter(listAdapter);

		// Hot and artist requests are sent even for empty input. The keyword search through
		// `super.reload` runs only when there is text.
		getHotSearch();
		getSearchArtist();
		if(searchManager.et_input.getText().toString().length()>0){
			super.reload();
		}
	}
	/**
	 * Calls `release` on each row of the four editorial group and banner types that `rows` holds.
	 * It must run before `rows` is cleared, or those rows would no longer be reachable.
	 */
	void release() {
		for(ListRow row : rows){
			if(row instanceof EditorialGroup1Row){
				((EditorialGroup1Row)row).release();
			}
			if(row instanceof EditorialGroup2Row){
				((EditorialGroup2Row)row).release();
			}
			if(row instanceof EditorialGroup3Row){
				((EditorialGroup3Row)row).release();
			}
			if(row instanceof EditorialBannerItemRow){
				((EditorialBannerItemRow)row).release();
			}
		}
	}

	@Override
	public void onInitRowType(ArrayList<String> rowTypeList) {
		// Registers the simple names of the row classes. This list is what the adapters built in
		// `reload` and `onConfigurationChanged` receive as `rowTypeList`.
		rowTypeList.add(CustomTextRow.class.getSimpleName());
		rowTypeList.add(RecentSearchHorizontalRow.class.getSimpleName());
		rowTypeList.add(SepRow.class.getSimpleName());

		rowTypeList.add(GroupProgrammeRow.class.getSimpleName());
		rowTypeList.add(GroupArtistRow.class.getSimpleName());

		rowTypeList.add(ProgrammeTwoRow.class.getSimpleName());
		rowTypeList.add(ArtistGroupNoScrollRow.class.getSimpleName());

		rowTypeList.add(EditorialItemType1Row.class.getSimpleName());

		rowTypeList.add(EditorialGroup1Row.class.getSimpleName());

		rowTypeList.add(TextRow.class.getSimpleName());
		
		rowTypeList.add(EditorialGroupHeaderRow.class.getSimpleName());
	}

	/**
	 * Moves a keyword to the front without duplicates and caps the list at 10. For example, adding
	 * "x" to a full list of 10 gives 11 entries, and the last is dropped. Re-adding an existing
	 * entry removes it first, so the size stays the same.
	 */
	public void addRecentSearch(String keyword){
		if(recentSearchList.contains(keyword)){
			recentSearchList.remove(keyword);
		}
		recentSearchList.add(0, keyword);
		if(recentSearchList.size() > 10){
			recentSearchList.remove(recentSearchList.size() - 1);
		}

		for(String recentSearch : recentSearchList){
		}

		// The whole list is saved as JSON under "search_recent", the key that `initView` reads
		// back.
		String search_recent = new Gson().toJson(recentSearchList);
		App.me.savePref("search_recent", search_recent);
	}
	public void initView(){		
		searchManager = new SearchManager((LinearLayout)rootView.findViewById(R.id.search_manager), searchHeaderCallBack);
		tabManager = new TabManager(getFragmentActivity(), (LinearLayout)rootView.findViewById(R.id.tab_manager), tabCallBack,labels);
		// Gson returns null when the stored preference is missing or empty, so the fallback below
		// starts an empty list.
		recentSearchList = new Gson().fromJson(App.me.getPref("search_recent"), new TypeToken<ArrayList<String>>(){}.getType());
		if(recentSearchList == null){
			recentSearchList = new ArrayList<String>();
		}

		TrackingManager.startTrackPV(getFragmentActivity(), "srh", "srh", null, null, null, null, null, null, null, null, null, null, null, null, null);

	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			// A result page view is tracked on resume only when the activity is not returning from
			// the background and the input is not empty. Any exception here is ignored.
			if (!getFragmentActivity().isFromBg) {
				if(searchManager.et_input.getText().length() != 0)
					TrackingManager.startTrackPV(getFragmentActivity(), "result", "srh", searchManager.et_input.getText().toString(), null, null, null, null, null, null, null, null, null, null, null, null);
			}
		}catch(Exception e){

		}
	}

	/**
	 * `isArtistSearched` is set false when an artist request starts and true on its success or
	 * error. The all tab shows "no result" only once both this and `isKeywordSearched` are true
	 * and both result lists are empty.
	 */
	boolean isArtistSearched = false;
	boolean isKeywordSearched = false;
	@Override
	public void onLoadSuccess(Map json, Map meta) {
		// Parses the "content" list and tags each item with the current input through
		// `setMatchField`. It then appends the items to the programme results and redraws the
		// current tab.
		isKeywordSearched = true;
		String objsJson = new Gson().toJson(json.get("content"));
		searchResults = new Gson().fromJson(objsJson, new TypeToken<ArrayList<FlattenedEditorialGroupItem>>(){}.getType());
		if(searchResults != null){
			for(FlattenedEditorialGroupItem item : searchResults){
				item.setMatchField(searchManager.et_input.getText().toString());
			}
			searchProgrammeResult.addAll(searchResults);
			if(searchManager.et_input.getText().length() != 0)
				TrackingManager.startTrackPV(getFragmentActivity(), "result", "srh", "result", null, null, null, null, null,null, null, null, null, null, null,searchManager.et_input.getText().toString());
			bindResult();
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * True while the recent and hot view is shown. The first bind of tab 0 afterwards clears it
	 * and sends one "all" tab tracking event.
	 */
	boolean isTopSearch = false;
	/**
	 * Never added to a layout; it is created once so its `Paint` can measure keyword widths.
	 */
	TextView tempTextView;

	public void bindTopSearch(){
		if(tempTextView == null){
			tempTextView = new TextView(rootView.getContext());
		}

		int tempWidth = 0;
		isTopSearch = true;
		tabManager.hide();
		// On phones the recent searches are a header, a separator and one horizontal row. On
		// tablets they are a centered header followed by the wrapped rows built below.
		if(recentSearchList.size()>0){
			if(!App.isTablet){
				rows.add(new CustomTextRow(getFragmentActivity(), getString(R.string.TXT_Recent_Search), event, 14, getResources().getColor(R.color.grey77),null));
				rows.add(new SepRow(getFragmentActivity(), "#444444", event));
				rows.add(new RecentSearchHorizontalRow(getFragmentActivity(), recentSearchList,event));
			}else{
				rows.add(new CustomTextRow(getFragmentActivity(), getString(R.string.TXT_Recent_Search), event, 14, getResources().getColor(R.color.grey77),null,Gravity.CENTER));
			}
		}
		// Greedy wrap. If the limit were 400 px and the widths were 150, 200 and 100, the first
		// two share a row (350). The third would make 450, so the row is flushed and a new row
		// starts at 100. The `data.size() > 0` guard lets a single over-wide keyword take a row
		// alone.
		if (App.isTablet) {
			// split recent searches into rows no wider than 400dp
			ArrayList<String> data = new ArrayList<String>();
			for (int i = 0; i < recentSearchList.size(); i++) {
				String recentSearch = recentSearchList.get(i);
				int textWidth = getTextWidth(tempTextView, recentSearch);
				if(tempWidth + textWidth > App.dpToPx(400) && data.size() > 0){
					rows.add(new RecentSearchHorizontalRow(getFragmentActivity(), data,event));
					data = new ArrayList<String>();
					data.add(recentSearchList.get(i));
					tempWidth = textWidth;
				}else{
					tempWidth += textWidth;
					data.add(recentSearchList.get(i));
				}
			}
			if (data.size() > 0) {
				rows.add(new RecentSearchHorizontalRow(getFragmentActivity(), data,event));
			}
		}
		if(!App.isTablet)
		rows.add(new CustomTextRow(getFragmentActivity(), getString(R.string.TXT_Top_Search), event, 14, getResources().getColor(R.color.grey77),null));
		else
			rows.add(new CustomTextRow(getFragmentActivity(), getString(R.string.TXT_Top_Search), event, 14, getResources().getColor(R.color.grey77),null,Gravity.CENTER));
		if(!App.isTablet)
		rows.add(new SepRow(getFragmentActivity(), "#444444", event));
		bindHotSearch();
	} 
	/**
	 * Phones get one text row per hot keyword, with separators between them. Tablets get the same
	 * width-limited wrapping as recent searches. Every entry must carry a "title", or `toString`
	 * throws.
	 */
	public void bindHotSearch(){
		if(tempTextView == null){
			tempTextView = new TextView(rootView.getContext());
		}

		int tempWidth = 0;

		isTopSearch = true;
		tabManager.hide();
		if(searchHotResult.size()>0){
			if(!App.isTablet){
				addTextItem(searchHotResult, "goTopSearch", "title");
			}
		}
		if (App.isTablet) {
			// split hot searches into rows no wider than 400dp
			ArrayList<String> data = new ArrayList<String>();
			for (int i = 0; i < searchHotResult.size(); i++) {
				Map hotResult = searchHotResult.get(i);
				int textWidth = getTextWidth(tempTextView, hotResult.get("title").toString());
				if(tempWidth + textWidth > App.dpToPx(400) && data.size() > 0){
					rows.add(new RecentSearchHorizontalRow(getFragmentActivity(), data,event, "goTopSearch"));
					data = new ArrayList<String>();
					data.add(searchHotResult.get(i).get("title").toString());
					tempWidth = textWidth;
				}else{
					tempWidth += textWidth;
					data.add(searchHotResult.get(i).get("title").toString());
				}
			}
			if (data.size() > 0) {
				rows.add(new RecentSearchHorizontalRow(getFragmentActivity(), data,event, "goTopSearch"));
			}
		}
	} 
	/**
	 * `getTextBounds` gives the tight rectangle around the drawn glyphs in pixels, using the text
	 * size of the given view's `Paint`. Only its width is returned.
	 */
	public int getTextWidth(TextView textView, String text)
	{
		Rect bounds = new Rect();
		Paint textPaint = textView.getPaint();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		bounds.height();
		return bounds.width();
	}

	/**
	 * Each request replaces `stm`. On success the hot list is replaced and `bindResult` runs;
	 * `bindResult` shows the hot list only while the input is empty.
	 */
	public void getHotSearch(){
		stm = new ServerTaskManager();
		HashMap<String, String> params = App.me.serverParams();
		stm.startTask(ServerLink.GET_HOT_SEARCH, params, new TVBServerTaskListener(){
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(String data) {
				String objsJson = new Gson().toJson(json.get("content"));
				searchHotResult = new Gson().fromJson(objsJson, new TypeToken<ArrayList<Map>>(){}.getType());
				bindResult();
			}
			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}

	public void getAutoCompleted(){
		stm = new ServerTaskManager();
		HashMap<String, String> params = App.me.serverParams();
		// The keyword at request time is captured so that `bindAutoComplete` can discard a reply
		// once the input has changed.
		final String keyword = searchManager.et_input.getText().toString();
		params.put("keyword", searchManager.et_input.getText().toString());
		stm.startTask(ServerLink.AUTO_COMPLETE, params, new TVBServerTaskListener(){
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(String data) {
				bindAutoComplete(keyword,json);
				listAdapter.notifyDataSetChanged();
			}
			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}
	int artistSearchCount = 0;
	public void getSearchArtist(){
		stm = new ServerTaskManager();
		// Only the latest artist search is bound; the answer of an earlier one still in flight is dropped.
		final int artistSearch = ++artistSearchCount;
		HashMap<String, String> params = App.me.serverParams();
		params.put("keyword", searchManager.et_input.getText().toString());
		stm.startTask(ServerLink.SEARCH_BY_ARTIST, params, new TVBServerTaskListener(){
			@Override
			public void onStart() {
				// Reset at request start, so an empty artist list is not taken as final until this
				// request ends.
				isArtistSearched = false;
			}
			@Override
			public void onSuccess(String data) {
				// Only the reply whose number matches `artistSearchCount` is used, and
				// `isArtistSearched` is left as set by the newer request.
				if(artistSearch != artistSearchCount) return;
				isArtistSearched = true;
				bindSearchArtistResult(json);
				listAdapter.notifyDataSetChanged();
			}
			@Override
			public void onError(String result, String code, String msg) {
				// An error counts as finished, so with no programme results either, the all tab
				// can still show "no result".
				isArtistSearched = true;
			}
		});
	}
	public void bindAutoComplete(String keyword, Map json){
		// ignore responses for a keyword that is no longer in the input
		if(keyword != null && keyword.equalsIgnoreCase(searchManager.et_input.getText().toString())){
			// Suggestions replace all rows and hide the tabs. Cast names come first, then a
			// separator, then programme names, each read from its "name" field.
			tabManager.hide();
			rows.clear();
			listAdapter.notifyDataSetChanged();
			String objsJson = new Gson().toJson(json.get("content"));
			AutoComplete autoComplete = new Gson().fromJson(objsJson, new TypeToken<AutoComplete>(){}.getType());
			addTextItem(autoComplete.cast, "searchResult_autoSuggest", "name");
			rows.add(new SepRow(getFragmentActivity(), "#444444", event));
			addTextItem(autoComplete.programme, "searchResult_autoSuggest", "name");

		}


	}
	/**
	 * Always starts from a single separator row. With empty input it draws recent and hot
	 * searches; otherwise it draws the tab in `curTab` from the results gathered so far. It can
	 * run several times per search as each reply arrives.
	 */
	public void bindResult(){
		tabManager.show();
		rows.clear();
		rows.add(new SepRow(getFragmentActivity(), "#444444", event));
		if(searchManager.et_input.getText().toString().length() == 0){
			bindTopSearch();
		}else{
			switch (curTab) {
			case 0:
				if(isTopSearch){
					isTopSearch = false;
					TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "result", "all", "");
				}
				// The all tab previews at most 10 programmes (indices 0 to 9). For example, 25
				// results show 10, and the "goProgramme" header opens the full list in tab 1.
				if(searchProgrammeResult.size() > 0 ) {
					rows.add(new EditorialGroupHeaderRow(App.me, "goProgramme", null, getString(R.string.TXT_Program), "#ffffff",  event));
					rows.add(new SepRow(getFragmentActivity(), "#444444", event));
					ArrayList<FlattenedEditorialGroupItem> localSearchProgrammeResult = new ArrayList<FlattenedEditorialGroupItem>();

					for(int i=0; i< searchProgrammeResult.size(); i++){
						if(i<=9){
							localSearchProgrammeResult.add(searchProgrammeResult.get(i));
						}
					}
					EditorialGroup1Row row = new EditorialGroup1Row(App.me, null, localSearchProgrammeResult, rows.size() -1, event);	
					row.setForceReload(true);
					row.setChangeTypeName(false);
					rows.add(row);
				}
				// Artists follow the same rule: at most 10 previewed, laid out with
				// `getArtistColumnNum` columns, and the "goArtist" header opens tab 2.
				if(searchArtistResults.size() > 0){
					rows.add(new EditorialGroupHeaderRow(App.me, "goArtist", null, getString(R.string.TXT_Artist), "#ffffff",  event));
					rows.add(new SepRow(getFragmentActivity(), "#444444", event));
					ArrayList<Map> localSearchArtistResults = new ArrayList<Map>();

					for(int i=0; i< searchArtistResults.size(); i++){
						if(i<=9){
							localSearchArtistResults.add(searchArtistResults.get(i));
						}
					}

					GroupArtistRow row = new GroupArtistRow(App.me, localSearchArtistResults, getArtistColumnNum(), event);
					row.setForceReload(true);
					row.setChangeTypeName(false);
					rows.add(row);
				}
				// "No result" appears only when both lists are empty, the recent and hot view is
				// not shown, and both the artist and keyword searches have finished. Otherwise the
				// layout is hidden.
				if(searchProgrammeResult.size()==0 && searchArtistResults.size()==0 && !isTopSearch  && isArtistSearched && isKeywordSearched){
					getFragmentActivity().findViewById(R.id.layout_no_result).setVisibility(View.VISIBLE);
					getFragmentActivity().findViewById(R.id.layout_no_result).setBackgroundColor(Color.BLACK);
					((TextView)getFragmentActivity().findViewById(R.id.text_no_result)).setText(getString(R.string.TXT_MSG_Search_No_Result));
					((TextView)getFragmentActivity().findViewById(R.id.text_no_result)).setTextColor(Color.WHITE);
				}
				else{
					getFragmentActivity().findViewById(R.id.layout_no_result).setVisibility(View.GONE);
				}
				break;

			// Splits the programmes into rows of `getProgrammeColumnNum` items. On a phone (2
			// columns), 5 items become [1,2], [3,4] and a short last row [5].
			case 1:
				ArrayList<FlattenedEditorialGroupItem> temp = new ArrayList<FlattenedEditorialGroupItem>();
				int rowCount = 0;
				for (FlattenedEditorialGroupItem item : searchProgrammeResult) {

					if (temp.size() < getProgrammeColumnNum()) {
						temp.add(item);
					}
					if (temp.size() == getProgrammeColumnNum()) {
						rows.add(new EditorialItemType1Row(App.me, temp, event));
						rowCount++;
						temp = new ArrayList<FlattenedEditorialGroupItem>();
					}
				}
				if (temp.size() > 0 && temp.size() < getProgrammeColumnNum()) {
					rows.add(new EditorialItemType1Row(App.me, temp, event));
				}
				// Unlike the all tab, this tab shows "no result" as soon as the programme list is
				// empty, even before a reply arrives.
				if(searchProgrammeResult.size() == 0){
					getFragmentActivity().findViewById(R.id.layout_no_result).setVisibility(View.VISIBLE);
					getFragmentActivity().findViewById(R.id.layout_no_result).setBackgroundColor(Color.BLACK);
					((TextView)getFragmentActivity().findViewById(R.id.text_no_result)).setText(getString(R.string.TXT_MSG_Search_No_Result));
					((TextView)getFragmentActivity().findViewById(R.id.text_no_result)).setTextColor(Color.WHITE);
				}
				else{
					getFragmentActivity().findViewById(R.id.layout_no_result).setVisibility(View.GONE);
				}
				break;
			// Artists are chunked the same way. With 3 phone columns, 7 artists give rows of 3, 3
			// and 1.
			case 2:
				ArrayList<Map> temp1 = new ArrayList<Map>();
				int rowCount1 = 0;
				for (Map item : searchArtistResults) {
					if (temp1.size() < getArtistColumnNum()) {
						temp1.add(item);
					}
					if (temp1.size() == getArtistColumnNum()) {
						rows.add(new ArtistGroupNoScrollRow(temp1, event));
						rowCount1++;
						temp1 = new ArrayList<Map>();
					}
				}
				if (temp1.size() > 0 && temp1.size() < getArtistColumnNum()) {
					rows.add(new ArtistGroupNoScrollRow(temp1, event));
				}
				if(searchArtistResults.size() == 0){
					getFragmentActivity().findViewById(R.id.layout_no_result).setVisibility(View.VISIBLE);
					getFragmentActivity().findViewById(R.id.layout_no_result).setBackgroundColor(Color.BLACK);
					((TextView)getFragmentActivity().findViewById(R.id.text_no_result)).setText(getString(R.string.TXT_MSG_Search_No_Result));
					((TextView)getFragmentActivity().findViewById(R.id.text_no_result)).setTextColor(Color.WHITE);
				}
				else{
					getFragmentActivity().findViewById(R.id.layout_no_result).setVisibility(View.GONE);
				}
				
				break;

			}
		}
		listAdapter.notifyDataSetChanged();
	}
	/**
	 * Reads the "cast" list inside "content", appends it to the artist results, shows the tabs and
	 * redraws.
	 */
	public void bindSearchArtistResult(Map json) {
		tabManager.show();
		String objsJson = new Gson().toJson(json.get("content"));
		Map content = new Gson().fromJson(objsJson, new TypeToken<Map>(){}.getType());
		String objsCast = new Gson().toJson(content.get("cast"));
		ArrayList<Map> searchResults = new Gson().fromJson(objsCast, new TypeToken<ArrayList<Map>>(){}.getType());
		searchArtistResults.addAll(searchResults);
		bindResult();
			
	}

	/**
	 * Adds one text row per entry, using that entry's `field` value, with separators only between
	 * entries. For example, 3 entries give 5 rows.
	 */
	public void addTextItem(ArrayList<Map> list, String action, String field){
		for (int i = 0; i < list.size(); i++) {
			rows.add(new CustomTextRow(getFragmentActivity(), list.get(i).get(field).toString(), event, 16, getResources().getColor(R.color.white),  action));
			if (i < list.size() - 1) {
				rows.add(new SepRow(getFragmentActivity(), "#444444", event));
			}
		}
	}
	/**
	 * Tablets use 4 columns in portrait and 6 in landscape for both artists and programmes. Phones
	 * use 3 columns for artists and 2 for programmes.
	 */
	public int getArtistColumnNum(){
		return App.isTablet ? (App.me.isPortrait() ? 4 : 6) : 3;
	}

	public int getProgrammeColumnNum(){
		return App.isTablet ? (App.me.isPortrait() ? 4 : 6) : 2;
	}

}
