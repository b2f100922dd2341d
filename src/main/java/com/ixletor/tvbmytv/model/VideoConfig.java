package com.ixletor.tvbmytv.model;

import java.io.Serializable;

/**
 * The player settings. audio, subtitle and quality hold the keys of Common.mapVideo*Key; null
 * means no preference.
 */
public class VideoConfig implements Serializable, Cloneable {

	public boolean isWifiOnly = false;
	public boolean isNeedMobileUsageMsg = true;
	public boolean isHardWareDecode = true;
	public boolean isAutoPlay = true;
	public String audio;
	public String subtitle;
	public String quality;

	@Override
	public VideoConfig clone() {
		try {
			return (VideoConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
