/*
 * Base activity that gives its subclasses a slide-out side menu for moving between the main
 * screens, with recent watch history listed below the screen entries. The menu is built in
 * initDrawer and then rebuilt from scratch by initMenu, which runs again on configuration changes
 * and after the history is cleared. The mode field records which screen is current: it decides
 * which row starts selected and which tracking label openMenuTracking sends. Tapping an entry only
 * selects it and installs a menu listener; the navigation runs in that listener's closeMenu
 * callback, which fires once the menu has closed.
 */
package com.ixletor.tvbmytv.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.ixletor.tvbmytv.widget.sidemenu.ResideEditorialItemMenuItem;
import com.ixletor.tvbmytv.widget.sidemenu.ResideMenu;
import com.ixletor.tvbmytv.widget.sidemenu.ResideMenu.OnMenuListener;
import com.ixletor.tvbmytv.widget.sidemenu.ResideMenuHistoryHeaderItem;
import com.ixletor.tvbmytv.widget.sidemenu.ResideMenuItem;
import com.cydara.member.api.TvbMembershipAuthApi;

import java.util.ArrayList;

public class TVBDrawerFragmentActivity extends TVBFragmentActivity{
	public ResideMenuItem homeItem;
	public ResideMenuItem catItem;
	public ResideMenuItem liveItem;
	/**
	 * Current screen code, used by initMenu, checkSelected and openMenuTracking; it stays 0
	 * (featured) unless something sets it.
	 */
	public int mode = 0;
	public int subMode = 0 ;
	ResideMenu resideMenu;
    @Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait and tablets may rotate, so only tablets reach
		// onConfigurationChanged through rotation.
		if(!App.isTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getSupportActionBar().hide();
		// Must run after super.onCreate so the menu attaches to a created activity; initMenu needs
		// resideMenu to be set here first.
		initDrawer();
	}
	
