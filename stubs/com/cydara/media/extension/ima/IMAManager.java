// Stand-in for the player framework's ad extension com.cydara.media.extension.ima.IMAManager, which
// fetches in-stream ads with an outside ad SDK: here no ad is ever available, so initAdAgent tells
// the player at once and the main video starts.
package com.cydara.media.extension.ima;

import android.app.Activity;
import android.view.ViewGroup;

import com.cydara.media.extension.ima.listener.AdPlayerControl;

public class IMAManager {

	/** What the player reports about the ad it is playing. */
	public static class AdPlayerCallback {
		public void onPlay() {
		}

		public void onEnded() {
		}
	}

	AdPlayerControl adPlayerControl;
	AdPlayerCallback adPlayerCallback = new AdPlayerCallback();

	public IMAManager(Activity activity) {
	}

	public void setAdPlayerControl(AdPlayerControl adPlayerControl) {
		this.adPlayerControl = adPlayerControl;
	}

	public void setAdUiContainer(ViewGroup container) {
	}

	public void setAdSite(String adSite) {
	}

	public void initAdAgent(String adTag) {
		if (adPlayerControl != null) {
			adPlayerControl.onVideoAdFetchFailure();
		}
	}

	public AdPlayerCallback getAdPlayerCallback() {
		return adPlayerCallback;
	}

	public void destory() {
		adPlayerControl = null;
	}
}
