package com.ixletor.tvbmytv.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.HubHandler;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.LandingActivity;
import com.ixletor.tvbmytv.model.CategoryItem;
import com.ixletor.tvbmytv.model.FlattenedEditorialGroupItem;
import com.ixletor.tvbmytv.model.ForceUpdate;
import com.ixletor.tvbmytv.model.LiveChannel;
import com.ixletor.tvbmytv.model.LiveChannelEPG;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.ixletor.tvbmytv.model.VideoConfig;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.util.UtilLang;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.cydara.member.api.TvbMembershipAuthApi;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.redso.androidbase.util.network.ServerTaskManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: screen helpers, the user's stored state (kept in SharedPreferences, lists as
 * Gson JSON) and the server calls shared by several screens. Calls that take a Handler reply on
 * the main thread; a null Handler is allowed.
 */
public class App extends Application {
	public static App me;

	public static boolean isTablet;
	public static Activity curAct;
	/** -1 until a home style is chosen (the tutorial flow), then the HomeActivity mode it opens. */
	public static int appStyle = -1;
	public static int hasUserWatchedIntro = 0;
	public static boolean isGTMInited;
	public static boolean quitApp;
	public static boolean restartApp;
	public static boolean forceReload;
	public static boolean isNeedRefreshMenu;
	public static boolean isSplashAdShown;
	public static boolean needNotification = true;
	/** The player's share of the screen width on a tablet in landscape. */
	public static float playerSizePerScreen = 0.65f;
	public static String WECHAT_AppID = "<WECHAT_APP_ID>";
	public static ShareText videoShareText = new ShareText(R.string.TXT_Share_Video);
	public static ShareText liveShareText = new ShareText(R.string.TXT_Share_Live);

	/** Programmes opened lately, newest first. */
	public static ArrayList<ProgrammeItem> programme_history;
	/** The member's favourites, as the server lists them. */
	public static ArrayList<FlattenedEditorialGroupItem> favs;
	public static VideoConfig videoConfig;

	public LiveChannel curChannel;
	/** EPG reminders; a copy-on-write list, so one can be removed while the list is walked. */
	public CopyOnWriteArrayList<LiveChannelEPG> alarmEPG;

	/** Videos watched lately, newest first: video_id, programme_id, title, episode_no, position (ms). */
	public ArrayList<Map> video_history;
	ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
	/** Programme paths whose ad units use "sprog" (from the ad config). */
	ArrayList<String> specialProgrammes = new ArrayList<String>();
	Map survey;

	static final int PROGRAMME_HISTORY_LIMIT = 10;
	static final int VIDEO_HISTORY_LIMIT = 50;

	ServerTaskManager stm = new ServerTaskManager();
	SharedPreferences pref;
	Gson gson = new Gson();

	@Override
	public void onCreate() {
		super.onCreate();
		me = this;
		pref = getSharedPreferences("mytv", MODE_PRIVATE);
		isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		appStyle = pref.getInt("appStyle", -1);
		hasUserWatchedIntro = pref.getInt("hasUserWatchedIntro", 0);
		programme_history = load("programme_history", new TypeToken<ArrayList<ProgrammeItem>>() {}.getType(), new ArrayList<ProgrammeItem>());
		favs = load("favs", new TypeToken<ArrayList<FlattenedEditorialGroupItem>>() {}.getType(), new ArrayList<FlattenedEditorialGroupItem>());
		video_history = load("video_history", new TypeToken<ArrayList<Map>>() {}.getType(), new ArrayList<Map>());
		alarmEPG = load("alarmEPG", new TypeToken<CopyOnWriteArrayList<LiveChannelEPG>>() {}.getType(), new CopyOnWriteArrayList<LiveChannelEPG>());
		videoConfig = load("videoConfig", VideoConfig.class, new VideoConfig());
		loadNotificationSetting();

		UtilLang.applyLang(this);
		setMembershipLang();
		getCategory();
		getShareText();
		TrackingManager.init();
		NotificationsManager.handleNotifications(this, ServerLink.GCM_ID, HubHandler.class);
	}

