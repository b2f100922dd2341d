package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.EditorialItemType1Row;
import com.ixletor.tvbmytv.listrow.ProgrammeClipRow;
import com.ixletor.tvbmytv.listrow.ProgrammeEpisodeCatchupRow;
import com.ixletor.tvbmytv.listrow.ProgrammeEpisodeHeaderRow;
import com.ixletor.tvbmytv.listrow.ProgrammeEpisodeShowMoreRow;
import com.ixletor.tvbmytv.listrow.TextRow;
import com.ixletor.tvbmytv.model.EditorialGroupItem;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.ixletor.tvbmytv.model.ProgrammeVideoGroup;
import com.ixletor.tvbmytv.model.ProgrammeiInfo;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.widget.ProgrammeiInfoLayoutManager;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The episode list of the episode screen (beside the player on a tablet). It loads the video
 * data of targetId, then the programme, its catch-up, VOD or clip tab and its related tab, and
 * asks the player for the video path once the episodes are known. The rows are those of
 * ProgrammeDetailEpisodeFragment: the catch-up or VOD label, at most two rows of the episode grid
 * around the playing episode, "all episodes", the short clips, the trailer and the
 * recommendations. The all-episodes, storyline and i-info panels slide up over the list.
 */
public class ProgrammeDetailEpisodeTabListFragment extends TVBListFragment {
	/** The phone's list also heads with the playing episode (title, storyline, i-info). */
	boolean showHeader = false;

	ArrayList<ArrayList<ProgrammeVideo>> programmeVideoVOD = new ArrayList<ArrayList<ProgrammeVideo>>();
	ArrayList<ArrayList<ProgrammeVideo>> programmeVideoCatchup = new ArrayList<ArrayList<ProgrammeVideo>>();
	ArrayList<ProgrammeVideoGroup> programmeVideoGroupArrayList = new ArrayList<ProgrammeVideoGroup>();
	ArrayList<EditorialGroupItem> programmeRelatedArrayList = new ArrayList<EditorialGroupItem>();
	ArrayList<ProgrammeiInfo> programmeInfo = new ArrayList<ProgrammeiInfo>();
	ProgrammeVideo trailer;
	ProgrammeiInfoLayoutManager programmeiInfoLayoutManager;

	View layout_episode_show_all;
	View layout_story;
	View layout_info;

	boolean isChangeVideo = false;
	int curVideoPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		needPullToRefresh = false;
		layoutRes = R.layout.fragment_programme_detail_episode_list;
		apiPath = ServerLink.GET_VIDEO_DATA + getPlayerActivity().targetId;
		super.onCreateView(inflater, container, savedInstanceState);

