package com.ixletor.tvbmytv.app;

/**
 * The ad network path every ad unit starts with, e.g. BANNER_ADID + "/home/bn". ServerLink sets it
 * for the chosen environment, and setAdSite changes the site.
 */
public class AdId {
	public static String BANNER_ADID = "";
}