	// region screen

	public static int dpToPx(int dp) {
		return (int) (dp * me.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int screenWidth() {
		return me.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeight() {
		return me.getResources().getDisplayMetrics().heightPixels;
	}

	public boolean isPortrait() {
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** The screen's diagonal in inches. */
	public double getDeviceInches(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}

	public String getDeviceType() {
		return isTablet ? "tablet" : "phone";
	}

	/** "wifi", "mobile", or "none" when offline. */
	public String getNetworkType() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "wifi";
	}

	// endregion

	// region member

	public String getMemberId() {
		return TvbMembershipAuthApi.getMemberId();
	}

	/** The ad user type. */
	public String getMemberStr() {
		return TvbMembershipAuthApi.isLoggedIn() ? "member" : "guest";
	}

	/**
	 * True when a member is signed in. Otherwise the landing screen opens in its sign-in mode and
	 * the caller does nothing more.
	 */
	public boolean checkHasLogin(Activity act) {
		if (TvbMembershipAuthApi.isLoggedIn()) {
			return true;
		}
		Intent intent = new Intent(act, LandingActivity.class);
		intent.putExtra("isLogin", true);
		act.startActivity(intent);
		return false;
	}

	/** The membership messages follow the app's language. */
	public void setMembershipLang() {
		Locale lang = UtilLang.getCurLang();
		TvbMembershipAuthApi.currentLanguage = lang.equals(Locale.ENGLISH) ? "en" : lang.equals(Locale.SIMPLIFIED_CHINESE) ? "zh_CN" : "zh_HK";
	}

	// endregion

	// region stored state

	public void savePref(String key, String value) {
		pref.edit().putString(key, value).apply();
	}

	public String getPref(String key) {
		return pref.getString(key, null);
	}

	<T> T load(String key, Type type, T fallback) {
		try {
			T value = gson.fromJson(getPref(key), type);
			return value == null ? fallback : value;
		} catch (Exception e) {
			return fallback;
		}
	}

	void save(String key, Object value) {
		savePref(key, gson.toJson(value));
	}

	/** Stores the home style chosen (0 featured, 1 classic), which the app then opens with. */
	public void setFirstLoaded(int style) {
		appStyle = style;
		pref.edit().putInt("appStyle", style).apply();
	}

	public void setHasUserWatchedIntro(int watched) {
		hasUserWatchedIntro = watched;
		pref.edit().putInt("hasUserWatchedIntro", watched).apply();
	}

	public void loadNotificationSetting() {
		needNotification = pref.getBoolean("needNotification", true);
	}

	public void saveNotificationSetting() {
		pref.edit().putBoolean("needNotification", needNotification).apply();
	}

	public void saveVideoConfig() {
		save("videoConfig", videoConfig);
	}

	public void saveAlarmEPG() {
		save("alarmEPG", alarmEPG);
	}

	// endregion

	// region history

	public void saveProgrammeHistory() {
		save("programme_history", programme_history);
	}

	/** Puts the programme first, once, and keeps the latest PROGRAMME_HISTORY_LIMIT. */
	public void addProgrammeHistory(ProgrammeItem item) {
		removeProgramme(item.getProgrammeId());
		programme_history.add(0, item);
		while (programme_history.size() > PROGRAMME_HISTORY_LIMIT) {
			programme_history.remove(programme_history.size() - 1);
		}
		saveProgrammeHistory();
	}

	void removeProgramme(String programmeId) {
		for (ProgrammeItem p : new ArrayList<ProgrammeItem>(programme_history)) {
			if (sameId(p.getProgrammeId(), programmeId)) {
				programme_history.remove(p);
			}
		}
	}

	public boolean checkIsProgrammeInHistory(String programmeId) {
		for (ProgrammeItem p : programme_history) {
			if (sameId(p.getProgrammeId(), programmeId)) {
				return true;
			}
		}
		return false;
	}

	/** Puts an opened video first in the video history, keeping its position. */
	public void addEpisodeHistory(String videoId) {
		Map entry = findVideo(videoId);
		if (entry == null) {
			entry = new HashMap();
			entry.put("video_id", videoId);
		}
		putVideoFirst(entry);
	}

	/** Where the video was left, in ms; 0 when it is not in the history. */
	public long checkVideoHistoryReturnProgress(String videoId) {
		Map entry = findVideo(videoId);
		if (entry == null || entry.get("position") == null) {
			return 0;
		}
		return (long) Double.parseDouble(entry.get("position").toString());
	}

	/** Records how far the episode was watched, here and on the server. */
	public void setHistory(ProgrammeItem programme, ArrayList<ProgrammeVideo> curVideo, long curPlayBack) {
		try {
			ArrayList<Map> videos = (ArrayList<Map>) curVideo.get(0).resource_containers.get(0).get("videos");
			String videoId = "" + ((Double) videos.get(0).get("id")).intValue();
			HashMap<String, String> entry = new HashMap<String, String>();
			entry.put("video_id", videoId);
			entry.put("programme_id", programme.getProgrammeId());
			entry.put("title", programme.getTitle());
			entry.put("episode_no", "" + curVideo.get(0).episode_number);
			entry.put("position", "" + curPlayBack);
			putVideoFirst(entry);

			HashMap<String, String> params = serverParams();
			params.putAll(entry);
			stm.startTask(ServerLink.ADD_HISTORY, params, tokenHeader(), new Reply(null) {
				@Override
				public void onSuccess(String result) {
				}
			}, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Loads the member's video history from the server; the handler gets what 0 when done. */
	public void getHistorys(final Handler handler) {
		if (!TvbMembershipAuthApi.isLoggedIn()) {
			send(handler, 1, null);
			return;
		}
		stm.startTask(ServerLink.GET_HISTORY, serverParams(), tokenHeader(), new Reply(handler) {
			@Override
			public void onSuccess(String result) {
				video_history = gson.fromJson(gson.toJson(json.get("content")), new TypeToken<ArrayList<Map>>() {}.getType());
				if (video_history == null) {
					video_history = new ArrayList<Map>();
				}
				save("video_history", video_history);
				send(handler, 0, video_history);
			}
		});
	}

	Map findVideo(String videoId) {
		for (Map entry : video_history) {
			if (sameId("" + entry.get("video_id"), videoId)) {
				return entry;
			}
		}
		return null;
	}

	void putVideoFirst(Map entry) {
		Map old = findVideo("" + entry.get("video_id"));
		if (old != null) {
			video_history.remove(old);
			if (!entry.containsKey("position") && old.get("position") != null) {
				entry.put("position", old.get("position"));
			}
		}
		video_history.add(0, entry);
		while (video_history.size() > VIDEO_HISTORY_LIMIT) {
			video_history.remove(video_history.size() - 1);
		}
		save("video_history", video_history);
	}

	// endregion

	// region favourites

	/** Loads the member's favourites; the handler gets what 0 when done. */
	public void getFav(final Handler handler) {
		if (!TvbMembershipAuthApi.isLoggedIn()) {
			send(handler, 1, null);
			return;
		}
		stm.startTask(ServerLink.GET_FAVORITE, serverParams(), tokenHeader(), new Reply(handler) {
			@Override
			public void onSuccess(String result) {
				ArrayList<FlattenedEditorialGroupItem> list = gson.fromJson(gson.toJson(json.get("content")), new TypeToken<ArrayList<FlattenedEditorialGroupItem>>() {}.getType());
				favs = list == null ? new ArrayList<FlattenedEditorialGroupItem>() : list;
				save("favs", favs);
				send(handler, 0, favs);
			}
		});
	}

	public boolean isFav(String programmeId) {
		return findFav(programmeId) != null;
	}

	/** After the server took the change: a favourite is removed, any other programme is added. */
	public void updateFav(FlattenedEditorialGroupItem item) {
		FlattenedEditorialGroupItem old = findFav(item.programme_id);
		if (old != null) {
			favs.remove(old);
		} else {
			favs.add(0, item);
		}
		save("favs", favs);
	}

	FlattenedEditorialGroupItem findFav(String programmeId) {
		for (FlattenedEditorialGroupItem f : favs) {
			if (sameId(f.programme_id, programmeId)) {
				return f;
			}
		}
		return null;
	}

	// endregion

	// region server

	/** The parameters every content request carries. */
	public HashMap<String, String> serverParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		Locale lang = UtilLang.getCurLang();
		params.put("platform", "android");
		params.put("lang", lang.equals(Locale.ENGLISH) ? "en" : lang.equals(Locale.SIMPLIFIED_CHINESE) ? "sc" : "tc");
		return params;
	}

	/** what 0 with the country code when the country is allowed; what 1 when it is not or the check failed. */
	public void checkGeoBlock(final Handler handler) {
		stm.startTask(ServerLink.CHECK_GEO_BLOCK, serverParams(), new Reply(handler) {
			@Override
			public void onSuccess(String result) {
				Map content = (Map) json.get("content");
				String country = content == null || content.get("country_code") == null ? "" : content.get("country_code").toString();
				send(handler, content != null && isTrue(content.get("allow")) ? 0 : 1, country);
			}
		});
	}

	/** what 1 with a ForceUpdate when this version must be updated; what 0 otherwise, also when the check failed. */
	public void checkForceUpdate(final Handler handler) {
		HashMap<String, String> params = serverParams();
		params.put("version", getVersionName());
		stm.startTask(ServerLink.CHECK_FORCE_UPDATE, params, new Reply(handler, 0) {
			@Override
			public void onSuccess(String result) {
				Map content = (Map) json.get("content");
				if (content != null && isTrue(content.get("force_update"))) {
					send(handler, 1, gson.fromJson(gson.toJson(content), ForceUpdate.class));
				} else {
					send(handler, 0, null);
				}
			}
		});
	}

	/** Loads the ad config (ad site, special programmes). The handler always gets a reply. */
	public void getAdApi(final Handler handler) {
		stm.startTask(ServerLink.AD_API, serverParams(), new Reply(handler) {
			@Override
			public void onSuccess(String result) {
				Map content = (Map) json.get("content");
				if (content != null && content.get("site") != null) {
					ServerLink.setAdSite(content.get("site").toString());
				}
				specialProgrammes.clear();
				if (content != null && content.get("special_programmes") instanceof List) {
					for (Object path : (List) content.get("special_programmes")) {
						specialProgrammes.add("" + path);
					}
				}
				send(handler, 0, null);
			}
		});
	}

	public boolean isProgrammePathInSpecialList(String programmePath) {
		return programmePath != null && specialProgrammes.contains(programmePath);
	}

	/** The member's GoCoin balance; the handler gets what 0 and the balance. */
	public void getCoinBalance(final Handler handler) {
		if (!TvbMembershipAuthApi.isLoggedIn()) {
			send(handler, 1, null);
			return;
		}
		stm.startTask(ServerLink.GET_COIN_BALANCE, serverParams(), tokenHeader(), new Reply(handler) {
			@Override
			public void onSuccess(String result) {
				Map content = (Map) json.get("content");
				send(handler, 0, content == null ? null : content.get("balance"));
			}
		});
	}

	/** Loads the survey config; the handler then calls loadSurvey. */
	public void getSurvey(final Handler handler) {
		stm.startTask(ServerLink.GET_SURVEY_MONKEY, serverParams(), new Reply(handler) {
			@Override
			public void onSuccess(String result) {
				survey = (Map) json.get("content");
				send(handler, 0, survey);
			}
		});
	}

	/** Invites the user to an enabled survey, once per survey url; yes opens it in the browser. */
	public void loadSurvey(final Activity act) {
		if (act == null || survey == null || !isTrue(survey.get("enable")) || survey.get("url") == null) {
			return;
		}
		final String url = survey.get("url").toString();
		if (url.equals(getPref("survey_shown"))) {
			return;
		}
		savePref("survey_shown", url);
		String message = survey.get("message") == null ? getString(R.string.TXT_Survey) : survey.get("message").toString();
		new AlertDialog.Builder(act).setMessage(message).setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}).setNegativeButton(R.string.TXT_Cancel, null).show();
	}

	void getCategory() {
		stm.startTask(ServerLink.GET_Category, serverParams(), new Reply(null) {
			@Override
			public void onSuccess(String result) {
				try {
					ArrayList<CategoryItem> list = gson.fromJson(gson.toJson(json.get("content")), new TypeToken<ArrayList<CategoryItem>>() {}.getType());
					if (list != null) {
						categories = list;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** The share texts of videos and live channels. */
	void getShareText() {
		stm.startTask(ServerLink.GET_SOICAL_SHARE, serverParams(), new Reply(null) {
			@Override
			public void onSuccess(String result) {
				if (json.get("content") instanceof List) {
					for (Object item : (List) json.get("content")) {
						Map text = (Map) item;
						if ("video".equals(text.get("type"))) {
							videoShareText.text = text;
						}
						if ("live".equals(text.get("type"))) {
							liveShareText.text = text;
						}
					}
				}
			}
		});
	}

	/** The category with this path, null when unknown. */
	public CategoryItem getCategoryByPath(String path) {
		for (CategoryItem item : categories) {
			if (item.path != null && item.path.equalsIgnoreCase(path)) {
				return item;
			}
		}
		return null;
	}

	public HashMap<String, String> tokenHeader() {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("token", TvbMembershipAuthApi.getToken());
		return header;
	}

	String getVersionName() {
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (Exception e) {
			return "";
		}
	}

	/** A listener whose errors reply errorWhat (1 unless given) to the handler. */
	abstract class Reply extends TVBServerTaskListener {
		Handler handler;
		int errorWhat = 1;

		Reply(Handler handler) {
			this.handler = handler;
		}

		Reply(Handler handler, int errorWhat) {
			this.handler = handler;
			this.errorWhat = errorWhat;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onError(String result, String code, String msg) {
			send(handler, errorWhat, null);
		}
	}

	static void send(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, what, obj));
		}
	}

	static boolean isTrue(Object value) {
		if (value == null) {
			return false;
		}
		String s = value.toString();
		return s.equalsIgnoreCase("true") || s.equals("1") || s.equals("1.0");
	}

	/** Ids compare as numbers where they are, so "12345.0" matches "12345". */
	static boolean sameId(String a, String b) {
		if (a == null || b == null) {
			return false;
		}
		return trimId(a).equals(trimId(b));
	}

	/** "12345.0", a number read back by Gson, becomes "12345". */
	public static String trimId(String id) {
		return id.endsWith(".0") ? id.substring(0, id.length() - 2) : id;
	}

	// endregion

	/** A share text in the current language: the server's (text, text_sc, text_en), else the app's own. */
	public static class ShareText {
		int res;
		Map text;

		ShareText(int res) {
			this.res = res;
		}

		public String getText() {
			Locale lang = UtilLang.getCurLang();
			Object t = text == null ? null : text.get(lang.equals(Locale.ENGLISH) ? "text_en" : lang.equals(Locale.SIMPLIFIED_CHINESE) ? "text_sc" : "text");
			return t == null ? me.getString(res) : t.toString();
		}
	}
}
