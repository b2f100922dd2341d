package com.ixletor.tvbmytv.fragment;

import com.ixletor.tvbmytv.app.ServerLink;

import java.util.HashMap;

/**
 * Programmes of the artist named by the targetId extra, from GET_ARTIST_PROGRAMME, under the
 * artist's name; a tap opens the programme in no category or channel context.
 */
public class ArtistTimelineFragment extends CategoryDetailFragment {

	@Override
	void readExtras() {
		targetName = targetPath = getFragmentActivity().getIntent().getStringExtra("targetId");
	}

	@Override
	String getApiPath() {
		return ServerLink.GET_ARTIST_PROGRAMME;
	}

	@Override
	public void onPrepareParams(HashMap<String, String> params) {
		params.put("keyword", targetName);
		super.onPrepareParams(params);
	}
}
