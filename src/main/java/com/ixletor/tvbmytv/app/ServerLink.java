/*
 * Holds every server address the app uses, chosen once when the class loads. Field initializers
 * and the static block run in textual order. The per-environment constants come first, then the
 * active fields get QA defaults, then the static block reassigns them from ENV, and last the
 * endpoint URLs are built by joining the active hosts with fixed paths. Because each URL is built
 * only once, a later change to ENV or HOST leaves all built endpoints unchanged. setAdSite is the
 * only method that changes a value after loading.
 */
package com.ixletor.tvbmytv.app;

import com.cydara.media.api.MediaAPI;

public class ServerLink {
	public static String SERVER_PREFIX = "";
	public static String PROD_ENV = "prod";
	/**
	 * Read by the static block and by the URL initializers only while the class is initializing,
	 * so the environment must be chosen here in the source. Assigning it at runtime does not
	 * reselect the hosts.
	 */
	public static String ENV = PROD_ENV;
	public static String LAST_UPDATE = "2016.10.07";

	public static String HOST_QA = "http://api.qa.example";
	public static String HOST_HTTPS_QA = "https://api.qa.example";
	public static String HOST_DEV = "http://api.dev.example";
	public static String HOST_HTTPS_DEV = "https://api.dev.example";
	public static String HOST_PROD = "http://api.example";
	public static String HOST_HTTPS_PROD = "https://api.example";
	public static String HOST_PAYMENT_QA = "https://payment.qa.example";
	public static String HOST_PAYMENT_PROD = "https://payment.example";
	public static String HOST_GOTV_LINK = "https://subscribe.example/apply";

	/**
	 * Starts as the prod sender ID. The qa and prod branches reassign it, so only "dev" or an
	 * unmatched ENV leave this starting value in place.
	 */
	public static String GCM_ID = "<GCM_SENDER_ID_PROD>";
	
	/**
	 * Default payment host. It is overwritten in the qa and prod branches, so under "dev" billing
	 * calls still go to the QA payment host.
	 */
	public static String HOST_PAYMENT = HOST_PAYMENT_QA;

	public static String HOST_SHARE_QA = "http://share.qa.example";
	public static String HOST_SHARE_PROD = "http://share.example";

	/**
	 * Prefix that setAdSite joins with a site name to form a banner ad unit path.
	 */
	public static String HOST_BANNER_ADID_PRE = "/<AD_NETWORK_CODE>/";
	public static String HOST_BANNER_ADID_QA = "/<AD_NETWORK_CODE>/<AD_UNIT_QA>";
	public static String HOST_BANNER_ADID_PROD = "/<AD_NETWORK_CODE>/<AD_UNIT_PROD>";

	public static String GCM_ID_QA = "<GCM_SENDER_ID_QA>";
	public static String GCM_ID_PROD = "<GCM_SENDER_ID_PROD>";

	public static String GET_MSG_QA = "http://platform.qa.example/platform/get_msg.php";
	public static String GET_MSG_PROD = "http://platform.example/platform/get_msg.php";

	public static String CHECK_FORCE_UPDATE_QA = "http://platform.qa.example/platform/version.php";
	public static String CHECK_FORCE_UPDATE_PROD = "http://platform.example/platform/version.php";

	public static String GET_EPG_CHANNEL_QA = "http://tools.example/api/ready/androidhd/json";
	public static String GET_EPG_CHANNEL_PROD = "http://tools.example/api/live/androidhd/json";

	public static String HOST_PUSH_QA = "Endpoint=sb://push-qa.servicebus.windows.net/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=<SHARED_ACCESS_KEY_QA>";
	public static String HOST_PUSH_PROD = "Endpoint=sb://push-prod.servicebus.windows.net/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=<SHARED_ACCESS_KEY_PROD>";

	public static String HOST_MEMBERSHIP_QA = "member.qa.example";
	public static String HOST_MEMBERSHIP_PROD = "member.example";

