/*
 * Turns a row-button tap into navigation: the caller puts an "action" string and its payload into
 * a Bundle, and each static method reads it, logs a tracking event through TrackingManager, builds
 * an Intent for the matching programme, episode, live or editorial screen and starts it from the
 * given Activity. onRowBtnClick_HomeType handles the plain case. onRowBtnClick_HomeType2 takes the
 * same action names but also stamps each Intent with a category or channel context taken from its
 * extra arguments. Neither method keeps state; every choice comes from the Bundle keys action,
 * target, type, group, targetId and targetName.
 */
package com.ixletor.tvbmytv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixletor.tvbmytv.activity.EditorialGroupActivity;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.EditorialGroup;
import com.ixletor.tvbmytv.model.EditorialGroupBannerItem;
import com.ixletor.tvbmytv.model.Webmpm;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;

public class CommonFlow {
	
	/**
	 * Dispatches on the action value, compared case-insensitively. goMPM picks a screen from the
	 * Webmpm's type, goEditorialGroup picks one from the "type" key, and goEditorialItem and
	 * goEpisodeItem open details by "targetId". The View and ListRow arguments are not read, and a
	 * Bundle with no action or an unknown action starts nothing.
	 */
	public static void onRowBtnClick_HomeType(Activity act,View v,ListRow listrow,Bundle data)
	{
		if(data.containsKey("action")){
			String action=data.getString("action");
			// The type checks are separate ifs, but each compares the same string to a different
			// literal, so at most one matches and an unknown type starts nothing. target and its
			// type are read without a null check, so both must be set.
			if(action.equalsIgnoreCase("goMPM")){
				Webmpm target=(Webmpm)data.getSerializable("target");
				if(target.type.equalsIgnoreCase("video")){
					// Tracking is reported against App.me.curAct, not act, and happens before the
					// screen starts.
					TrackingManager.startTrackButton(App.me.curAct, "epi", "mpm","",target.type_item_id);
					Intent intent = new Intent(act, ProgrammeDetailEpisodeActivity.class);
					intent.putExtra("programmeId", target.programme_id);
					intent.putExtra("targetId", target.type_item_id);
					act.startActivity(intent);
				}
				// Live taps use the shorter tracking call, which carries no item id.
				if(target.type.equalsIgnoreCase("live")){
					TrackingManager.startTrackButton(App.me.curAct, "live", "mpm");
					Intent intent =new Intent(act, LiveActivity.class);
					intent.putExtra("targetId", target.type_item_id);
			        act.startActivity(intent);
				}
				if(target.type.equalsIgnoreCase("programme"))
				{
					Intent intent=new Intent(act, ProgrammeDetailActivity.class);
					intent.putExtra("targetId", target.type_item_id);
					TrackingManager.startTrackButton(App.me.curAct, "prog", "mpm","",target.type_item_id);
					// A "group" entry means the item sits inside an editorial group. The detail
					// screen then gets isEditorial plus the group's label and, in this branch, its
					// id field; the item actions below use editorial_group_id instead.
					if(data.containsKey("group")){
						intent.putExtra("isEditorial", true);
						EditorialGroup group=(EditorialGroup)data.getSerializable("group");
						intent.putExtra("editorialId", group.id);
						intent.putExtra("editorialName", group.editorial_label);
					}

				    act.startActivity(intent);
					
				}
				// Opens the same screen as the video case but passes only targetId, with no
				// programmeId.
				if(target.type.equalsIgnoreCase("episode")){
					TrackingManager.startTrackButton(App.me.curAct, "epi", "mpm","",target.type_item_id);
					Intent intent =new Intent(act, ProgrammeDetailEpisodeActivity.class);
					intent.putExtra("targetId", target.type_item_id);
					act.startActivity(intent);
				}
				if(target.type.equalsIgnoreCase("editorial"))
				{
					Intent intent=new Intent(act, EditorialGroupActivity.class);
					intent.putExtra("targetId", target.type_item_id);
					intent.putExtra("targetName", target.name);
					act.startActivity(intent);
				}
				if(target.type.equalsIgnoreCase("link")){
					Intent i = new Intent(Intent.ACTION_VIEW);
					// A null or empty url starts nothing; otherwise the system picks whichever app
					// handles ACTION_VIEW for the parsed URI.
					if(target.url!=null&&!target.url.equalsIgnoreCase("")){
						i.setData(Uri.parse(target.url));
						act.startActivity(i);
					}
				}

					

			}
			else if(action.equalsIgnoreCase("goEditorialGroup"))
			{
				// Without a "type" key this action does nothing.
				if(data.containsKey("type")){
					Log.e("TAG", "goEditorialGroup");
					 
                    String type="";
                    type=data.getString("type");
					// The target may be a banner item or a group; both supply the label. targetId
					// and targetName are concatenated onto "" so a missing key becomes the text
					// "null" rather than a null extra. For example, no targetId gives targetId
					// "null".
					if(type.equalsIgnoreCase("EditorialGroup")){
						
						Intent i=new Intent(act,EditorialGroupActivity.class);
						//1.put is editorial
						i.putExtra("isEditorial", true);
						// instanceof is false for null, so a missing target takes neither branch
						// and no screen starts.
						if(data.getSerializable("target") instanceof EditorialGroupBannerItem)
						{
							EditorialGroupBannerItem in=(EditorialGroupBannerItem)data.getSerializable("target");
							if (in != null)
								i.putExtra("targetLabel", "" + in.editorial_label);

							i.putExtra("targetId", "" + data.getString("targetId"));
							i.putExtra("targetName", "" + data.getString("targetName"));
							act.startActivity(i);
						}
						else if(data.getSerializable("target") instanceof EditorialGroup){
							EditorialGroup in=(EditorialGroup)data.getSerializable("target");
							if (in != null)
								i.putExtra("targetLabel", "" + in.editorial_label);
							i.putExtra("targetId", "" + data.getString("targetId"));
							i.putExtra("targetName", "" + data.getString("targetName"));
							act.startActivity(i);
						}
					}
					
					
					// Opens the editorial screen without isEditorial. The target is cast straight
					// to EditorialGroup, so it must be that class or null; when it is null only
					// the label is left out.
					if(type.equalsIgnoreCase("EpisodeGroup")){
						
						Intent i=new Intent(act,EditorialGroupActivity.class);
						EditorialGroup in=(EditorialGroup)data.getSerializable("target");
						if (in != null)
							i.putExtra("targetLabel", "" + in.editorial_label);
						i.putExtra("targetId", "" + data.getString("targetId"));
						i.putExtra("targetName", "" + data.getString("targetName"));
						act.startActivity(i);
						
						
					}
			
				}
				
			}
			else if(action.equalsIgnoreCase("goEditorialItem")){

				Intent intent=new Intent(act,ProgrammeDetailActivity.class);
				// targetId is fetched with the untyped get and cast, so its value must be a String
				// or absent.
				intent.putExtra("targetId", (String) data.get("targetId"));
				TrackingManager.startTrackButton(act, "prog", "ed","",(String) data.get("targetId"));
				if(data.containsKey("group")){
					intent.putExtra("isEditorial", true);
					EditorialGroup group=(EditorialGroup)data.getSerializable("group");
					intent.putExtra("editorialId", group.editorial_group_id);
					intent.putExtra("editorialName", group.editorial_label);
				}
                Log.e("", "input intent"+intent.getExtras());
				act.startActivity(intent);

				
			}
			else if(action.equalsIgnoreCase("goEpisodeItem")){
				// Tracks with the "ed" source, unlike the "mpm" source used for MPM taps.
				TrackingManager.startTrackButton(App.me.curAct, "epi", "ed","",(String) data.get("targetId"));
				Intent intent=new Intent(act,ProgrammeDetailEpisodeActivity.class);
				if(data.containsKey("group")){
					intent.putExtra("isEditorial", true);
					EditorialGroup group=(EditorialGroup)data.getSerializable("group");
					intent.putExtra("editorialId", group.editorial_group_id);
					intent.putExtra("editorialName", group.editorial_label);
				}
				intent.putExtra("targetId", (String) data.get("targetId"));
								
				act.startActivity(intent);

			}
				
		}
	
	}

