/*
 * Sends app analytics through the Google Tag Manager data layer and relays tags fired by the
 * container to a shared tracking agent. Each startTrack* method builds a key/value map from its
 * arguments and passes it through getTrackingBundle. It then pushes the map under an event name
 * and dispatches it straight away, catching any exception so tracking never reaches the caller.
 * The nested callback classes run the other way: the container calls them, and most forward the
 * tag's map to the static trackingAgent that init() creates. Because of this, init must run before
 * those callbacks can do anything. getScnName is a macro callback that rebuilds a screen name by
 * recursive splitting and filtering.
 */
package com.ixletor.tvbmytv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ixletor.tvbmytv.app.App;
import com.cydara.mobile.tracking.TVBMobileTrackingAgent;
import com.cydara.mobile.tracking.manager.ComScoreTrackingManager;
import com.cydara.mobile.tracking.manager.NielsenTrackingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingManager {
		/**
		 * Null until init() runs. The callback classes below read it, and most skip their work
		 * while it is still null.
		 */
		static TVBMobileTrackingAgent trackingAgent;
	   /**
	    * Creates the Nielsen and ComScore managers without keeping references to them, then builds
	    * the agent ID from the app version with dots removed, so version "2.3.1" gives "mytv231".
	    */
	   public static void init() {
			new NielsenTrackingManager();
			new ComScoreTrackingManager();
	        // Stays empty if the package lookup fails, in which case the agent ID is just "mytv".
	        String verName = "";
	        try {
	            // Needs App.me to already hold a live application context; a null here would throw
	            // out of init, because only NameNotFoundException is caught.
	            verName = App.me.getPackageManager().getPackageInfo(App.me.getPackageName(), 0).versionName;
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }

			trackingAgent = new TVBMobileTrackingAgent(App.me, "mytv" + verName.replace(".", ""));
		}

	   /**
	    * Pushes the caller's event name with ten fields. Every exception, including one from a
	    * null context, is caught and printed, so a tracking failure never interrupts the caller.
	    */
	   public static void startTrackGeneral(Context act, String event,
				String resID, String type, String label, String ID,
				String deviceType, String memberID, String networkType, String networkLabel, String networkID,
				String status){
		   try{
			   Log.d("", "[TrackingManager] event" + event);
			   DataLayer dl = TagManager.getInstance(act).getDataLayer();
				// DataLayer.mapOf takes alternating key and value arguments, so the order of the
				// pairs decides which value lands under which key.
				Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("resID", resID,
						"type", type,
						"label", label,
						"ID", ID,
						"deviceType", deviceType,
						"memberID", memberID,
						"networkType", networkType,
						"networkLabel", networkLabel,
						"networkID", networkID,
						"status", status));

				// pushEvent sends the map together with the event name, so container triggers
				// keyed on that name fire for these fields.
				dl.pushEvent(event, args);
				// Sends queued hits now instead of waiting for the periodic dispatch.
				TagManager.getInstance(act).dispatch();

				Log.d(" ", "[TrackingManager] startTrackGeneral mapof " + args);
		   }catch(Exception ex){
			   ex.printStackTrace();
		   }
	   }

	   /**
	    * Same as the ten-field overload, with the display language added as "lang".
	    */
	   public static void startTrackGeneral(Context act, String event,
				String resID, String type, String label, String ID,
				String deviceType, String memberID, String networkType, String networkLabel, String networkID,
				String status, String lang){
		   try{
			   Log.d("", "[TrackingManager] event" + event);
			   DataLayer dl = TagManager.getInstance(act).getDataLayer();
				Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("resID", resID,
						"type", type,
						"label", label,
						"ID", ID,
						"deviceType", deviceType,
						"memberID", memberID,
						"networkType", networkType,
						"networkLabel", networkLabel,
						"networkID", networkID,
						"status", status,
						"lang", lang));

				dl.pushEvent(event, args);
				TagManager.getInstance(act).dispatch();

				Log.d(" ", "[TrackingManager] startTrackGeneral mapof " + args);
		   }catch(Exception ex){
			   ex.printStackTrace();
		   }
	   }

	   /**
	    * Same as the "lang" overload, with "appVersion" added as well.
	    */
	   public static void startTrackGeneral(Context act, String event,
				String resID, String type, String label, String ID,
				String deviceType, String memberID, String networkType, String networkLabel, String networkID,
				String status, String lang, String appVersion){
		   try{
			   Log.d("", "[TrackingManager] event" + event);
			   DataLayer dl = TagManager.getInstance(act).getDataLayer();
				Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("resID", resID,
						"type", type,
						"label", label,
						"ID", ID,
						"deviceType", deviceType,
						"memberID", memberID,
						"networkType", networkType,
						"networkLabel", networkLabel,
						"networkID", networkID,
						"status", status,
						"lang", lang,
						"appVersion", appVersion));

				dl.pushEvent(event, args);
				TagManager.getInstance(act).dispatch();

				Log.d(" ", "[TrackingManager] startTrackGeneral mapof " + args);
		   }catch(Exception ex){
			   ex.printStackTrace();
		   }
	   }
		/**
		 * Page-view tracking that always uses the event name "scnOpen". Exceptions are swallowed
		 * without being printed, so a failed push leaves no trace in the log.
		 */
		public static void startTrackPV (Activity act, String scnID, String flowType, String flowLabel, String flowID,
										  String flow2Label, String flow2ID, String progLabel, String progID, String epiLabel, String epiID, String videoID, String videoType, String videoType2, String flow2Type, String extraLabel) {
			try {
				DataLayer dl = TagManager.getInstance(act).getDataLayer();
				Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("scnID", scnID,
						"flowType", flowType,
						"flowLabel", flowLabel,
						"flowID", flowID,
						"flow2Label", flow2Label,
						"flow2ID", flow2ID,
						"progLabel",progLabel,
						"progID", progID,
						"epiLabel", epiLabel,
						"epiID",epiID,
						"videoID", videoID,
						"videoType", videoType,
						"videoType2", videoType2,
						"flow2Type", flow2Type,
						"extraLabel", extraLabel));

				dl.pushEvent("scnOpen", args);
				TagManager.getInstance(act).dispatch();

				Log.d(" ", "[TrackingManager] startTrackPV mapof " + args);
			} catch (Exception ex) {
			}
		}
		/**
		 * Records a "btnClick" event with only the resource ID and type.
		 */
		public static void startTrackButton(Activity act, String resID, String type) {
			try {
				DataLayer dl = TagManager.getInstance(act).getDataLayer();
				Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("resID", resID,
						"type", type));

				dl.pushEvent("btnClick", args);
				TagManager.getInstance(act).dispatch();

				Log.d(" ", "[TrackingManager] startTrackButton mapof " + args);
			} catch (Exception ex) {
			}
		}

	/**
	 * "btnClick" with label and ID as well; an empty label or ID is dropped from the map rather
	 * than sent.
	 */
	public static void startTrackButton(Activity act, String resID, String type, String label,
										String ID) {
		try {
			DataLayer dl = TagManager.getInstance(act).getDataLayer();
			Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("resID", resID,
					"type", type,
					"label", label,
					"ID", ID));

			dl.pushEvent("btnClick", args);
			TagManager.getInstance(act).dispatch();

			Log.d(" ", "[TrackingManager] startTrackButton mapof " + args);
		} catch (Exception ex) {
		}
	}
	/**
	 * Sends the same four fields as the button overload above, but under an event name the caller
	 * chooses.
	 */
	public static void startTrackButtonOther(Activity act, String event, String resID,
											 String type, String label, String ID) {
		try {
			DataLayer dl = TagManager.getInstance(act).getDataLayer();
			Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("resID", resID,
					"type", type,
					"label", label,
					"ID", ID));

			dl.pushEvent(event, args);
			TagManager.getInstance(act).dispatch();

			Log.d(" ", "[TrackingManager] startTrackButtonOther mapof " + args);
		} catch (Exception ex) {
		}
	}
	/**
	 * Caller-named event carrying just resID, type and label.
	 */
	public static void startTrackVideo(Activity act, String event, String resID,
											 String type, String label) {
		try {
			DataLayer dl = TagManager.getInstance(act).getDataLayer();
			Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("resID", resID,
					"type", type,
					"label", label));

			dl.pushEvent(event, args);
			TagManager.getInstance(act).dispatch();

			Log.d(" ", "[TrackingManager] startTrackVideo mapof " + args);
		} catch (Exception ex) {
		}
	}
	   /**
	    * Caller-named event with the four basic fields and no ad data.
	    */
	   public static void startTrackAPI(Context act, String event,
				String resID, String type, String label, String ID){
		   try{
			   DataLayer dl = TagManager.getInstance(act).getDataLayer();

				Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("resID", resID,
						"type", type,
						"label", label,
						"ID", ID));

				dl.pushEvent(event, args);
				TagManager.getInstance(act).dispatch();

				Log.d(" ", "[TrackingManager] startTrackAPI mapof " + args);
		   }catch(Exception ex){
		   }
	   }
	/**
	 * Adds ad pod position, ad position and min/max durations to the basic fields, plus status and
	 * total.
	 */
	public static void startTrackAPI (Context act, String event, String resID, String type, String label, String ID,
			String status, String total, String adPodPos, String adPos, String adMinDur, String adMaxDur) {
		try {
			DataLayer dl = TagManager.getInstance(act).getDataLayer();

			// The event name is also stored in the map under the key "event", which is the same
			// key pushEvent uses for the name.
			Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("event", event,
					"resID", resID,
					"type", type,
					"label", label,
					"ID", ID,
					"status", status,
					"total", total,
					"adPodPos", adPodPos,
					"adPos", adPos,
					"adMinDur", adMinDur,
					"adMaxDur", adMaxDur));

			dl.pushEvent(event, args);
			TagManager.getInstance(act).dispatch();
			Log.d(" ", "[TrackingManager] startTrackAPI mapof " + args);
		} catch (Exception ex) {
		}
	}
	   /**
	    * Basic fields plus status and total, again with the event name copied into the map.
	    */
	   public static void startTrackAPI(Context act, String event,
				String resID, String type, String label, String ID,
				String status, String total){
		   try{
			   DataLayer dl = TagManager.getInstance(act).getDataLayer();

			   Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("event", event,
					   "resID", resID,
					   "type", type,
					   "label", label,
					   "ID", ID,
					   "status", status,
					   "total", total));

			   dl.pushEvent(event, args);
			   TagManager.getInstance(act).dispatch();
			   Log.d(" ", "[TrackingManager] startTrackAPI mapof " + args);
		   }catch(Exception ex){
		   }
	   }
	   /**
	    * Sends the full ad-request parameter set. Note that the map keys use "adCmsID" and
	    * "adVideoID" with a capital D, not the parameter spelling, so container variables must
	    * match those keys.
	    */
	   public static void startTrackAPI(Context act, String event,
				String resID, String type, String label, String ID,
				String adUnit, String adSize, String adCustParams, String adType, String adUser,
				String adCat, String adCh, String adProg, String adEpi, String adRule,
				String adCmsId, String adVideoId, String adPodPos, String adPos, String
					adMinDur, String adMaxDur){
		   try{
			   DataLayer dl = TagManager.getInstance(act).getDataLayer();

			   Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("resID", resID,
							"type",type,
							"label", label,
						   "ID", ID,
							"adUnit", adUnit,
							"adSize", adSize,
							"adCustParams", adCustParams,
							"adType", adType,
							"adUser", adUser,
							"adCat", adCat,
							"adCh", adCh,
							"adProg", adProg,
							"adEpi", adEpi,
							"adRule", adRule,
							"adCmsID", adCmsId,
							"adVideoID", adVideoId,
							"adPodPos", adPodPos,
							"adPos", adPos,
							"adMinDur", adMinDur,
							"adMaxDur", adMaxDur));

			   dl.pushEvent(event, args);
			   TagManager.getInstance(act).dispatch();
			   Log.d(" ", "[TrackingManager] startTrackAPI mapof " + args);
		   }catch(Exception ex){
		   }
	   }

	/**
	 * Full ad parameter set plus status and total.
	 */
	public static void startTrackAPI (Context act, String event, String resID, String type, String label, String ID,
	 String adUnit, String adSize, String adCustParams, String adType,
	 String adUser, String adCat, String adCh, String adProg,
	 String adEpi, String adRule, String adCmsId, String adVideoId,
	 String adPodPos, String adPos, String adMinDur, String adMaxDur,
	 String status, String total) {
		try {
			DataLayer dl = TagManager.getInstance(act).getDataLayer();
			Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("resID", resID,
					"type", type,
					"label", label,
					"ID", ID,
					"adUnit", adUnit,
					"adSize", adSize,
					"adCustParams", adCustParams,
					"adType", adType,
					"adUser", adUser,
					"adCat", adCat,
					"adCh", adCh,
					"adProg", adProg,
					"adEpi", adEpi,
					"adRule", adRule,
					"adCmsID", adCmsId,
					"adVideoID", adVideoId,
					"adPodPos", adPodPos,
					"adPos", adPos,
					"adMinDur", adMinDur,
					"adMaxDur", adMaxDur,
					"status", status,
					"total", total));
			dl.pushEvent(event, args);
			TagManager.getInstance(act).dispatch();
			Log.d(" ", "[TrackingManager] startTrackAPI mapof " + args);
		} catch (Exception ex) {
		}
	}

	/**
	 * Full ad parameter set plus status, without total.
	 */
	public static void startTrackAPI (Context act, String event, String resID, String type, String label, String ID,
					String adUnit, String adSize, String adCustParams, String adType,
					String adUser, String adCat, String adCh, String adProg,
					String adEpi, String adRule, String adCmsId, String adVideoId,
					String adPodPos, String adPos, String adMinDur, String adMaxDur,
					String status) {
		try {
			DataLayer dl = TagManager.getInstance(act).getDataLayer();
			Map<String, Object> args = getTrackingBundle(DataLayer.mapOf("resID", resID,
					"type", type,
					"label", label,
					"ID", ID,
					"adUnit", adUnit,
					"adSize", adSize,
					"adCustParams", adCustParams,
					"adType", adType,
					"adUser", adUser,
					"adCat", adCat,
					"adCh", adCh,
					"adProg", adProg,
					"adEpi", adEpi,
					"adRule", adRule,
					"adCmsID", adCmsId,
					"adVideoID", adVideoId,
					"adPodPos", adPodPos,
					"adPos", adPos,
					"adMinDur", adMinDur,
					"adMaxDur", adMaxDur,
					"status", status));
			dl.pushEvent(event, args);
			TagManager.getInstance(act).dispatch();
			Log.d(" ", "[TrackingManager] startTrackAPI mapof " + args);
		} catch (Exception ex) {
		}
	}
	   // Null values are sent as "null"; empty strings are left out.
	   public static Map<String, Object> getTrackingBundle(Map<String, Object> map){
		   // Builds a new map and leaves the input untouched. For example, {a:"x", b:"", c:null}
		   // becomes {a:"x", c:"null"}.
		   Map<String, Object> newMap = new HashMap<String, Object>();
		   for( Map.Entry<String, Object> entry :map.entrySet()){
			   String key = entry.getKey();
			   Object value = entry.getValue();
			   if(value != null){
				   // Only the zero-length string is skipped; a whitespace-only value such as " "
				   // is kept and sent.
				   if(value instanceof String && ((String) value).equalsIgnoreCase("")){
					   continue;
				   }
				   newMap.put(key, value);
			   }else{
				   // Replaces null with the literal text "null" so the key still reaches the data
				   // layer.
				   newMap.put(key, "null");
			   }
		   }
		   return newMap;
	   }

	/**
	 * Container function-call tag that pushes the tag's parameter map straight back into the data
	 * layer and dispatches it. It uses App.me, so it works without an activity.
	 */
	public static class customEvent implements Container.FunctionCallTagCallback{
		@Override
		public void execute(String tagName, Map<String, Object> map) {
			Log.e("","TrackingManager customEvent");
			DataLayer dl = TagManager.getInstance(App.me).getDataLayer();
			dl.push(map);
			TagManager.getInstance(App.me).dispatch();
		}
	}

	/**
	 * Forwards the tag's whole map to the agent. Unlike the callbacks further down, it has no
	 * App.isGTMInited or null guard, so it relies on init() having run first.
	 */
	public static class customVideoTag implements Container.FunctionCallTagCallback{
		@Override
		public void execute(String tagName, Map<String, Object> map) {
			trackingAgent.customVideoTag(map);
		}
	}
	/**
	 * Forwards the whole map to the agent's page-view handler, with the same reliance on init() as
	 * customVideoTag.
	 */
	public static class customPVTag implements Container.FunctionCallTagCallback{
		@Override
		public void execute(String tagName, Map<String, Object> map) {
			trackingAgent.customPVTag(map);
		}
	}

	/**
	 * Reads category, subCategory, title, extraTag and extraValue and starts video tracking with
	 * them. If any of these keys is missing, toString throws, the exception is caught and the call
	 * is skipped.
	 */
	public static class eventTracking implements Container.FunctionCallTagCallback{
		@Override
		public void execute(String tagName, Map<String, Object> map) {
			if(App.isGTMInited) {
				try {
					Log.d("", "[TrackingManager]  eventTracking");
					if(trackingAgent!=null) {
						trackingAgent.doVideoTrackingStart(map.get("category").toString(), map.get("subCategory").toString(), map.get("title").toString(),
								map.get("extraTag").toString(), map.get("extraValue").toString());
					}
				} catch (Exception ex) {
				}
			}
		}
	}
	/**
	 * Same five keys as eventTracking, but reported to the agent as a page event.
	 */
	public static class pageViewTracking implements Container.FunctionCallTagCallback {
		@Override
		public void execute(String tagName, Map<String, Object> map) {
			if(App.isGTMInited) {
				try {
					Log.d("", "[TrackingManager] pageViewTracking");
					if(trackingAgent!=null) {
						trackingAgent.doPageEventTracking(map.get("category").toString(), map.get("subCategory").toString(), map.get("title").toString(),
								map.get("extraTag").toString(), map.get("extraValue").toString());
					}
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Identical in effect to eventTracking: both call doVideoTrackingStart with the same five
	 * keys.
	 */
	public static class streamViewStartTracking implements Container.FunctionCallTagCallback{
		@Override
		public void execute(String tagName, Map<String, Object> map) {
			if(App.isGTMInited) {
				try {
					if(trackingAgent!=null) {
						trackingAgent.doVideoTrackingStart(map.get("category").toString(), map.get("subCategory").toString(), map.get("title").toString(),
								map.get("extraTag").toString(), map.get("extraValue").toString());
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Pauses the agent's current video session; it ignores the map.
	 */
	public static class streamViewPauseTracking implements Container.FunctionCallTagCallback{
		@Override
		public void execute(String tagName, Map<String, Object> map) {
			if(App.isGTMInited) {
				try {
					if(trackingAgent!=null) {
						trackingAgent.doVideoTrackingPause();
					}
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Resumes the agent's video session; it ignores the map.
	 */
	public static class streamViewPlayTracking implements Container.FunctionCallTagCallback{
		@Override
		public void execute(String tagName, Map<String, Object> map) {
			if(App.isGTMInited) {
				try {
					if(trackingAgent!=null) {
						trackingAgent.doVideoTrackingPlay();
					}
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Ends the agent's video session; it only acts once GTM is initialised and init() has created
	 * the agent.
	 */
	public static class streamViewEndTracking implements Container.FunctionCallTagCallback{
		@Override
		public void execute(String tagName, Map<String, Object> map) {
			if(App.isGTMInited) {
				try {
					if(trackingAgent!=null) {
						trackingAgent.doVideoTrackingEnd();
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Macro callback that rebuilds a screen name from the "pattern" text. "delimiter" and
	 * "expression" are space-separated lists paired by position, one pair per nesting level. A
	 * missing key throws out of getValue, because nothing here catches it.
	 */
	public static class getScnName implements Container.FunctionCallMacroCallback{
		@Override
		public Object getValue(String macroName, Map<String, Object> map) {

			String pattern = map.get("pattern").toString();
			String delimiter = map.get("delimiter").toString();
			String expression = map.get("expression").toString();

			// Splitting on a single space means a delimiter or expression can never itself contain
			// a space.
			String[] delimiterArray = delimiter.split(" ");
			String[] expressionArray = expression.split(" ");

			List<String> separatorList = new ArrayList<String>(Arrays.asList(delimiterArray));
			List<String> expressionList = new ArrayList<String>(Arrays.asList(expressionArray));

			return separator(pattern, separatorList, expressionList);
		}

		// Splits by the first separator, drops parts matching the first expression,
		// recurses into the rest with the remaining separators/expressions, then rejoins.
		private String separator(String pattern, List<String> separatorList, List<String> expressionList) {
			// Example: pattern "home/news-123/detail", delimiter "/ -", expression "x [0-9]+".
			// Splitting on "/" gives home, news-123 and detail. Each part is re-split on "-": in
			// "news-123" the part "123" matches [0-9]+ and is dropped. Rejoining on "/" gives
			// "home/news/detail".
			String scnName = "";
			// The separator is used as a regex, and String.split drops trailing empty strings.
			String[] patternArray = pattern.split(separatorList.get(0));
			List<String> patternList = new ArrayList<String>(Arrays.asList(patternArray));
			for (int i = 0; i< patternList.size(); i++){
				// matches requires the whole part to match the expression, not just a substring of
				// it.
				if (patternList.get(i).matches(expressionList.get(0))){
					patternList.remove(i);
					// Steps back so the element that shifted into slot i after the removal is
					// still checked.
					i--;
				}
				else if (separatorList.size()>1){
					String separatorTemp = separatorList.get(0);
					String expressionTemp = expressionList.get(0);
					// Removes the head pair so the recursive call works on the next level.
					// expressionList must be at least as long as separatorList, or get(0) fails.
					separatorList.remove(0);
					expressionList.remove(0);
					patternList.set(i, separator(patternList.get(i), separatorList, expressionList));
					// Restores the head pair so later parts and the join below still use this
					// level's separator.
					separatorList.add(0,separatorTemp);
					expressionList.add(0,expressionTemp);
				}
			}

			// Rejoins the surviving parts with this level's separator text exactly as given; an
			// empty list yields "".
			for (int i = 0; i< patternList.size();i++){
				if (i==0)
					scnName+= patternList.get(i);
				else
					scnName+= separatorList.get(0) + patternList.get(i);
			}
			return scnName;
		}
	}


}
