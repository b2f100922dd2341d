package com.ixletor.tvbmytv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.CommonFlow;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.EditorialItemType1Row;
import com.ixletor.tvbmytv.model.FlattenedEditorialGroupItem;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Programmes of the category whose path is the targetPath extra (or, with isChannel, of the
 * channel it names) from GET_PROGRAMMES, as rows of posters under the targetName title. A tap
 * opens the programme in that category or channel context.
 */
public class CategoryDetailFragment extends TVBListFragment {
	String targetPath;
	String targetName;
	boolean isCat;
	boolean isChannel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		readExtras();
		layoutRes = R.layout.fragment_list;
		apiPath = getApiPath();
		super.onCreateView(inflater, container, savedInstanceState);
		setTitle(targetName);
		setBack(true);
		reload();
		return rootView;
	}

	void readExtras() {
		targetPath = getFragmentActivity().getIntent().getStringExtra("targetPath");
		targetName = getFragmentActivity().getIntent().getStringExtra("targetName");
		isChannel = getFragmentActivity().getIntent().getBooleanExtra("isChannel", false);
		isCat = !isChannel;
	}

	String getApiPath() {
		return ServerLink.GET_PROGRAMMES;
	}

	@Override
	public void onPrepareParams(HashMap<String, String> params) {
		params.put(isChannel ? "channel" : "path", targetPath);
		super.onPrepareParams(params);
	}

	@Override
	public void onInitRowType(ArrayList<String> list) {
		list.add(EditorialItemType1Row.class.getSimpleName());
		list.add(DummyHeightRow.class.getSimpleName());
	}

	/**
	 * Posters go as many per row as EditorialItemType1Row shows: 2 on a phone, 4 or 6 on a
	 * tablet.
	 */
	@Override
	public void onLoadSuccess(Map json, Map meta) {
		ArrayList<FlattenedEditorialGroupItem> items = new Gson().fromJson(new Gson().toJson(json.get("content")), new TypeToken<ArrayList<FlattenedEditorialGroupItem>>() {
		}.getType());
		int num = App.isTablet ? (App.me.isPortrait() ? 4 : 6) : 2;
		rows.clear();
		for (int i = 0; i < items.size(); i += num) {
			rows.add(new EditorialItemType1Row(App.me, new ArrayList<FlattenedEditorialGroupItem>(items.subList(i, Math.min(i + num, items.size()))), event));
		}
		rows.add(new DummyHeightRow(App.me, "", App.dpToPx(60)));
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void _onRowBtnClick(View v, ListRow row, Bundle bundle) {
		CommonFlow.onRowBtnClick_HomeType2(getFragmentActivity(), v, row, bundle, targetName, targetPath, isCat, isChannel);
	}
}
