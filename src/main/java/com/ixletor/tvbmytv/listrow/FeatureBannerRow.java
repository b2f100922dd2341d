/*
 * Builds one ViewPager of banners on the first bind and returns that same pager afterwards, so the
 * paging state and its timer survive list recycling. The scroll Runnable, posted on the pager,
 * advances one page and reposts itself while needScroll is true. startScroll cancels any pending
 * post before posting again, so only one chain runs. BannerAdapter inflates each page on demand
 * and reports taps through listEvent.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.Webmpm;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * Feature banner pager at the top of the home list. While needScroll is set it turns to the next
 * banner every 5 s. A tap sends "goMPM" with the banner as target. A null or empty list gives an
 * empty row.
 */
public class FeatureBannerRow implements ListRow, ListRow.ListRowContext {
	static final int SCROLL_DELAY = 5000;
	ArrayList<Webmpm> mpms;
	ListEvent listEvent;
	boolean needScroll = false;
	ViewPager pager;

	public FeatureBannerRow(ArrayList<Webmpm> mpms, ListEvent listEvent) {
		// A null list becomes an empty one, so later size checks need no null test.
		this.mpms = mpms == null ? new ArrayList<Webmpm>() : mpms;
		this.listEvent = listEvent;
	}

	public void setNeedScroll(boolean needScroll) {
		this.needScroll = needScroll;
	}

	public void startScroll() {
		if (pager != null) {
			pager.removeCallbacks(scroll);
			pager.postDelayed(scroll, SCROLL_DELAY);
		}
	}

	final Runnable scroll = new Runnable() {
		@Override
		public void run() {
			// Wraps to the first page after the last: with 3 banners, page 2 goes to (2+1)%3 = 0.
			// A single banner is left in place.
			if (needScroll && pager.getAdapter().getCount() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
			}
			// When needScroll is false the chain stops. Setting it back to true does not restart
			// the chain; only startScroll does.
			if (needScroll) {
				pager.postDelayed(this, SCROLL_DELAY);
			}
		}
	};

	@Override
	public View getView(Context context, View convertView) {
		if (pager == null) {
			pager = new ViewPager(context);
			// An empty list gives zero height; otherwise the height is 16:9 of the screen width,
			// so 1080 px wide gives 607 px.
			int height = mpms.isEmpty() ? 0 : App.screenWidth() * 9 / 16;
			pager.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			pager.setAdapter(new BannerAdapter());
			startScroll();
		}
		return pager;
	}

	@Override
	public View getView(View convertView) {
		// Uses the application instance as context, since this row keeps none.
		return getView(App.me, convertView);
	}

	@Override
	public String getViewTypeName() {
		return getClass().getSimpleName();
	}

	class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mpms.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Webmpm mpm = mpms.get(position);
			View page = LayoutInflater.from(container.getContext()).inflate(R.layout.part_feature_banner, container, false);
			EditorialItemType1Row.loadImg(mpm.image, (ImageView) page.findViewById(R.id.img_banner));
			((TextView) page.findViewById(R.id.txt_title)).setText(mpm.name);
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("action", "goMPM");
					bundle.putSerializable("target", mpm);
					listEvent.onRowBtnClick(v, FeatureBannerRow.this, bundle);
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
