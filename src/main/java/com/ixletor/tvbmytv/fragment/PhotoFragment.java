/*
 * Shows a swipeable set of images whose URLs and starting index come from the host activity's
 * intent extras "urls" and "pos". onCreateView inflates the layout and then calls initView.
 * initView wires the back button to finish the activity, reads both extras and builds the pager.
 * Each page inflates its own view, sizes the image from the screen width and loads its URL by
 * position through AppImageLoader.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.util.AppImageLoader;

import java.util.ArrayList;

public class PhotoFragment extends TVBFragment {

    ViewPager pager;

    ArrayList<String> urls = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo,container,false);
        super.onCreateView(inflater,container,savedInstanceState);
        initView();

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void initView() {
        // Yields null when the extra is absent; the adapter then shows a single page with an empty
        // URL.
        urls = (ArrayList<String>) getActivity().getIntent().getSerializableExtra("urls");
        ImageView img_back = (ImageView)rootView.findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // Defaults to the first page when no position is passed.
        pos = getActivity().getIntent().getIntExtra("pos",0);
        initPager();
    }

    /**
     * Page to open first, read from the intent before initPager uses it.
     */
    int pos = 0;


    void initPager() {
        PhotoPagerAdapter adapter = new PhotoPagerAdapter();

        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Called after setAdapter because the pager can only jump to pos once it has pages.
        pager.setCurrentItem(pos);
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list still gives one page, which loads an empty URL; an empty list gives zero
            // pages.
            return urls == null ? 1 : urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_photo_inner, null);
            loadImage(root, position);
            container.addView(root);
            return root;
        }

        public void loadImage(View view, int position) {
            ImageView img = (ImageView) view.findViewById(R.id.img);
            // Height follows a 90:150 width-to-height ratio over the screen width minus 96 dp. At
            // 1080 px wide with 96 dp = 288 px, that gives (1080-288)*150/90 = 1320.
            img.getLayoutParams().height = (int) ((App.screenWidth() - App.dpToPx(96)) * 150.0f / 90.0f);
            String url = "";
            // Positions past the end of the list fall back to an empty URL instead of throwing.
            if (urls != null && urls.size() > position) {
                url = urls.get(position);
            }
            AppImageLoader.loadImgOrg(url,img);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged rather than
            // keeping existing ones.
            return POSITION_NONE;
        }
    }

}