	public static String HOST_GTM_CONTAINER_QA = "<GTM_CONTAINER_ID_QA>";
	public static String HOST_GTM_CONTAINER_PROD = "<GTM_CONTAINER_ID_PROD>";	

	public static String FAQ_LINK_QA = "http://www.qa.example/";
	public static String FAQ_LINK_PROD = "http://www.example/";
	
	public static String HUB_QA = "mytv_dev";
	public static String HUB_PROD = "mytv_pro";

	public static String AD_QA = "https://ads.example/mytv/ad/config";
	public static String AD_PROD = "https://ads.example/mytv/ad/config";

	public static String HOST_TVBCONFIG_QA = "config.qa.example";
	public static String HOST_TVBCONFIG_PROD = "config.example";

    /**
     * Replaces whatever banner ad ID the static block set for the environment. The result is the
     * prefix above followed by the given site name. Endpoint fields are unaffected.
     */
    public static void setAdSite(String site) {
        AdId.BANNER_ADID = HOST_BANNER_ADID_PRE + site;
    }
    
	/**
	 * The active values from here down default to QA and are declared before the static block. If
	 * one were declared after it, its own initializer would run later and reset it to QA,
	 * overwriting the branch's choice.
	 */
	public static String HOST_SHARE = HOST_SHARE_QA;
	public static String HOST = HOST_QA;
	public static String HOST_HTTPS = HOST_HTTPS_QA;

    public static String GET_MSG = GET_MSG_QA;
    public static String CHECK_FORCE_UPDATE = CHECK_FORCE_UPDATE_QA;

	public static String GET_EPG_CHANNEL = GET_EPG_CHANNEL_QA;

	public static String HOST_MEMBERSHIP = HOST_MEMBERSHIP_QA;
	public static String HOST_PUSH = HOST_PUSH_QA;

	public static String HOST_GTM_CONTAINER = HOST_GTM_CONTAINER_QA;

	public static String FAQ_LINK = FAQ_LINK_QA;

	public static String HUB = HUB_QA;

	public static String AD_API = AD_QA;    

	public static String HOST_TVBCONFIG = HOST_TVBCONFIG_QA;
	
	// Runs before the endpoint URLs below are built, so they pick up the selected environment.
	static {
		// Matching uses exact, case-sensitive equals. "dev" switches only HOST and HOST_HTTPS and
		// keeps QA for everything else, including payment, push and ads. Any value other than dev,
		// qa or prod changes nothing, so every QA default stays, and MediaAPI.init is never
		// called.
		if (ENV.equals("dev")) {
			HOST = HOST_DEV;
			HOST_HTTPS = HOST_HTTPS_DEV;
		}
		if (ENV.equals("qa")) {
			HOST = HOST_QA;
			HOST_HTTPS = HOST_HTTPS_QA;
			HOST_SHARE = HOST_SHARE_QA;			
			HOST_PAYMENT = HOST_PAYMENT_QA;
			GET_MSG = GET_MSG_QA;
            CHECK_FORCE_UPDATE = CHECK_FORCE_UPDATE_QA;
			GET_EPG_CHANNEL = GET_EPG_CHANNEL_QA;
			HOST_MEMBERSHIP = HOST_MEMBERSHIP_QA;
			HOST_PUSH = HOST_PUSH_QA;
			HOST_GTM_CONTAINER = HOST_GTM_CONTAINER_QA;
			AdId.BANNER_ADID = HOST_BANNER_ADID_QA;
			FAQ_LINK = FAQ_LINK_QA;
			HUB = HUB_QA;
			AD_API = AD_QA;
			GCM_ID = GCM_ID_QA;
			HOST_TVBCONFIG = HOST_TVBCONFIG_QA;

			// Initializes the media library with the QA media host. This runs during class
			// loading, so the first access to any ServerLink field triggers it.
			MediaAPI.init(false, "media.qa.example");
		}
		if (ENV.equals("prod")) {
			HOST = HOST_PROD;
			HOST_HTTPS = HOST_HTTPS_PROD;
			HOST_SHARE = HOST_SHARE_PROD;
			HOST_PAYMENT = HOST_PAYMENT_PROD;
			GET_MSG = GET_MSG_PROD;
            CHECK_FORCE_UPDATE = CHECK_FORCE_UPDATE_PROD;
			GET_EPG_CHANNEL = GET_EPG_CHANNEL_PROD;
			HOST_MEMBERSHIP = HOST_MEMBERSHIP_PROD;
			HOST_PUSH = HOST_PUSH_PROD;
			HOST_GTM_CONTAINER = HOST_GTM_CONTAINER_PROD;
			AdId.BANNER_ADID = HOST_BANNER_ADID_PROD;
			FAQ_LINK = FAQ_LINK_PROD;
			HUB = HUB_PROD;
			AD_API = AD_PROD;
			GCM_ID = GCM_ID_PROD;
			HOST_TVBCONFIG = HOST_TVBCONFIG_PROD;

            // Same initialization as the qa branch but with the prod media host.
            MediaAPI.init(false, "media.example");
		}
	}

