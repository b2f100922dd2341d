package com.ixletor.tvbmytv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.fragment.ProgrammeDetailEpisodePlayerFragment;
import com.ixletor.tvbmytv.fragment.ProgrammeDetailEpisodeTabListFragment;
import com.ixletor.tvbmytv.fragment.ProgrammeDetailEpisodeTabPhoneListFragment;
import com.ixletor.tvbmytv.fragment.ProgrammeDetailEpisodeTabSubListFragment;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.ixletor.tvbmytv.model.VideoPath;
import com.ixletor.tvbmytv.widget.PlayerActionLayoutManager;
import com.ixletor.tvbmytv.widget.PurchaseLayoutManager;
import com.ixletor.tvbmytv.widget.PurchaseManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * The episode screen: the player (ProgrammeDetailEpisodePlayerFragment) and the episode lists, one
 * list under the player on a phone, a list beside it and the current episode under it on a tablet.
 * The state of the playing episode is kept here, where the player and the lists share it; the
 * player copies the intent extras into it.
 */
public class ProgrammeDetailEpisodeActivity extends TVBPlayerActivity {
	public String targetId;
	public String catName, catId;
	public String channelName, channelId;
	public String editorialName, editorialId;
	public String progName;
	public boolean isEditorial, isCat, isChannel, isFilter;
	public String episodeId;

	public ProgrammeItem programmeItem;
	public VideoPath videoPath;
	/** The playing episode, one entry per language. */
	public ArrayList<ProgrammeVideo> curVideo;
	/** content[0] of the video data of targetId. */
	public Map videoData;

	public PurchaseManager purchaseManager;
	public PurchaseLayoutManager purchaseLayoutManager;
	public PlayerActionLayoutManager playerActionLayoutManager;

	public ProgrammeDetailEpisodePlayerFragment programmeDetailEpisodePlayerFragment;
	public ProgrammeDetailEpisodeTabListFragment programmeDetailEpisodeTabListFragment;
	public ProgrammeDetailEpisodeTabSubListFragment programmeDetailEpisodeTabSubListFragment;
	public ProgrammeDetailEpisodeTabPhoneListFragment programmeDetailEpisodeTabPhoneListFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, App.isTablet ? R.layout.activity_programme_detail_episode_tablet : R.layout.activity_programme_detail_episode);

		playerActionLayoutManager = new PlayerActionLayoutManager(findViewById(R.id.layout_player_action_background));

		// pos 0 buys with coins at the pooled status price, 1 opens ShopPackageActivity, 2
		// ShopSubscriptionActivity. A purchase reloads the episode.
		purchaseManager = new PurchaseManager(this);
		purchaseLayoutManager = new PurchaseLayoutManager(findViewById(R.id.layout_buy_method_background), new PurchaseLayoutManager.OnPurchaseListener() {

			@Override
			public void onPurchaseMarked(String subscription_id, String subscription_type, String reference_number, String googleProductId, int status) {
			}

			@Override
			public void onPurchaseConfirmed(String subscription_id, String subscription_type, String googleProductId, int status) {
			}

			@Override
			public void OnPurchaseSuccess() {
				App.forceReload = true;
				getListFragment().reload();
			}

			@Override
			public void OnPurchase(Bundle bundle) {
				int pos = bundle.getInt("pos");
				if (pos == 0) {
					purchaseLayoutManager.hide();
					purchaseLayoutManager.confirmPurchaseWithCoin(purchaseManager, ProgrammeDetailEpisodeActivity.this, programmeDetailEpisodePlayerFragment.pooledStatus);
				}
				if (pos == 1) {
					startActivity(new Intent(ProgrammeDetailEpisodeActivity.this, ShopPackageActivity.class));
				}
				if (pos == 2) {
					startActivity(new Intent(ProgrammeDetailEpisodeActivity.this, ShopSubscriptionActivity.class));
				}
			}
		});

		// The player is added first: it copies the intent extras here before the lists load.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		programmeDetailEpisodePlayerFragment = new ProgrammeDetailEpisodePlayerFragment();
		fragmentTransaction.replace(R.id.fragment_container_player, programmeDetailEpisodePlayerFragment);
		if (App.isTablet) {
			programmeDetailEpisodeTabListFragment = new ProgrammeDetailEpisodeTabListFragment();
			programmeDetailEpisodeTabSubListFragment = new ProgrammeDetailEpisodeTabSubListFragment();
			fragmentTransaction.replace(R.id.fragment_container_list, programmeDetailEpisodeTabListFragment);
			fragmentTransaction.replace(R.id.fragment_container_sub, programmeDetailEpisodeTabSubListFragment);
		} else {
			programmeDetailEpisodeTabPhoneListFragment = new ProgrammeDetailEpisodeTabPhoneListFragment();
			fragmentTransaction.replace(R.id.fragment_container_list, programmeDetailEpisodeTabPhoneListFragment);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	/** The list that loads the episode: the phone list, or the tablet's main list. */
	public ProgrammeDetailEpisodeTabListFragment getListFragment() {
		return App.isTablet ? programmeDetailEpisodeTabListFragment : programmeDetailEpisodeTabPhoneListFragment;
	}

	/** Full screen leaves the player alone on the screen. */
	@Override
	public void onPlayerLayoutChange(int height) {
		int visibility = isImmersiveModeEnabled ? View.GONE : View.VISIBLE;
		findViewById(R.id.fragment_container_list).setVisibility(visibility);
		if (findViewById(R.id.fragment_container_sub) != null) {
			findViewById(R.id.fragment_container_sub).setVisibility(visibility);
		}
	}

	public boolean isVOD() {
		return isItemType(Common.VOD);
	}

	public boolean isCatchup() {
		return isItemType(Common.CATCHUP);
	}

	/** Any video that is neither VOD nor catch-up is a short clip. */
	public boolean isShortClip() {
		return videoData != null && !isVOD() && !isCatchup();
	}

	boolean isItemType(String type) {
		return videoData != null && videoData.get("item_type") != null && videoData.get("item_type").toString().equalsIgnoreCase(type);
	}
}
