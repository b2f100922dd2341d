/*
 * Drives an episode playback screen: it loads one video's data, the programme it belongs to and
 * that programme's episode, clip and related lists, then requests a stream path and hands a
 * settings bundle to the player. onCreateView sets apiPath for the video and reloads;
 * onLoadSuccess keeps the first content entry as videoData and, unless an episode switch is
 * pending, requests programme detail and pooled purchase status. getProgrammeDetail requests the
 * tab lists, whose replies are parsed on a worker thread and then, on the UI thread, rebuild the
 * list through bindVideoInfo and call checkAndGetVideoPath. That method runs a geo check,
 * getVideoPath fetches the stream with a signed time header, checkVideoPathError maps failures to
 * dialogs, and the network checks end in play, which builds its bundle with getVodBundle. Episode
 * picks go through changeVideo or the all-episodes panel and rerun part of this chain with a new
 * targetId and episodeId.
 */
package com.ixletor.tvbmytv.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.activity.SettingActivity;
import com.ixletor.tvbmytv.activity.ShopPackageActivity;
import com.ixletor.tvbmytv.activity.ShopSubscriptionActivity;
import com.ixletor.tvbmytv.activity.TVBPlayerActivity;
import com.ixletor.tvbmytv.app.AdId;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.EditorialItemType1Row;
import com.ixletor.tvbmytv.listrow.ProgrammeClipRow;
import com.ixletor.tvbmytv.listrow.ProgrammeEpisodeCatchupRow;
import com.ixletor.tvbmytv.listrow.ProgrammeEpisodeHeaderRow;
import com.ixletor.tvbmytv.listrow.ProgrammeEpisodeShowMoreRow;
import com.ixletor.tvbmytv.listrow.TextRow;
import com.ixletor.tvbmytv.manager.PlayerActionManager;
import com.ixletor.tvbmytv.model.EditorialGroupItem;
import com.ixletor.tvbmytv.model.PooledStatus;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.ixletor.tvbmytv.model.ProgrammeVideoGroup;
import com.ixletor.tvbmytv.model.ProgrammeiInfo;
import com.ixletor.tvbmytv.model.VideoConfig;
import com.ixletor.tvbmytv.model.VideoPath;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.util.UtilLang;
import com.ixletor.tvbmytv.widget.CustomShareDialog;
import com.ixletor.tvbmytv.widget.PlayerActionLayoutManager;
import com.ixletor.tvbmytv.widget.ProgrammeiInfoLayoutManager;
import com.ixletor.tvbmytv.widget.PurchaseLayoutManager;
import com.ixletor.tvbmytv.widget.PurchaseManager;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;
import com.cydara.crc.CrcHelper;
import com.cydara.media.fragment.VisualOnPlayerFragment;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.media.info.ChapterMarkInfo;
import com.cydara.media.util.Util;
import com.cydara.member.api.TvbMembershipAuthApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fields below are shared by the network callbacks and the row builders; rows, from the base
 * class, backs listAdapter, and bindVideoInfo clears and refills it on every rebind, so rows added
 * elsewhere only last until the next rebind.
 */
public class ProgrammeDetailEpisodeFragment extends TVBPlayerFragment {
	/**
	 * layout_info, layout_episode_show_all and layout_story are bottom panels that initView parks
	 * below view by translating them down by the screen height minus 200dp; opening one animates
	 * translationY to 0 and shows layout_cover, and its hide text reverses both.
	 */
	View layout_info;

	View layout_episode_show_all;

	View layout_story;

	/**
	 * Filled by getProgrammeInfo through Gson and read only by initInfo, which turns it into the
	 * info panel's label list.
	 */
	ArrayList<ProgrammeiInfo> programmeInfo = new ArrayList<ProgrammeiInfo>();
	/**
	 * Related programmes from the RELATED tab reply; a non-empty list makes bindVideoInfo append
	 * the recommendation section, laid out two per row by addRelatedTabItem.
	 */
	ArrayList<EditorialGroupItem> programmeRelatedArrayList = new ArrayList<EditorialGroupItem>();
	/**
	 * Clip groups from the CLIP tab reply. Any non-empty content makes isShortClip true, which
	 * switches ad, tracking and row building to the short-clip branch. The trailer lookup in
	 * getProgrammeTab parses into a local of the same name, so it leaves this field untouched.
	 */
	ArrayList<ProgrammeVideoGroup> programmeVideoGroupArrayList = new ArrayList<ProgrammeVideoGroup>();
	boolean isCat;
	boolean isChannel;
	boolean isEditorial;
	boolean isFilter;
	String catName;
	String channelName;
	String progName;
	String editorialName;
	String catId;
	String channelId;
	String editorialId;
	int mode;
	boolean isVO;

	/**
	 * One entry per episode, in server order; each inner list is that episode's parsed
	 * episode_infos, where index 0 supplies episode_id, episode_number and the resource containers
	 * and Common.getLangArray picks the index used for display text. getProgrammeTab replaces
	 * these lists whole rather than editing them.
	 */
	ArrayList<ArrayList<ProgrammeVideo>> programmeVideoVOD = new ArrayList<ArrayList<ProgrammeVideo>>();
	ArrayList<ArrayList<ProgrammeVideo>> programmeVideoCatchup = new ArrayList<ArrayList<ProgrammeVideo>>();

	/**
	 * curVideo is an inner list of the VOD or catchup list, or the list passed to changeVideo;
	 * bindAllEpisode highlights by reference, so an entry is marked only when it is the same
	 * object. nextVideo is set only in bindVideoInfo's VOD branch, to the entry after curVideo.
	 */
	ArrayList<ProgrammeVideo> curVideo;// selected Episode
	ArrayList<ProgrammeVideo> nextVideo;// next Episode
	/**
	 * The last trailer found among clip groups during the catchup chain's trailer lookup; once
	 * set, every rebind appends a trailer row.
	 */
	ProgrammeVideo trailer;

	/**
	 * Banner kept by addAdRow, which destroys the previous one before replacing it.
	 */
	AdRow infoAdRow;

	public PurchaseManager purchaseManager;
	String programmeId;
	/**
	 * targetId is the video id sent to the video data and video path requests and to tracking;
	 * episodeId is matched against the episode_id of each episode's first entry to find curVideo,
	 * after onLoadSuccess cuts any decimal part, e.g. "789.0" becomes "789".
	 */
	String targetId, episodeId;
	ProgrammeItem programmeItem;

	/**
	 * time is the request time in milliseconds placed in the video path URL, and encryptedValue is
	 * CrcHelper's value for the same instant sent as header "t"; getVideoPath takes both from one
	 * Date so they agree.
	 */
	String time;
	String encryptedValue = "";
	VideoPath videoPath;
	/**
	 * Starts as App.me.videoConfig.clone() and is replaced by videoPath.updateVideoConfig once a
	 * path arrives; the player action menus read this field, while the Wi-Fi and mobile prompts
	 * read and save App.me.videoConfig.
	 */
	VideoConfig videoConfig = App.me.videoConfig.clone();
	/**
	 * videoData is the first entry of the video data reply; its item_type decides VOD, catchup or
	 * clip handling throughout, and its chapters, opening_start_at and titles feed getVodBundle.
	 * nextVideoData is cleared by each rebind and set only by getNextEpi.
	 */
	Map videoData;
	Map nextVideoData;

	/**
	 * isShare limits playback to a 60-second preview in getVodBundle; isPush is passed to the
	 * player as is_from_push.
	 */
	boolean isShare = false;
	boolean isPush = false;

	PlayerActionLayoutManager playerActionLayoutManager;
	PurchaseLayoutManager purchaseLayoutManager;
	ProgrammeiInfoLayoutManager programmeiInfoLayoutManager;

	/**
	 * Set only when getPooledStatus succeeds with at least one entry; checkVideoPathError hides
	 * the buy text while it is null.
	 */
	PooledStatus pooledStatus;

	/**
	 * Raised by changeVideo and cleared by the next onLoadSuccess, which then rebinds the lists
	 * already loaded instead of fetching the programme again.
	 */
	boolean isChangeVideo = false;
	/**
	 * Start offset in milliseconds, taken from the "starttime" extra and cleared to 0 when another
	 * episode is picked so the new one does not inherit it.
	 */
	long starttime;
	/**
	 * Index of curVideo in its episode list, moved only when bindVideoInfo is told to move the
	 * selection; the visible episode rows start a few entries before it.
	 */
	int curVideoPos = 0;

	/**
	 * Reads every launch extra into fields and sets layoutRes and apiPath before calling the base
	 * onCreateView, and uses rootView only after that call. initView must run before reload so the
	 * panels, purchase manager and listeners exist when replies arrive.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		needPullToRefresh = false;

		// A fractional extra such as "90500.25" is cut to "90500" before parsing; a value that is
		// still not an integer makes Long.parseLong throw out of onCreateView.
		String _starttime = getFragmentActivity().getIntent().getStringExtra("starttime");
		if (_starttime != null) {
			if (_starttime.contains(".")) {
				_starttime = _starttime.split("\\.")[0];
			}
			starttime = Long.parseLong(_starttime);
		}

		targetId = getFragmentActivity().getIntent().getStringExtra("targetId");
		ad_videoId = targetId;

		// The history entry is added when the screen opens, before any data loads or playback
		// starts.
		App.me.addEpisodeHistory(targetId);

		isShare = getFragmentActivity().getIntent().getBooleanExtra("isShare", false);
		isPush = getFragmentActivity().getIntent().getBooleanExtra("isPush", false);

		Log.e("", "targetId" + targetId);

		catName = getFragmentActivity().getIntent().getStringExtra("catName");
		catId = getFragmentActivity().getIntent().getStringExtra("catId");
		channelName = getFragmentActivity().getIntent().getStringExtra("channelName");
		channelId = getFragmentActivity().getIntent().getStringExtra("channelId");
		editorialName = getFragmentActivity().getIntent().getStringExtra("editorialName");
		editorialId = getFragmentActivity().getIntent().getStringExtra("editorialId");
		progName = getFragmentActivity().getIntent().getStringExtra("progName");
		isEditorial = getFragmentActivity().getIntent().getBooleanExtra("isEditorial", false);
		isCat = getFragmentActivity().getIntent().getBooleanExtra("isCat", false);
		isChannel = getFragmentActivity().getIntent().getBooleanExtra("isChannel", false);
		isFilter = getFragmentActivity().getIntent().getBooleanExtra("isFilter", false);
		isVO = true;
		layoutRes = R.layout.fragment_programme_detail_episode;
		// The video data request for targetId; its reply is handled by onLoadSuccess.
		apiPath = ServerLink.GET_VIDEO_DATA + targetId;

		super.onCreateView(inflater, container, savedInstanceState);

		episodeId = getActivity().getIntent().getStringExtra("episodeId");
		Log.e("", "episodeId" + episodeId);
		// Defaults to 1 when the extra is absent; bindVideoInfo overwrites it whenever it builds
		// episode rows.
		mode = getActivity().getIntent().getIntExtra("mode", 1);

		if (episodeId == null) {

		}

		initView();

		reload();

		((TVBPlayerActivity) getFragmentActivity()).setPlayerFragment(this);

		// The survey is loaded once the survey request answers, whatever the message holds.
		App.me.getSurvey(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				App.me.loadSurvey(getActivity());
			}
		});

		return rootView;
	}

	/**
	 * Adds nothing to the base parameters; the video id already travels in apiPath.
	 */
	@Override
	public void onPrepareParams(HashMap<String, String> params) {
		super.onPrepareParams(params);

	}

