package com.ixletor.tvbmytv.listrow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/**
 * Banner ad slot for an ad unit and its targeting bundle. No ad is ever available here, so the
 * slot stays empty: a row of no height, or a hidden container given to initAd.
 */
public class AdRow implements ListRow, ListRow.ListRowContext {
	String adUnit;
	Bundle adBundle;
	String adType;
	ListEvent listEvent;
	int adMaxWidth;
	boolean needRefresh = false;
	View adView;

	public AdRow(Context context, ListEvent listEvent) {
		this.listEvent = listEvent;
	}

	public AdRow(Context context, String adUnit, String adType, ListEvent listEvent) {
		this(context, adUnit, new Bundle(), adType, listEvent);
	}

	public AdRow(Context context, String adUnit, Bundle adBundle, String adType, ListEvent listEvent) {
		this.adUnit = adUnit;
		this.adBundle = adBundle;
		this.adType = adType;
		this.listEvent = listEvent;
	}

	/**
	 * Adds the targeting every ad request carries: the ad type, unless the caller gave one.
	 */
	public static Bundle addDefaultBundle(Bundle bundle, String adType) {
		if (!bundle.containsKey("adtype")) {
			bundle.putString("adtype", adType);
		}
		return bundle;
	}

	/**
	 * A targeting value for tracking, "" when absent.
	 */
	public static String getAdBundleField(Bundle bundle, String key) {
		String value = bundle == null ? null : bundle.getString(key);
		return value == null ? "" : value;
	}

	public void setAdUnit(String adUnit) {
		this.adUnit = adUnit;
	}

	public void setAdBundle(Bundle adBundle) {
		this.adBundle = adBundle;
	}

	public void setAdMaxWidth(int adMaxWidth) {
		this.adMaxWidth = adMaxWidth;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	/** Uses the given view as the banner's container. */
	public void initAd(Activity activity, View container) {
		adView = container;
	}

	/** Requests a banner for adUnit; none is available, so the container is hidden. */
	public void refreshAd() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	public void destroy() {
		adView = null;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (adView == null || needRefresh) {
			adView = new FrameLayout(context);
			adView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
			refreshAd();
		}
		return adView;
	}

	@Override
	public View getView(View convertView) {
		return adView;
	}

	@Override
	public String getViewTypeName() {
		return getClass().getSimpleName() + (adType == null ? "" : adType);
	}
}