		initView();
		reload();
		return rootView;
	}

	@Override
	public void onInitRowType(ArrayList<String> list) {
		list.add(ProgrammeEpisodeHeaderRow.class.getSimpleName());
		list.add(TextRow.class.getSimpleName());
		list.add(ProgrammeEpisodeCatchupRow.class.getSimpleName());
		list.add(ProgrammeEpisodeShowMoreRow.class.getSimpleName());
		list.add(EditorialItemType1Row.class.getSimpleName());
		list.add(ProgrammeClipRow.class.getSimpleName());
		list.add(DummyHeightRow.class.getSimpleName());
	}

	@Override
	public void _onRowBtnClick(View view, ListRow row, Bundle bundle) {
		super._onRowBtnClick(view, row, bundle);
		String action = bundle.getString("action");
		if (action == null) {
			return;
		}
		if (action.equalsIgnoreCase("loadAll")) {
			slide(layout_episode_show_all, true);
		}
		if (action.equalsIgnoreCase("goStory")) {
			try {
				TrackingManager.startTrackButtonOther(getFragmentActivity(), "collapseOpen", "info", "einfo", getPlayerActivity().programmeItem.programme_path, getPlayerActivity().targetId);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			slide(layout_story, true);
		}
		if (action.equalsIgnoreCase("goInfo") && programmeiInfoLayoutManager != null) {
			programmeiInfoLayoutManager.show();
		}

		if (action.equalsIgnoreCase("selectVOD")) {
			changeVideo((ArrayList<ProgrammeVideo>) bundle.getSerializable("target"));
		} else if (action.equalsIgnoreCase("goEditorialItem")) {
			TrackingManager.startTrackButton(getFragmentActivity(), "prog", "epi", "", (String) bundle.get("targetId"));
			Intent intent = new Intent(getFragmentActivity(), ProgrammeDetailActivity.class);
			intent.putExtra("targetId", (String) bundle.get("targetId"));
			getFragmentActivity().startActivity(intent);
			getFragmentActivity().finish();
		} else if (action.equalsIgnoreCase("goEpisodeItem")) {
			// A trailer or another short clip opens its own episode screen in place of this one.
			// Another episode of the same kind only plays here.
			Intent intent = new Intent(getFragmentActivity(), ProgrammeDetailEpisodeActivity.class);
			intent.putExtra("targetId", (String) bundle.get("targetId"));
			if (!bundle.getBoolean("isTrailer") && !getPlayerActivity().isShortClip()) {
				getPlayerActivity().targetId = (String) bundle.get("targetId");
				getPlayerFragment().checkAndGetVideoPath();
			} else {
				getFragmentActivity().startActivity(intent);
				getFragmentActivity().finish();
			}
		}
	}

	/** The panels wait below the list and slide up over it when shown. */
	public void initView() {
		layout_episode_show_all = rootView.findViewById(R.id.layout_episode_show_all);
		layout_story = rootView.findViewById(R.id.layout_storyline);
		layout_info = rootView.findViewById(R.id.layout_info);
		for (final View panel : new View[]{layout_episode_show_all, layout_story, layout_info}) {
			ViewPropertyAnimator.animate(panel).setDuration(0).translationY(App.screenHeight());
		}
		hideOnClick(R.id.text_hide_episode, layout_episode_show_all);
		hideOnClick(R.id.text_hide_story, layout_story);
		hideOnClick(R.id.text_hide_info, layout_info);
	}

	void hideOnClick(int id, final View panel) {
		rootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slide(panel, false);
			}
		});
	}

	void slide(View panel, boolean show) {
		ViewPropertyAnimator.animate(panel).setDuration(300).translationY(show ? 0 : App.screenHeight())
				.setInterpolator(new OvershootInterpolator(0.5f));
	}

	@Override
	public void onLoadSuccess(Map json, Map meta) {
		// An unknown video answers a Map, which is ignored.
		if (json.get("content") instanceof Map) {
			return;
		}
		ArrayList<Map> content = (ArrayList<Map>) json.get("content");
		Map videoData = content.get(0);
		getPlayerActivity().videoData = videoData;
		if (videoData.get("programme_id") == null || videoData.get("programme_id").toString().equalsIgnoreCase("")) {
			return;
		}
		getPlayerFragment().programmeId = App.trimId(videoData.get("programme_id").toString());
		if (videoData.get("episode_id") != null) {
			getPlayerActivity().episodeId = App.trimId(videoData.get("episode_id").toString());
		}
		// After changeVideo the programme is known: only the list and the path are new.
		if (isChangeVideo) {
			isChangeVideo = false;
			bindVideoInfo(false);
			getPlayerFragment().checkAndGetVideoPath();
		} else {
			getProgrammeDetail();
			getPlayerFragment().getPooledStatus();
		}
	}

	/** The programme, then the tab of the video's kind (clips for a short clip), the related tab and the i-info. */
	public void getProgrammeDetail() {
		HashMap<String, String> params = App.me.serverParams();
		params.put("id", getPlayerFragment().programmeId);

		stm.startTask(ServerLink.GET_PROGRAMME_DETAIL, params, new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				ArrayList<ProgrammeItem> list = new Gson().fromJson(new Gson().toJson(json.get("content")), new TypeToken<ArrayList<ProgrammeItem>>() {
				}.getType());
				if (list == null || list.size() == 0 || getActivity() == null) {
					return;
				}
				getPlayerActivity().programmeItem = list.get(0);

				String item_id = getPlayerActivity().videoData.get("item_id").toString();
				if (getPlayerActivity().isShortClip()) {
					getProgrammeTab(Common.CLIP, item_id, false);
				} else {
					getProgrammeTab(getPlayerActivity().videoData.get("item_type").toString(), item_id, false);
				}
				getProgrammeTab(Common.RELATED, getPlayerFragment().programmeId, false);
				getProgrammeInfo();
			}

			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}

	/**
	 * One tab of the programme, parsed off the UI thread. Catch-up goes on to the clip tab to find
	 * the trailer (checkTrailer); catch-up, VOD and clips then ask for the video path. The list is
	 * rebuilt after each tab.
	 */
	public void getProgrammeTab(final String dataType, String item_id, final boolean checkTrailer) {
		final String fitem_id = App.trimId(item_id);

		stm.startTask(ServerLink.GET_PROGRAMME_TAB + dataType + "/item_id/" + fitem_id + "/limit/1000", App.me.serverParams(), new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				final ArrayList<Map> contents = (ArrayList<Map>) json.get("content");
				new Thread() {
					public void run() {
						boolean getPath = false;
						try {
							if (dataType.equalsIgnoreCase(Common.CATCHUP)) {
								programmeVideoCatchup = parseEpisodes(contents);
							}
							if (dataType.equalsIgnoreCase(Common.VOD)) {
								programmeVideoVOD = parseEpisodes(contents);
								getPath = true;
							}
							if (dataType.equalsIgnoreCase(Common.CLIP)) {
								ArrayList<ProgrammeVideoGroup> groups = new Gson().fromJson(new Gson().toJson(contents), new TypeToken<ArrayList<ProgrammeVideoGroup>>() {
								}.getType());
								if (checkTrailer) {
									// the trailer of the last group that has one
									for (ProgrammeVideoGroup group : groups) {
										if (group.getTrailer() != null) {
											trailer = group.getTrailer();
										}
									}
								} else {
									// only the group that holds the playing clip (else the first)
									ProgrammeVideoGroup playing = groups.get(0);
									for (ProgrammeVideoGroup group : groups) {
										for (ProgrammeVideo video : group.videos) {
											if (Integer.toString(video.id).equalsIgnoreCase(getPlayerActivity().targetId)) {
												playing = group;
											}
										}
									}
									ArrayList<ProgrammeVideoGroup> kept = new ArrayList<ProgrammeVideoGroup>();
									kept.add(playing);
									programmeVideoGroupArrayList = kept;
								}
								getPath = true;
							}
							if (dataType.equalsIgnoreCase(Common.RELATED)) {
								ArrayList<EditorialGroupItem> related = new Gson().fromJson(new Gson().toJson(contents), new TypeToken<ArrayList<EditorialGroupItem>>() {
								}.getType());
								for (EditorialGroupItem item : related) {
									item.programme_image = Common.parsePhotoJson(item.programme_image, "ori");
								}
								programmeRelatedArrayList = related;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// catch-up playback waits on the trailer lookup, so it goes on anyway
							getPath = checkTrailer;
						}

						final boolean fgetPath = getPath;
						if (getFragmentActivity() != null) {
							getFragmentActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (getActivity() == null) {
										return;
									}
									bindVideoInfo(!getPlayerActivity().isShortClip());
									if (dataType.equalsIgnoreCase(Common.CATCHUP)) {
										getProgrammeTab(Common.CLIP, fitem_id, true);
									}
									if (fgetPath) {
										getPlayerFragment().checkAndGetVideoPath();
									}
								}
							});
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
	 * Catch-up or VOD entries: each is one episode in all its languages (episode_infos), sharing
	 * its episode_no and resource_containers.
	 */
	ArrayList<ArrayList<ProgrammeVideo>> parseEpisodes(ArrayList<Map> contents) {
		ArrayList<ArrayList<ProgrammeVideo>> episodes = new ArrayList<ArrayList<ProgrammeVideo>>();
		for (Map content : contents) {
			ArrayList<ProgrammeVideo> videos = new Gson().fromJson(new Gson().toJson(content.get("episode_infos")), new TypeToken<ArrayList<ProgrammeVideo>>() {
			}.getType());
			for (ProgrammeVideo video : videos) {
				try {
					video.episode_number = ((Double) content.get("episode_no")).intValue();
				} catch (Exception ex) {
				}
				video.resource_containers = (ArrayList<Map>) content.get("resource_containers");
			}
			episodes.add(videos);
		}
		return episodes;
	}

	/** The programme's i-info, listed in the i-info panel when it has any. */
	public void getProgrammeInfo() {
		HashMap<String, String> params = App.me.serverParams();
		params.put("id", getPlayerFragment().programmeId);
		stm.startTask(ServerLink.GET_PROGRAMME_IINFO, params, new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				programmeInfo = new Gson().fromJson(new Gson().toJson(json.get("content")), new TypeToken<ArrayList<ProgrammeiInfo>>() {
				}.getType());
				if (getActivity() != null && programmeInfo != null && programmeInfo.size() > 0) {
					initInfo();
				}
			}

			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}

	/**
	 * Lists the addresses, songs and recipes of the i-info; a value that is empty or "0" counts as
	 * absent. A pick fills the info panel.
	 */
	public void initInfo() {
		programmeiInfoLayoutManager = new ProgrammeiInfoLayoutManager(rootView.findViewById(R.id.layout_iinfo));

		final ArrayList<String> infosStr = new ArrayList<String>();
		final ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
		final ArrayList<ProgrammeiInfo> _programmInfos = new ArrayList<ProgrammeiInfo>();

		for (ProgrammeiInfo info : programmeInfo) {
			for (Map<String, String> item : info.item) {
				String des = null;
				if (info.type.equalsIgnoreCase("address") && isFilled(item, "venue_category") && isFilled(item, "venue_name_chinese")) {
					des = item.get("venue_category") + " ： " + item.get("venue_name_chinese");
				} else if (info.type.equalsIgnoreCase("song") && isFilled(item, "title_chinese")) {
					des = "歌曲： " + item.get("title_chinese");
				} else if (info.type.equalsIgnoreCase("recipe") && isFilled(item, "dish_name_chinese")) {
					des = "食譜： " + item.get("dish_name_chinese");
				}
				if (des != null) {
					infosStr.add(des);
					items.add(item);
					_programmInfos.add(info);
				}
			}
		}

		programmeiInfoLayoutManager.setMethod(infosStr, new ProgrammeiInfoLayoutManager.OnClickListener() {
			@Override
			public void OnClick(View v, Bundle bundle) {
				int pos = bundle.getInt("pos");
				programmeiInfoLayoutManager.bindiInfo(infosStr.get(pos), _programmInfos.get(pos), items.get(pos), layout_info);
			}
		});
	}

	static boolean isFilled(Map<String, String> item, String key) {
		return item.get(key) != null && !item.get(key).equals("") && !item.get(key).equals("0");
	}

	/**
	 * Another episode of the list: its id and playable id become the screen's, and its video data
	 * is loaded; onLoadSuccess then rebinds and asks for the path. It plays from its start.
	 */
	void changeVideo(ArrayList<ProgrammeVideo> newVideo) {
		getPlayerFragment().canPlayNext = false;
		getPlayerFragment().starttime = 0;
		getPlayerActivity().curVideo = newVideo;
		try {
			isChangeVideo = true;
			getPlayerActivity().episodeId = "" + newVideo.get(0).episode_id;
			ArrayList<Map> videos = (ArrayList<Map>) newVideo.get(0).resource_containers.get(0).get("videos");
			getPlayerActivity().targetId = "" + ((Double) videos.get(0).get("id")).intValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		apiPath = ServerLink.GET_VIDEO_DATA + getPlayerActivity().targetId;
		loadFromServer();
	}

	void updateSelectedEpisode() {
		for (ListRow _row : rows) {
			if (_row instanceof ProgrammeEpisodeCatchupRow) {
				((ProgrammeEpisodeCatchupRow) _row).setSelected(getPlayerActivity().curVideo);
			}
		}
	}

	ArrayList<ProgrammeVideo> getProgrammeVideo(ArrayList<ArrayList<ProgrammeVideo>> programmeVideo) {
		for (ArrayList<ProgrammeVideo> items : programmeVideo) {
			if ((items.get(0).episode_id + "").equalsIgnoreCase(getPlayerActivity().episodeId)) {
				return items;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the whole list. needMoveSelection recentres the episode grid on the playing episode;
	 * otherwise it stays where it was. The following VOD episode becomes the player's next episode.
	 */
	void bindVideoInfo(boolean needMoveSelection) {
		ProgrammeDetailEpisodeActivity act = getPlayerActivity();
		ProgrammeItem programmeItem = act.programmeItem;
		rows.clear();

		ArrayList<ArrayList<ProgrammeVideo>> programmeVideo = new ArrayList<ArrayList<ProgrammeVideo>>();
		if (act.isCatchup()) {
			programmeVideo = programmeVideoCatchup;
		}
		if (act.isVOD()) {
			programmeVideo = programmeVideoVOD;
		}
		ArrayList<ProgrammeVideo> curVideo = getProgrammeVideo(programmeVideo);
		if (curVideo != null) {
			act.curVideo = curVideo;
			if (needMoveSelection) {
				curVideoPos = programmeVideo.indexOf(curVideo);
			}
			int next = programmeVideo.indexOf(curVideo) + 1;
			getPlayerFragment().nextVideo = act.isVOD() && next < programmeVideo.size() ? programmeVideo.get(next) : null;
		}

		if (curVideo != null && programmeItem != null && !act.isShortClip()) {
			if (showHeader) {
				rows.add(new ProgrammeEpisodeHeaderRow(App.me, curVideo, programmeItem.isShowEpisodeNo(), event));
				rows.add(new DummyHeightRow(App.me, "", App.dpToPx(8)));
			}
			rows.add(new TextRow(App.me, getString(act.isVOD() ? R.string.TXT_Vod : R.string.TXT_Free_Catch_up), 12, event));

			// At most two rows around the playing episode: mode 1 has 5 numbers a row and starts
			// 4 before it, mode 2 (huge numbers or no numbers shown) 2 titles a row, 2 before.
			int mode = programmeVideo.get(0).get(0).episode_number > 100000 || !programmeItem.isShowEpisodeNo() ? 2 : 1;
			int perRow = mode == 1 ? 5 : 2;
			int start = Math.max(0, curVideoPos - (mode == 1 ? 4 : 2));
			int rowCount = 0;
			for (int i = start; i < programmeVideo.size() && rowCount < 2; i += perRow) {
				ArrayList<ArrayList<ProgrammeVideo>> temp = new ArrayList<ArrayList<ProgrammeVideo>>(programmeVideo.subList(i, Math.min(i + perRow, programmeVideo.size())));
				rows.add(new ProgrammeEpisodeCatchupRow(App.me, temp, mode, programmeItem.isShowEpisodeNo(), event));
				rowCount++;
			}
			if (programmeVideo.size() > perRow * 2) {
				rows.add(new ProgrammeEpisodeShowMoreRow(App.me, event));
			}
			updateSelectedEpisode();
			bindStoryLine();
			bindAllEpisode(programmeVideo);
		}

		if (act.isShortClip()) {
			bindClipsInfo();
		}
		if (trailer != null) {
			rows.add(new TextRow(App.me, getString(R.string.TXT_Player_Trailer), 12, event));
			ArrayList<ProgrammeVideo> trailers = new ArrayList<ProgrammeVideo>();
			trailers.add(trailer);
			rows.add(new ProgrammeClipRow(App.me, trailers, true, event));
		}
		if (programmeRelatedArrayList.size() > 0) {
			rows.add(new TextRow(App.me, getString(R.string.TXT_Recommendation), 12, event));
			// two programmes a row
			for (int i = 0; i < programmeRelatedArrayList.size(); i += 2) {
				rows.add(new EditorialItemType1Row(getFragmentActivity(), new ArrayList<EditorialGroupItem>(programmeRelatedArrayList.subList(i, Math.min(i + 2, programmeRelatedArrayList.size()))), event));
			}
		}

		listAdapter.notifyDataSetChanged();

		if (act.programmeDetailEpisodeTabSubListFragment != null) {
			act.programmeDetailEpisodeTabSubListFragment.bindVideoInfo();
		}
	}

	/** The short clip's title, its group's title, then its clips two a row. */
	void bindClipsInfo() {
		for (ProgrammeVideoGroup videoGroup : programmeVideoGroupArrayList) {
			rows.add(new TextRow(App.me, getPlayerFragment().getShortClipTitle(), event));
			rows.add(new TextRow(App.me, Common.getTitleObject(videoGroup), event));
			for (int i = 0; i < videoGroup.videos.size(); i += 2) {
				rows.add(new ProgrammeClipRow(getFragmentActivity(), new ArrayList<ProgrammeVideo>(videoGroup.videos.subList(i, Math.min(i + 2, videoGroup.videos.size()))), event));
			}
		}
		rows.add(new DummyHeightRow(App.me, "", App.dpToPx(8)));
	}

	public void bindStoryLine() {
		ArrayList<ProgrammeVideo> curVideo = getPlayerActivity().curVideo;
		int lang_array = Common.getLangArray(curVideo);
		((TextView) rootView.findViewById(R.id.text_storyline_title)).setText(String.format(App.me.getString(R.string.TXT_Episode), curVideo.get(0).episode_number) + " "
				+ curVideo.get(lang_array).title);
		((TextView) rootView.findViewById(R.id.text_storyline_content)).setText(curVideo.get(lang_array).synopsis);
	}

	/** Every episode in the all-episodes panel, the playing one in orange; a tap plays it. */
	public void bindAllEpisode(ArrayList<ArrayList<ProgrammeVideo>> videos) {
		LinearLayout layout_episode_show_all_content = (LinearLayout) rootView.findViewById(R.id.layout_episode_show_all_content);
		layout_episode_show_all_content.removeAllViews();

		for (final ArrayList<ProgrammeVideo> item : videos) {
			TextView textView = new TextView(layout_episode_show_all_content.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.dpToPx(40));
			params.leftMargin = App.dpToPx(16);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			String number = item.get(0).getEpisodeNumberDisplay();
			String title = item.get(0).title == null ? "" : item.get(0).title;
			if (getPlayerActivity().programmeItem.isShowEpisodeNo()) {
				textView.setText(number.length() > 0 && title.length() > 0 ? number + " - " + title : number + title);
			} else {
				textView.setText(title);
			}
			textView.setTextColor(getPlayerActivity().curVideo == item ? getResources().getColor(R.color.orange) : Color.BLACK);
			textView.setTextSize(16f);
			layout_episode_show_all_content.addView(textView, params);
			layout_episode_show_all_content.addView(LayoutInflater.from(layout_episode_show_all_content.getContext()).inflate(R.layout.list_sep, null));

			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slide(layout_episode_show_all, false);
					changeVideo(item);
				}
			});
		}
	}

	ProgrammeDetailEpisodeActivity getPlayerActivity() {
		return (ProgrammeDetailEpisodeActivity) getActivity();
	}

	ProgrammeDetailEpisodePlayerFragment getPlayerFragment() {
		return getPlayerActivity().programmeDetailEpisodePlayerFragment;
	}
}
