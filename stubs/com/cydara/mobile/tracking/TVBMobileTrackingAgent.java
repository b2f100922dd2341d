// Stand-in for the analytics SDK's com.cydara.mobile.tracking.TVBMobileTrackingAgent: page and
// video tracking calls are logged, nothing is sent.
package com.cydara.mobile.tracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TVBMobileTrackingAgent {

	String name;

	public TVBMobileTrackingAgent(Context context, String name) {
		this.name = name;
	}

	void log(String what) {
		Log.d("TVBMobileTrackingAgent", name + " " + what);
	}

	public void customVideoTag(Map<String, Object> map) {
		log("customVideoTag " + map);
	}

	public void customPVTag(Map<String, Object> map) {
		log("customPVTag " + map);
	}

	public void doVideoTrackingStart(String category, String subCategory, String title, String extraTag, String extraValue) {
		log("videoStart " + category + "/" + subCategory + "/" + title + " " + extraTag + "=" + extraValue);
	}

	public void doPageEventTracking(String category, String subCategory, String title, String extraTag, String extraValue) {
		log("page " + category + "/" + subCategory + "/" + title + " " + extraTag + "=" + extraValue);
	}

	public void doVideoTrackingPause() {
		log("videoPause");
	}

	public void doVideoTrackingPlay() {
		log("videoPlay");
	}

	public void doVideoTrackingEnd() {
		log("videoEnd");
	}
}