    @Override
	 public void onCreate(Bundle savedInstanceState,int layoutRes) {
		super.onCreate(savedInstanceState,layoutRes);
		if(!App.isTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getSupportActionBar().hide();
		initDrawer();
	}
	 @Override
	 	public void onConfigurationChanged(Configuration newConfig) {
	 		super.onConfigurationChanged(newConfig);
	 		// Rebuilds every row so labels are read again for the new configuration and the
	 		// selection is taken again from mode.
	 		initMenu();
	 	}
	  void initDrawer() {
		 resideMenu = new ResideMenu(this);
	        resideMenu.setBackground(R.drawable.bg_menu);
	        resideMenu.attachToActivity(this);
	        // Only right swipes are turned off, matching the fact that every item is added on the
	        // left side.
	        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
	        resideMenu.setScaleValue(0.8f);
	        initMenu();
	  }
	  
	  /**
	   * Holds the rows that resetMenuItem deselects; initMenu clears it on each rebuild so it does
	   * not grow across rebuilds.
	   */
	  ArrayList<ResideMenuItem> menuItems =new ArrayList<ResideMenuItem>() ;
	  
	  public void initMenu(){
		  Log.e("initMenu", "initMenu");
		  // Both the menu rows and menuItems are emptied first, because initMenu is called
		  // repeatedly and would otherwise add each entry again.
		  resideMenu.removeAllMenuItem();
		  menuItems.clear();
		  
		  String memName = "";
			// Logged-in users see the member zone label and everyone else sees the login label;
			// the empty check guarantees the item is never left without text.
			if (TvbMembershipAuthApi.isLoggedIn()) {
				memName = getString(R.string.TXT_MENU_Member_Zone) ;
			}
			if(memName==null|| memName.equalsIgnoreCase("")){
				memName = getString(R.string.TXT_MENU_Member_Login) ;
			}
			
			final  ResideMenuItem item = new ResideMenuItem(App.me,R.drawable.state_menu_member, 
					memName);
			
			// Add order matters: member, featured, programme, live and setting are added first, in
			// the order the indices in checkSelected assume (0 to 4).
			resideMenu.addMenuItem(item, ResideMenu.DIRECTION_LEFT);
			if(mode ==4){
				 item.setSelected(true);
			}
			
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// login
					if (App.me.checkHasLogin(me())) {
						resetMenuItem();
						item.setSelected(true);
						// The navigation lives in closeMenu so the screen changes only after the
						// menu closes; a HomeActivity just swaps to fragment 4, while any other
						// activity starts HomeActivity with mode 4 and finishes itself.
						resideMenu.setMenuListener(new OnMenuListener(){

							@Override
							public void openMenu() {
								openMenuTracking();
							}

							@Override
							public void closeMenu() {
								TrackingManager.startTrackButton(App.me.curAct,"mem","side");
								if(me() instanceof HomeActivity){
									((HomeActivity) me()).changeFragment(4);	
								}else{
									Intent intent = new Intent(me(),
											HomeActivity.class);
									intent.putExtra("isWatchResumeShow", true);
									intent.putExtra("mode", 4);
									startActivity(intent);
									// isQuit is set only when this activity is the task root, just
									// before finish is called.
									if(isTaskRoot()){
										isQuit = true;
									}
									finish();
								
							}
						}});
						resideMenu.closeMenu();	
						}

				}
			});
			menuItems.add(item) ;
			
			
			homeItem = new ResideMenuItem(App.me,R.drawable.state_menu_mytv, 
					getString(R.string.TXT_MENU_Featured));
			resideMenu.addMenuItem(homeItem, ResideMenu.DIRECTION_LEFT);
			if(mode==0){
				homeItem.setSelected(true);	
			}
			
			homeItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					resetMenuItem();
					homeItem.setSelected(true);
					resideMenu.setMenuListener(new OnMenuListener(){

						@Override
						public void openMenu() {
							openMenuTracking();
						}

						@Override
						public void closeMenu() {
							TrackingManager.startTrackButton(App.me.curAct,"home","side");
							if(me() instanceof HomeActivity){
								((HomeActivity) me()).changeFragment(0);	
							}else{
								Intent intent = new Intent(me(),
										HomeActivity.class);
								intent.putExtra("isWatchResumeShow", true);
								
								startActivity(intent);
								if(isTaskRoot()){
									isQuit = true;
								}
								finish();
							}
						}});
					resideMenu.closeMenu();
				}
			});
			menuItems.add(homeItem) ;
			
			catItem = new ResideMenuItem(App.me,R.drawable.state_menu_programme, 
					getString(R.string.TXT_MENU_Programme));
			resideMenu.addMenuItem(catItem, ResideMenu.DIRECTION_LEFT);
		    if(mode==1){
		    	 catItem.setSelected(true);
		    }
			catItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					resetMenuItem();
					catItem.setSelected(true);
					
					// Unlike the other entries, the listener is replaced only while the menu is
					// open; if it is closed, closeMenu still runs with whatever listener was set
					// before.
					if(resideMenu.isOpened()){
						
						resideMenu.setMenuListener(new OnMenuListener(){

							@Override
							public void openMenu() {
								openMenuTracking();
							}

							@Override
							public void closeMenu() {
								TrackingManager.startTrackButton(App.me.curAct,"org","side");
								if(me() instanceof HomeActivity){
									
									((HomeActivity) me()).changeFragment(1);	
								}else{
									Intent intent = new Intent(me(),
											HomeActivity.class);
									intent.putExtra("isWatchResumeShow", true);
									intent.putExtra("mode", 1);
									startActivity(intent);
									if(isTaskRoot()){
										isQuit = true;
									}
									finish();
								}
							}});
					}
					resideMenu.closeMenu();
				}
			});
			menuItems.add(catItem) ;
			
			liveItem = new ResideMenuItem(App.me,R.drawable.state_menu_live, 
					getString(R.string.TXT_MENU_Live));
			 // Live and setting are marked selected before being added to the menu, unlike the
			 // earlier entries, which are added first.
			 if(mode==3){
				 liveItem.setSelected(true);	
			    }
			
			liveItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					resetMenuItem();
					liveItem.setSelected(true);
					resideMenu.setMenuListener(new OnMenuListener(){

						@Override
						public void openMenu() {
							openMenuTracking();
						}

						@Override
						public void closeMenu() {
							TrackingManager.startTrackButton(App.me.curAct,"live","side");
							// Live always starts LiveActivity and finishes this one, even when the
							// current activity is a HomeActivity.
							Intent intent = new Intent(me(),
									LiveActivity.class);
							
							startActivity(intent);
							if(isTaskRoot()){
								isQuit = true;
							}
							finish();
							
						}});
					
					resideMenu.closeMenu();
				}
			});
			resideMenu.addMenuItem(liveItem, ResideMenu.DIRECTION_LEFT);
			menuItems.add(liveItem) ;
			final ResideMenuItem settingItem = new ResideMenuItem(App.me,R.drawable.state_menu_setting, 
					getString(R.string.TXT_MENU_Setting));
			   if(mode==5){
				   settingItem.setSelected(true);	
			    }
			settingItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					resetMenuItem();
					settingItem.setSelected(true);
					resideMenu.setMenuListener(new OnMenuListener(){

						@Override
						public void openMenu() {
							openMenuTracking();
						}

						@Override
						public void closeMenu() {
							TrackingManager.startTrackButton(App.me.curAct,"set","side");
							if(me() instanceof HomeActivity){
								((HomeActivity) me()).changeFragment(5);	
							}else{
								Intent intent = new Intent(me(),
										HomeActivity.class);
								intent.putExtra("isWatchResumeShow", true);
								intent.putExtra("mode", 5);
								startActivity(intent);
								if(isTaskRoot()){
									isQuit = true;
								}
								finish();
							}
							
						}});
					resideMenu.closeMenu();
				}
			});
			resideMenu.addMenuItem(settingItem, ResideMenu.DIRECTION_LEFT);
			menuItems.add(settingItem) ;
		    // History rows come after the five screen entries, so they never shift the indices
		    // used by checkSelected.
		    addHistory();
			checkSelected();
			// This resting listener does nothing on close, so closing the menu without tapping an
			// entry does not navigate; each tap replaces it until the next rebuild.
			resideMenu.setMenuListener(new OnMenuListener(){

				@Override
				public void openMenu() {
					openMenuTracking();
				}

				@Override
				public void closeMenu() {
					
				}});
	  }
	  /**
	   * Mode maps to a row index as follows: 4 to 0 (member), 0 to 1 (featured), 1 to 2
	   * (programme), 3 to 3 (live), 5 to 4 (setting). Any other mode falls back to 1. An index
	   * outside the menu throws, and the exception is only printed.
	   */
	  public void checkSelected(){
		 try{
			 Log.e("", "curPos"+mode);
			 int posInMenu = 1;
			 if(mode==0){
		    		posInMenu=1;
		    	}
		    	if(mode==4){
		    		posInMenu=0;
		    	}
		    	if(mode==1){
		    		posInMenu=2;
		    	}
		    	if(mode==3){
		    		posInMenu=3;
		    	}
		    	if(mode==5){
		    		posInMenu=4;
		    	}
		    	
			  resideMenu.getMenuItems().get(posInMenu).setSelected(true);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	  }
	  public void addHistory(){
		try{
			// Any message sent to this handler clears the history, saves it, then calls initMenu,
			// which also rebuilds the history rows, now empty.
			ResideMenuHistoryHeaderItem header = new ResideMenuHistoryHeaderItem(this,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// clears the watch history and rebuilds the menu
					TrackingManager.startTrackButton(App.me.curAct,"clear","side");
					App.me.programme_history.clear();
					App.me.saveProgrammeHistory();
					initMenu();
				}
			});
			
			header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
			  }});
			resideMenu.addMenuItem(header, ResideMenu.DIRECTION_LEFT);
			// With no history, only the header is added and the trailing row at the end is
			// skipped.
			if(App.me.programme_history==null||App.me.programme_history.size()==0){
				return;
			}
			ArrayList<ProgrammeItem> temp = new ArrayList<ProgrammeItem>();
			
			// at most the first ten history entries, two per menu row
			for(ProgrammeItem i :App.me.programme_history){
				// indexOf returns the first matching position, and entries from index 10 on end
				// the loop, so at most ten entries and five rows are shown.
				if(App.me.programme_history.indexOf(i)>9){
					break;
				}
				temp.add(i) ;
				// Entries are grouped in pairs; for example, five entries give rows [0,1] and
				// [2,3], and the leftover [4] is handled after the loop.
				if(temp.size()>=2){
					 ResideEditorialItemMenuItem item = new  ResideEditorialItemMenuItem(this, temp);
					 item.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								
						  }});
					
					resideMenu.addMenuItem(item, ResideMenu.DIRECTION_LEFT);
					menuItems.add(item) ;
					item.fill();
					// A new list is started rather than clearing this one, so the row just added
					// keeps its own list.
					temp = new ArrayList<ProgrammeItem>();
				}
			
		}if(temp.size()>0&&temp.size()<2){
			 ResideEditorialItemMenuItem item = new  ResideEditorialItemMenuItem(this, temp);
			 item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
				}});
			
			resideMenu.addMenuItem(item, ResideMenu.DIRECTION_LEFT);
			menuItems.add(item) ;
			item.fill();
			temp.clear();
	    	}
				// temp is empty at this point in every path, so this last row gets an empty list;
				// it is not added to menuItems and fill is not called on it.
				ResideEditorialItemMenuItem item = new  ResideEditorialItemMenuItem(this,temp);
				resideMenu.addMenuItem(item, ResideMenu.DIRECTION_LEFT);
				item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
					}});
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	  /**
	   * Only rows in menuItems are deselected; the history header and the trailing empty row are
	   * never in that list.
	   */
	  void resetMenuItem(){
		  for(ResideMenuItem m:menuItems){
			  m.setSelected(false);
		  }
	  }
	  public ResideMenu getMenu(){
		  return resideMenu;
	  }
	  /**
	   * Sends a tracking event whose label is chosen by mode; for example, mode 1 sends "org".
	   * Modes not listed, such as 6, send nothing.
	   */
	  void openMenuTracking(){
		  Log.e("", "curPos"+mode);
		   if(mode==4){
			TrackingManager.startTrackButton(App.me.curAct,"side","mem");
			}
		  
			if(mode==0){
			TrackingManager.startTrackButton(App.me.curAct,"side","home");
			}
			if(mode==1){
			TrackingManager.startTrackButton(App.me.curAct,"side","org");
			}
			if(mode==2){
			TrackingManager.startTrackButton(App.me.curAct,"side","live");
			}
			if(mode==3){
			TrackingManager.startTrackButton(App.me.curAct,"side","shop");
			}
			if(mode==5){
			TrackingManager.startTrackButton(App.me.curAct,"side","set");
			}
		  
	  }
}
