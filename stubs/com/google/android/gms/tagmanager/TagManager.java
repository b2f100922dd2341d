// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.TagManager: one per app, with
// its DataLayer; a container loads from the raw resource the app names (a small JSON file).
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.Map;

public class TagManager {

	static TagManager instance;

	Context context;
	DataLayer dataLayer = new DataLayer();
	boolean verbose;

	TagManager(Context context) {
		this.context = context;
	}

	public static synchronized TagManager getInstance(Context context) {
		// a new application (as each test starts one) gets a new TagManager
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new TagManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setVerboseLoggingEnabled(boolean verbose) {
		this.verbose = verbose;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}

	/** Hits go nowhere: there is nothing to send. */
	public void dispatch() {
		if (verbose) {
			Log.d("TagManager", "dispatch");
		}
	}

	public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
		Container container = null;
		try {
			InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(defaultContainerResourceId), "UTF-8");
			Map contents = new Gson().fromJson(reader, Map.class);
			reader.close();
			if (contents != null) {
				container = new Container(containerId, contents);
			}
		} catch (Exception e) {
			Log.e("TagManager", "container " + containerId + ": " + e);
		}
		return new PendingResult<ContainerHolder>(new ContainerHolder(container, new Status(container != null)));
	}
}
