/*
 * Runs the app's entry screen, which is either a splash that forwards to the home screen or to a
 * page named by a push, or a tutorial pager with register, login, text_fb and later buttons over a
 * background of slowly scrolling poster columns. On a normal start, checkGeo, checkForceUpgrade,
 * getSpecialProg and initSplash run in turn through Handler callbacks, while initView builds the
 * pager and columns and getPoster fetches poster URLs. initSplash loads the GTM container, and
 * startApp can be reached from three paths while the isAppStarted flag allows only one launch. The
 * loop flag, cleared in onPause and onStop and set again in onResume, keeps the columns moving.
 * Query values from a launch URI are parsed at creation and forwarded as extras to HomeActivity.
 */
package com.ixletor.tvbmytv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ContainerHolderSingleton;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.LandingBgPosterAdapter;
import com.ixletor.tvbmytv.manager.MigrationManager;
import com.ixletor.tvbmytv.model.EditorialGroupItem;
import com.ixletor.tvbmytv.model.ForceUpdate;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.ixletor.tvbmytv.util.UtilLang;
import com.ixletor.tvbmytv.widget.PagerCircleIndicator;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.cydara.member.app.mytv.MyTVMembership;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Fields and methods used here but not declared here, such as stm, json, isLogin, isQuit, me() and
 * login(), come from the parent class.
 */
public class LandingActivity extends TVBFragmentActivity {

    ViewPager pager;
    TextView text_reg;
    TextView text_login;
    TextView text_fb;
    TextView text_later;
    TextView text_skip;

    View layout_bot;
    View layout_splash;

    PagerCircleIndicator pager_indicator;
    /**
     * Request code matched in onActivityResult; an OK result for it runs checkForceUpgrade again.
     */
    public static int CODE_MIGRATION = 103;
    /**
     * Number of tutorial image pages. Page index NUM_TUT (5) is one extra last page, so the
     * adapter shows NUM_TUT + 1 = 6 pages, and selecting that last page launches home.
     */
    public static int NUM_TUT = 5;
    /**
     * Gates every self-rescheduling scrollList chain; once false, each chain stops at its next
     * tick and must be restarted through scrollBg.
     */
    boolean loop = true;
    /**
     * True for the splash flow. It hides the welcome text, makes showPager do nothing and is
     * required before startApp will launch anything.
     */
    boolean isSplash = false;
    /**
     * Read from the "isLogin" extra. When set, initSplash skips GTM, startApp launches nothing,
     * the pager has one page and the later button just closes this screen.
     */
    boolean isForceLogin = false;
    /**
     * Target page name from the launch extras; when non-null, the geo, upgrade and GTM chain and
     * initView are skipped.
     */
    String goPage;

    /**
     * Filled by checkURLSchemeParam from the launch URI query and left null for any key that is
     * absent; putURLSchemeData forwards all four.
     */
    String type;
    String programme;
    String video;
    String tabid;

    /**
     * Each item supplies the _200 URL of its first poster image to initList.
     */
    ArrayList<EditorialGroupItem> programmeItems = new ArrayList<EditorialGroupItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because it takes part in choosing the layout and the launch
        // path below.
        goPage = getIntent().getStringExtra("goPage");
        int layoutId = R.layout.activity_landing;

        // Tablets get a separate layout for each orientation; phones keep activity_landing in
        // both.
        if (App.isTablet) {
            if (App.me.isPortrait()) {
                layoutId = R.layout.activity_landing_tablet;
            } else {                            // Landscape for tablet
                layoutId = R.layout.activity_landing_tablet_land;
            }
        }
        // Column count for the poster background: 3 on phones and portrait tablets, 6 on landscape
        // tablets. initList makes each column screenWidth / NUM_SCROLL_LIST wide.
        NUM_SCROLL_LIST = 3;
        if (App.isTablet && !App.me.isPortrait()) {
            NUM_SCROLL_LIST = 6;
        }

        // The parent receives the chosen layout id, so every findViewById call has to come after
        // this line.
        super.onCreate(savedInstanceState, layoutId);
        text_skip = (TextView) findViewById(R.id.text_skip);
        listview_container = (LinearLayout) findViewById(R.id.listview_container);

