/*
 * Fetches a list of named items through TVBListFragment and keeps the parsed list in items. For
 * each item it shows a text row and then a separator. A tap is matched back to its item by the
 * row's keyword, and openItem starts the listing screen. getApiPath and openItem are the two hooks
 * that CategoryChannelFragment overrides to reuse this same flow for channels.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.CategoryDetailActivity;
import com.ixletor.tvbmytv.activity.CategoryDetailFilterActivity;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.CustomTextRow;
import com.ixletor.tvbmytv.listrow.SepRow;
import com.ixletor.tvbmytv.model.CategoryItem;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.Map;

/**
 * Categories tab of CategoryFragment: the category names from GET_Category. A tap opens the
 * category's programme listing, the filtered one for listing_type "programme".
 */
public class CategoryCategoryFragment extends TVBListFragment {
	/**
	 * This list is kept so that a tapped row's keyword can be turned back into its CategoryItem.
	 * It is empty until the first load succeeds.
	 */
	ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutRes = R.layout.fragment_category_list;
		apiPath = getApiPath();
		super.onCreateView(inflater, container, savedInstanceState);
		reload();
		return rootView;
	}

	/**
	 * apiPath is read from this hook instead of being fixed, so a subclass can list other items
	 * with the same rows.
	 */
	String getApiPath() {
		return ServerLink.GET_Category;
	}

	@Override
	public void onInitRowType(ArrayList<String> list) {
		list.add(CustomTextRow.class.getSimpleName());
		list.add(SepRow.class.getSimpleName());
	}

	@Override
	public void onLoadSuccess(Map json, Map meta) {
		// Each successful load replaces the whole list, so taps always match against the latest
		// reply.
		items = new Gson().fromJson(new Gson().toJson(json.get("content")), new TypeToken<ArrayList<CategoryItem>>() {
		}.getType());
		rows.clear();
		for (CategoryItem item : items) {
			// Every item adds two rows, so n categories give 2n rows.
			rows.add(new CustomTextRow(getFragmentActivity(), item.getName(), event, 16, Color.WHITE, "goCategory"));
			rows.add(new SepRow(getFragmentActivity(), "#444444", event));
		}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void _onRowBtnClick(View v, ListRow row, Bundle bundle) {
		// Names are compared exactly and the first match wins. With duplicate names the earlier
		// item opens, and a keyword with no match does nothing.
		for (CategoryItem item : items) {
			if (item.getName().equals(bundle.getString("keyword"))) {
				openItem(item);
				return;
			}
		}
	}

	void openItem(CategoryItem item) {
		// The check ignores case, so "Programme" also opens the filter screen. A null listing_type
		// opens the plain listing.
		Intent intent = new Intent(getFragmentActivity(), "programme".equalsIgnoreCase(item.listing_type) ? CategoryDetailFilterActivity.class : CategoryDetailActivity.class);
		intent.putExtra("targetPath", item.path);
		// isChannel is not set here, so CategoryDetailFragment treats the target as a category.
		intent.putExtra("listing_type", item.listing_type);
		intent.putExtra("targetName", item.getName());
		getFragmentActivity().startActivity(intent);
	}
}
