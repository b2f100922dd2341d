/*
 * Builds its list through TVBListFragment: onCreateView sets the layout and the artist endpoint,
 * then calls reload, and the reply comes back in onLoadSuccess, which regroups the flat artist
 * list into tile rows. Taps from a tile arrive in _onRowBtnClick with the artist in the bundle and
 * go on to the timeline screen.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.ArtistTimelineActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.ArtistGroupNoScrollRow;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.Map;

/**
 * Artists from GET_ARTIST as lines of tiles. A tap opens the artist's programme timeline.
 */
public class CategoryArtistFragment extends TVBListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// layoutRes and apiPath are set before super.onCreateView and reload so both are in place
		// when those run.
		layoutRes = R.layout.fragment_category_list;
		apiPath = ServerLink.GET_ARTIST;
		super.onCreateView(inflater, container, savedInstanceState);
		reload();
		return rootView;
	}

	@Override
	public void onInitRowType(ArrayList<String> list) {
		list.add(ArtistGroupNoScrollRow.class.getSimpleName());
	}

	@Override
	public void onLoadSuccess(Map json, Map meta) {
		ArrayList<Map> artists = new Gson().fromJson(new Gson().toJson(json.get("content")), new TypeToken<ArrayList<Map>>() {
		}.getType());
		// Tiles per row are 3 on a phone, 4 on a tablet in portrait and 6 in landscape. For
		// example, 14 artists on a phone give rows of 3, 3, 3, 3 and 2.
		int columns = App.isTablet ? (App.me.isPortrait() ? 4 : 6) : 3;
		rows.clear();
		for (int i = 0; i < artists.size(); i += columns) {
			// Each row gets its own copy of the slice, so it does not depend on the artists list.
			rows.add(new ArtistGroupNoScrollRow(new ArrayList<Map>(artists.subList(i, Math.min(i + columns, artists.size()))), event));
		}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void _onRowBtnClick(View v, ListRow row, Bundle bundle) {
		Intent intent = new Intent(getFragmentActivity(), ArtistTimelineActivity.class);
		// ArtistTimelineFragment reads this targetId as the artist name and sends it as the search
		// keyword.
		intent.putExtra("targetId", bundle.getString("targetId"));
		getFragmentActivity().startActivity(intent);
	}
}
