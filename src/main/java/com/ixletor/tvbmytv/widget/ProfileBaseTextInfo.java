package com.ixletor.tvbmytv.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;

/**
 * One personal-detail row appended to the given container: a small label above its value. A tap
 * goes to the callback.
 */
public class ProfileBaseTextInfo {
	public interface Callback {
		void onClick();
	}

	public ProfileBaseTextInfo(String label, String value, LinearLayout root, final Callback callback) {
		View view = LayoutInflater.from(root.getContext()).inflate(R.layout.part_profile_base_text_info, root, false);
		((TextView) view.findViewById(R.id.text_title)).setText(label);
		((TextView) view.findViewById(R.id.text_value)).setText(value);
		root.addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick();
			}
		});
	}
}
