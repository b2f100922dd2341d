/*
 * Shows App.favs as a grid of poster rows after App.me.getFav refreshes it. The Handler passed in
 * onReload rebuilds the rows once the fetch answers, but only if the fragment is still added. A
 * tapped poster whose action is goEditorialItem opens the programme detail screen with its
 * targetId.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.listrow.EditorialItemType1Row;
import com.ixletor.tvbmytv.listrow.TextRow;
import com.ixletor.tvbmytv.model.FlattenedEditorialGroupItem;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * The member's favourite programmes (App.me.getFav), as rows of posters; a poster opens the
 * programme.
 */
public class ProfileMyShelfFragment extends TVBListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setBack(true);
		setTitle(getString(R.string.TXT_PROFILE_My_Shelf));
		reload();
		return rootView;
	}

	@Override
	public void onInitRowType(ArrayList<String> list) {
		// The two row classes that bindInfo builds.
		list.add(EditorialItemType1Row.class.getSimpleName());
		list.add(TextRow.class.getSimpleName());
	}

	@Override
	public void onReload() {
		App.me.getFav(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isAdded()) {
					bindInfo();
				}
			}
		});
	}

	/**
	 * Stops the refresh spinner, then rebuilds rows from scratch so a reload does not duplicate
	 * them.
	 */
	void bindInfo() {
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
		}
		rows.clear();
		// Posters per row: 2 on a phone, 4 on a portrait tablet, 6 on a landscape tablet.
		int num = App.isTablet ? (App.me.isPortrait() ? 4 : 6) : 2;
		ArrayList<FlattenedEditorialGroupItem> temp = new ArrayList<FlattenedEditorialGroupItem>();
		for (FlattenedEditorialGroupItem item : App.favs) {
			temp.add(item);
			if (temp.size() == num) {
				rows.add(new EditorialItemType1Row(App.me, temp, event));
				temp = new ArrayList<FlattenedEditorialGroupItem>();
			}
		}
		// Adds the remainder row, so 5 favourites on a phone give rows of 2, 2 and 1.
		if (temp.size() > 0) {
			rows.add(new EditorialItemType1Row(App.me, temp, event));
		}
		if (App.favs.size() == 0) {
			rows.add(new TextRow(App.me, getString(R.string.TXT_PROFILE_No_Record), event));
		}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void _onRowBtnClick(View v, ListRow row, Bundle bundle) {
		// Other actions are ignored; calling equalsIgnoreCase on the literal also copes with a
		// missing action.
		if ("goEditorialItem".equalsIgnoreCase(bundle.getString("action"))) {
			Intent intent = new Intent(getActivity(), ProgrammeDetailActivity.class);
			intent.putExtra("targetId", bundle.getString("targetId"));
			startActivity(intent);
		}
	}
}
