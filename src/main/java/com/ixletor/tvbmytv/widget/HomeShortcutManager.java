/*
 * Wires three top shortcut tabs (home, programme, live) inside a given view. mode 0, 1 or 2 marks
 * the current tab as selected, and tapping a selected tab does nothing. Tapping another tab logs
 * it with TrackingManager and then, inside HomeActivity, switches the fragment and rebuilds the
 * menu for home and programme. Otherwise it starts HomeActivity or LiveActivity and finishes the
 * current activity, setting TVBFragmentActivity.isQuit first when that activity is the task root.
 * setVisibility shows or hides the shortcut container later.
 */
package com.ixletor.tvbmytv.widget;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.activity.TVBDrawerFragmentActivity;
import com.ixletor.tvbmytv.activity.TVBFragmentActivity;
import com.ixletor.tvbmytv.app.App;

public class HomeShortcutManager
{
	TextView text_shorcut_home, text_shorcut_programme, text_shorcut_live;
	View layout_home_shortcut;

	public HomeShortcutManager(final TVBFragmentActivity act, View view, int mode)
	{
		layout_home_shortcut = view.findViewById(R.id.layout_home_shortcut);
		layout_home_shortcut.setVisibility(View.VISIBLE);
		text_shorcut_home = (TextView) view.findViewById(R.id.text_shorcut_home);
		text_shorcut_programme = (TextView) view.findViewById(R.id.text_shorcut_programme);
		text_shorcut_live = (TextView) view.findViewById(R.id.text_shorcut_live);

		// A mode other than 0, 1 or 2 selects no tab, so all three respond to taps.
		if (mode == 0)
			text_shorcut_home.setSelected(true);
		if (mode == 1)
			text_shorcut_programme.setSelected(true);
		if (mode == 2)
			text_shorcut_live.setSelected(true);

		text_shorcut_home.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!v.isSelected())
				{
					TrackingManager.startTrackButton(App.curAct,"home","top");
					if (act instanceof HomeActivity)
					{
						((HomeActivity) act).changeFragment(0);
						((TVBDrawerFragmentActivity)act).initMenu();
					}
					else
					{

						// The home intent carries no mode extra, while the programme tab's intent
						// passes mode 1.
						Intent intent = new Intent(act, HomeActivity.class);
						intent.putExtra("isWatchResumeShow", true);
						act.startActivity(intent);

						if (act.isTaskRoot())
							TVBFragmentActivity.isQuit = true;
						act.finish();
					}
				}
			}
		});

		text_shorcut_programme.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!v.isSelected())
				{
					TrackingManager.startTrackButton(App.curAct,"org","top");
					if (act instanceof HomeActivity)
					{
						((HomeActivity) act).changeFragment(1);
						((TVBDrawerFragmentActivity)act).initMenu();
					}
					else
					{
						Intent intent = new Intent(act, HomeActivity.class);
						intent.putExtra("isWatchResumeShow", true);
						intent.putExtra("mode", 1);
						act.startActivity(intent);

						if (act.isTaskRoot())
							TVBFragmentActivity.isQuit = true;
						act.finish();
					}
				}
			}
		});

		text_shorcut_live.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!v.isSelected())
				{
					TrackingManager.startTrackButton(App.curAct,"live","top");
					// Live always starts LiveActivity and finishes the current activity, even when
					// that activity is HomeActivity.
					Intent intent = new Intent(act, LiveActivity.class);
					act.startActivity(intent);

					if (act.isTaskRoot())
						TVBFragmentActivity.isQuit = true;
					act.finish();
				}
			}
		});
	}
	
	/**
	 * Hiding uses GONE, so the hidden container also takes no layout space.
	 */
	public void setVisibility(boolean visible){
		if(layout_home_shortcut!=null){
			if(visible)
				layout_home_shortcut.setVisibility(View.VISIBLE);
			else
				layout_home_shortcut.setVisibility(View.GONE);
		}
	}

}