    /**
     * Handles the same actions as onRowBtnClick_HomeType and adds context to each Intent. catname
     * fills both catName and channelName, and is_channel wins over is_cat when both are true. In
     * the MPM and group paths, setting neither flag marks the Intent isEditorial. goMPM here has
     * no link case and adds no group extras.
     */
    public static void onRowBtnClick_HomeType2(Activity act, View v,ListRow listrow,Bundle data,String catname,String catid,boolean is_cat,boolean is_channel)
    {
        if(data.containsKey("action")){
            String action=data.getString("action");
            if(action.equalsIgnoreCase("goMPM")){
                Webmpm target=(Webmpm)data.getSerializable("target");
                // Stays null until a type matches. For example, type "link" leaves it null, so
                // nothing is started.
                Intent intent=null;
                if(target.type.equalsIgnoreCase("video")){
                	TrackingManager.startTrackButton(App.me.curAct, "epi", "mpm", "", target.type_item_id);
                    intent = new Intent(act, ProgrammeDetailEpisodeActivity.class);
                    intent.putExtra("programmeId", target.programme_id);
                    intent.putExtra("targetId", target.type_item_id);
                }
                if(target.type.equalsIgnoreCase("live")){
                	TrackingManager.startTrackButton(App.me.curAct, "live", "mpm");
                    intent =new Intent(act, LiveActivity.class);
                    intent.putExtra("targetId", target.type_item_id);
                }
                if(target.type.equalsIgnoreCase("programme"))
                {
                    intent=new Intent(act, ProgrammeDetailActivity.class);
                    TrackingManager.startTrackButton(App.me.curAct, "prog", "mpm","",target.type_item_id);
                    intent.putExtra("targetId", target.type_item_id);

                }
                if(target.type.equalsIgnoreCase("episode")){
                	TrackingManager.startTrackButton(App.me.curAct, "epi", "mpm","",target.type_item_id);
                    intent =new Intent(act, ProgrammeDetailEpisodeActivity.class);
                    intent.putExtra("targetId", target.type_item_id);
                }
                if(target.type.equalsIgnoreCase("editorial"))
                {
                    intent=new Intent(act, EditorialGroupActivity.class);
                    intent.putExtra("targetId", target.type_item_id);
                    intent.putExtra("targetName", target.name);
                }

                // Context stamping example: is_channel=true and catid "12" add isChannel true and
                // channelId "12", while catId and isCat are left out.
                if(intent!=null)
                {
                    intent.putExtra("catName", "" + catname);
                    intent.putExtra("channelName", "" + catname);
					if (is_channel) {
						intent.putExtra("isChannel", true);
						intent.putExtra("channelId", "" + catid);
					} else if (is_cat) {
						intent.putExtra("isCat", true);
						intent.putExtra("catId", "" + catid);
					} else {
						intent.putExtra("isEditorial", true);
					}
                    if(act!=null)
                        act.startActivity(intent);
                }

            }
            else if(action.equalsIgnoreCase("goEditorialGroup"))
            {
                if(data.containsKey("type")){
                    String type="";
                    type=data.getString("type");
                    if(type.equalsIgnoreCase("EditorialGroup")){

                        Intent i=new Intent(act,EditorialGroupActivity.class);
                        // The banner branch also passes the banner's editorial_group_id as
                        // editorialId when the target is present.
                        if(data.getSerializable("target") instanceof EditorialGroupBannerItem)
                        {
                            EditorialGroupBannerItem in=(EditorialGroupBannerItem)data.getSerializable("target");
                            if (in != null)
                		    {	
                            	i.putExtra("targetLabel", "" + in.editorial_label);
                        	    i.putExtra("editorialId", "" + in.editorial_group_id);
                		    }
                            i.putExtra("targetId", "" + data.getString("targetId"));
                            i.putExtra("targetName", "" + data.getString("targetName"));
                            i.putExtra("targetId", "" + data.getString("targetId"));
                            i.putExtra("targetName", "" + data.getString("targetName"));
                            i.putExtra("catName", "" + catname);
                            i.putExtra("channelName", "" + catname);
         					if (is_channel) {
         						i.putExtra("isChannel", true);
         						i.putExtra("channelId", "" + catid);
         					} else if (is_cat) {
         						i.putExtra("isCat", true);
         						i.putExtra("catId", "" + catid);
         					} else {
         						i.putExtra("isEditorial", true);
         					}
                            act.startActivity(i);
                        }
                        else if(data.getSerializable("target") instanceof EditorialGroup){
                            EditorialGroup in=(EditorialGroup)data.getSerializable("target");
                            if (in != null)
                                i.putExtra("targetLabel", "" + in.editorial_label);
                            i.putExtra("targetId", "" + data.getString("targetId"));
                            i.putExtra("targetName", "" + data.getString("targetName"));
                            i.putExtra("catName", "" + catname);
                            i.putExtra("channelName", "" + catname);
         					if (is_channel) {
         						i.putExtra("isChannel", true);
         						i.putExtra("channelId", "" + catid);
         					} else if (is_cat) {
         						i.putExtra("isCat", true);
         						i.putExtra("catId", "" + catid);
         					} else {
         						i.putExtra("isEditorial", true);
         					}
                            act.startActivity(i);
                        }
                    }


                    if(type.equalsIgnoreCase("EpisodeGroup")){

                        Intent i=new Intent(act,EditorialGroupActivity.class);
                        EditorialGroup in=(EditorialGroup)data.getSerializable("target");
                        if (in != null)
                            i.putExtra("targetLabel", "" + in.editorial_label);
                        i.putExtra("targetId", "" + data.getString("targetId"));
                        i.putExtra("targetName", "" + data.getString("targetName"));
                        i.putExtra("catName", "" + catname);
                        i.putExtra("channelName", "" + catname);
     					if (is_channel) {
     						i.putExtra("isChannel", true);
     						i.putExtra("channelId", "" + catid);
     					} else if (is_cat) {
     						i.putExtra("isCat", true);
     						i.putExtra("catId", "" + catid);
     					} else {
     						i.putExtra("isEditorial", true);
     					}
                        act.startActivity(i);


                    }

                }

            }
            else if(action.equalsIgnoreCase("goEditorialItem")){

            	// The local isFilter is true when a group is present, while the isFilter extra is
            	// set only when there is none. The tracking label combines both: is_cat with a
            	// group logs "cated" and is_cat alone logs "cat". Any case that is neither is_cat
            	// nor a channel with a group falls to "ch".
            	boolean isFilter=false;
                Intent intent=new Intent(act,ProgrammeDetailActivity.class);
                intent.putExtra("targetId", (String) data.get("targetId"));
                intent.putExtra("catName", "" + catname);
                intent.putExtra("channelName", "" + catname);
				if (is_channel) {
					intent.putExtra("isChannel", true);
					intent.putExtra("channelId", "" + catid);
				} else if (is_cat) {
					intent.putExtra("isCat", true);
					intent.putExtra("catId", "" + catid);
				}
                if(data.containsKey("group")){
                	isFilter=true;
                    EditorialGroup group=(EditorialGroup)data.getSerializable("group");
                    intent.putExtra("editorialId", group.editorial_group_id);
                    intent.putExtra("editorialName", group.editorial_label);
                }else{
                    intent.putExtra("isFilter", true);
                }
                if(is_cat && isFilter){
                	TrackingManager.startTrackButton(act, "prog", "cated", "", (String) data.get("targetId"));
                }
                else if(is_channel && isFilter)
                	TrackingManager.startTrackButton(act, "prog", "ched", "", (String) data.get("targetId"));
                else if(is_cat)
                	TrackingManager.startTrackButton(act, "prog", "cat", "", (String) data.get("targetId"));
                else
                	TrackingManager.startTrackButton(act, "prog", "ch", "", (String) data.get("targetId"));
                // In this branch isEditorial is set whatever the context flags are.
                intent.putExtra("isEditorial", true);
                Log.e("", "input intent"+intent.getExtras());
                act.startActivity(intent);


            }
            else if(action.equalsIgnoreCase("goEpisodeItem")){
            	// Follows the same context, filter and tracking rules as goEditorialItem but opens
            	// the episode screen with "epi" labels.
            	boolean isFilter=false;
                Intent intent=new Intent(act,ProgrammeDetailEpisodeActivity.class);
                intent.putExtra("targetId", (String) data.get("targetId"));
                intent.putExtra("catName", "" + catname);
                intent.putExtra("channelName", "" + catname);
				if (is_channel) {
					intent.putExtra("isChannel", true);
					intent.putExtra("channelId", "" + catid);
				} else if (is_cat) {
					intent.putExtra("isCat", true);
					intent.putExtra("catId", "" + catid);					
				}
				
                if(data.containsKey("group")){
                	isFilter=true;
                    // The episode branch sets isEditorial only when a group is present.
                    intent.putExtra("isEditorial", true);
                    EditorialGroup group=(EditorialGroup)data.getSerializable("group");
                    intent.putExtra("editorialId", group.editorial_group_id);
                    intent.putExtra("editorialName", group.editorial_label);
                }else{
                    intent.putExtra("isFilter", true);
                }
                if(is_cat && isFilter){
                	TrackingManager.startTrackButton(act, "epi", "cated", "", (String) data.get("targetId"));
                }
                else if(is_channel && isFilter)
                	TrackingManager.startTrackButton(act, "epi", "ched", "", (String) data.get("targetId"));
                else if(is_cat)
                	TrackingManager.startTrackButton(act, "epi", "cat", "", (String) data.get("targetId"));
                else
                	TrackingManager.startTrackButton(act, "epi", "ch", "", (String) data.get("targetId"));
                act.startActivity(intent);

            }

        }

    }

}
