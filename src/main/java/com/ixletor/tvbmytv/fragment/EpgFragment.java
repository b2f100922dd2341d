/*
 * Shows the programme guide of the current channel for today and the next seven days as a
 * scrolling list, and lets the user set or remove a reminder alarm for a programme. The list keeps
 * an ad row at position 0 and a day tab row at position 1; reload and bindInfo replace only the
 * rows after those two. A day tab click, in the list row or in the pinned TabManager strip, sets
 * curtab, and reload passes it to getEpg as a day offset. The server reply fills list, and
 * bindInfo rebuilds the rows from it. _onScroll shows the pinned strip once the list's own tab row
 * has scrolled off, and reminders live in App.me.alarmEPG, each tied to an AlarmManager alarm by
 * its request code.
 */
package com.ixletor.tvbmytv.fragment;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.app.AdId;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.FeatureBannerRow;
import com.ixletor.tvbmytv.listrow.LiveEPGDetailRow;
import com.ixletor.tvbmytv.listrow.LiveEPGDetailTitleRow;
import com.ixletor.tvbmytv.listrow.PadRow;
import com.ixletor.tvbmytv.listrow.TabRow;
import com.ixletor.tvbmytv.listrow.TextRow;
import com.ixletor.tvbmytv.model.LiveChannel;
import com.ixletor.tvbmytv.model.LiveChannelEPG;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.push.AlarmReceiver;
import com.ixletor.tvbmytv.util.UtilLang;
import com.ixletor.tvbmytv.widget.DummyRow;
import com.ixletor.tvbmytv.widget.TabManager;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;
import com.cydara.applicationconfig.TVBConfig;
import com.cydara.member.api.TvbMembershipAuthApi;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EpgFragment extends TVBListFragment{

	/**
	 * Gates the automatic scroll to the programme on air in bindInfo.
	 */
	boolean firstLoad = true;
	/**
	 * Programmes of the selected day, replaced wholesale by each successful getEpg reply.
	 */
	ArrayList<LiveChannelEPG> list = new ArrayList<LiveChannelEPG>();
	ArrayList<String> tabList = new ArrayList<String>();
	TabManager tabManager;
	TabRow tabRow;
	/**
	 * Selected day as an offset from today: 0 is today, 7 is the last tab built by initTab.
	 */
	int curtab = 0;
	TextView text_now;
	
	/**
	 * Last non-zero first visible position, used to restore the scroll after a rotation rebuild.
	 */
	int firstVisibleItem = 0;
	/**
	 * Set while rows are rebuilt after a rotation, so the next top-of-list scroll callback does
	 * not hide the pinned tabs.
	 */
	boolean orientationChanged = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before the base call so that call can use it.
		layoutRes = R.layout.fragment_epg;
		super.onCreateView(inflater, container, savedInstanceState);
		initView();
		// Draws the frame, with date title and footer hint, from the still-empty list before the
		// first reply arrives.
		bindInfo(0);
		reload();
		return rootView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (rows.size() > 0){
			orientationChanged = true;
			// Every row goes, including the ad and tab rows, so the delayed initTab below adds the
			// ad row again because rows is empty.
			rows.clear();
			listAdapter.notifyDataSetChanged();
			// The 100 ms delay lets the new configuration settle before the screen width and
			// orientation are read again.
			listView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (list != null && list.size() > 0){
						orientationChanged = true;
						initTab();
						initTitle();
						// Passing the saved position makes bindInfo scroll back there instead of
						// to the programme on air.
						bindInfo(firstVisibleItem);
					}
				}
			}, 100);
		}
	}
	
	void updateTracking() {
		
	}

	@Override
	public void onPrepareParams(HashMap<String, String> params) {
		super.onPrepareParams(params);
	}
	
	@Override
	public void reload(){
		// Keeps the ad and tab rows, so the tab strip stays visible while the new day loads.
		removeRow();
		listAdapter.notifyDataSetChanged();
		getEpg(App.me.curChannel, curtab);
	}
	
	public void initView(){
		if (App.me.curChannel != null){
			setTitle(App.me.curChannel.title.getTitle());
			
			// getTitle may still be null, so the channel icon is only set when a title view
			// exists.
			if (getTitle() != null){
				getTitle().setCompoundDrawablesWithIntrinsicBounds(App.me.curChannel.getChannelIcon(), 0, 0, 0);
			}
		}

		setBack(true);
		initTab();
		initTitle();
	}
	
	void initTitle(){
		text_now = (TextView) rootView.findViewById(R.id.text_now);
		// In landscape the date sits in a separate header; in portrait its container is hidden and
		// bindInfo adds a title row inside the list instead.
		if (!App.me.isPortrait()){
			text_now.setText(getNowTitle(true));
		}else{
			((View)text_now.getParent()).setVisibility(View.GONE);
		}
		
	}

	public void onResume() {
		super.onResume();
		
		// Any exception here, such as a missing fragment activity, is swallowed so resuming never
		// fails.
		try{
			if (!getFragmentActivity().isFromBg){
				updateTracking();
			}
		}catch(Exception e){}
		
	}

	@Override
	public void onPause() {
		try{
			// Stops any banner row from auto-scrolling while the fragment is not visible.
			for (ListRow r : rows){
				if (r instanceof FeatureBannerRow){
					((FeatureBannerRow) r).setNeedScroll(false);
				}
			}
		}catch(Exception e){
			
		}
		super.onPause();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onInitRowType(ArrayList<String> list) {
		list.add(AdRow.class.getSimpleName());
		list.add(AdRow.class.getSimpleName() + "1");
		list.add(DummyHeightRow.class.getSimpleName());
		list.add(LiveEPGDetailRow.class.getSimpleName());
		list.add(LiveEPGDetailTitleRow.class.getSimpleName());
		list.add(TabRow.class.getSimpleName());
		list.add(DummyRow.class.getSimpleName());
		list.add(PadRow.class.getSimpleName());
		list.add(TextRow.class.getSimpleName());
	}

	void getEpg(final LiveChannel liveChannel, int dayshift){
	    // Only the four channel codes below map to a one-letter server code; for any other channel
	    // no request is sent and the rows stay as reload left them.
	    HashMap<String, String> params = App.me.serverParams();
	   
		if (liveChannel.ad.channel.equalsIgnoreCase("jade")){
			params.put("channel", "J");
		}
		
		if (liveChannel.ad.channel.equalsIgnoreCase("hdj")){
			params.put("channel", "A");
		}
		
		if (liveChannel.ad.channel.equalsIgnoreCase("j2")){
			params.put("channel", "B");
		}
		
		if (liveChannel.ad.channel.equalsIgnoreCase("inews")){
			params.put("channel", "C");
		}
		
		
		if (params.containsKey("channel")){
			Calendar calendar = Calendar.getInstance();
			// st is now shifted by dayshift days, in whole seconds; for example, dayshift 2 at
			// 1,700,000,000,000 ms gives 1,700,172,800.
			calendar.add(Calendar.DATE, dayshift);
			long st = calendar.getTimeInMillis() / 1000;
			params.put("st", "" + st);
			
			params.put("format", "json");
			
			stm.startTask(ServerLink.GET_EPG, params, new TVBServerTaskListener() {
				
				@Override
				public void onSuccess(String result) {
					try{
						if (swipeLayout != null){
	                		swipeLayout.setRefreshing(false);
	                	}
						
						// The reply's channel map is serialised back to JSON and re-parsed, first
						// to reach its programme array and then to type that array as
						// LiveChannelEPG items.
						String programmeJson = new Gson().toJson(json.get("channel"));
						Map programmeObjJson = new Gson().fromJson(programmeJson, HashMap.class);
						String objJson = new Gson().toJson(programmeObjJson.get("programme"));
						list = new Gson().fromJson(objJson, new TypeToken<ArrayList<LiveChannelEPG>>(){}.getType());
						
						for (LiveChannelEPG s : list){
							// The channel code is stamped on every programme so a removed reminder
							// can later be matched by channel and start time.
							s.channel_code = liveChannel.ad.channel;
						}
						bindInfo(0);
					}catch(Exception e){
						// A reply with the wrong shape is only logged, leaving the previous list
						// and rows in place.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onError(String result, String code, String msg) {
					
				}
			});
		}
	}

	@Override
	public void onLoadSuccess(Map json, Map meta) {
		
		String savedList_s = new Gson().toJson(json.get("content"));
		
		listAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void _onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// A position of 0 is ignored, so scrolling back to the top keeps the last non-zero value
		// for the next rotation.
		if (firstVisibleItem != 0){
			this.firstVisibleItem = firstVisibleItem;
		}
		
		if (tabManager != null){
			int posToAction = 1;
			
			if (!App.me.isPortrait()){
				posToAction = 1;
			}
			
			// Position 1 is the list's own tab row; once it reaches the top, the ad row has
			// scrolled off and the pinned strip takes its place.
			if (firstVisibleItem >= posToAction){
				
				if (!App.me.isPortrait()){
					((View)text_now.getParent()).setVisibility(View.VISIBLE);
				}
				Log.e("[EPGFragment]", "tabManager show");
				tabManager.show();
			}else{
				
				if (!App.me.isPortrait()){
					((View)text_now.getParent()).setVisibility(View.GONE);
				}
				
				// After a rotation the first callback near the top only clears the flag, so the
				// strip is not hidden while rows are rebuilt.
				if (rows.size() != 0 && orientationChanged == false){
					Log.e("[EPGFragment]", "tabManager hide");
					tabManager.hide();
				}else{
					if (rows.size() > 0 && orientationChanged){
						orientationChanged = false;
					}
					
				}
			}
		}
	}

	@Override
	public String getAdUnit(String id){

		return "";
		
	}

	
	@Override
	public Bundle getAdBundle(String type) {
		Bundle bundle = new Bundle();
		
		AdRow.addDefaultBundle(bundle, type);
		
		return bundle;
	}
	
	
	void initTab(){
		// Builds eight labels, today plus the next seven days, each as the day of month, a line
		// break and a short weekday name.
		Calendar curCal = Calendar.getInstance();
		
		tabList.clear();
		
		int dow = curCal.get(Calendar.DAY_OF_WEEK);
		int dom = curCal.get(Calendar.DAY_OF_MONTH);
		
		tabList.add(dom + "\n" + this.getString(R.string.TXT_WEEKDAY_Today));
		
		for (int i=0; i<7; i += 1){
			 try{
				 
				 curCal.add(Calendar.DATE, 1);
				 dow = curCal.get(Calendar.DAY_OF_WEEK);
				 dom = curCal.get(Calendar.DAY_OF_MONTH);
				 // The short weekday array is indexed directly with Calendar's 1-based
				 // DAY_OF_WEEK.
				 String weekDayName = DateFormatSymbols.getInstance().getShortWeekdays()[dow];
				 tabList.add(dom + "\n" + weekDayName);
			 }catch(Exception e){
				 e.printStackTrace();
			 }
		}

		
		Log.e(" ", "tabList" + tabList);
		
		if (tabManager == null){
			tabManager = new TabManager(getFragmentActivity(), (LinearLayout) rootView.findViewById(R.id.tab_manager), tabCallBack, tabList, App.screenWidth(), App.dpToPx(60), false);
		}else{
			tabManager.init(getFragmentActivity(), (LinearLayout) rootView.findViewById(R.id.tab_manager), tabCallBack, tabList, App.screenWidth(), App.dpToPx(60), false);
		}
		
		// The ad row is only added to an empty list, so repeated calls never stack ads.
		if (rows.size() == 0){
			AdRow row = new AdRow(App.me, AdId.BANNER_ADID + "/home/bn", "1", event);
			rows.add(row);
		}
		
		tabRow = new TabRow(App.me, tabList, event, curtab, App.screenWidth(), false);
		tabRow.setBackground(Color.WHITE);
		tabRow.setHeight(App.dpToPx(60));
		
		// Position 1 is always the tab row: appended when missing, otherwise replaced with one
		// built from the fresh labels.
		if (rows.size() <=1){
			rows.add(tabRow);
		}else{
			rows.set(1, tabRow);
		}
		
		if (tabRow != null){
			tabRow.animateTo(curtab);
		}
		
		if (tabManager != null){
			tabManager.update(curtab);
		}
		
		listAdapter.notifyDataSetChanged();
	}

	void removeRow(){
		// Drops every row after the ad row and the tab row.
		while (rows.size() > 2){
			rows.remove(2);
		}
	}
	
	public void bindInfo(int scrollTo){
		
		removeRow();
		
		
		// Content order is a pad row, a portrait-only title row, one row per programme, then a
		// spacer, the footer hint and another spacer.
		rows.add(new PadRow(App.me));
		
		if (App.me.isPortrait()){
			LiveEPGDetailTitleRow row = new LiveEPGDetailTitleRow(App.me, event);
			row.setLeftTitle(getNowTitle(false));
			rows.add(row);
		}
		
		for (LiveChannelEPG epg : list){
			LiveEPGDetailRow row = new LiveEPGDetailRow(App.me, epg, event);
			
			// Each row also gets the following programme, if there is one.
			if (list.size() > list.indexOf(epg) + 1){
				
				row.setNextEPG(list.get(list.indexOf(epg) + 1));
			}
			
			
			
			// Only the first programme row carries the two-line date title.
			if (list.indexOf(epg) == 0 ){
				
				row.setLeftTitle(getNowTitle(true));
				
			}
			
			rows.add(row);
		}
		
		text_now.setText(getNowTitle(true));
		for(ListRow r : rows){
			if (r instanceof LiveEPGDetailTitleRow){
				((LiveEPGDetailTitleRow)r).setLeftTitle(getNowTitle(false));
			}
		}
		
		rows.add(new DummyHeightRow(App.me, "", App.dpToPx(8)));
		TextRow row = new TextRow(App.me, this.getString(R.string.TXT_EPG_bottom_hint) , event);
		row.setColor(Color.WHITE);
		
		// On a tablet in landscape the hint is indented by 308 dp; in every other case by 8 dp.
		if (App.isTablet && App.me.isPortrait()){
			row.setLeftMargin(App.dpToPx(8));
		}else{
			if (App.isTablet){
				row.setLeftMargin(App.dpToPx(308));
			}else{
				row.setLeftMargin(App.dpToPx(8));
			}
		}
			
		rows.add(row);
		rows.add(new DummyHeightRow(App.me, "", App.dpToPx(8)));
		
		listAdapter.notifyDataSetChanged();
		
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, curtab);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String curDate = format.format(new Date(calendar.getTimeInMillis()));
		// The page view is reported with the selected day as yyyy-MM-dd, today shifted by curtab
		// days.
		TrackingManager.startTrackPV(getFragmentActivity(), "epg", "epg", App.me.curChannel.getChannelString(), null, null, null, null, null, null, null, null, null, null, null, curDate);
		
		// A non-zero scrollTo, used after rotation, wins over the on-air search; the scroll waits
		// 300 ms so the adapter has laid out the new rows.
		if (scrollTo != 0){
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (listView != null){
						listView.smoothScrollToPositionFromTop(scrollTo, 0, 200);
					}
				}
			}, 300);
		}else{
			
			
			
			// Each programme is tested against the next programme's start time (seconds × 1000);
			// the last programme runs until the day ends. Only the first match scrolls.
			if (firstLoad && list.size() > 0){
				// scroll so that the programme currently on air sits near the middle of the screen
				for (LiveChannelEPG epg : list){
					
					{
						// The next start time is a seconds string turned into milliseconds.
						long curTime = list.size() > list.indexOf(epg) + 1 ? Long.parseLong(list.get(list.indexOf(epg) + 1).start_timestamp) * 1000 : Long.MAX_VALUE;
						if (epg.isOnAir(curTime)){
							int offset = 0;

							if (App.isTablet){
								// Offset is half the number of 108 dp rows that fit below the
								// header; for example, a 2048 px screen at density 2 gives
								// (2048-400)/216 = 7 and 7/2 = 3.
								offset = (App.screenHeight() - App.dpToPx(192+8))/ App.dpToPx(108) / 2;

								
							}else{
								// On a phone the offset adds one; a 1920 px screen at density 3
								// gives (1920-300)/324 = 5, then 5/2 + 1 = 3, so the scroll target
								// is the programme index plus 3.
								offset = (App.screenHeight() - App.dpToPx(92+8))/ App.dpToPx(108) / 2 + 1;
								
							}
							
							final int scrollOffset = offset;
							listView.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									
									if (listView != null){
										listView.smoothScrollToPositionFromTop(list.indexOf(epg) + scrollOffset, 0, 200);
									}
								}
							}, 300);
							break;
						}
					}
				}
			}else{
				return;
			}
		}
	}
	
	
	@Override
	public void _onRowBtnClick(View view, ListRow row, Bundle bundle) {
		
		
		if (row instanceof TabRow) {
			// Syncs the pinned strip with the list's tab row, then loads the chosen day.
			curtab = bundle.getInt("curTab");
			tabManager.update(curtab);
			reload();
			listAdapter.notifyDataSetChanged();
			if (tabRow != null){
				tabRow.animateTo(curtab);
			}
		}
		
		
		if (row instanceof LiveEPGDetailRow){
			
			// Only reminder toggles carry enable; other clicks on a programme row do nothing here.
			if (bundle.containsKey("enable")){
				final boolean enable = bundle.getBoolean("enable");

				LiveChannelEPG epg = (LiveChannelEPG)bundle.getSerializable("target");

				
				if (enable){
					Intent notificationIntent = new Intent(getActivity(), AlarmReceiver.class);
					Calendar calendar = Calendar.getInstance();
					
					// start_timestamp is in seconds, so it is scaled to milliseconds to compare
					// with the clock.
					long startTime = Long.parseLong(epg.start_timestamp) * 1000;
					long cur = Calendar.getInstance().getTimeInMillis();
					notificationIntent.putExtra("notification", getEPGNotification(epg.title_zh));
					
					// one past the highest code in use, so a code freed by a removal is never given to a second reminder
					int alarmIntentRequestCode = 1;
					for (LiveChannelEPG s : App.me.alarmEPG){
						alarmIntentRequestCode = Math.max(alarmIntentRequestCode, s.alarmIntentRequestCode + 1);
					}
					
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), alarmIntentRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					// remind 15 minutes before the programme starts, or in 5 seconds if that time has passed
					long alarmTime = (startTime - 15 * 60 * 1000);
					
					// For example, a 20:00 programme gives a 19:45 alarm; toggled at 19:50 that
					// time has passed, so the alarm fires at 19:50:05.
					if ((alarmTime - cur) <= 0 ){
						alarmTime = cur+5 * 1000;
					}
					
					AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
					
					Common.showMessageDialog(getActivity(), String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_EPG_Alarm_Set", getString(R.string.TXT_EPG_Alarm_Set)), epg.title_zh), null);
					// The request code is stored with the reminder and saved, so the alarm can be
					// cancelled after a restart.
					epg.alarmIntentRequestCode = alarmIntentRequestCode;
					App.me.alarmEPG.add(epg);
					App.me.saveAlarmEPG();
					
				}else{
					// the stored reminder holds the request code its alarm was set with; the row's copy may be freshly loaded
					int alarmIntentRequestCode = epg.alarmIntentRequestCode;
					synchronized (App.me.alarmEPG) {
						// alarmEPG is a CopyOnWriteArrayList, so removing inside the loop is safe
						for (LiveChannelEPG s : App.me.alarmEPG){

							// Reminders match on start time and channel code, so every stored copy
							// of this programme is dropped and the last match supplies the code.
							if (s.start_timestamp.equalsIgnoreCase(epg.start_timestamp) &&
								s.channel_code.equalsIgnoreCase(epg.channel_code)){
								alarmIntentRequestCode = s.alarmIntentRequestCode;
								App.me.alarmEPG.remove(s);
							}
						}
						App.me.saveAlarmEPG();
					}

					Intent notificationIntent = new Intent(getActivity(), AlarmReceiver.class);
					notificationIntent.putExtra("notification", getEPGNotification(epg.title_zh));
					
					// The cancel matches the alarm by request code and target class; extras take
					// no part in PendingIntent matching, so the rebuilt notification need not
					// equal the stored one.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), alarmIntentRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);

					alarmManager.cancel(pendingIntent);
					
					Common.showMessageDialog(getActivity(), TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_EPG_Alarm_Removed", getString(R.string.TXT_EPG_Alarm_Removed)), null);
				}
			}
		}
		
	}
	
	/**
	 * Builds the notification now and carries it inside the alarm intent; tapping it opens the
	 * live page of the channel current when the reminder was set.
	 */
	private Notification getEPGNotification(String content) {
	    
	    LiveChannel channel = App.me.curChannel;
	    
		Intent intentToStart = new Intent();
		intentToStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentToStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentToStart.setClass(App.me, LiveActivity.class);
		intentToStart.putExtra("targetId", channel.getChannelString());
		
		PendingIntent pendingIntent;
		// A random request code keeps each notification's tap intent separate from the others.
		pendingIntent = PendingIntent.getActivity(App.me,
				(int) (Math.random() * Integer.MAX_VALUE), intentToStart,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(getActivity());
	    builder.setContentTitle(App.me.getString(R.string.app_name));
	    builder.setContentText(String.format(TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_EPG_Alarm_Message", getString(R.string.TXT_EPG_Alarm_Message)), content));
	    builder.setSmallIcon(getNotificationIcon());
	    builder.setLargeIcon(getNotificationLarge());
	    builder.setContentIntent(pendingIntent);
	    builder.setAutoCancel(true);
	    return builder.build();
	}
	
	int getNotificationIcon() {
	    // From Lollipop on, status bar icons are drawn as a silhouette, so a dedicated
	    // notification icon is used there and the launcher icon before it.
	    boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	    return useWhiteIcon ? R.drawable.ic_notification : R.drawable.ic_launcher;
	}

	Bitmap getNotificationLarge(){
		 // Works only while ic_launcher resolves to a bitmap drawable, as the cast requires.
		 return ((BitmapDrawable) App.me.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
	}
	
	
	/**
	 * Formats the selected day in four variants: with or without the Today string, and with a line
	 * break or " | " after it; English puts the day before the month, and other languages use
	 * month, day, then the TXT_DAY string. For example, curtab 1 in English without a break gives
	 * "6 Mar, Wed".
	 */
	String getNowTitle(boolean needLineBreak){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, curtab);
		String weekDayName = DateFormatSymbols.getInstance().getShortWeekdays()[cal.get(Calendar.DAY_OF_WEEK)];
		String weekDayMonth = DateFormatSymbols.getInstance().getShortMonths()[cal.get(Calendar.MONTH)];
		
		int nDay= cal.get(Calendar.DAY_OF_MONTH);
		String dom = nDay+"";

		return curtab == 0 ? (needLineBreak?
						(UtilLang.getCurLang().equals(Locale.ENGLISH)? App.me.getText(R.string.TXT_WEEKDAY_Today)+"\n"+dom+" "+weekDayMonth+", "+weekDayName:App.me.getText(R.string.TXT_WEEKDAY_Today)+"\n"+weekDayMonth+dom+this.getString(R.string.TXT_DAY) + ", " + weekDayName):
							 (UtilLang.getCurLang().equals(Locale.ENGLISH)? App.me.getText(R.string.TXT_WEEKDAY_Today)+" | "+dom+" "+weekDayMonth+", "+weekDayName:App.me.getText(R.string.TXT_WEEKDAY_Today)+" | "+weekDayMonth+dom+this.getString(R.string.TXT_DAY) + ", " + weekDayName)) : 
							(needLineBreak? 
							(UtilLang.getCurLang().equals(Locale.ENGLISH)? "\n"+dom+" "+weekDayMonth+", "+weekDayName:"\n"+weekDayMonth+dom+this.getString(R.string.TXT_DAY) + ", " + weekDayName): 
							(UtilLang.getCurLang().equals(Locale.ENGLISH)? dom+" "+weekDayMonth+", "+weekDayName:weekDayMonth+dom+this.getString(R.string.TXT_DAY) + ", " + weekDayName)
							);
	}
	
	String getDayOfMonthSuffix(final int n) {
	    // 11, 12 and 13 take "th" whatever their last digit; otherwise the last digit decides, so
	    // 22 gives "nd" and 23 gives "rd".
	    if (n >= 11 && n <= 13) {
	        return "th";
	    }
	    switch (n % 10) {
	        case 1:  return "st";
	        case 2:  return "nd";
	        case 3:  return "rd";
	        default: return "th";
	    }
	}
	
	/**
	 * Handles clicks on the pinned strip: it copies the day to every TabRow in the list so both
	 * strips agree, then reloads for that day.
	 */
	TabManager.Callback tabCallBack = new TabManager.Callback(){
		public void onClick(Bundle bundle) {
			curtab = bundle.getInt("curTab");
			
			for (ListRow r : rows){
				if (r instanceof TabRow){
					((TabRow)r).curtab = EpgFragment.this.curtab;
				}
			}
			
			if (tabRow != null){
				tabRow.animateTo(curtab);
			}
			
			reload();
		}
	};
}