	/**
	 * Each URL is the host chosen above joined with a fixed path. With ENV "prod" this one becomes
	 * the plain-HTTP prod host followed by the editorial group path.
	 */
	public static String GET_Editorial_Groups = HOST + "/rest_editorial_api/group/format/json";
	public static String GET_Editorial_Banners = HOST + "/rest_editorial_api/banner/format/json";
	public static String GET_Feature_Banners = HOST + "/rest_webmpm_api/webmpm/format/json";
	public static String GET_Category = HOST + "/rest_listing_api/category/format/json";
	public static String GET_ARTIST = HOST + "/rest_api/artiste/format/json";
	public static String GET_PROGRAMMES = HOST + "/rest_api/programmes/format/json";
	public static String GET_FILTER = HOST + "/rest_listing_api/filters/format/json/";
	
	public static String GET_PROGRAMME_DETAIL = HOST + "/rest_programme_api/programme/format/json";
	public static String GET_PROGRAMME_CAST = HOST + "/rest_programme_api/programme_cast/format/json";
	public static String GET_PROGRAMME_PHOTO = HOST + "/rest_programme_api/programme_tabs/item_type/tab_bonus_photo/format/json/item_id/";
	public static String GET_PROGRAMME_RELATED = HOST + "/rest_programme_api/programme_related/format/json";
	public static String GET_PROGRAMME_EPISODE_TAB = HOST + "/rest_programme_api/programme_episode/";
	/**
	 * Uses the HTTPS host only when ENV equals "prod", ignoring case. Otherwise it uses the plain
	 * host. This is the same rule userApiUrl applies, written inline. Paths ending in "/id/" or
	 * "/item_id/" expect the caller to append an identifier.
	 */
	public static String GET_PROGRAMME_VIDEO_PATH = ENV.equalsIgnoreCase(PROD_ENV)
			? HOST_HTTPS + "/rest_app_user_subscription_api/video_path/format/json/id/"
			: HOST + "/rest_app_user_subscription_api/video_path/format/json/id/";

	public static String GET_PROGRAMME_TAB = HOST + "/rest_programme_api/programme_tabs/format/json/item_type/";
	public static String GET_PROGRAMME_EPISODE = HOST + "/rest_programme_api/programme_episode/format/json";
	public static String GET_PROGRAMME_CASTMAP = HOST + "/rest_programme_api/programme_tabs/item_type/tab_bonus_cast_map/format/json/item_id/";
	
	
	/**
	 * Calling userApiUrl from an initializer works because it runs after the static block has set
	 * HOST and HOST_HTTPS.
	 */
	public static String GET_POOLED_STATUS = userApiUrl("/rest_app_user_subscription_api/programme_pooled_status/format/json");
	public static String GET_PROGRAMME_IINFO = HOST + "/rest_api/i_info/format/json";
 
