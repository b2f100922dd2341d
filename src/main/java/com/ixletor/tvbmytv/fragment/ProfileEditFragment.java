/*
 * Builds a profile-editing screen from fixed values. A header goes into its own container. The
 * main list holds three ProfileTextInfo rows (email, mobile, change password) separated by grey
 * dividers, then an inflated info block, then five ProfileBaseTextInfo rows for surname, first
 * name, gender, birthday and country. onCreateView inflates the layout, runs initView, then sets
 * the back button, the title and a Save action. Every row click callback is empty, and the row
 * widgets are given list_container but not added to it by this code.
 */
package com.ixletor.tvbmytv.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.widget.ProfileBaseTextInfo;
import com.ixletor.tvbmytv.widget.ProfileTextInfo;

public class ProfileEditFragment extends TVBFragment {

    boolean isBack = false;

    /**
     * Rows go into list_container; list_header_container holds only the header inflated in
     * initView.
     */
    LinearLayout list_container, list_header_container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        initView();
        setBack(true);
        setTitle("Edit Profile");
        // Save only closes the activity; no field values are read or written here.
        setRight("Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return rootView;
    }

    public void initView() {
        list_container = (LinearLayout) rootView.findViewById(R.id.list_container);
        list_header_container = (LinearLayout) rootView.findViewById(R.id.list_header_container);
        View header_view = LayoutInflater.from(getActivity()).inflate(R.layout.part_profile_edit_header, null);
        list_header_container.addView(header_view);

        // Rows are created interleaved with addView calls for the separators. Keep this order when
        // inserting rows, since the widgets receive list_container directly.
        ProfileTextInfo email = new ProfileTextInfo(0, "user@mail.example", "UNVERIFIED", list_container, new ProfileTextInfo.Callback() {
            @Override
            public void onClick(ProfileTextInfo block) {

            }
        });

        View sep1 = LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null);
        // Each separator needs its own inflation because a View can have only one parent; both are
        // tinted the same grey.
        sep1.findViewById(R.id.layout_sep).setBackgroundColor(Color.parseColor("#aaaaaa"));
        list_container.addView(sep1);

        ProfileTextInfo mobile = new ProfileTextInfo(0, "+852 00000000", "UNVERIFIED", list_container, new ProfileTextInfo.Callback() {
            @Override
            public void onClick(ProfileTextInfo block) {

            }
        });

        View sep2 = LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null);
        sep2.findViewById(R.id.layout_sep).setBackgroundColor(Color.parseColor("#aaaaaa"));
        list_container.addView(sep2);

        ProfileTextInfo password = new ProfileTextInfo(0, "Change password", "", list_container, new ProfileTextInfo.Callback() {
            @Override
            public void onClick(ProfileTextInfo block) {

            }
        });

        // This block sits between the three account rows and the personal-detail rows.
        View fb_info_view = LayoutInflater.from(getActivity()).inflate(R.layout.part_profile_fb_info, null);
        list_container.addView(fb_info_view);

        // Personal-detail rows use ProfileBaseTextInfo, whose callback takes no argument, unlike
        // the ProfileTextInfo callback, which receives the clicked block.
        ProfileBaseTextInfo surnanem = new ProfileBaseTextInfo("Surname", "Doe", list_container, new ProfileBaseTextInfo.Callback() {
            @Override
            public void onClick() {

            }
        });

        ProfileBaseTextInfo firstName = new ProfileBaseTextInfo("First Name", "Jane", list_container, new ProfileBaseTextInfo.Callback() {
            @Override
            public void onClick() {

            }
        });

        ProfileBaseTextInfo gender = new ProfileBaseTextInfo("Gender", "Female", list_container, new ProfileBaseTextInfo.Callback() {
            @Override
            public void onClick() {

            }
        });

        ProfileBaseTextInfo birthday = new ProfileBaseTextInfo("Birthday", "14 Sep 1989", list_container, new ProfileBaseTextInfo.Callback() {
            @Override
            public void onClick() {

            }
        });

        ProfileBaseTextInfo country = new ProfileBaseTextInfo("Country", "Hong Kong", list_container, new ProfileBaseTextInfo.Callback() {
            @Override
            public void onClick() {

            }
        });

    }
}
