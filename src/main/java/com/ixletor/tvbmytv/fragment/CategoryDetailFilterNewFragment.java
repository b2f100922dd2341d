/*
 * Loads in two stages through the single apiPath field. The first reply holds the filters: one
 * TabRow is built per filter, apiPath switches to the programme endpoint, and loading runs again.
 * Every later load, including those after a tab tap, asks for programmes. onPrepareParams adds
 * each chosen option, and the tab rows are put back on top after the parent rebuilds the poster
 * rows.
 */
package com.ixletor.tvbmytv.fragment;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.TabRow;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A category's programmes with its filters: GET_FILTER gives the filters (a key and options), each
 * shown as a tab bar whose first tab is "All"; the programmes (GET_PROGRAMMES) are then loaded
 * for the chosen options, again after each tab change.
 */
public class CategoryDetailFilterNewFragment extends CategoryDetailFragment {
	/**
	 * filters and filterRows run in parallel: filterRows at index i is the tab bar for filters at
	 * index i.
	 */
	ArrayList<Map> filters = new ArrayList<Map>();
	ArrayList<TabRow> filterRows = new ArrayList<TabRow>();

	@Override
	String getApiPath() {
		return ServerLink.GET_FILTER;
	}

	@Override
	public void onInitRowType(ArrayList<String> list) {
		super.onInitRowType(list);
		list.add(TabRow.class.getSimpleName());
	}

	@Override
	public void onPrepareParams(HashMap<String, String> params) {
		for (int i = 0; i < filterRows.size(); i++) {
			int pos = filterRows.get(i).curtab;
			// Tab 0 is "All" and sends no parameter, while tab k maps to option k-1. For example,
			// tab 2 sends the second option's value under that filter's key.
			if (pos > 0) {
				params.put("" + filters.get(i).get("key"), "" + options(i).get(pos - 1).get("value"));
			}
		}
		super.onPrepareParams(params);
	}

	ArrayList<Map> options(int filter) {
		return (ArrayList<Map>) filters.get(filter).get("options");
	}

	@Override
	public void onLoadSuccess(Map json, Map meta) {
		// apiPath equals GET_FILTER only on the first reply, because it is switched below.
		if (apiPath.equals(ServerLink.GET_FILTER)) {
			filters = new Gson().fromJson(new Gson().toJson(json.get("content")), new TypeToken<ArrayList<Map>>() {
			}.getType());
			filterRows.clear();
			for (int i = 0; i < filters.size(); i++) {
				ArrayList<String> labels = new ArrayList<String>();
				labels.add(getString(R.string.TXT_All));
				for (Map option : options(i)) {
					labels.add("" + option.get("name"));
				}
				filterRows.add(new TabRow(getFragmentActivity(), labels, event, 0));
			}
			// From here on, reloads never fetch the filters again, so the same TabRow objects and
			// their chosen tabs are kept.
			apiPath = ServerLink.GET_PROGRAMMES;
			loadFromServer();
			return;
		}
		super.onLoadSuccess(json, meta);
		// The parent clears rows on every load, so the tab bars must be added again at the top
		// each time.
		rows.addAll(0, filterRows);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void _onRowBtnClick(View v, ListRow row, Bundle bundle) {
		if (row instanceof TabRow) {
			// This reloads the programmes, and onPrepareParams reads every TabRow's curtab to
			// build the new parameters.
			loadFromServer();
		} else {
			super._onRowBtnClick(v, row, bundle);
		}
	}
}
