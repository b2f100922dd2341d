// Stand-in for the player framework's ad extension: com.cydara.media.extension.ima.listener.AdPlayerControl,
// what IMAManager asks of the video player that plays the ads and the main video.
package com.cydara.media.extension.ima.listener;

public interface AdPlayerControl {

	void loadAd(String videoUrl);

	void playAd();

	void pauseAd();

	void stopAd();

	void onFinishedVideoAd();

	void onVideoAdFetchSuccess();

	void onVideoAdFetchFailure();

	int getPlayerDuration();

	int getPlayerCurrentPosition();

	int getAdDuration();

	int getAdCurrentPosition();

	int getPosition();

	void onVideoAdsDataSendingRequest();

	void onVideoAdsDataResponese(boolean isSuccess);

	void onVideoAdsEventResponse(boolean isSuccess, int size, int position, int sequence, double duration);
}