	/**
	 * Routes row button taps by the case-insensitive "action" value. The three panel actions are
	 * separate ifs that only open a panel; selectVOD, goEditorialItem and goEpisodeItem form one
	 * chain, so at most one of them runs, and a null action does nothing.
	 */
	@Override
	public void _onRowBtnClick(View view, ListRow row, Bundle bundle) {
		super._onRowBtnClick(view, row, bundle);
		String action = bundle.getString("action");
		if (action != null) {
			if (action.equalsIgnoreCase("loadAll")) {

				rootView.findViewById(R.id.layout_cover).setVisibility(View.VISIBLE);
				// Shows the dim cover and slides the all-episodes panel up from its parked
				// position.
				ViewPropertyAnimator.animate(layout_episode_show_all).setDuration(300).translationY(0)
						.setInterpolator(new OvershootInterpolator(0.5f));
			}
			if (action.equalsIgnoreCase("goStory")) {
				// Tracking is guarded because programmeItem stays null until the programme detail
				// reply arrives.
				try {
					TrackingManager.startTrackButtonOther(getFragmentActivity(), "collapseOpen", "info", "einfo", programmeItem.programme_path, targetId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				rootView.findViewById(R.id.layout_cover).setVisibility(View.VISIBLE);
				ViewPropertyAnimator.animate(layout_story).setDuration(300).translationY(0)
						.setInterpolator(new OvershootInterpolator(0.5f));

			}
			if (action.equalsIgnoreCase("goInfo")) {
				rootView.findViewById(R.id.layout_cover).setVisibility(View.VISIBLE);
				// The info panel manager exists only once initInfo has run.
				if (programmeiInfoLayoutManager != null) {
					programmeiInfoLayoutManager.show();
				}

			}

			if (action.equalsIgnoreCase("selectVOD")) {
				// "target" must be a serialized episode list; it becomes curVideo through
				// changeVideo.
				changeVideo((ArrayList<ProgrammeVideo>) bundle.getSerializable("target"));
			} else if (action.equalsIgnoreCase("goEditorialItem")) {
				TrackingManager.startTrackButton(getFragmentActivity(), "prog", "epi", "", (String) bundle.get("targetId"));
				Intent intent = new Intent(getFragmentActivity(), ProgrammeDetailActivity.class);
				intent.putExtra("targetId", (String) bundle.get("targetId"));
				getFragmentActivity().startActivity(intent);
				getFragmentActivity().finish();
			} else if (action.equalsIgnoreCase("goEpisodeItem")) {
				// Trailers and short clips open a fresh activity for the tapped id and close this
				// one; other episodes play in place by requesting a new path for the updated
				// targetId, keeping the current videoData and rows.
				Intent intent = new Intent(getFragmentActivity(), ProgrammeDetailEpisodeActivity.class);
				if (!bundle.getBoolean("isTrailer")) {
					targetId = (String) bundle.get("targetId");

					if (isShortClip()) {
						intent.putExtra("targetId", (String) bundle.get("targetId"));
						getFragmentActivity().startActivity(intent);
						getFragmentActivity().finish();
					} else {
						checkAndGetVideoPath();
					}
				} else {
					intent.putExtra("targetId", (String) bundle.get("targetId"));
					getFragmentActivity().startActivity(intent);
					getFragmentActivity().finish();
				}
			}

		}
	}

	/**
	 * Recreates the banner row attached to view, destroying any previous one so only one is live.
	 * The unit and bundle are set only when one of isCat, isChannel or isEditorial is true, and
	 * all three branches choose the same banner unit and bundle.
	 */
	public void addAdRow(View view) {
		if (infoAdRow != null) {
			infoAdRow.destroy();
		}
		infoAdRow = new AdRow(null, null);

		if (isCat) {
			infoAdRow.setAdUnit(AdId.BANNER_ADID);
			infoAdRow.setAdBundle(getAdBundle("banner"));
		} else if (isChannel) {
			infoAdRow.setAdUnit(AdId.BANNER_ADID);
			infoAdRow.setAdBundle(getAdBundle("banner"));
		} else if (isEditorial) {
			infoAdRow.setAdUnit(AdId.BANNER_ADID);
			infoAdRow.setAdBundle(getAdBundle("banner"));
		}

		infoAdRow.initAd(getActivity(), view);
		infoAdRow.refreshAd();
	}

	/**
	 * Registers the row type names the list adapter knows; AdRow is listed under its plain name
	 * and three numbered variants.
	 */
	@Override
	public void onInitRowType(ArrayList<String> list) {
		list.add(AdRow.class.getSimpleName());
		list.add(AdRow.class.getSimpleName() + "1");
		list.add(AdRow.class.getSimpleName() + "2");
		list.add(AdRow.class.getSimpleName() + "3");
		list.add(ProgrammeEpisodeHeaderRow.class.getSimpleName());
		list.add(TextRow.class.getSimpleName());
		list.add(ProgrammeEpisodeCatchupRow.class.getSimpleName());
		list.add(EditorialItemType1Row.class.getSimpleName());
		list.add(ProgrammeClipRow.class.getSimpleName());
		list.add(DummyHeightRow.class.getSimpleName());
	}

	/**
	 * Delegates to the base reload; OnPurchaseSuccess calls it after raising App.forceReload so
	 * the video data, the tabs and then the video path are requested again.
	 */
	public void reload() {
		super.reload();
	}

	/**
	 * Parks the three panels off screen without animation, wires each hide text to slide its panel
	 * back and hide layout_cover, makes the back image finish the activity, and creates the player
	 * action and purchase managers used by later callbacks.
	 */
	public void initView() {
		layout_episode_show_all = rootView.findViewById(R.id.layout_episode_show_all);
		ViewPropertyAnimator.animate(layout_episode_show_all).setDuration(0).translationY(App.screenHeight() - App.dpToPx(200))
				.setInterpolator(new OvershootInterpolator(0.5f));

		layout_story = rootView.findViewById(R.id.layout_storyline);
		ViewPropertyAnimator.animate(layout_story).setDuration(0).translationY(App.screenHeight() - App.dpToPx(200))
				.setInterpolator(new OvershootInterpolator(0.5f));

		layout_info = rootView.findViewById(R.id.layout_info);
		ViewPropertyAnimator.animate(layout_info).setDuration(0).translationY(App.screenHeight() - App.dpToPx(200))
				.setInterpolator(new OvershootInterpolator(0.5f));

		View text_hide_episode = rootView.findViewById(R.id.text_hide_episode);
		text_hide_episode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootView.findViewById(R.id.layout_cover).setVisibility(View.GONE);
				ViewPropertyAnimator.animate(layout_episode_show_all).setDuration(300).translationY(App.screenHeight() - App.dpToPx(200))
						.setInterpolator(new OvershootInterpolator(0.5f));
			}
		});
		View text_hide_story = rootView.findViewById(R.id.text_hide_story);
		text_hide_story.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rootView.findViewById(R.id.layout_cover).setVisibility(View.GONE);
				ViewPropertyAnimator.animate(layout_story).setDuration(300).translationY(App.screenHeight() - App.dpToPx(200))
						.setInterpolator(new OvershootInterpolator(0.5f));

			}
		});

		View text_hide_info = rootView.findViewById(R.id.text_hide_info);
		text_hide_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rootView.findViewById(R.id.layout_cover).setVisibility(View.GONE);
				ViewPropertyAnimator.animate(layout_info).setDuration(300).translationY(App.screenHeight() - App.dpToPx(200))
						.setInterpolator(new OvershootInterpolator(0.5f));

			}
		});

		rootView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentActivity().finish();
			}
		});

		playerActionLayoutManager = new PlayerActionLayoutManager(rootView.findViewById(R.id.layout_player_action_background));

		// purchase
		purchaseManager = new PurchaseManager(getFragmentActivity());
		purchaseLayoutManager = new PurchaseLayoutManager(rootView.findViewById(R.id.layout_buy_method_background), new PurchaseLayoutManager.OnPurchaseListener() {

			@Override
			public void onPurchaseMarked(String subscription_id, String subscription_type, String reference_number, String googleProductId, int status) {

			}

			@Override
			public void onPurchaseConfirmed(String subscription_id, String subscription_type, String googleProductId, int status) {

			}

			@Override
			public void OnPurchaseSuccess() {
				App.forceReload = true;
				reload();
			}

			@Override
			public void OnPurchase(Bundle bundle) {
				// The tapped purchase method position: 0 hides the panel and buys with coins using
				// the current pooledStatus, 1 opens the package shop and 2 the subscription shop;
				// other positions do nothing.
				int pos = bundle.getInt("pos");
				if (pos == 0) {

					purchaseLayoutManager.hide();

					purchaseLayoutManager.confirmPurchaseWithCoin(purchaseManager, getFragmentActivity(), pooledStatus);
				}

				if (pos == 1) {
					Intent intent = new Intent(getActivity(), ShopPackageActivity.class);
					startActivity(intent);
				}

				if (pos == 2) {
					Intent intent = new Intent(getActivity(), ShopSubscriptionActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Rebuilds the all-episodes panel with one 40dp text line and one separator per episode. With
	 * episode numbers shown, the label is "number - title" when both are non-empty, otherwise the
	 * two are joined directly, so "Ep 3" with an empty title shows just "Ep 3". Without numbers
	 * only the title is shown. The entry that is the same object as curVideo is drawn orange.
	 */
	public void bindAllEpisode(ArrayList<ArrayList<ProgrammeVideo>> videos) {
		LinearLayout layout_episode_show_all_content = (LinearLayout) rootView.findViewById(R.id.layout_episode_show_all_content);
		layout_episode_show_all_content.removeAllViews();

		for (final ArrayList<ProgrammeVideo> item : videos) {
			TextView textView = new TextView(layout_episode_show_all_content.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.dpToPx(40));
			params.leftMargin = App.dpToPx(16);
			textView.setGravity(Gravity.CENTER_VERTICAL);

			if (programmeItem.isShowEpisodeNo()) {
				if (item.get(0).getEpisodeNumberDisplay().length() > 0 && item.get(0).title.length() > 0) {
					textView.setText(item.get(0).getEpisodeNumberDisplay() + " - " + item.get(0).title);
				} else {
					textView.setText(item.get(0).getEpisodeNumberDisplay() + item.get(0).title);
				}
			} else {
				textView.setText("" + item.get(0).title);
			}

			if (curVideo == item) {
				textView.setTextColor(getResources().getColor(R.color.orange));
			} else {
				textView.setTextColor(Color.BLACK);
			}
			textView.setTextSize(16f);
			layout_episode_show_all_content.addView(textView, params);
			View sep = LayoutInflater.from(layout_episode_show_all_content.getContext()).inflate(R.layout.list_sep, null);
			layout_episode_show_all_content.addView(sep);

			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Log.e("", "onclick ");

					// canPlayNext and starttime are cleared on a manual pick, as in changeVideo.
					canPlayNext = false;
					starttime = 0;
					// Picking here sets the same fields changeVideo would but does not reload the
					// video data. targetId is read from the first video of the episode's first
					// resource container, whose id Gson parses as a Double, so 12345.0 becomes
					// "12345"; if that lookup throws, targetId keeps the previous video.
					curVideo = item;

					try {
						episodeId = "" + curVideo.get(0).episode_id;
						ArrayList<Map> videos = (ArrayList<Map>) curVideo.get(0).resource_containers.get(0).get("videos");
						targetId = "" + ((Double) videos.get(0).get("id")).intValue();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Rows are rebuilt with needMoveSelection true so the visible episode window
					// recentres on the pick, then the path for the new targetId is requested and
					// the panel slides closed.
					if (curVideo != null) {
						updateSelectedEpisode();
						bindVideoInfo(true);
						checkAndGetVideoPath();
						listAdapter.notifyDataSetChanged();
						rootView.findViewById(R.id.layout_cover).setVisibility(View.GONE);
						ViewPropertyAnimator.animate(layout_episode_show_all).setDuration(300).translationY(App.screenHeight() - App.dpToPx(200))
								.setInterpolator(new OvershootInterpolator(0.5f));
					}
				}
			});

		}
	}

	/**
	 * Shows the episode line and synopsis for curVideo: the number from index 0 formatted into
	 * TXT_Episode plus the title at the language index; errors such as a bad index are printed and
	 * the old text stays.
	 */
	public void bindStoryLine() {
		TextView text_storyline_title = (TextView) rootView.findViewById(R.id.text_storyline_title);
		TextView text_storyline_content = (TextView) rootView.findViewById(R.id.text_storyline_content);

		if (curVideo != null) {
			try {
				int lang_array = Common.getLangArray(curVideo);
				text_storyline_title.setText(String.format(App.me.getString(R.string.TXT_Episode), curVideo.get(0).episode_number) + " "
						+ curVideo.get(lang_array).title);
				text_storyline_content.setText(curVideo.get(lang_array).synopsis);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Builds the info panel from programmeInfo as three lists filled in step, so position pos in
	 * the label list matches pos in the info and item lists used by the click handler. Only
	 * address, song and recipe entries are kept, and only when their needed fields are present and
	 * neither "" nor "0".
	 */
	public void initInfo() {
		programmeiInfoLayoutManager = new ProgrammeiInfoLayoutManager(rootView.findViewById(R.id.layout_iinfo));

		final ArrayList<String> infosStr = new ArrayList<String>();
		final ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
		final ArrayList<ProgrammeiInfo> _programmInfos = new ArrayList<ProgrammeiInfo>();

		for (ProgrammeiInfo info : programmeInfo) {

			for (Map<String, String> item : info.item) {
				String des;
				if (info.type.equalsIgnoreCase("address")) {
					if (item.containsKey("venue_name_chinese") && item.containsKey("venue_category")) {
						// An address needs both venue_category and venue_name_chinese usable; the
						// label is "category ： venue".
						boolean isNotNull1 = item.containsKey("venue_name_chinese") && !item.get("venue_category").toString().equalsIgnoreCase("") && !item.get("venue_category").toString().equalsIgnoreCase("0");
						boolean isNotNull2 = item.containsKey("venue_name_chinese") && !item.get("venue_name_chinese").toString().equalsIgnoreCase("") && !item.get("venue_name_chinese").toString().equalsIgnoreCase("0");

						if (isNotNull1 && isNotNull2) {
							des = item.get("venue_category") + " ： " + item.get("venue_name_chinese");
							infosStr.add(des);
							items.add(item);
							_programmInfos.add(info);
						}

					}
				} else if (info.type.equalsIgnoreCase("song")) {
					if (item.containsKey("title_chinese")) {

						boolean isNotNull1 = item.containsKey("title_chinese") && !item.get("title_chinese").toString().equalsIgnoreCase("") && !item.get("title_chinese").toString().equalsIgnoreCase("0");

						if (isNotNull1) {
							des = "歌曲： " + item.get("title_chinese");
							infosStr.add(des);
							items.add(item);
							_programmInfos.add(info);
						}

					}
				} else if (info.type.equalsIgnoreCase("recipe")) {
					if ((item.containsKey("dish_name_chinese"))) {

						boolean isNotNull1 = item.containsKey("dish_name_chinese") && !item.get("dish_name_chinese").toString().equalsIgnoreCase("") && !item.get("dish_name_chinese").toString().equalsIgnoreCase("0");

						if (isNotNull1) {
							des = "食譜： " + item.get("dish_name_chinese");
							infosStr.add(des);
							items.add(item);
							_programmInfos.add(info);
						}

					}
				}

			}
		}
		Log.e("", "_programmInfos" + _programmInfos.size());

		// Clicking label pos shows that entry's detail in layout_info.
		programmeiInfoLayoutManager.setMethod(infosStr, new ProgrammeiInfoLayoutManager.OnClickListener() {

			@Override
			public void OnClick(View v, Bundle bundle) {
				int pos = bundle.getInt("pos");
				programmeiInfoLayoutManager.bindiInfo(infosStr.get(pos), _programmInfos.get(pos), items.get(pos), layout_info);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Handles the video data reply. Content arriving as a single map is ignored; as a list, its
	 * first entry becomes videoData. Without a non-empty programme_id nothing else is requested. A
	 * pending episode switch rebinds from the lists already loaded and requests the new path;
	 * otherwise the programme detail and pooled status requests start the full chain.
	 */
	@Override
	public void onLoadSuccess(Map json, Map meta) {
		if (!(json.get("content") instanceof Map)) {
			ArrayList<Map> content = (ArrayList<Map>) json.get("content");
			rootView.findViewById(R.id.layout_nontitled).setVisibility(View.GONE);
			videoData = content.get(0);
			if (videoData.containsKey("programme_id")) {

				if (videoData.get("programme_id") != null && !videoData.get("programme_id").toString().equalsIgnoreCase("")) {
					programmeId = videoData.get("programme_id").toString();
					// Ids can come back as decimal text, e.g. "1234.0", and are cut at the dot to
					// "1234" before being sent or compared.
					if (programmeId.contains(".")) {
						programmeId = programmeId.split("\\.")[0];
					}

					if (videoData.containsKey("episode_id")) {
						episodeId = videoData.get("episode_id").toString();
					}
					if (episodeId != null) {
						if (episodeId.contains(".")) {
							episodeId = episodeId.split("\\.")[0];
						}
					}
					Log.e("", "video data programmeId" + programmeId);
					Log.e("", "video data episodeId" + episodeId);
					if (swipeLayout != null) {
						// The refresh indicator stays on until the video path reply turns it off.
						swipeLayout.setRefreshing(true);
					}
					if (isChangeVideo) {
						isChangeVideo = false;

						updateSelectedEpisode();
						bindVideoInfo(false);
						checkAndGetVideoPath();
					} else {
						getProgrammeDetail();
						getPooledStatus();
					}
				}
			}

			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the ad targeting bundle on top of AdRow's defaults. pay is "pay" only once videoPath
	 * has loaded and is paid, so ads requested earlier report "free". vtype is vod, else shortclip
	 * when clip groups exist, else catchup; if item_type is missing the lookup throws and vtype is
	 * left out.
	 */
	@Override
	public Bundle getAdBundle(String type) {
		Bundle bundle = new Bundle();
		AdRow.addDefaultBundle(bundle, type);

		if (programmeItem != null) {
			bundle.putString("programme", programmeItem.programme_path);
			bundle.putString("channel", programmeItem.getChannelId());
			bundle.putString("category", programmeItem.primary_cat_path);
			if (videoPath != null && videoPath.isPay()) {
				bundle.putString("pay", "pay");
			} else {
				bundle.putString("pay", "free");
			}
		}
		if (curVideo != null) {
			bundle.putString("episode", "" + curVideo.get(0).episode_number);
		}
		try {
			String item_type = null;
			if (isVOD()) {
				item_type = "vod";
			} else {
				if (isShortClip()) {
					item_type = "shortclip";
				} else {
					item_type = "catchup";
				}
			}
			bundle.putString("vtype", "" + item_type);
		} catch (Exception ex) {

		}

		return bundle;
	}

	/**
	 * Returns item_type as text, or "" when videoData or the key is missing.
	 */
	public String getVideoType() {
		String s = "";
		try {
			s = videoData.get("item_type").toString();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Builds the banner or video ad unit path and returns "" until programmeItem loads. Any type
	 * other than "bn" becomes vod, catchup or shortclip. The flags win in order isCat, isChannel,
	 * isEditorial; with none, the category comes from catName or the programme's primary category.
	 * Example: isChannel, channelName "x1", no editorialName, a VOD type and a programme not in
	 * the special list give BANNER_ADID + "/ch_x1/prog/ep/vod".
	 */
	@Override
	public String getAdUnit(String type) {
		String adUnit = "";
		if (programmeItem == null) {
			return "";
		}
		if (!type.equalsIgnoreCase("bn")) {
			if (type.equalsIgnoreCase(Common.VOD)) {
				type = "vod";
			} else if (type.equalsIgnoreCase(Common.CATCHUP)) {
				type = "catchup";
			} else {
				type = "shortclip";
			}
		}

		String sprog_str = "prog";
		// Programmes in the app's special list use the "sprog" segment instead of "prog".
		if (App.me.isProgrammePathInSpecialList(programmeItem.programme_path)) {
			sprog_str = "sprog";
		}
		if (catName != null) {
			adUnit = AdId.BANNER_ADID + "/cat_" + catName + "/" + sprog_str + "/ep/" + type;
		} else {
			if (programmeItem != null) {
				adUnit = AdId.BANNER_ADID + "/cat_" + programmeItem.primary_cat_path + "/" + sprog_str + "/ep/" + type;
			}
		}
		if (isCat) {
			if (editorialName != null) {
				adUnit = AdId.BANNER_ADID + "/cat_" + catName + "/ed_" + editorialName + "/" + sprog_str + "/ep/" + type;
			} else {
				adUnit = AdId.BANNER_ADID + "/cat_" + catName + "/" + sprog_str + "/ep/" + type;
			}
		} else {
			if (isChannel) {
				if (editorialName != null) {
					adUnit = AdId.BANNER_ADID + "/ch_" + channelName + "/ed_" + editorialName + "/" + sprog_str + "/ep/" + type;
				} else {
					adUnit = AdId.BANNER_ADID + "/ch_" + channelName + "/" + sprog_str + "/ep/" + type;
				}
			} else {
				if (isEditorial) {
					adUnit = AdId.BANNER_ADID + "/ed_" + editorialName + "/" + sprog_str + "/ep/" + type;
				}
			}
		}

		return adUnit;
	}

	/**
	 * Adds a banner row at index 1, just after the header row, when pos is 1, or at the end
	 * otherwise. rows.add(1, …) throws on an empty list, which getVideoPath catches; the row lasts
	 * until the next bindVideoInfo clears rows.
	 */
	public void addADRow(int pos) {

		Log.e("", "addADRow " + pos + " isEditorial" + isEditorial + " isCat" + isCat + " isChannel " + isChannel);

		if (pos == 1) {
			rows.add(pos, new AdRow(App.me, getAdUnit("bn"), getAdBundle("banner"), "1", event));
		} else {
			rows.add(new AdRow(App.me, getAdUnit("bn"), getAdBundle("banner"), "1", event));
		}

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Lays out related items two per row in their list order; an odd count leaves one last
	 * single-item row, e.g. five items give rows of 2, 2 and 1.
	 */
	public void addRelatedTabItem() {
		Log.e("", "addRelatedTabItem");
		ArrayList<EditorialGroupItem> temp = new ArrayList<EditorialGroupItem>();
		for (EditorialGroupItem item : programmeRelatedArrayList) {
			temp.add(item);
			if (temp.size() >= 2) {
				rows.add(new EditorialItemType1Row(getFragmentActivity(), temp, event));
				temp = new ArrayList<EditorialGroupItem>();
			}
		}
		// After the loop temp holds zero or one item, so only a leftover single is added.
		if (temp.size() <= 1) {
			if (temp.size() != 0) {
				rows.add(new EditorialItemType1Row(getFragmentActivity(), temp, event));
			}
		}
	}

	/**
	 * Requests video data for the given id and goes on to request the stream path on both success
	 * and error. The success handler reads the base class json field, like the other listeners
	 * here, and keeps its first content entry as nextVideoData.
	 */
	public void getNextEpi(String programmeId) {
		Log.e("'getProgrammeDetail", ServerLink.GET_VIDEO_DATA + "?id=" + programmeId);

		HashMap<String, String> params = App.me.serverParams();
		params.put("id", programmeId);

		stm.startTask(ServerLink.GET_VIDEO_DATA, params, new TVBServerTaskListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				if (!(json.get("content") instanceof Map)) {
					ArrayList<Map> content = (ArrayList<Map>) json.get("content");
					nextVideoData = content.get(0);

					checkAndGetVideoPath();
				}
			}

			@Override
			public void onError(String result, String code, String msg) {
				checkAndGetVideoPath();
			}
		});
	}

	/**
	 * Replaces programmeInfo with the parsed content and rebuilds the info panel; a failed request
	 * leaves the old list and panel.
	 */
	public void getProgrammeInfo() {
		HashMap<String, String> params = App.me.serverParams();
		stm.startTask(ServerLink.GET_PROGRAMME_IINFO, params, new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				String objsJson;
				objsJson = new Gson().toJson(json.get("content"));
				programmeInfo = new Gson().fromJson(objsJson, new TypeToken<ArrayList<ProgrammeiInfo>>() {
				}.getType());
				Log.e("", "programme info " + programmeInfo.size());

				listAdapter.notifyDataSetChanged();
				initInfo();

			}

			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}

	/**
	 * Loads the programme record and starts the tab requests. An empty or missing list stops here,
	 * so no tab and no video path request follows. Clips are requested when the video is neither
	 * VOD nor catchup, and the related tab always; their replies may arrive in either order and
	 * each rebinds the rows.
	 */
	public void getProgrammeDetail() {
		Log.e("'getProgrammeDetail", ServerLink.GET_PROGRAMME_DETAIL + "?id=" + programmeId);

		HashMap<String, String> params = App.me.serverParams();
		params.put("id", programmeId);

		stm.startTask(ServerLink.GET_PROGRAMME_DETAIL, params, new TVBServerTaskListener() {

			@Override
			public void onStart() {
				Log.e("", ":::::: start getProgrammeDetail");
			}

			@Override
			public void onSuccess(String result) {
				String objsJson;

				objsJson = new Gson().toJson(json.get("content"));
				Log.e(TAG, "objsJson" + json.toString());
				ArrayList<ProgrammeItem> list = new Gson().fromJson(objsJson, new TypeToken<ArrayList<ProgrammeItem>>() {
				}.getType());

				if (list == null || list.size() == 0) {
					return;
				}

				programmeItem = list.get(0);

				if (!isVOD() && !isCatchup()) {
					getProgrammeTab(Common.CLIP, videoData.get("item_id").toString(), false);
				} else {
					getProgrammeTab(videoData.get("item_type").toString(), videoData.get("item_id").toString(), false);
				}

				if (true) {
					getProgrammeTab(Common.RELATED, programmeId, false);
				}

				Log.e("", ":::::: end getProgrammeDetail");
			}

			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}

	/**
	 * Fetches one tab of up to 1000 entries for item_id and parses it on a new thread, posting
	 * view work back with runOnUiThread and skipping it once the activity is gone. Catchup first
	 * chains a trailer lookup through a CLIP request with checkTrailer true, while VOD and the
	 * plain CLIP request go straight to checkAndGetVideoPath.
	 */
	public void getProgrammeTab(String dataType, String item_id, final boolean checkTrailer) {
		Log.e("", ":::::: start getProgrammeTab " + dataType);
		// Ids such as "456.0" become "456" so the URL path holds an integer.
		if (item_id.contains(".")) {
			item_id = item_id.split("\\.")[0];
		}
		final String fitem_id = item_id;
		Log.e("", "getProgrammeTab" + ServerLink.GET_PROGRAMME_TAB + dataType + "/item_id/" + item_id + "/");

		HashMap<String, String> params = App.me.serverParams();

		stm.startTask(ServerLink.GET_PROGRAMME_TAB + dataType + "/item_id/" + item_id + "/limit/1000", params,
				new TVBServerTaskListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {

						// parse off the UI thread, then bind on it
						new Thread() {
							public void run() {
								Log.e("", ":::::: start getProgrammeTab local parse" + dataType);

								try {
									ArrayList<Map> contents = (ArrayList<Map>) json.get("content");
									if (dataType.equalsIgnoreCase(Common.CATCHUP)) {

										ArrayList<ArrayList<ProgrammeVideo>> catchup = new ArrayList<ArrayList<ProgrammeVideo>>();
										for (int i = 0; i < contents.size(); i++) {
											ArrayList<Map> episode_infos = (ArrayList<Map>) contents.get(i).get("episode_infos");
											ArrayList<Map> resource_containers = (ArrayList<Map>) contents.get(i).get("resource_containers");
											ArrayList<ProgrammeVideo> _programmeVideoCatchup = new Gson().fromJson(new Gson().toJson(episode_infos),
													new TypeToken<ArrayList<ProgrammeVideo>>() {
													}.getType());

											for (ProgrammeVideo programmeVideo : _programmeVideoCatchup) {

												try {
													// The container's episode_no overrides each entry's
													// episode_number; when it is absent or not a number
													// the parsed value stays.
													programmeVideo.episode_number = ((Double) contents.get(i).get("episode_no")).intValue();
												} catch (Exception ex) {
												}

												programmeVideo.resource_containers = resource_containers;
											}
											// Parsed episodes fill a new list in server order,
											// which then replaces the one the UI thread binds.
											catchup.add(_programmeVideoCatchup);
										}
										programmeVideoCatchup = catchup;
										if (getFragmentActivity() != null) {
											getFragmentActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {

													// The catchup chain continues with the clip tab only
													// to find a trailer; that request then asks for the
													// path.
													getProgrammeTab(Common.CLIP, fitem_id, true);
												}
											});
										}
									}

									if (dataType.equalsIgnoreCase(Common.VOD)) {

										ArrayList<ArrayList<ProgrammeVideo>> vod = new ArrayList<ArrayList<ProgrammeVideo>>();
										for (int i = 0; i < contents.size(); i++) {
											ArrayList<Map> episode_infos = (ArrayList<Map>) contents.get(i).get("episode_infos");
											ArrayList<Map> resource_containers = (ArrayList<Map>) contents.get(i).get("resource_containers");
											ArrayList<ProgrammeVideo> _programmeVideoVOD = new Gson().fromJson(new Gson().toJson(episode_infos),
													new TypeToken<ArrayList<ProgrammeVideo>>() {
													}.getType());

											for (ProgrammeVideo programmeVideo : _programmeVideoVOD) {

												try {
													programmeVideo.episode_number = ((Double) contents.get(i).get("episode_no")).intValue();
												} catch (Exception ex) {
												}

												programmeVideo.resource_containers = resource_containers;
											}
											vod.add(_programmeVideoVOD);
										}
										programmeVideoVOD = vod;
										if (getFragmentActivity() != null) {
											getFragmentActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {

													checkAndGetVideoPath();

												}
											});
										}

									}

									if (dataType.equalsIgnoreCase(Common.CLIP)) {

										// Without checkTrailer only the group containing targetId
										// is kept; if several match the last wins, and if none
										// match group 0 is kept. Example: groups A, B, C with the
										// clip in B leave just [B]. Empty content makes get(0)
										// throw, which is caught and leaves the field unchanged.
										if (!checkTrailer) {
											ArrayList<ProgrammeVideoGroup> localProgrammeVideoGroupArrayList = new Gson().fromJson(new Gson().toJson(contents),
													new TypeToken<ArrayList<ProgrammeVideoGroup>>() {
													}.getType());
											int pos = 0;
											for (ProgrammeVideoGroup _group : localProgrammeVideoGroupArrayList) {
												for (ProgrammeVideo video : _group.videos) {
													if (Integer.toString(video.id).equalsIgnoreCase(targetId)) {
														pos = localProgrammeVideoGroupArrayList.indexOf(_group);
													}
												}
											}

											ArrayList<ProgrammeVideoGroup> kept = new ArrayList<ProgrammeVideoGroup>();
											kept.add(localProgrammeVideoGroupArrayList.get(pos));
											programmeVideoGroupArrayList = kept;
											if (getFragmentActivity() != null) {

												getFragmentActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {

														checkAndGetVideoPath();

													}
												});
											}
										} else {

											// This local list shadows the field, so the trailer
											// lookup never marks the video as a short clip; each
											// group's non-null trailer replaces the previous one,
											// so the last found wins.
											ArrayList<ProgrammeVideoGroup> programmeVideoGroupArrayList = new Gson().fromJson(new Gson().toJson(contents),
													new TypeToken<ArrayList<ProgrammeVideoGroup>>() {
													}.getType());
											for (ProgrammeVideoGroup group : programmeVideoGroupArrayList) {
												ProgrammeVideo _trailer = group.getTrailer();
												if (_trailer != null) {
													trailer = _trailer;
												}
											}

											if (getFragmentActivity() != null) {
												getFragmentActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {

														checkAndGetVideoPath();

													}
												});
											}
										}
									}

									// Posted for every dataType, so rows are rebuilt after each
									// tab reply; the RELATED reply rebinds once with the selection
									// moved and then again by item_type, and clip videos rebind
									// without moving the selection.
									if (getFragmentActivity() != null) {
										getFragmentActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {

												if (dataType.equalsIgnoreCase(Common.RELATED)) {
													programmeRelatedArrayList = new Gson().fromJson(new Gson().toJson(contents),
															new TypeToken<ArrayList<EditorialGroupItem>>() {
															}.getType());

													for (EditorialGroupItem item : programmeRelatedArrayList) {
														item.programme_image = Common.parsePhotoJson(item.programme_image, "ori");
													}
													bindVideoInfo(true);
												}

												if (videoData.get("item_type").toString().equalsIgnoreCase(Common.CATCHUP) || videoData.get("item_type").toString().equalsIgnoreCase(Common.VOD)) {
													bindVideoInfo(true);
												} else {
													bindVideoInfo(false);

												}

											}
										});
									}

									Log.e("", ":::::: end getProgrammeTab local parse" + dataType);
								} catch (Exception e) {
									e.printStackTrace();
									// A parse failure in the trailer lookup still requests the
									// path, so a catchup episode can play without clip data.
									if (checkTrailer) {
										if (getFragmentActivity() != null) {
											getFragmentActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													checkAndGetVideoPath();
												}
											});
										}

									}
								}
							}

						}.start();
					}

					@Override
					public void onError(String result, String code, String msg) {

					}
				});
	}

	/**
	 * Returns the first episode whose first entry's episode_id, as text, matches episodeId
	 * ignoring case, or null when none match or episodeId is null. Each inner list needs at least
	 * one entry, or get(0) throws.
	 */
	ArrayList<ProgrammeVideo> getProgrammeVideo(ArrayList<ArrayList<ProgrammeVideo>> programmeVideo) {
		for (ArrayList<ProgrammeVideo> items : programmeVideo) {
			Log.e("", " compare " + items.get(0).episode_id + " " + episodeId);
			if ((items.get(0).episode_id + "").equalsIgnoreCase(episodeId)) {
				return items;
			}
		}
		return null;
	}

	/**
	 * Rebuilds every row from the current fields. For catchup and VOD it looks up curVideo by
	 * episodeId, and needMoveSelection decides whether curVideoPos moves to it; false keeps the
	 * old window. Episode rows are built only when there are no clip groups; clip, trailer and
	 * recommendation sections follow in that order.
	 */
	void bindVideoInfo(boolean needMoveSelection) {

		Log.e("", "changeVideo bindVideoInfo");

		rows.clear();
		nextVideoData = null;

		if (isCatchup()) {
			// catchup
			curVideo = getProgrammeVideo(programmeVideoCatchup);
			if (needMoveSelection) {
				curVideoPos = programmeVideoCatchup.indexOf(curVideo);
			}
		}

		if (isVOD()) {
			// VOD
			curVideo = getProgrammeVideo(programmeVideoVOD);
			if (curVideo != null) {
				if (needMoveSelection) {
					curVideoPos = programmeVideoVOD.indexOf(curVideo);
				}

				nextVideo = null;
				try {// get next epi data
					// nextVideo is the following episode in list order. On the last episode the
					// index is past the end, the exception is ignored, and there is no next
					// episode.
					nextVideo = programmeVideoVOD.get(programmeVideoVOD.indexOf(curVideo) + 1);
				} catch (Exception ex) {
				}
			}
		}

		if (curVideo != null) {

			if (programmeVideoGroupArrayList == null || programmeVideoGroupArrayList.size() == 0) {

				Log.e("", "curVideo" + curVideo.get(0).title);

				rows.add(new ProgrammeEpisodeHeaderRow(App.me, curVideo, programmeItem.isShowEpisodeNo(), event));
				rows.add(new DummyHeightRow(App.me, "", App.dpToPx(8)));

				ArrayList<ArrayList<ProgrammeVideo>> programmeVideo = new ArrayList<ArrayList<ProgrammeVideo>>();
				// The section title and the source list follow item_type; a type that is neither
				// leaves programmeVideo empty, so only the header rows appear.
				if (videoData.get("item_type").toString().equalsIgnoreCase(Common.CATCHUP)) {
					programmeVideo = programmeVideoCatchup;
					rows.add(new TextRow(App.me, getString(R.string.TXT_Free_Catch_up), 12, event));
				}
				if (videoData.get("item_type").toString().equalsIgnoreCase(Common.VOD)) {
					programmeVideo = programmeVideoVOD;
					rows.add(new TextRow(App.me, getString(R.string.TXT_Vod), 12, event));
				}

				ArrayList<ArrayList<ProgrammeVideo>> temp = new ArrayList<ArrayList<ProgrammeVideo>>();

				int rowCount = 0;
				for (int i = 0; i < programmeVideo.size(); i++) {
					ArrayList<ProgrammeVideo> video = programmeVideo.get(i);

					// mode is chosen from the first episode: an episode_number above 100000 gives
					// mode 2, rows of two, otherwise mode 1, rows of five; hiding episode numbers
					// forces mode 2 for every entry.
					if (programmeVideo.indexOf(video) == 0) {

						if (video.get(0).episode_number > 100000) {
							mode = 2;
						} else {
							mode = 1;
						}
					}

					if (!programmeItem.isShowEpisodeNo()) {
						mode = 2;
					}

					// The window starts four entries before the current one in mode 1 and two in
					// mode 2, and at most two full rows are built. Example: mode 1, 30 episodes
					// and curVideoPos 12 skip indexes 0 to 7 and show rows 8–12 and 13–17. A
					// curVideoPos near 0 skips nothing.
					if (programmeVideo.indexOf(video) < curVideoPos - 4 && mode == 1) {
						continue;
					}

					if (programmeVideo.indexOf(video) < curVideoPos - 2 && mode == 2) {
						continue;
					}

					temp.add(video);
					if (mode == 1) {
						if (temp.size() >= 5) {
							ProgrammeEpisodeCatchupRow _row = new ProgrammeEpisodeCatchupRow(App.me, temp, mode, programmeItem.isShowEpisodeNo(), event);
							rowCount++;
							rows.add(_row);
							temp = new ArrayList<ArrayList<ProgrammeVideo>>();

							// only show two row for episode
							if (rowCount >= 2) {
								break;
							}
						}
					}

					if (mode == 2) {
						if (temp.size() >= 2) {
							ProgrammeEpisodeCatchupRow _row = new ProgrammeEpisodeCatchupRow(App.me, temp, mode, programmeItem.isShowEpisodeNo(), event);
							rowCount++;
							rows.add(_row);
							temp = new ArrayList<ArrayList<ProgrammeVideo>>();

							// only show two row for episode
							if (rowCount >= 2) {
								break;
							}
						}
					}

				}

				// A partial last row is added only while fewer than two full rows exist, e.g. mode
				// 1 with six episodes from the start gives one row of five and one of one.
				if (mode == 1 && temp.size() < 5) {
					if (temp.size() != 0 && rowCount < 2) {
						ProgrammeEpisodeCatchupRow _row = new ProgrammeEpisodeCatchupRow(App.me, temp, mode, programmeItem.isShowEpisodeNo(), event);
						rows.add(_row);
					}
				} else if (mode == 2 && temp.size() < 2) {
					if (temp.size() != 0 && rowCount < 2) {
						ProgrammeEpisodeCatchupRow _row = new ProgrammeEpisodeCatchupRow(App.me, temp, mode, programmeItem.isShowEpisodeNo(), event);
						rows.add(_row);
					}
				}

				// The show-more row appears when the list has more entries than two full rows
				// hold: over 10 in mode 1 and over 4 in mode 2, whatever the window position.
				if (mode == 1 && programmeVideo.size() > 10) {
					rows.add(new ProgrammeEpisodeShowMoreRow(App.me, event));
				} else if (mode == 2 && programmeVideo.size() > 4) {
					rows.add(new ProgrammeEpisodeShowMoreRow(App.me, event));
				}
				// Selection is applied after the episode rows exist so they mark curVideo.
				updateSelectedEpisode();
				bindStoryLine();

				if (videoData.get("item_type").toString().equalsIgnoreCase(Common.CATCHUP)) {
					bindAllEpisode(programmeVideoCatchup);
				}

				if (videoData.get("item_type").toString().equalsIgnoreCase(Common.VOD)) {
					bindAllEpisode(programmeVideoVOD);
				}
			}
		}
		// The clip, trailer and recommendation sections are appended whatever item_type is.
		if (isShortClip()) {

			bindClipsInfo();
		}
		if (trailer != null) {

			bindTrailerInfo();
		}

		if (programmeRelatedArrayList != null && programmeRelatedArrayList.size() > 0) {

			bindRecommendationInfo();

		}

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Picks the title for the current language when that title is present and non-empty, otherwise
	 * the first non-empty of tc, sc and en, otherwise "". Example: an English UI with empty
	 * en_title and tc_title "A" returns "A".
	 */
	public String getShortClipTitle() {
		return videoData.containsKey("tc_title") && videoData.get("tc_title") != null && videoData.get("tc_title").toString().length() > 0 && UtilLang.getCurLang().equals(Locale.TRADITIONAL_CHINESE) ? videoData.get("tc_title").toString()
				: videoData.containsKey("sc_title") && videoData.get("sc_title") != null && videoData.get("sc_title").toString().length() > 0 && UtilLang.getCurLang().equals(Locale.SIMPLIFIED_CHINESE) ? videoData.get("sc_title").toString()
						: videoData.containsKey("en_title") && videoData.get("en_title") != null && videoData.get("en_title").toString().length() > 0 && UtilLang.getCurLang().equals(Locale.ENGLISH) ? videoData.get("en_title").toString()
								: videoData.containsKey("tc_title") && videoData.get("tc_title") != null && videoData.get("tc_title").toString().length() > 0 ? videoData.get("tc_title").toString()
										: videoData.containsKey("sc_title") && videoData.get("sc_title") != null && videoData.get("sc_title").toString().length() > 0 ? videoData.get("sc_title").toString()
												: videoData.containsKey("en_title") && videoData.get("en_title") != null && videoData.get("en_title").toString().length() > 0 ? videoData.get("en_title").toString() : "";
	}

	/**
	 * Adds, for each clip group, the clip title and the group title, then clip rows of two. temp
	 * is replaced when it already holds two, so clips a, b, c give rows [a, b] and [c], and an
	 * even count leaves no single row. After getProgrammeTab's filtering the list holds at most
	 * one group.
	 */
	public void bindClipsInfo() {
		// add title
		Log.e("", "bindClipsInfo " + getShortClipTitle());

		ArrayList<ProgrammeVideo> temp = new ArrayList<ProgrammeVideo>();
		for (ProgrammeVideoGroup videoGroup : programmeVideoGroupArrayList) {
			rows.add(new TextRow(App.me, getShortClipTitle(), event));
			rows.add(new TextRow(App.me, Common.getTitleObject(videoGroup), event));
			for (ProgrammeVideo video : videoGroup.videos) {

				if (temp.size() > 1) {
					temp = new ArrayList<ProgrammeVideo>();
				}

				temp.add(video);
				if (temp.size() >= 2) {
					rows.add(new ProgrammeClipRow(getFragmentActivity(), temp, event));
				}
			}

			if (temp.size() > 0 && temp.size() < 2) {
				rows.add(new ProgrammeClipRow(getFragmentActivity(), temp, event));
			}
		}

		rows.add(new DummyHeightRow(App.me, "", App.dpToPx(8)));

		listAdapter.notifyDataSetChanged();

	}

	/**
	 * Adds a titled row holding only the trailer, with the row's trailer flag on.
	 */
	public void bindTrailerInfo() {

		// add title
		rows.add(new TextRow(App.me, getString(R.string.TXT_Player_Trailer), 12, event));

		ArrayList<ProgrammeVideo> programmeVideos = new ArrayList<ProgrammeVideo>();

		programmeVideos.add(trailer);
		rows.add(new ProgrammeClipRow(App.me, programmeVideos, true, event));

		listAdapter.notifyDataSetChanged();

	}

	/**
	 * The recommendation title row followed by the paired related items.
	 */
	public void bindRecommendationInfo() {

		// add title
		rows.add(new TextRow(App.me, getString(R.string.TXT_Recommendation), 12, event));

		addRelatedTabItem();

		listAdapter.notifyDataSetChanged();

	}

	/**
	 * Sends the page-view event for this episode. Without curVideo, as for a clip, the episode
	 * label falls back to targetId and the episode id stays "x"; other missing parts are sent as
	 * "x". It throws when videoData or programmeItem is null, and getVodBundle calls it first
	 * inside the try that fills the bundle, so such a throw leaves the bundle without playback
	 * keys.
	 */
	void addTracking(String page) throws Exception {
		String targetId = this.targetId;
		String epiLabel = "x";
		String epiId = "x";
		try {
			epiLabel = curVideo.get(0).episode_number + "";
			epiId = curVideo.get(0).episode_id + "";
		} catch (Exception ex) {
			epiLabel = "" + targetId;
		}

		Log.e("", "addTracking");

		String item_type = videoData.get("item_type").toString();
		String tracking_item_type = item_type;
		// An item_type other than catchup or VOD is tracked as a clip; the three kinds are then
		// renamed catchup, vod and shortclip.
		if (!(item_type.equalsIgnoreCase(Common.CATCHUP) || item_type.equalsIgnoreCase(Common.VOD))) {
			// short clip
			tracking_item_type = Common.CLIP;
		}
		if (tracking_item_type.equals(Common.CATCHUP)) {
			tracking_item_type = "catchup";
		}
		if (tracking_item_type.equals(Common.VOD)) {
			tracking_item_type = "vod";
		}

		if (tracking_item_type.equals(Common.CLIP)) {
			tracking_item_type = "shortclip";
		}

		// The flow label comes from how the screen was reached: category, channel, editorial, or
		// by default the programme's primary category. In the category and channel flows flowType2
		// is "ed" unless isFilter, and editorial name and id are sent only when both are present.
		if (isCat) {
			String flowType = "cat";
			String flowType2 = "x";
			if (isFilter) {
				flowType = "cat";
			} else {
				flowType = "cat";
				flowType2 = "ed";
			}
			if (editorialName != null && editorialId != null) {
				TrackingManager.startTrackPV(getFragmentActivity(), page, flowType, catName, catId, editorialName, editorialId, programmeItem.programme_path, programmeId, epiLabel, epiId, targetId, tracking_item_type, null, flowType2, null);
			} else {
				TrackingManager.startTrackPV(getFragmentActivity(), page, flowType, catName, catId, "x", "x", programmeItem.programme_path, programmeId, epiLabel, epiId, targetId, tracking_item_type, null, flowType2, null);
			}
		} else {
			if (isChannel) {
				String flowType = "ch";
				String flowType2 = "x";
				if (isFilter) {
					flowType = "ch";
				} else {
					flowType = "ch";
					flowType2 = "ed";
				}
				if (editorialName != null && editorialId != null) {
					TrackingManager.startTrackPV(getFragmentActivity(), page, flowType, channelName, channelId, editorialName, editorialId, programmeItem.programme_path, programmeId, epiLabel, epiId, targetId, tracking_item_type, null, flowType2, null);
				} else {
					TrackingManager.startTrackPV(getFragmentActivity(), page, flowType, channelName, channelId, "x", "x", programmeItem.programme_path, programmeId, epiLabel, epiId, targetId, tracking_item_type, null, flowType2, null);
				}

			} else {
				if (isEditorial) {
					TrackingManager.startTrackPV(getFragmentActivity(), page, "ed", editorialName, editorialId, "x", "x", programmeItem.programme_path, programmeId, epiLabel, epiId, targetId, tracking_item_type, null, "x", null);

				} else {
					TrackingManager.startTrackPV(getFragmentActivity(), page, "cat", programmeItem.primary_cat_path, programmeItem.primary_cat_id, "x", "x", programmeItem.programme_path, programmeId, epiLabel, epiId, targetId, tracking_item_type,
							null, "x", null);
				}
			}
		}
	}

	// --------------get video path
	public void checkAndGetVideoPath() {
		// Entry point for every stream request: hides the not-entitled panel, then runs the geo
		// check. Message 0 goes on to getVideoPath; any other result shows a dialog that cannot be
		// cancelled and closes the activity on confirm. It can run several times for one screen,
		// once per reply that asks for it.
		Log.e("", "checkAndGetVideoPath ");
		rootView.findViewById(R.id.layout_nontitled).setVisibility(View.GONE);
		App.me.checkGeoBlock(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// success

					getVideoPath();
				} else {
					// fail
					new AlertDialog.Builder(getFragmentActivity()).setTitle("").setCancelable(false).setMessage(getString(R.string.TXT_MSG_Geo_Checking_Fail))
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									getFragmentActivity().finish();
								}
							}).show();
				}
			}
		});
	}

	/**
	 * Requests the stream path for targetId. The same millisecond timestamp goes into the URL and,
	 * through CrcHelper, into header "t"; if encryption fails an 11001 error is shown and nothing
	 * is sent. A reply without error text is parsed from the raw result into VideoPath, updates
	 * videoConfig, adds the banner row and moves on to the network checks.
	 */
	public void getVideoPath() {
		Date date = new Date();
		time = "" + date.getTime();

		CrcHelper helper = new CrcHelper(getActivity());
		try {
			encryptedValue = helper.getEncyptedValue(date.getTime());
		} catch (Exception ex) {
			ex.printStackTrace();
			Common.showMessageDialog(getActivity(), String.format(getString(R.string.TXT_MSG_Player_Error), "11001"), null);
			TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error 11001", mStrVideoPath);
			return;
		}

		HashMap<String, String> params = App.me.serverParams();
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("token", TvbMembershipAuthApi.getToken());
		header.put("t", encryptedValue);

		Log.e("", "GET_PROGRAMME_VIDEO_PATH" + ServerLink.GET_PROGRAMME_VIDEO_PATH + targetId + "/register_id/" + URLEncoder.encode(Util.str_uuid) + "/device_type/WEB_ANDROID/app/mytv4/time/" + time);

		stm.startTask(ServerLink.GET_PROGRAMME_VIDEO_PATH + targetId + "/register_id/" + URLEncoder.encode(Util.str_uuid) + "/device_type/WEB_ANDROID/app/mytv4/time/"
				+ time, params, header, new TVBServerTaskListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {

				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
				}

				Log.e("", "getVideoPath result" + result);
				// Error text is checked before parsing, so a reply naming an error never reaches
				// Gson.
				if (checkVideoPathError(result, json)) {
					return;
				}

				videoPath = new Gson().fromJson(result, new TypeToken<VideoPath>() {
				}.getType());

				if (videoPath == null) {
					Log.e("", "No Data");
					Common.showMessageDialog(getActivity(), String.format(getString(R.string.TXT_MSG_VDO_ERROR_3), "11100"), null);
					TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error 11100", mStrVideoPath);
				} else {
					videoConfig = videoPath.updateVideoConfig();
					try {
						addADRow(1);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					checkWifiAndPlay();
				}
			}

			@Override
			public void onError(String result, String code, String msg) {
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
				}

				// An error reply with recognised text shows that message; anything else gets the
				// generic 10900 message.
				if (checkVideoPathError(result, json)) {
					return;
				}

				Common.showMessageDialog(getActivity(), String.format(getString(R.string.TXT_MSG_VDO_ERROR_3), "10900"), null);
				TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error 10900", mStrVideoPath);
			}
		});
	}

	/**
	 * Maps error text in the raw reply to a dialog and tracking code, testing in a fixed order,
	 * stopping at the first match and returning true when the caller should stop. "Not Allow"
	 * gives 11001, "Server Error" 11002, "Duplicate Device error" or "DRM Error" 11003, "Not
	 * Exist" 11004, "Expired" 11005, "DB Error" 11006, and a null json 10900. Matching is by
	 * substring anywhere in the text.
	 */
	public boolean checkVideoPathError(String result, Map json) {
		if (result.contains("Not Entitled")) {
			// A "Not Entitled" response stops any running playback and shows the purchase panel.
			// The buy text appears only when pooledStatus has arrived and allows a purchase, and
			// the GoTV link only for pay GoTV programmes.
			try {
				((VisualOnPlayerFragment) playerFragment).forceStop();
			} catch (Exception ex) {

			}
			// show buy method

			rootView.findViewById(R.id.layout_nontitled).setVisibility(View.VISIBLE);
			TextView txt_purchase_content = (TextView) rootView.findViewById(R.id.txt_purchase_content);

			if (pooledStatus == null || !pooledStatus.canPurchase()) {
				txt_purchase_content.setVisibility(View.GONE);
				rootView.findViewById(R.id.txt_buy_now).setVisibility(View.GONE);
			} else {
				((TextView) rootView.findViewById(R.id.txt_buy_now)).setText(String.format(getString(R.string.TXT_MSG_Buy_Confirm), pooledStatus.coin_price));
			}

			if (programmeItem != null && programmeItem.isPay() && programmeItem.isGoTV(false)) {
				rootView.findViewById(R.id.txt_gotv_sub).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.txt_gotv_sub).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(ServerLink.HOST_GOTV_LINK));
						startActivity(i);
					}
				});
			} else {
				rootView.findViewById(R.id.txt_gotv_sub).setVisibility(View.GONE);
			}

			// The buy text opens the purchase panel; the listener is set even when the text is
			// hidden.
			rootView.findViewById(R.id.txt_buy_now).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (purchaseLayoutManager != null) {
						purchaseLayoutManager.show();
					}
				}

			});

			return true;
		}
		if (result.contains("Not Allow")) {
			Common.showMessageDialog(getActivity(), String.format(getString(R.string.TXT_MSG_VDO_ERROR_1), "11001"), null);
			TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error 11001", mStrVideoPath);
			return true;
		}
		if (result.contains("Server Error")) {
			Common.showMessageDialog(getActivity(), String.format(getString(R.string.TXT_MSG_VDO_ERROR_1), "11002"), null);
			TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error 11002", mStrVideoPath);
			return true;
		}
		if (result.contains("Duplicate Device error") || result.contains("DRM Error")) {
			Common.showMessageDialog(getActivity(), String.format(getString(R.string.TXT_MSG_Player_Error), "11003"), null);
			TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error 11003", mStrVideoPath);
			return true;
		}
		if (result.contains("Not Exist")) {
			Common.showMessageDialog(getActivity(), String.format(getString(R.string.TXT_MSG_Player_Error), "11004"), null);
			TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error 11004", mStrVideoPath);
			return true;
		}
		if (result.contains("Expired")) {
			Common.showMessageDialog(getActivity(), String.format(getString(R.string.TXT_MSG_VDO_ERROR_4), "11005"), null);
			TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error 11005", mStrVideoPath);
			return true;
		}
		if (result.contains("DB Error")) {
			Common.showMessageDialog(getActivity(), String.format(getString(R.string.TXT_MSG_VDO_ERROR_3), "11006"), null);
			TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error 11006", mStrVideoPath);
			return true;
		}

		// With no error text but no parsed json, the not-entitled panel is shown along with the
		// 10900 message.
		if (json == null) {
			Log.e("", "No Data");
			rootView.findViewById(R.id.layout_nontitled).setVisibility(View.VISIBLE);

			Common.showMessageDialog(getActivity(), String.format(getString(R.string.TXT_MSG_VDO_ERROR_3), "10900"), null);
			TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error 10900", mStrVideoPath);
			return true;
		}

		return false;
	}

	/**
	 * When Wi-Fi only is set and the network turns mobile, playback pauses and a choice appears:
	 * button 1 resumes and turns Wi-Fi only off in the saved config, the other opens settings and
	 * closes this screen. Any exception, such as having no player yet, is ignored.
	 */
	@Override
	public void onNetworkStatusChanged() {
		try {
			// pause view if set wifi only and switch to mobile

			if (App.me.videoConfig.isWifiOnly && App.me.getNetworkType().equalsIgnoreCase("mobile")) {

				((VisualOnPlayerFragment) playerFragment).getPlayer().pause();

				Common.showYesNoDialog(getActivity(), getString(R.string.TXT_MSG_Wifi_Only), getString(R.string.TXT_OK), getString(R.string.TXT_MENU_Setting), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							((VisualOnPlayerFragment) playerFragment).getPlayer().resume();
							App.me.videoConfig.isWifiOnly = false;
							App.me.saveVideoConfig();
						} else {
							Intent intent = new Intent(getActivity(), SettingActivity.class);
							startActivity(intent);
							getActivity().finish();

						}
					}
				});
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Before playing on mobile data with Wi-Fi only set, asks the same question: accepting turns
	 * Wi-Fi only off and plays without the mobile usage prompt, the other button opens settings.
	 * Otherwise the mobile prompt check follows.
	 */
	public void checkWifiAndPlay() {

		// if wifi only on and currently under mobile data
		if (App.me.videoConfig.isWifiOnly && App.me.getNetworkType().equalsIgnoreCase("mobile")) {
			Common.showYesNoDialog(getActivity(), getString(R.string.TXT_MSG_Wifi_Only), getString(R.string.TXT_OK), getString(R.string.TXT_MENU_Setting), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						App.me.videoConfig.isWifiOnly = false;
						App.me.saveVideoConfig();
						checkMobileMsgAndPlay(false);
					} else {
						Intent intent = new Intent(getActivity(), SettingActivity.class);
						startActivity(intent);
						getActivity().finish();

					}
				}
			});
		} else {
			checkMobileMsgAndPlay(true);
		}

	}

	/**
	 * With needCheck on mobile data, the usage prompt holds play until answered: 0 plays and keeps
	 * the prompt on, 1 closes the screen, 2 plays and turns the prompt off. The early return keeps
	 * play from running before the answer.
	 */
	public void checkMobileMsgAndPlay(boolean needCheck) {
		if (needCheck) {
			// on mobile data, show the usage msg
			if (App.me.getNetworkType().equalsIgnoreCase("mobile")) {
				if (App.me.videoConfig.isNeedMobileUsageMsg) {
					Common.showYesNoNeutralDialog(getActivity(), getString(R.string.TXT_MSG_Mobile_Msg), getString(R.string.TXT_OK), getString(R.string.TXT_Cancel), getString(R.string.TXT_OK_Dont_Show), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 0) {
								// save config and play
								App.me.videoConfig.isNeedMobileUsageMsg = true;
								App.me.saveVideoConfig();
								play();
							} else if (msg.what == 1) {
								// cancel
								getActivity().finish();
							} else if (msg.what == 2) {
								// dont show msg and play
								App.me.videoConfig.isNeedMobileUsageMsg = false;
								App.me.saveVideoConfig();
								play();
							}
						}
					});
					return;
				}
			}
		}

		play();
	}

	/**
	 * Creates the player with a fresh bundle on first use, or feeds the new bundle to the existing
	 * player, so later episodes reuse it; subtitles from videoPath are applied either way.
	 * getVideoPath reaches this chain only with a non-null videoPath.
	 */
	public void play() {
		// initialize player
		if (playerFragment == null) {
			setBundle(getVodBundle());
			initPlayer(null, false, VideoPlayerFactory.DrmType.PLAIN, false);
			playerFragment.changeSubtitle(videoPath.getSubtitleDisplay(), videoPath.getSubtitle());
		} else {
			playerFragment.updateVideo(getVodBundle());
			playerFragment.changeSubtitle(videoPath.getSubtitleDisplay(), videoPath.getSubtitle());
		}
	}

	/**
	 * Fetches the programme's pooled purchase status, sending the member token only when logged
	 * in. The first entry is kept and the purchase panel gets a coin option only when it can be
	 * bought, otherwise an empty list. An error or empty reply leaves the previous pooledStatus.
	 */
	public void getPooledStatus() {

		String url = ServerLink.GET_POOLED_STATUS + "?programme_id=" + programmeId;
		HashMap<String, String> params = App.me.serverParams();
		HashMap<String, String> headerParams = new HashMap<String, String>();
		if (TvbMembershipAuthApi.isLoggedIn()) {
			headerParams.put("token", TvbMembershipAuthApi.getToken());
		}

		stm.startTask(url, params, headerParams, new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				ArrayList<Map> contents = (ArrayList<Map>) json.get("content");
				ArrayList<PooledStatus> pooledStatusArrayList = new Gson().fromJson(new Gson().toJson(contents), new TypeToken<ArrayList<PooledStatus>>() {
				}.getType());

				if (pooledStatusArrayList != null && pooledStatusArrayList.size() > 0) {
					pooledStatus = pooledStatusArrayList.get(0);
					ArrayList<String> purchaseMethod = new ArrayList<String>();
					if (pooledStatus != null) {
						if (pooledStatus.canPurchase()) {
							purchaseMethod.add(String.format(App.me.getString(R.string.TXT_MSG_Buy_Confirm), pooledStatus.coin_price));
						}
					}
					purchaseLayoutManager.setMethod(purchaseMethod);
				}
			}

			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}

	// click other episode
	void changeVideo(ArrayList<ProgrammeVideo> newVideo) {
		// isChangeVideo makes onLoadSuccess rebind instead of reloading the programme. episodeId
		// is set before targetId, so a failed lookup leaves only targetId pointing at the previous
		// video. Video data is then reloaded for targetId. The new episode plays from its start.
		canPlayNext = false;
		starttime = 0;
		curVideo = newVideo;

		try {
			Log.e("", "changeVideo episodeId" + episodeId);
			Log.e("", "changeVideo newVideo.get(0). episodeId" + newVideo.get(0).episode_id);
			isChangeVideo = true;
			episodeId = "" + newVideo.get(0).episode_id;
			Log.e("", "changeVideo episodeId" + episodeId);

			ArrayList<Map> videos = (ArrayList<Map>) curVideo.get(0).resource_containers.get(0).get("videos");
			targetId = "" + ((Double) videos.get(0).get("id")).intValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A null newVideo throws at its first get(0) before isChangeVideo is raised, and then
		// stops here with no request.
		if (curVideo != null) {

			apiPath = ServerLink.GET_VIDEO_DATA + targetId;
			loadFromServer();

			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks curVideo in every episode row; rows of other types are left alone.
	 */
	void updateSelectedEpisode() {

		for (ListRow _row : rows) {
			if (_row instanceof ProgrammeEpisodeCatchupRow) {
				((ProgrammeEpisodeCatchupRow) _row).setSelected(curVideo);
			}
		}
	}

	/**
	 * Shares the programme link with pid, the item type as tabid and the video id; when item_type
	 * cannot be read the tabid part is dropped. The image is the episode's "200" image when
	 * non-empty, else a default logo. The text names the episode number and title, and falls back
	 * to the clip title when curVideo is missing.
	 */
	@Override
	public void onShare() {
		super.onShare();

		String shareUrl;
		try {
			shareUrl = ServerLink.HOST_SHARE + "/?product=mytv&type=video&pid=" + programmeItem.getProgrammeId() + "&tabid=" + videoData.get("item_type").toString() + "&vid=" + targetId;
		} catch (Exception ex) {
			shareUrl = ServerLink.HOST_SHARE + "/?product=mytv&type=video&pid=" + programmeItem.getProgrammeId() + "&vid=" + targetId;
		}

		try {
			String imageUrl = "http://img.media.example/homepage/logo_night.gif";

			if (curVideo != null) {

				if (!curVideo.get(0).getImage("200").equalsIgnoreCase("")) {
					imageUrl = curVideo.get(0).getImage("200");
				}
			}

			String title = programmeItem.getTitle();

			try {

				CustomShareDialog dialog = new CustomShareDialog(getActivity(), App.me.videoShareText.getText() + " #myTV # " + title + " " + curVideo.get(0).episode_number + " " + curVideo.get(0).title, imageUrl,
						shareUrl);
				dialog.showDialog(getActivity());
			} catch (Exception ex) {

				CustomShareDialog dialog = new CustomShareDialog(getActivity(), App.me.videoShareText.getText() + " #myTV # " + title + " " + getShortClipTitle(), imageUrl, shareUrl);

				dialog.showDialog(getActivity());
			}

		} catch (Exception ex) {
			try {
				ex.printStackTrace();
			} catch (Exception ex2) {

			}
		}

	}

	// go next episode
	@Override
	public void onNextEpisode() {
		super.onNextEpisode();
		// nextVideo is assigned only in bindVideoInfo's VOD branch, so advancing needs a VOD
		// episode with a following entry; the switch goes through changeVideo and starts from 0.
		if (curVideo != null) {
			if (nextVideo != null) {
				starttime = 0;
				changeVideo(nextVideo);
			}
		}
	}

	// save viewing history
	@Override
	public void onHistory(long curPlayBack) {
		super.onHistory(curPlayBack);

		// History is saved only with both the programme and an episode, so nothing is stored while
		// curVideo is null.
		if (programmeItem != null && curVideo != null) {
			App.me.setHistory(programmeItem, curVideo, curPlayBack);
		}
	}

	/**
	 * Builds the bundle the player reads. Any exception ends the filling early, but the partly
	 * filled bundle is still returned.
	 */
	private Bundle getVodBundle() {
		isNextAdMidRoll = false;
		Log.e("", "getVodBundle start video_path ");
		Bundle bundle = new Bundle();

		try {
			if (playerFragment != null) {
				// When a player exists, its playback is reported as stopped and skipNextStop is
				// set before the new start is tracked.
				skipNextStop = true;
				TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "stop");
			}
		} catch (Exception ex) {

		}

		try {

			addTracking("epi");
			TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "start");

			bundle.putString("uuid", URLEncoder.encode(Util.str_uuid));

			Bundle adBundle = getAdBundle("video");

			adBundle = AdRow.addDefaultBundle(adBundle, "video");
			String custParams = "";
			// Ad targeting becomes a query string: each key=value joined with "&", the trailing
			// "&" cut, then URL-encoded and appended as cust_params, while ad_cust_params keeps
			// the unencoded form. Example: pay=free and vtype=vod give "pay=free&vtype=vod", in
			// the Bundle's key order.
			for (String key : adBundle.keySet()) {
				custParams += "" + key + "=" + adBundle.get(key) + "&";
			}
			try {
				if (custParams.length() > 0 && custParams.charAt(custParams.length() - 1) == '&') {
					custParams = custParams.substring(0, custParams.length() - 1);
				}
			} catch (Exception ex) {

			}

			ad_cust_params = custParams;
			custParams = "" + URLEncoder.encode(custParams);

			custParams = "&cust_params=" + custParams;

			// The correlator is the current time in whole seconds, so requests within the same
			// second share it.
			String ad_correlator = "" + Calendar.getInstance().getTimeInMillis() / 1000;
			String ad_tag = "http://pubads.g.doubleclick.net/gampad/ads?sz=480x320&iu=" + getAdUnit(videoData.get("item_type").toString()) + "&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=com.ixletor.tvbmytv" + "&correlator="
					+ ad_correlator + "&ad_rule=1&cmsid=YOUR_CMS_ID&vid=" + targetId;
			Log.e("TAG", "video ADROW adBundle : " + ad_tag + custParams);
			bundle.putString("ad_tag", ad_tag + custParams);

			String video_path = videoPath.getVideoPath();
			Log.e("", "getVodBundle video_path " + video_path);
			bundle.putString("video_path", video_path);
			mStrVideoPath = video_path;
			String subtitle = videoPath.getSubtitle();
			if (TvbMembershipAuthApi.isLoggedIn()) {
				bundle.putString("member_token", TvbMembershipAuthApi.getToken());
				bundle.putString("member_id", TvbMembershipAuthApi.getMemberId());
			}

			bundle.putString("subtitle", subtitle);

			if (videoPath.getSubtitleDisplay() != null && !videoPath.getSubtitleDisplay().equalsIgnoreCase("")) {
				bundle.putString("default_subtitle", videoPath.getSubtitleDisplay());
			}
			Log.e("", "videoPath.getSubtitleDisplay()" + videoPath.getSubtitleDisplay());
			Log.e("", "videoPath.getQualityDisplay()" + videoPath.getQualityDisplay());
			Log.e("", "videoPath.getAudioDisplay()" + videoPath.getAudioDisplay());
			if (videoPath.getQualityDisplay() != null && !videoPath.getQualityDisplay().equalsIgnoreCase("")) {
				bundle.putString("default_quality", videoPath.getQualityDisplay());
			}
			if (videoPath.getAudioDisplay() != null && !videoPath.getAudioDisplay().equalsIgnoreCase("")) {
				bundle.putString("default_dubbing", videoPath.getAudioDisplay());
			}

			bundle.putBoolean("software_decode", !App.me.videoConfig.isHardWareDecode);

			Log.e("", "starttime " + starttime);
			try {
				// Start position priority: a non-zero starttime in milliseconds, else
				// opening_start_at in seconds times 1000, so 12.5 becomes 12500, else 0. A parse
				// failure leaves start_time unset.
				if (starttime != 0) {
					bundle.putInt("start_time", (int) starttime);
				} else if (videoData.containsKey("opening_start_at")) {

					bundle.putInt("start_time", (int) (1000 * Double.parseDouble(videoData.get("opening_start_at").toString())));
				} else {
					bundle.putInt("start_time", 0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (curVideo != null) {
				bundle.putInt("duration", (int) curVideo.get(0).getVideoDuration());

			}

			if (curVideo != null) {
				bundle.putString("episode_name", curVideo.get(0).title);
			}

			if (curVideo != null) {
				try {
					// episode_number is sent only when the episode text parses as an integer.
					int n = Integer.parseInt(curVideo.get(0).episode);
					bundle.putInt("episode_number", n);
				} catch (Exception ex) {

				}
			}

			if (programmeItem != null) {
				bundle.putString("programme_name", programmeItem.getTitle());
				if (curVideo != null) {
					int lang_array = Common.getLangArray(curVideo);
					String num = curVideo.get(lang_array).getEpisodeNumberDisplay();
					String title;

					// With numbers shown the title is "number - title", or just the number when
					// the title is empty; without numbers only the title. Without curVideo the
					// clip title is used.
					if (programmeItem.isShowEpisodeNo()) {
						if (curVideo.get(lang_array).title != null && curVideo.get(lang_array).title.length() > 0) {
							title = "" + num + " - " + curVideo.get(lang_array).title;
						} else {
							title = num;
						}
					} else {
						title = curVideo.get(lang_array).title;
					}

					bundle.putString("title", title);
				} else {
					bundle.putString("title", getShortClipTitle());
				}

				bundle.putBoolean("enable_sns", programmeItem.isAllowShare());
			}

			if (nextVideo != null) {
				bundle.putString("next_episode_thumbnail_url", nextVideo.get(0).getImage("ori"));
				String nextEpiTitle = nextVideo.get(0).title;
				// Next-episode titles longer than six characters are cut to six plus "...", e.g.
				// "Episode Seven" becomes "Episod...", and shown under the episode number.
				if (nextEpiTitle.length() > 6) {
					nextEpiTitle = nextEpiTitle.substring(0, 6) + "...";
				}
				bundle.putString("next_episode_name", nextVideo.get(0).getEpisodeNumberDisplay() + "\n" + nextEpiTitle);
			}

			bundle.putBoolean("is_live", false);

			bundle.putBoolean("is_drm", videoPath.is_drm);

			// shared video plays a one-minute preview
			if (isShare) {
				Log.e("", "isShare " + isShare);
				// Overwrites the duration set from curVideo above.
				bundle.putInt("duration", 60 * 1000);
				bundle.putBoolean("is_from_explicit", true);
			}

			bundle.putBoolean("is_from_push", isPush);

			if (videoPath.isPay()) {
				bundle.putBoolean("is_paid", true);
			} else {
				bundle.putBoolean("is_paid", false);
			}

			// Break points are sent empty and the ad roll sequence as null.
			ArrayList<Integer> break_list = new ArrayList<Integer>();

			bundle.putIntegerArrayList("break_point_list", break_list);

			bundle.putIntegerArrayList("adroll_sequence_list", null);

			ArrayList<Parcelable> chapter_mark_list = new ArrayList<Parcelable>();

			if (videoData.containsKey("chapters")) {

				Log.e("", "videoData " + videoData.get("chapters"));
				ArrayList<Map> chapters = (ArrayList<Map>) videoData
						.get("chapters");
				for (Map chapter : chapters) {
					Log.e("", "videoData chapter.get(\"chapter_infos\""
							+ chapter.get("chapter_infos"));
					ChapterMarkInfo info = new ChapterMarkInfo();
					ArrayList<Map> chapter_infos = (ArrayList<Map>) chapter
							.get("chapter_infos");
					Log.e("", "videoData chapter_infos size"
							+ chapter_infos.size());

					String title_tc = "";
					String title_sc = "";
					String title_en = "";
					for (Map chapter_info : chapter_infos) {
						if (chapter_info.get("language").toString()
								.equalsIgnoreCase("tc")) {
							title_tc = chapter_info.get("title").toString();
						}
						if (chapter_info.get("language").toString()
								.equalsIgnoreCase("sc")) {
							title_sc = chapter_info.get("title").toString();
						}
						if (chapter_info.get("language").toString()
								.equalsIgnoreCase("en")) {
							title_en = chapter_info.get("title").toString();
						}
					}

					// Chapter in_time is in seconds and becomes milliseconds, e.g. 95.0 gives
					// 95000; a missing in_time throws and stops all later keys. The title follows
					// the current language when non-empty, else tc, sc, en; all empty leaves the
					// title unset.
					info.setTime(((Double) (chapter.get("in_time"))).intValue() * 1000);

					if (UtilLang.getCurLang().equals(Locale.TRADITIONAL_CHINESE)
							&& title_tc.length() > 0) {
						info.setTitle(title_tc);
					} else if (UtilLang.getCurLang().equals(
							Locale.SIMPLIFIED_CHINESE)
							&& title_sc.length() > 0) {
						info.setTitle(title_sc);
					} else if (UtilLang.getCurLang().equals(Locale.ENGLISH)
							&& title_en.length() > 0) {
						info.setTitle(title_en);
					} else {
						if (title_tc.length() > 0) {
							info.setTitle(title_tc);
						} else if (title_sc.length() > 0) {
							info.setTitle(title_sc);
						} else if (title_en.length() > 0) {
							info.setTitle(title_en);
						}
					}

					chapter_mark_list.add(info);
				}

				Log.e("", "videoData putParcelableArrayList"
						+ chapter_mark_list.size());

				bundle.putParcelableArrayList("chapter_mark_list",
						chapter_mark_list);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bundle;
	}

	// ----------------------------------player action
	@Override
	public void showSubtitle() {
		super.showSubtitle();
		// The three menus delegate to PlayerActionManager with the current videoPath and this
		// screen's videoConfig.
		PlayerActionManager.showSubtitle(this, playerActionLayoutManager, videoPath, videoConfig);
	}

	@Override
	public void showAudioChannel() {
		super.showAudioChannel();
		PlayerActionManager.showAudioChannel(this, playerActionLayoutManager, videoPath, videoConfig);
	}

	@Override
	public void showQuality() {
		super.showQuality();
		PlayerActionManager.showQuality(this, playerActionLayoutManager, videoPath, videoConfig);
	}

	/**
	 * When a shared preview ends, "continue" (what 1) reopens this episode without isShare, so the
	 * full video plays, starting at 60000 ms, right after the preview; "done" does nothing.
	 */
	@Override
	public void onShareSessionEnd() {
		super.onShareSessionEnd();

		Common.showYesNoDialog(getActivity(), getString(R.string.TXT_Shared_Video_Playback_Completed_Continue), getString(R.string.TXT_Continue_Play), getString(R.string.TXT_Done), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// reopen the episode and continue after the preview
					Intent intent = new Intent(getActivity(), ProgrammeDetailEpisodeActivity.class);
					intent.putExtra("targetId", targetId);
					intent.putExtra("starttime", "" + 60 * 1000);
					startActivity(intent);
					getActivity().finish();

				}

				if (msg.what == 0) {
				}
			}
		});
	}

	/**
	 * True whenever any clip group is loaded, whatever item_type says.
	 */
	boolean isShortClip() {
		if (programmeVideoGroupArrayList != null && programmeVideoGroupArrayList.size() > 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Both compare item_type case-insensitively; a null videoData gives false, but a missing
	 * item_type throws.
	 */
	boolean isCatchup() {
		if (videoData != null) {
			String item_type = videoData.get("item_type").toString();
			if (item_type.equalsIgnoreCase(Common.CATCHUP)) {
				return true;
			}
		}

		return false;
	}

	boolean isVOD() {
		if (videoData != null) {
			String item_type = videoData.get("item_type").toString();
			if (item_type.equalsIgnoreCase(Common.VOD)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * After the base layout change, the dim cover is hidden; any open panel keeps its position.
	 */
	@Override
	public void updatePlayerLayout(boolean isStretch) {
		super.updatePlayerLayout(isStretch);

		if (rootView.findViewById(R.id.layout_cover) != null) {

			rootView.findViewById(R.id.layout_cover).setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the failed player fragment, clears the reference and builds a new one with a fresh
	 * bundle, matching play's first-use branch; any exception is ignored.
	 */
	@Override
	public void onPlayerInitErrorReload() {
		// recreate the player after an init error
		try {
			if (playerFragment != null) {
				getChildFragmentManager().beginTransaction().remove(playerFragment).commit();
			}
			playerFragment = null;

			setBundle(getVodBundle());
			initPlayer(null, false, VideoPlayerFactory.DrmType.PLAIN, false);
			playerFragment.changeSubtitle(videoPath.getSubtitleDisplay(), videoPath.getSubtitle());
		} catch (Exception ex) {
		}
	}
}
