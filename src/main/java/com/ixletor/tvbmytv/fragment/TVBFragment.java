package com.ixletor.tvbmytv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.TVBFragmentActivity;
import com.ixletor.tvbmytv.app.AdId;

/**
 * Base of every screen fragment. A subclass inflates rootView before calling onCreateView, which
 * then sets up the title bar (layout part_title_bar) if the view has one.
 */
public class TVBFragment extends Fragment {
	public String TAG = getClass().getSimpleName();
	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View back = find(R.id.btn_title_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		}
		return rootView;
	}

	public TVBFragment me() {
		return this;
	}

	public TVBFragmentActivity getFragmentActivity() {
		return (TVBFragmentActivity) getActivity();
	}

	View find(int id) {
		return rootView == null ? null : rootView.findViewById(id);
	}

	/** The title bar's text; null when there is no title bar (yet). */
	public TextView getTitle() {
		return (TextView) find(R.id.text_title_bar);
	}

	public void setTitle(String title) {
		if (getTitle() != null) {
			getTitle().setText(title == null ? "" : title);
		}
	}

	/** Shows the back button, which goes back as the system's Back does. */
	public void setBack(boolean isBack) {
		if (find(R.id.btn_title_back) != null) {
			find(R.id.btn_title_back).setVisibility(isBack ? View.VISIBLE : View.GONE);
		}
	}

	public void setRight(int drawableRes, View.OnClickListener listener) {
		ImageView right = (ImageView) find(R.id.btn_title_right);
		if (right != null) {
			right.setImageResource(drawableRes);
			right.setOnClickListener(listener);
			right.setVisibility(View.VISIBLE);
		}
	}

	public void setRight(String text, View.OnClickListener listener) {
		TextView right = (TextView) find(R.id.text_title_right);
		if (right != null) {
			right.setText(text);
			right.setOnClickListener(listener);
			right.setVisibility(View.VISIBLE);
		}
	}

	public void setRight2(int drawableRes, View.OnClickListener listener) {
		ImageView right2 = (ImageView) find(R.id.btn_title_right2);
		if (right2 != null) {
			right2.setImageResource(drawableRes);
			right2.setOnClickListener(listener);
			right2.setVisibility(View.VISIBLE);
		}
	}

	public View getRight2() {
		return find(R.id.btn_title_right2);
	}

	/** The ad unit of the given ad type on this screen. */
	public String getAdUnit(String type) {
		return AdId.BANNER_ADID;
	}

	/** The targeting values of the given ad type on this screen. */
	public Bundle getAdBundle(String type) {
		return new Bundle();
	}
}
