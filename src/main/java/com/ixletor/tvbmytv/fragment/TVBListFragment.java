package com.ixletor.tvbmytv.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.redso.androidbase.util.network.ServerTaskManager;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;
import com.redso.androidbase.widget.list.ListRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the list screens. A subclass sets layoutRes and apiPath before calling onCreateView,
 * which inflates the layout (with the ids of fragment_list) and sets up the list of rows, pull to
 * refresh and the title bar. reload() then loads apiPath with the parameters of onPrepareParams
 * and hands the answer to onLoadSuccess (a failure to onLoadFail); an empty apiPath loads nothing by itself.
 */
public class TVBListFragment extends TVBFragment {
	public int layoutRes = R.layout.fragment_list;
	public String apiPath = "";
	public boolean isListReuse = true;
	public boolean needPullToRefresh = true;

	public ArrayList<ListRow> rows = new ArrayList<ListRow>();
	public ArrayList<String> rowTypeList = new ArrayList<String>();
	public ListRowAdapter listAdapter;
	public ListView listView;
	public SwipeRefreshLayout swipeLayout;
	public ServerTaskManager stm = new ServerTaskManager();
	public ListEvent event = new ListEvent() {
		public void onRowBtnClick(View v, ListRow row, Bundle data) {
			_onRowBtnClick(v, row, data);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(layoutRes, container, false);
		if (rowTypeList.isEmpty()) {
			onInitRowType(rowTypeList);
		}
		listView = (ListView) rootView.findViewById(R.id.listview);
		listAdapter = new ListRowAdapter(listView, rows, event, rowTypeList);
		listAdapter.setIsReuse(isListReuse);
		if (listView != null) {
			listView.setAdapter(listAdapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					_onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			});
		}
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		if (swipeLayout != null) {
			swipeLayout.setEnabled(needPullToRefresh);
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				public void onRefresh() {
					reload();
				}
			});
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void setIsListReuse(boolean isListReuse) {
		this.isListReuse = isListReuse;
	}

	public void reload() {
		onReload();
	}

	/** What a reload loads: apiPath, unless a subclass loads otherwise. */
	public void onReload() {
		loadFromServer();
	}

	/** Loads apiPath (nothing when it is empty); the answer goes to onLoadSuccess. */
	public void loadFromServer() {
		if (apiPath == null || apiPath.length() == 0) {
			return;
		}
		HashMap<String, String> params = App.me.serverParams();
		onPrepareParams(params);
		stm.startTask(ServerLink.SERVER_PREFIX + apiPath, params, new TVBServerTaskListener() {
			@Override
			public void onStart() {
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(true);
				}
			}

			@Override
			public void onSuccess(String result) {
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
				}
				if (isAdded()) {
					onLoadSuccess(json, (Map) json.get("meta"));
				}
			}

			@Override
			public void onError(String result, String code, String msg) {
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
				}
				onLoadFail();
			}
		});
	}

	/** Adds this screen's parameters to the request. */
	public void onPrepareParams(HashMap<String, String> params) {
	}

	/** Registers the row type names the list shows (their getViewTypeName). */
	public void onInitRowType(ArrayList<String> list) {
	}

	/** The loaded answer: json is the whole response, meta its "meta" part. */
	public void onLoadSuccess(Map json, Map meta) {
	}

	/** The load failed: no answer, or an error answer. */
	public void onLoadFail() {
	}

	public void _onRowBtnClick(View v, ListRow row, Bundle data) {
	}

	public void _onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** Pull to refresh on or off. */
	public void setPTR() {
		if (swipeLayout != null) {
			swipeLayout.setEnabled(true);
		}
	}

	public void setNoPTR() {
		if (swipeLayout != null) {
			swipeLayout.setEnabled(false);
		}
	}

	public void showLoading() {
		if (find(R.id.layout_loading) != null) {
			find(R.id.layout_loading).setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading() {
		if (find(R.id.layout_loading) != null) {
			find(R.id.layout_loading).setVisibility(View.GONE);
		}
	}

	public void showMsg(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
