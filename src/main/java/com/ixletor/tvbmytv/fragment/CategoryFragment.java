/*
 * Shows a screen with two tabs, categories and channels, and swaps the matching child fragment
 * into the container view. The intent extra "subMode" picks the first tab. A tab click stores the
 * position in curtab and replaces the child fragment 300 ms later. A configuration change rebuilds
 * the tab bar on the new layout and keeps the last tab clicked. initView must run after rootView
 * is inflated, and initFragments must run before initTabBar, because initTabBar ends by calling
 * changeFragment with those instances.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.SearchActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.widget.HomeShortcutManager;
import com.ixletor.tvbmytv.widget.NavTabItem;
import com.ixletor.tvbmytv.widget.PagerTextIndicator;
import com.ixletor.tvbmytv.widget.TabManager;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.ixletor.tvbmytv.widget.VelocityViewPager;

import java.util.ArrayList;
import java.util.Arrays;

public class CategoryFragment extends TVBFragment{
	
	HomeShortcutManager homeShortcutManager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Defaults to 0, the categories tab; 1 selects channels.
		subMode = getFragmentActivity().getIntent().getIntExtra("subMode", 0);
		Log.e("", "subMode" + subMode);
		if ( App.isTablet){
			rootView = inflater.inflate(R.layout.fragment_category_tablet, container, false);
		}else{
			rootView = inflater.inflate(R.layout.fragment_category, container, false);	
		}
		
		// rootView is assigned before this and before initView, which looks up the tab bar and
		// container inside it.
		super.onCreateView(inflater, container, savedInstanceState);
		initView();
		return rootView;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// curtab stays -1 until a tab is clicked, so the tab from the intent is shown again; once
		// the user has picked, for example, channels (1), the rebuilt bar reopens channels.
		if( curtab != -1 ){
			subMode = curtab;
		}
		initTabBar();
	}
	
	@Override
	public void onResume() {
		try {
			// No page view is tracked when isFromBg is set, and tracking exceptions are dropped so
			// super.onResume still runs.
			if( !getFragmentActivity().isFromBg ){
				TrackingManager.startTrackPV(getFragmentActivity(), "org", "org", null, 
						null, null, null, null, null
						, null, null, null, null, null, null, null);
			}
		} catch (Exception e) {
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		homeShortcutManager = null;
		super.onDestroy();
	}
	
	VelocityViewPager pager;
	PagerTextIndicator pagerTextIndicator;
	public void initView(){
		// The manager is kept while the fragment lives and released in onDestroy.
		if( homeShortcutManager == null ){
			homeShortcutManager = new HomeShortcutManager(getFragmentActivity(), rootView, 1);
		}
		initFragments();
		initTabBar();
		fragment_container = rootView.findViewById(R.id.fragment_container);
		setRight(R.drawable.btn_nav_search, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TrackingManager.startTrackButton(App.curAct, "srh", "org");
				Intent intent = new Intent(getFragmentActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
	}
	

	CategoryArtistFragment categoryArtistFragment;
	TabManager tabManager;
	int curtab = -1;
	
	
	View fragment_container;
	
	int subMode = 0;
	
	ArrayList<NavTabItem> tabs = new ArrayList<NavTabItem>();
	void initTabBar(){
		ArrayList<String> labels = new ArrayList<String>(Arrays.asList(
				getString(R.string.TXT_MAIN_Categories),
				getString(R.string.TXT_MAIN_Channels)
				));
		if( tabManager == null ){
			// First call builds the TabManager; later calls, such as after a configuration change,
			// re-initialise the same one against the tab_manager layout found in rootView.
			tabManager = new TabManager(getFragmentActivity(), (LinearLayout) rootView.findViewById(R.id.tab_manager), tabCallBack, labels); 
		}else{
			tabManager.init(getFragmentActivity(), (LinearLayout) rootView.findViewById(R.id.tab_manager), tabCallBack, labels);
		}
		
		changeFragment(subMode);
		tabManager.update(subMode);
	}
	
	TabManager.Callback tabCallBack = new TabManager.Callback() {
		
		@Override
		public void onClick(final Bundle bundle) {
			// The switch is posted 300 ms later on the tab bar's root view, and any exception from
			// the delayed replace is dropped.
			curtab = bundle.getInt("curTab");	
			tabManager.root.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						changeFragment(curtab);	
					} catch (Exception e) {
					}
				}
			}, 300);
		}
	};
	
	CategoryCategoryFragment categoryCategoryFragment;
	CategoryChannelFragment categoryChannelFragment;
	
	void initFragments(){
		if( categoryCategoryFragment == null ){
			categoryCategoryFragment = new CategoryCategoryFragment();
		}
		if( categoryChannelFragment == null ){
			categoryChannelFragment = new CategoryChannelFragment();
		}
		if(  categoryArtistFragment == null ){
			categoryArtistFragment = new CategoryArtistFragment();
		}
	}

	void changeFragment( int pos){
		// The runnable can fire after the fragment is detached, so the child fragment manager is
		// used only while attached.
		if( isAdded() ){
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			if( pos == 0 ){
				TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "org", "category", "");
				ft.replace(R.id.fragment_container, categoryCategoryFragment);	
			}
			if( pos == 1){
				TrackingManager.startTrackButtonOther(getFragmentActivity(), "tabOpen", "tab", "org", "channel", "");
				ft.replace(R.id.fragment_container, categoryChannelFragment);	
			}
			
			ft.addToBackStack(null);
			// Allows the commit even after instance state has been saved, which the delayed tab
			// switch can run into.
			ft.commitAllowingStateLoss();
		}
	}
}
