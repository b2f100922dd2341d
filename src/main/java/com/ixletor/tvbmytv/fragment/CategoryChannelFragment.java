package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.activity.CategoryDetailActivity;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.model.LiveChannel;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.Map;

/**
 * Channels tab of CategoryFragment: the channel titles from GET_CHANNEL. A tap opens the
 * channel's programme listing.
 */
public class CategoryChannelFragment extends CategoryCategoryFragment {
	ArrayList<LiveChannel> channels = new ArrayList<LiveChannel>();

	@Override
	String getApiPath() {
		return ServerLink.GET_CHANNEL;
	}

	@Override
	public void onLoadSuccess(Map json, Map meta) {
		channels = new Gson().fromJson(new Gson().toJson(json.get("content")), new TypeToken<ArrayList<LiveChannel>>() {
		}.getType());
		rows.clear();
		for (LiveChannel channel : channels) {
			addNameRow(channel.title.getTitle());
		}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void _onRowBtnClick(View v, ListRow row, Bundle bundle) {
		for (LiveChannel channel : channels) {
			if (channel.title.getTitle().equals(bundle.getString("keyword"))) {
				Intent intent = new Intent(getFragmentActivity(), CategoryDetailActivity.class);
				intent.putExtra("targetPath", channel.getChannelString());
				intent.putExtra("targetName", channel.title.getTitle());
				intent.putExtra("isChannel", true);
				getFragmentActivity().startActivity(intent);
				return;
			}
		}
	}
}