        // A launcher MAIN intent arriving at an instance that is not the task root, and that
        // carries no goPage, closes at once so the screen already under it in the task shows again
        // instead of a second entry screen.
        if (!LandingActivity.this.isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN) && goPage == null) {
            finish();
        } else {
            isLogin = true;
            isForceLogin =  getIntent().getBooleanExtra("isLogin", false);
            // Runs before either launch path so the URL scheme fields are set before
            // putURLSchemeData copies them.
            parseURLSchemeData();
            // appStyle -1 means the tutorial pager flow. Any other value makes this a splash that
            // goes straight to home, and so does a push, which opens its page.
            if (App.appStyle!=-1 || goPage != null) isSplash = true;

            // A goPage launch skips the geo, upgrade and GTM chain. startApp still only proceeds
            // when isForceLogin is not set.
            if (goPage != null) {
                // Only the bottom bar is hidden here; initView is not called on this path, so
                // pager, pager_indicator and the poster columns stay unset.
                findViewById(R.id.layout_bot).setVisibility(View.GONE);
                startApp();
            } else {
                // checkGeo starts the asynchronous chain, while initView and getPoster run at once
                // without waiting for it.
                checkGeo();
                initView();
                getPoster();
            }

        }
    }

    /**
     * The Handler gets what == 0 with the country string in obj on success. Any other value shows
     * a non-cancelable dialog, and its OK button still continues to checkForceUpgrade, so a failed
     * geo check never stops startup.
     */
    public void checkGeo(){
        App.me.checkGeoBlock(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    MigrationManager.country = (String) msg.obj;
                    checkForceUpgrade();
                } else {
                    new AlertDialog.Builder(me()).setTitle("").setCancelable(false).setMessage(getString(R.string.TXT_MSG_Geo_Checking_Fail)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkForceUpgrade();
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * what == 1 carries a ForceUpdate whose message fills a non-cancelable dialog. Both buttons
     * set App.quitApp and isQuit and close the screen, and Upgrade first opens the store listing.
     * Any other value moves on to getSpecialProg. This is also re-entered from onActivityResult.
     */
    @Override
    public void checkForceUpgrade() {
        App.me.checkForceUpdate(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    ForceUpdate forceUpgrade = (ForceUpdate) msg.obj;
                    new AlertDialog.Builder(me()).setTitle("").setCancelable(false).setMessage(forceUpgrade.message).setPositiveButton(getString(R.string.TXT_Upgrade), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixletor.tvbmytv")));
                            App.quitApp = true;
                            isQuit = true;
                            finish();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.TXT_Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            App.quitApp = true;
                            isQuit = true;
                            finish();
                            dialog.dismiss();
                        }
                    }).show();

                } else {
                    getSpecialProg();
                }
            }

        });
    }

    /**
     * Whatever message getAdApi posts back, initSplash runs next; the message content is not
     * examined.
     */
    @Override
    void getSpecialProg() {
        App.me.getAdApi(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                initSplash();
            }
        });
    }

    /**
     * Scrolling is restarted only after a pause. On the first resume loop is still true and
     * initList has already started one chain per column, so calling scrollBg then would give each
     * column a second chain.
     */
    @Override
    public void onResume() {
        if (!loop) {
            loop = true;
            scrollBg();
        }

        super.onResume();
    }

	@Override
	public void onPause() {
		// Clearing loop here makes each column chain stop within its next 20 to 100 ms tick.
		loop = false;
		super.onPause();
	}

    @Override
    public void onStop() {
        // Also cleared on stop, so the chains stay halted even if onPause ordering changes.
        loop = false;
        super.onStop();
    }


    /**
     * GTM setup and Crashlytics start only outside force-login; the 10 s fallback at the end is
     * posted in every case.
     */
    void initSplash() {
        Log.e("", "initSplash");

        if (!isForceLogin) {
            Fabric.with(this, new Crashlytics());

            TagManager tagManager = TagManager.getInstance(this);
            tagManager.setVerboseLoggingEnabled(true);
            try {
                // Callbacks from a previously stored holder are removed first so
                // registerCallbacksForContainer can register the same names again; any exception
                // in this block is ignored so loading still proceeds.
                ContainerHolder holder = ContainerHolderSingleton.getContainerHolder();
                final Container container = holder.getContainer();
                container.unregisterFunctionCallTagCallback("pageViewTracking");
                container.unregisterFunctionCallTagCallback("streamViewStartTracking");
                container.unregisterFunctionCallTagCallback("streamViewPauseTracking");
                container.unregisterFunctionCallTagCallback("streamViewPlayTracking");
                container.unregisterFunctionCallTagCallback("streamViewEndTracking");
                container.unregisterFunctionCallMacroCallback("scnName");
                container.unregisterFunctionCallTagCallback("customPVTag");
                container.unregisterFunctionCallTagCallback("customVideoTag");
                container.unregisterFunctionCallTagCallback("customEvent");
            } catch (Exception e) {

            }


            PendingResult<ContainerHolder> pending = null;

            // The qa environment loads a different container id and bundled default container from
            // the one used otherwise.
            if (ServerLink.ENV.equalsIgnoreCase("qa")) {
                pending =
                        tagManager.loadContainerPreferNonDefault("YOUR_GTM_QA_CONTAINER_ID", R.raw.gtm_kkqq58);
            } else {
                pending =
                        tagManager.loadContainerPreferNonDefault("YOUR_GTM_CONTAINER_ID", R.raw.gtm_n833bf);
            }


            // Stays false until registerCallbacksForContainer sets it after the container becomes
            // available.
            App.isGTMInited = false;

            // The callback gets a status that is not a success when loading fails or the 2000 ms
            // timeout passes, and then startApp runs directly. On success the holder is stored and
            // refreshed, and a ContainerLoadedCallback is attached, which registers the tags and
            // then calls startApp.
            pending.setResultCallback(new ResultCallback<ContainerHolder>() {
                        @Override
                        public void onResult(ContainerHolder containerHolder) {
                            if (!containerHolder.getStatus().isSuccess()) {
                                // Handle the error.
                                Log.e("", "GTM error");
                                startApp();
                                return;
                            }

                            ContainerHolderSingleton.setContainerHolder(
                                    containerHolder);

                            ContainerHolderSingleton.getContainerHolder().refresh();

                            containerHolder.getContainer();
                            ContainerLoadedCallback callback = new ContainerLoadedCallback();
                            containerHolder.setContainerAvailableListener(callback);
                        }
                    }
                    , 2000, TimeUnit.MILLISECONDS); // timeout.

        }

        // Runs startApp after 10 s whether or not GTM answered; under force-login startApp then
        // does nothing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startApp();
            }
        }, 10000);
    }

    void startApp() {
        // startApp can be reached from the GTM failure path, the container callback and the 10 s
        // fallback. isAppStarted limits it to one launch, and a splash left with Back launches nothing.
        if (isSplash && !isForceLogin && !isAppStarted) {
            // Set before the delayed launch is posted, so callers arriving during the 1 s wait are
            // refused.
            isAppStarted = true;


            // The launch waits 1 s.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isFinishing()) return;

                    // If goPage matches none of the five names below, this empty intent is the one
                    // passed to startActivity.
                    Intent intent = new Intent();

                    if (goPage != null) {
                        if (goPage.equalsIgnoreCase("HomeActivity")) {
                            intent = new Intent(me(), HomeActivity.class);

                            // getExtras() is non-null here because goPage itself was read from the
                            // extras.
                            if (getIntent().getExtras().containsKey("mode")) {
                                Log.e("", "hasMode");
                                intent.putExtra("mode", getIntent().getIntExtra("mode", 0));

                            }
                            if (getIntent().getExtras().containsKey("subMode")) {
                                Log.e("", "hassubMode");
                                intent.putExtra("subMode", getIntent().getIntExtra("subMode", 0));

                            }

                            // Tracking example: subMode 1 sends "ch" and then, because it is not
                            // 0, also "home" from the branch below. subMode 0 sends only "cat",
                            // and a missing subMode sends only "home".
                            if (getIntent().getExtras().containsKey("subMode") && getIntent().getIntExtra("subMode", 0) == 1) {
                                TrackingManager.startTrackGeneral(App.me, "funcCall", "pushEntry", "ch", "", "", "", "", "", "", "", "");

                            }

                            if (getIntent().getExtras().containsKey("subMode") && getIntent().getIntExtra("subMode", 0) == 0) {
                                TrackingManager.startTrackGeneral(App.me, "funcCall", "pushEntry", "cat", "", "", "", "", "", "", "", "");
                            } else {

                                TrackingManager.startTrackGeneral(App.me, "funcCall", "pushEntry", "home", "", "", "", "", "", "", "", "");
                            }


                        }

                        // The targetId extra, when present, is forwarded and also sent as the
                        // fifth tracking value; without it a "live" entry is tracked with no id.
                        if (goPage.equalsIgnoreCase("LiveActivity")) {
                            intent = new Intent(me(), LiveActivity.class);

                            if (getIntent().getExtras().containsKey("targetId")) {
                                intent.putExtra("targetId", getIntent().getStringExtra("targetId"));

                                TrackingManager.startTrackGeneral(App.me, "funcCall", "pushEntry", "live", "", getIntent().getStringExtra("targetId"), "", "", "", "", "", "");
                            } else {
                                TrackingManager.startTrackGeneral(App.me, "funcCall", "pushEntry", "live", "", "", "", "", "", "", "", "");
                            }
                        }

                        // Only a launch carrying targetPath is tracked, using the "live" label
                        // with the path as the fourth value.
                        if (goPage.equalsIgnoreCase("CategoryDetailActivity")) {
                            intent = new Intent(me(), CategoryDetailActivity.class);

                            if (getIntent().getExtras().containsKey("targetPath")) {
                                intent.putExtra("targetPath", getIntent().getStringExtra("targetPath"));

                                TrackingManager.startTrackGeneral(App.me, "funcCall", "pushEntry", "live", getIntent().getStringExtra("targetPath"), "", "", "", "", "", "", "");
                            }
                        }

                        // Programme and episode pages forward targetId and track it under "prog"
                        // or "epi"; without targetId they open with no id and send no tracking
                        // event.
                        if (goPage.equalsIgnoreCase("ProgrammeDetailActivity")) {
                            intent = new Intent(me(), ProgrammeDetailActivity.class);

                            if (getIntent().getExtras().containsKey("targetId")) {
                                intent.putExtra("targetId", getIntent().getStringExtra("targetId"));
                                TrackingManager.startTrackGeneral(App.me, "funcCall", "pushEntry", "prog", "", getIntent().getStringExtra("targetId"), "", "", "", "", "", "");

                            }
                        }
                        if (goPage.equalsIgnoreCase("ProgrammeDetailEpisodeActivity")) {
                            intent = new Intent(me(), ProgrammeDetailEpisodeActivity.class);
                            if (getIntent().getExtras().containsKey("targetId")) {
                                intent.putExtra("targetId", getIntent().getStringExtra("targetId"));
                                TrackingManager.startTrackGeneral(App.me, "funcCall", "pushEntry", "epi", "", getIntent().getStringExtra("targetId"), "", "", "", "", "", "");

                            }
                        }

                        // Both launch paths add CLEAR_TOP and CLEAR_TASK, and the finish() below
                        // then removes this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);

                    } else {
                        // Without goPage, home opens with mode set to App.appStyle plus the URL
                        // scheme extras.
                        Intent intentHome = new Intent(me(), HomeActivity.class);
                        intentHome.putExtra("mode", App.appStyle);
                        intentHome = putURLSchemeData(intentHome);
                        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentHome);

                    }
                    // isQuit is set before finish(), as on every other exit path in this class.
                    isQuit = true;
                    finish();

                }
            }, 1000);
        }
    }

    /**
     * One-shot guard for startApp; it is never reset, so only a new instance of this activity can
     * launch again.
     */
    boolean isAppStarted = false;


    /**
     * Records the intro as watched and sets the first-loaded value to 0, the same steps as
     * reaching the last pager page. It then opens home at once, bypassing the GTM wait and the
     * isAppStarted guard.
     */
    public void skipAndStartApp() {
        App.me.setFirstLoaded(0);
        App.me.setHasUserWatchedIntro(1);
        Intent intentHome = new Intent(me(), HomeActivity.class);
        intentHome.putExtra("mode", App.appStyle);
        intentHome = putURLSchemeData(intentHome);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intentHome);

        isQuit = true;
        finish();

    }


    /**
     * The welcome text is hidden in the splash flow, and the pager is built before the poster
     * columns.
     */
    public void initView() {
        layout_splash = findViewById(R.id.layout_splash);
        if (isSplash) {
            findViewById(R.id.text_welcome).setVisibility(View.GONE);
        }


        layout_bot = findViewById(R.id.layout_bot);

        pager_indicator = (PagerCircleIndicator) findViewById(R.id.pager_indicator);

        if (layout_bot != null) {
            // A zero-duration move of 200 dp down parks the bar off screen until showPager or
            // showLogin brings it back; the null checks allow layout variants that lack these
            // views.
            ViewPropertyAnimator.animate(layout_bot).translationY(App.dpToPx(200)).setDuration(0).start();
        }
        if (pager_indicator != null) {
            Log.e("pager_indicator", "pager_indicator anim");
            ViewPropertyAnimator.animate(pager_indicator).translationY(App.dpToPx(200)).setDuration(0).start();
        }
        initPager();
        initList();
    }

    void showLogin() {
        // With ratio 1 the target offset is 200 dp - 200 dp = 0, so the bar jumps straight to its
        // resting place; used for force-login, where showPager does nothing.
        int height = App.dpToPx(200);
        double ratio = 1;

        if (layout_bot != null) {
            ViewPropertyAnimator.animate(layout_bot).translationY(App.dpToPx(200) - (int) (height * ratio)).setDuration(0).start();
        }
        if (pager_indicator != null) {
            pager_indicator.setVisibility(View.GONE);
        }
    }


    void initPager() {
        pager = (ViewPager) findViewById(R.id.pager);

        final LandingPagerAdapter adapter = new LandingPagerAdapter();
        pager.setAdapter(adapter);
        // Selecting page NUM_TUT tracks a "first" page view every time, but launches home only
        // once, guarded by isHomeCalled.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pager_indicator != null) {
                    pager_indicator.setFocus(position);
                }

                if(position == NUM_TUT){
                    TrackingManager.startTrackPV(me(),"first","mem","first",null, null,null, null, null, null, null, null,null,null, null,null);

                }

                if (position == NUM_TUT && !isHomeCalled) {
                    isHomeCalled = true;
                    App.me.setHasUserWatchedIntro(1);

                    pager.setVisibility(View.GONE);
                    pager_indicator.setVisibility(View.GONE);
                    // getItemPosition returns POSITION_NONE, so this forces every page to be
                    // rebuilt.
                    adapter.notifyDataSetChanged();

                    App.me.setFirstLoaded(0);
                    Intent intentHome = new Intent(me(), HomeActivity.class);
                    intentHome.putExtra("mode", App.appStyle);
                    intentHome = putURLSchemeData(intentHome);
                    intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intentHome);

                    isQuit = true;
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0);

        text_reg = (TextView) findViewById(R.id.text_reg);
        // Register and login open the membership screen with request codes 20001 and 10001.
        // onActivityResult here acts only on CODE_MIGRATION and passes every result on to the
        // parent.
        text_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        TrackingManager.startTrackButton(App.curAct,"reg","first");
                        TrackingManager.startTrackPV(me(),"reg","mem","reg",null, null,null, null, null, null, null, null,null,null, null,null);

                App.me.setHasUserWatchedIntro(1);
                MyTVMembership.presentMembershipActivity(me(), 20001);
            }
        });

        text_login = (TextView) findViewById(R.id.text_login);
        text_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TrackingManager.startTrackButton(App.curAct,"login","first");
                TrackingManager.startTrackPV(me(),"login","mem","login",null, null,null, null, null, null, null, null,null,null, null,null);

                App.me.setHasUserWatchedIntro(1);
                MyTVMembership.presentMembershipActivity(me(), 10001);
            }
        });

        text_fb = (TextView) findViewById(R.id.text_fb);
        text_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackingManager.startTrackButton(App.curAct,"fb","first");

                // isLogin is set before the parent's login() runs.
                isLogin = true;
                login();
            }
        });

        text_later = (TextView) findViewById(R.id.text_later);
        text_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackingManager.startTrackButton(App.curAct,"skip","first");
                // Under force-login, Later just closes this screen and returns to the caller
                // without launching home.
                if (isForceLogin) {
                    finish();
                } else {
                    skipAndStartApp();
                }
            }
        });


        // The pager stays hidden until showPager reveals it once posters load or the poster
        // request fails.
        pager.setVisibility(View.GONE);

        initIndicator();
        // Force-login shows the buttons right away, because showPager does nothing in that mode.
        if (isForceLogin) {
            showLogin();
            TrackingManager.startTrackPV(me(),"first","mem","first",null, null,null, null, null, null, null, null,null,null, null,null);


        }

    }

    /**
     * Set in onCreate before initList uses it.
     */
    int NUM_SCROLL_LIST;

    LinearLayout listview_container;

    /**
     * One URL list shared by initList and getPoster's success handler; the single posterAdapter
     * built from it serves every column.
     */
    ArrayList<String> urls = new ArrayList<String>();
    LandingBgPosterAdapter posterAdapter;
    ArrayList<ListView> listViews = new ArrayList<ListView>();

    /**
     * Safe to call again: it first drops earlier columns and URLs, then builds NUM_SCROLL_LIST
     * columns and starts them scrolling.
     */
    public void initList() {

        listview_container.removeAllViews();
        listViews.clear();
        urls.clear();

        for (int i = 0; i < programmeItems.size(); i++) {
            urls.add(programmeItems.get(i).poster_image.get(0).image_url._200);
        }

        posterAdapter = new LandingBgPosterAdapter(App.me, urls);

        for (int i = 0; i < NUM_SCROLL_LIST; i++) {
            final ListView listView = new ListView(me());
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Example: a 1080 px screen with 3 columns gives 360 px per column, and with 6 columns
            // 180 px.
            llp.width = App.screenWidth()/NUM_SCROLL_LIST;
            listView.setLayoutParams(llp);

            listView.setAdapter(posterAdapter);
            // Each column starts at a random row in [0, getCount()) so the columns do not line up;
            // Random.nextInt needs getCount() above 0.
            listView.setSelection(new Random().nextInt(posterAdapter.getCount()));

            listViews.add(listView);
            listview_container.addView(listView);

        }

        scrollBg();
    }


    /**
     * One chain per column, and the index passed in fixes the direction that column moves.
     */
    void scrollBg() {
        for (int i = 0; i < listViews.size(); i++) {
            scrollList(listViews.get(i), i);
        }
    }

    // Keeps nudging the list (even columns down, odd columns up) while loop is set
    void scrollList(final ListView listView, final int idx) {
        if (loop) {

            // Each tick moves the column 1 px over 20 to 100 ms and schedules the next tick after
            // another 20 to 100 ms, so a column creeps about 10 to 50 px per second.
            listView.smoothScrollBy(idx % 2 == 0 ? 1 : -1, getRandomInteger(20, 100, new Random()));

            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollList(listView, idx);
                }
            }, getRandomInteger(20, 100, new Random()));
        }

    }

    private int getRandomInteger(int aStart, int aEnd, Random aRandom) {
        if (aStart > aEnd) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }
        //get the range, casting to long to avoid overflow problems
        long range = (long) aEnd - (long) aStart + 1;
        // compute a fraction of the range, 0 <= frac < range
        long fraction = (long) (range * aRandom.nextDouble());
        // The range is inclusive at both ends. Example: for 20 to 100 the range is 81, and
        // nextDouble 0.5 gives fraction 40, which returns 60.
        return (int) (fraction + aStart);
    }

    void initIndicator() {


        // Six dots, one for each of the NUM_TUT + 1 pages the adapter shows in tutorial mode;
        // showPager is what makes them visible.
        pager_indicator.setSize(6);
        pager_indicator.setNotOnFocusView(R.layout.part_pager_circle_indicator_off);
        pager_indicator.setOnFocusView(R.layout.part_pager_circle_indicator_on);
        pager_indicator.setFocus(0);


        if (App.hasUserWatchedIntro == 1 || isSplash) {
            pager_indicator.setVisibility(View.GONE);
        } else {
            pager_indicator.setVisibility(View.GONE);
        }

    }

    /**
     * One-shot guard so reaching the last page launches home only once.
     */
    boolean isHomeCalled = false;


    /**
     * Requests the poster list with no parameters. The success handler reads the parent's parsed
     * json object, not the raw result string.
     */
    void getPoster() {
        stm.startTask(ServerLink.SERVER_PREFIX +ServerLink.GET_TITLE_STREAM, new HashMap<String, String>(), new TVBServerTaskListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                new Gson().toJson(json.get("content"));

                // Expects content.images to be a list of maps, each with a "url" entry; the URLs
                // replace the current list and are handed to the shared adapter.
                ArrayList<Map> rows = (ArrayList<Map>) ((Map) json.get("content")).get("images");
                urls.clear();
                for (Map k : rows) {
                    urls.add(k.get("url").toString());

                    posterAdapter.setData(urls);

                    // Posted once per row. Repeated showPager calls set the same visibility and
                    // listener, and an empty images list schedules no showPager at all.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showPager();
                        }
                    }, 3000);

                }


            }

            @Override
            public void onError(String result, String code, String msg) {
                // On failure the tutorial still appears after 1 s, just without new posters.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showPager();
                    }
                }, 1000);
            }
        });

    }

    /**
     * Only the tutorial flow switches from the splash view to the pager; splash and force-login
     * keep their own screens.
     */
    void showPager() {
        if(!isForceLogin && !isSplash) {
            layout_splash.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            pager_indicator.setVisibility(View.VISIBLE);
            // initView moved the bottom bar and the dots 200 dp down until this point
            ViewPropertyAnimator.animate(layout_bot).translationY(0).start();
            ViewPropertyAnimator.animate(pager_indicator).translationY(0).start();

            // Skip becomes visible only here and takes the same path as Later, skipAndStartApp.
            text_skip.setVisibility(View.VISIBLE);
            text_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    skipAndStartApp();
                }
            });
        }
    }

    /**
     * Serves 1 page when the intro was already watched or under force-login, and otherwise NUM_TUT
     * + 1 pages: image pages 0 to 4 and a last page with no image.
     */
    class LandingPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return App.hasUserWatchedIntro == 1 || isForceLogin ? 1 : NUM_TUT + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View fragment = null;

            // In the splash flow page 0 is the plain first layout with its welcome text hidden;
            // otherwise it shows the first tutorial image.
            if (position == 0) {
                if (isSplash) {
                    fragment = LayoutInflater.from(me()).inflate(R.layout.part_landing_fragment1, null);
                    fragment.findViewById(R.id.text_welcome).setVisibility(View.GONE);

                } else {
                    fragment = LayoutInflater.from(me()).inflate(App.isTablet ? R.layout.part_landing_fragment2_tablet : R.layout.part_landing_fragment2, null);
                    loadImage(fragment, position);
                }

            }
            if (position >= 1 && position <= NUM_TUT - 1) {
                fragment = LayoutInflater.from(me()).inflate(App.isTablet ? R.layout.part_landing_fragment2_tablet : R.layout.part_landing_fragment2, null);
                loadImage(fragment, position);
            }
            // The last page never gets an image, because loadImage is not called for it.
            if (position == NUM_TUT) {
                if (!isForceLogin) {
                    fragment = LayoutInflater.from(me()).inflate(App.isTablet ? R.layout.part_landing_fragment2_tablet : R.layout.part_landing_fragment2, null);
                } else {
                    fragment = LayoutInflater.from(me()).inflate(R.layout.part_landing_fragment1, null);
                }
            }


            container.addView(fragment);

            return fragment;
        }

        /**
         * Hides the title and picks the drawable by position; positions outside 0 to 4 keep
         * whatever image the layout defines.
         */
        public void loadImage(View view, int position) {
            TextView textView = (TextView) view.findViewById(R.id.text_title);
            textView.setVisibility(View.GONE);

            ImageView img = (ImageView) view.findViewById(R.id.img);
            if (!App.isTablet) {
                // Phones size the image as (screen width - 96 dp) * 150 / 90. Example: 1080 px
                // wide at density 3 gives (1080 - 288) * 150 / 90 = 1320 px.
                img.getLayoutParams().height = (int) ((App.screenWidth() - App.dpToPx(96)) * 150F / 90F);
            }
            if (position == 0) {

                img.setImageResource(R.drawable.tutorial01);

            }
            if (position == 1) {

                img.setImageResource(R.drawable.tutorial02);

            }
            if (position == 2) {
                img.setImageResource(R.drawable.tutorial03);

            }
            if (position == 3) {
                img.setImageResource(R.drawable.tutorial04);

            }
            if (position == 4) {
                img.setImageResource(R.drawable.tutorial05);

            }
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Refresh all pages when data set changed
            return POSITION_NONE;
        }

    }




    //region GTM
    private static final String CONTAINER_ID = ServerLink.HOST_GTM_CONTAINER;

    /**
     * Fires once the refreshed container is available. It stores the holder again, registers the
     * tracking callbacks and then calls startApp.
     */
    private class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
    @Override
    public void onContainerAvailable(ContainerHolder containerHolder,
                                     String containerVersion) {
        Container container = containerHolder.getContainer();
        ContainerHolderSingleton.setContainerHolder(containerHolder);


        registerCallbacksForContainer(container);
    }

    /**
     * Registers the same names that initSplash unregisters, so repeated starts do not stack
     * callbacks.
     */
    public void registerCallbacksForContainer(Container container) {
        // Register the tracking function call tags and the scnName macro with the container.
        Log.e("", "registerCallbacksForContainer");
        container.registerFunctionCallTagCallback("pageViewTracking", new TrackingManager.pageViewTracking());
        container.registerFunctionCallTagCallback("streamViewStartTracking", new TrackingManager.streamViewStartTracking());
        container.registerFunctionCallTagCallback("streamViewPauseTracking", new TrackingManager.streamViewPauseTracking());
        container.registerFunctionCallTagCallback("streamViewPlayTracking", new TrackingManager.streamViewPlayTracking());
        container.registerFunctionCallTagCallback("streamViewEndTracking", new TrackingManager.streamViewEndTracking());
        container.registerFunctionCallMacroCallback("scnName", new TrackingManager.getScnName());
        container.registerFunctionCallTagCallback("customPVTag", new TrackingManager.customPVTag());
        container.registerFunctionCallTagCallback("customVideoTag", new TrackingManager.customVideoTag());
        container.registerFunctionCallTagCallback("customEvent", new TrackingManager.customEvent());

        String lang = "zh-Hant";

        // Locale.equals compares the whole locale, so only an exact English, simplified or
        // traditional Chinese match changes the value; any other locale keeps "zh-Hant".
        if (UtilLang.getCurLang().equals(Locale.ENGLISH)) {
            lang = "en";
        }
        if (UtilLang.getCurLang().equals(Locale.SIMPLIFIED_CHINESE)) {
            lang = "zh-Hans";
        }
        if (UtilLang.getCurLang().equals(Locale.TRADITIONAL_CHINESE)) {
            lang = "zh-Hant";
        }

        // Set just before the appStart event, which carries device type, member id, network type
        // and the language code chosen above.
        App.isGTMInited = true;
        TrackingManager.startTrackGeneral(App.me, "appStart", "app", "", "", "", App.me.getDeviceType(), App.me.getMemberId(), App.me.getNetworkType(), "", "", "", lang, "4.1.4");

        // One of the three routes into startApp; isAppStarted keeps the launch to one.
        startApp();
    }
    }
