/*
 * Sends the user on to HomeActivity right after the layout is inflated. It passes the stored app
 * style as the "mode" extra and finishes the host activity. It also binds two layout areas. Each
 * one starts HomeActivity with a fixed mode (1 or 0), records that mode through setFirstLoaded and
 * sets the static isQuit flag before finishing.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.TVBFragmentActivity;
import com.ixletor.tvbmytv.app.App;

public class InitFragment extends TVBFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is assigned before super.onCreateView runs and before initView, which looks up
		// its child views in it.
		rootView = inflater.inflate(R.layout.fragment_init, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		
		Intent it = new Intent(getFragmentActivity(), HomeActivity.class);
		it.putExtra("mode", App.me.appStyle);
		startActivity(it);
		// Finishing the host activity takes it off the back stack, so Back from HomeActivity does
		// not return to this screen.
		getFragmentActivity().finish();
		
		initView();
		
		return rootView;
	}

	public void initView() {
		View layout_classic = rootView.findViewById(R.id.layout_classic);
		layout_classic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getFragmentActivity(), HomeActivity.class);
				// This area stores mode 1 with setFirstLoaded and passes it as the extra; the
				// other area uses 0 for both.
				it.putExtra("mode", 1);
				App.me.setFirstLoaded(1);
				getFragmentActivity();
				TVBFragmentActivity.isQuit=true;
				startActivity(it);
				getFragmentActivity().finish();
			}
		});
		View layout_super = rootView.findViewById(R.id.layout_super);
		layout_super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getFragmentActivity(), HomeActivity.class);
				it.putExtra("mode", 0);
				App.me.setFirstLoaded(0);
				getFragmentActivity();
				TVBFragmentActivity.isQuit=true;
				startActivity(it);
				getFragmentActivity().finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