	public static String GET_CHANNEL = HOST + "/rest_listing_api/channels/format/json";
	/**
	 * Fixed address that does not depend on ENV.
	 */
	public static String GET_EPG = "http://epg.example/2.1/epg_schedule.php";
	public static String GET_COIN_BALANCE = userApiUrl("/rest_app_user_subscription_api/gocoin_balance/format/json");
	public static String GET_COIN_TRANSACTION = userApiUrl("/rest_app_user_subscription_api/gocoin_transaction/format/json");
	public static String GET_SUBSCRIPTION_PLANS = HOST + "/rest_user_subscription_api/get_major_pass_plans/format/json";
	public static String GET_BUY_HISTORY = userApiUrl("/rest_app_user_subscription_api/buy_history");
	public static String CHECK_GEO_BLOCK = HOST + "/rest_app_user_subscription_api/check_country_allow/format/json";
	/**
	 * Fixed address that does not depend on ENV.
	 */
	public static String GET_SURVEY_MONKEY = "http://survey.example/mytv/config.php";
	
	/**
	 * Get, add and delete share one URL per resource. The shown code gives them no difference, so
	 * the request itself must tell the operations apart.
	 */
	public static String GET_FAVORITE = userApiUrl("/rest_app_user_settings_api/favorites/format/json");
	public static String ADD_FAVORITE = userApiUrl("/rest_app_user_settings_api/favorites/format/json");
	public static String DEL_SINGLE_FAVORITE = userApiUrl("/rest_app_user_settings_api/favorites/format/json");
	public static String GET_HISTORY = userApiUrl("/rest_app_user_settings_api/history/format/json");
	public static String ADD_HISTORY = userApiUrl("/rest_app_user_settings_api/history/format/json");
	public static String DEL_SINGLE_HISTORY = userApiUrl("/rest_app_user_settings_api/history/format/json");
	
	public static String GET_HOT_SEARCH = HOST + "/rest_search_api/hot_search/format/json";
	public static String SEARCH_BY_KEYWORD = HOST + "/rest_search_api/programmes/format/json";
	public static String SEARCH_BY_ARTIST = HOST + "/rest_search_api/meta_search/format/json/type/cast";
	public static String AUTO_COMPLETE = HOST + "/rest_search_api/autocomplete/format/json";

	public static String GET_ARTIST_PROGRAMME = HOST + "/rest_search_api/meta_search/format/json/type/cast_programme";
	public static String GET_TITLE_STREAM = HOST + "/rest_listing_api/startup/format/json";
	public static String GET_VIDEO_DATA = HOST + "/rest_search_api/data_video/format/json/id/";


    //Server Side Billing
    public static String MARK_SUBSCRIPTION_PLAN = HOST_PAYMENT + "/payment/to_app/format/json";
    /**
     * Payment endpoints are built on HOST_PAYMENT, not HOST, so they follow only the qa and prod
     * branches.
     */
    public static String CONFIRM_SUBSCRIPTION_PLAN = HOST_PAYMENT + "/payment_response/update_order_app/format/json";
    public static String BUY_SUBSCRIPTION_PLAN = HOST_PAYMENT + "/payment/buy_subscription_plan/format/json";
    public static String GET_PURCHASE_HISTORY = userApiUrl("/rest_app_user_subscription_api/purchase_history/format/json");
	public static String GET_SOICAL_SHARE = HOST + "/rest_listing_api/social_share/format/json";

	/**
	 * app version
	 */
	public static String GET_APP_UPGRADE = HOST + "/rest_app_upgrade_api/mytvsuper_migration/format/json";

	private static String userApiUrl(String path) {
		return (ENV.equalsIgnoreCase(PROD_ENV) ? HOST_HTTPS : HOST) + path;
	}
}