//endregion


    //region push URL scheme
    public void parseURLSchemeData() {
        try {
            Uri uri = getIntent().getData();
            String[] params = uri.toString().split("\\?");
            Map<String, String> map = splitQuery(params[1]);
            for(Map.Entry<String, String> entry : map.entrySet()){
                Log.e("", "param "+entry.getKey()+"/"+entry.getValue());
            }
            checkURLSchemeParam(map);

        } catch (Exception e) {

        }
    }

    /**
     * Splits on '&' and then on the first '=' of each pair, URL-decoding both sides, so '+'
     * becomes a space. A repeated key keeps its last value. A pair without '=' gives index -1,
     * substring throws, and the caller's catch discards every parameter.
     */
    public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        Log.e("", "query "+query);
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    /**
     * Only these four keys are kept, and "tab" is stored as tabid; any other query key is ignored.
     */
    public void checkURLSchemeParam(Map<String, String> map){
        if(map.containsKey("type")){
            type = map.get("type");
        }
        if(map.containsKey("programme")){
            programme = map.get("programme");
        }
        if(map.containsKey("video")){
            video = map.get("video");
        }

        if(map.containsKey("tab")){
            tabid = map.get("tab");
        }
    }
    /**
     * All four values go in even when null, and isShare is always true, including on launches that
     * had no URI.
     */
    public Intent putURLSchemeData(Intent intent){
        intent.putExtra("type", type);
        intent.putExtra("programme", programme);
        intent.putExtra("video", video);
        intent.putExtra("tabid", tabid);
        intent.putExtra("isShare", true);
        return intent;
    }
//endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for CODE_MIGRATION restarts the upgrade check; every result still
        // reaches the parent afterwards.
        if (resultCode == RESULT_OK) {
            if (requestCode == LandingActivity.CODE_MIGRATION) {
                checkForceUpgrade();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
