package com.ixletor.tvbmytv.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;

/**
 * One info row appended to the given container: an optional icon, a label, a value on the right
 * and, for a row that leads somewhere, an arrow. A tap goes to the callback (null for none).
 */
public class ProfileTextInfo {
	public interface Callback {
		void onClick(ProfileTextInfo view);
	}

	TextView text_value;

	/** A row with an arrow. */
	public ProfileTextInfo(int iconRes, String label, String value, LinearLayout root, Callback callback) {
		this(iconRes, label, value, true, root, callback);
	}

	public ProfileTextInfo(int iconRes, String label, String value, boolean hasArrow, LinearLayout root, final Callback callback) {
		View view = LayoutInflater.from(root.getContext()).inflate(R.layout.part_profile_text_info, root, false);
		ImageView img_title = (ImageView) view.findViewById(R.id.img_title);
		if (iconRes != 0) {
			img_title.setImageResource(iconRes);
		} else {
			img_title.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.text_title)).setText(label);
		text_value = (TextView) view.findViewById(R.id.text_value);
		text_value.setText(value);
		view.findViewById(R.id.text_arrow).setVisibility(hasArrow ? View.VISIBLE : View.GONE);
		root.addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onClick(ProfileTextInfo.this);
				}
			}
		});
	}

	public void setValue(String value) {
		text_value.setText(value);
	}
}
