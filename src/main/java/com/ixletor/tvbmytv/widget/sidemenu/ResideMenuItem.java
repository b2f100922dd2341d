package com.ixletor.tvbmytv.widget.sidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;

/**
 * One side-menu row: an icon and a title. The (Context) constructor leaves the row empty so a
 * subclass can inflate its own layout in its own initViews. setSelected (View's) reaches the
 * icon and title, whose state lists mark the current row.
 */
public class ResideMenuItem extends LinearLayout {
	private ImageView iv_icon;
	private TextView tv_title;

	public ResideMenuItem(Context context) {
		super(context);
	}

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		initViews(context);
		setIcon(icon);
		setTitle(title);
	}

	public void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.residemenu_item, this);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	public void setIcon(int icon) {
		iv_icon.setImageResource(icon);
	}

	public void setTitle(int title) {
		tv_title.setText(title);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public ImageView getImageView() {
		return iv_icon;
	}
}
