/*
 * Fills a read-only "about" screen with five label/value rows: app version, last update, app
 * owner, device model and OS release. A separator sits between each pair of rows. onCreateView
 * inflates the layout and calls initView, which clears list_container and then adds the rows and
 * separators in a fixed order.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.widget.ProfileTextInfo;

public class SettingAboutUsFragment extends TVBFragment {


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Tablets get their own layout. rootView must be set before initView, which looks up
        // list_container inside it.
        rootView = inflater.inflate(App.isTablet ? R.layout.fragment_setting_about_tablet : R.layout.fragment_setting_about, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        setBack(true);
        initView();
        setTitle(this.getString(R.string.TXT_INFO_About_Us));
        return rootView;
    }

    LinearLayout list_header_container;
    LinearLayout list_container;
    boolean isBack = false;

    public void initView() {
        list_container = (LinearLayout) rootView.findViewById(R.id.list_container);
        // Clearing the container first means a repeat call to initView rebuilds the list instead
        // of adding a second copy of every row.
        list_container.removeAllViews();
        View view;
        String versionName = "";
        try {
            // Reads the app's own package version. If the lookup throws NameNotFoundException,
            // versionName stays "" and the row is still shown with an empty value.
            PackageInfo pInfo = App.me.getPackageManager().getPackageInfo(App.me.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Every row gets an empty click callback, so tapping a row does nothing.
        new ProfileTextInfo(0,this.getString(R.string.TXT_INFO_Version), versionName, false, list_container, new ProfileTextInfo.Callback() {
            @Override
            public void onClick(ProfileTextInfo view) {
            }
        });
        // Each separator is added before the row that follows it, so the list gets four separators
        // between five rows and none at either end.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null);
        list_container.addView(view);
        new ProfileTextInfo(0,this.getString(R.string.TXT_INFO_Last_Update), ServerLink.LAST_UPDATE, false, list_container, new ProfileTextInfo.Callback() {
            @Override
            public void onClick(ProfileTextInfo view) {
            }
        });

        view = LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null);
        list_container.addView(view);
        new ProfileTextInfo(0,this.getString(R.string.TXT_INFO_App_Owner), "Northwind Media Co.", false, list_container, new ProfileTextInfo.Callback() {
            @Override
            public void onClick(ProfileTextInfo view) {
            }
        });

        view = LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null);
        list_container.addView(view);
        // Device model and OS release come straight from the platform's Build fields at the moment
        // the list is built.
        new ProfileTextInfo(0,this.getString(R.string.TXT_INFO_Device_Type), Build.MODEL, false, list_container, new ProfileTextInfo.Callback() {
            @Override
            public void onClick(ProfileTextInfo view) {
            }
        });

        view = LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null);
        list_container.addView(view);
        new ProfileTextInfo(0,this.getString(R.string.TXT_INFO_Os_Version), Build.VERSION.RELEASE, false, list_container, new ProfileTextInfo.Callback() {
            @Override
            public void onClick(ProfileTextInfo view) {
            }
        });
    }
}
