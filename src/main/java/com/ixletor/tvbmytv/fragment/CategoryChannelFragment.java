package com.ixletor.tvbmytv.fragment;

import android.content.Intent;

import com.ixletor.tvbmytv.activity.CategoryDetailActivity;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.model.CategoryItem;

/**
 * Channels tab of CategoryFragment: the channels from GET_CHANNEL, listed like categories with
 * the channel code as path. A tap opens the channel's programme listing.
 */
public class CategoryChannelFragment extends CategoryCategoryFragment {

	@Override
	String getApiPath() {
		return ServerLink.GET_CHANNEL;
	}

	@Override
	void openItem(CategoryItem item) {
		Intent intent = new Intent(getFragmentActivity(), CategoryDetailActivity.class);
		intent.putExtra("targetPath", item.path);
		intent.putExtra("targetName", item.getName());
		intent.putExtra("isChannel", true);
		getFragmentActivity().startActivity(intent);
	}
}
