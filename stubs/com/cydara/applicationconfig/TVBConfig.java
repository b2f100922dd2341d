// Stand-in for the config SDK's com.cydara.applicationconfig.TVBConfig: nothing in the app loads a
// message table, so every message is the fallback the caller gives.
package com.cydara.applicationconfig;

public class TVBConfig {

	static TVBConfig instance = new TVBConfig();

	public static TVBConfig shareInstance() {
		return instance;
	}

	public String getMessage(String language, String key, String fallback) {
		return fallback;
	}
}
