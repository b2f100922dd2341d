/*
 * Top bar of the live screen. It inflates the tablet or phone layout into rootView before the
 * parent's onCreateView runs, then adds the shortcut bar and a search button that opens
 * SearchActivity. On phones, LivePlayerFragment sets this bar's title through LiveActivity.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.activity.SearchActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.widget.HomeShortcutManager;

public class LiveTopFragment extends TVBFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(App.isTablet){
            rootView = inflater.inflate(R.layout.fragment_live_top_tablet, container, false);
        }else {
            rootView = inflater.inflate(R.layout.fragment_live_top, container, false);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return rootView;
    }
    LiveActivity getLiveActivity(){
        return (LiveActivity)getActivity();
    }
    /**
     * Reaches the player fragment through LiveActivity, so it depends on that host activity.
     */
    LivePlayerFragment getLivePlayerFragment(){
        return getLiveActivity().livePlayerFragment;
    }

    public void initView(){
        new HomeShortcutManager(getFragmentActivity(), rootView, 2);
        setRight(R.drawable.btn_nav_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getFragmentActivity(), SearchActivity.class);
                getFragmentActivity().startActivity(i);
            }
        });
    }
}
