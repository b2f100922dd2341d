// Stand-in for the VisualOn OSMP+ SDK's VOOSMPInitParam: the context and library folder given to init().
package com.visualon.OSMPPlayer;

import android.content.Context;

public class VOOSMPInitParam {
	private Context context;
	private String libraryPath;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setLibraryPath(String libraryPath) {
		this.libraryPath = libraryPath;
	}
}
