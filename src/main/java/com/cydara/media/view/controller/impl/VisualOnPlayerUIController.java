/*
 * Builds and drives an overlay of playback controls for a media player: it inflates a layout,
 * wires seek bar and button listeners, and forwards user actions both to a MediaPlayerControl and,
 * as enum events, to a registered ViewEventListener. show() makes the overlay visible and sizes it
 * to the video surface when its parent is a FrameLayout. It also uses mHandler to refresh progress
 * about once a second and to hide the overlay after a timeout. A seek-bar drag pauses playback and
 * previews times, then seeks and reports whether the jump went forward, backward or nowhere.
 * setMediaPlayerControl must come before show or a play click, since updatePausePlay reads the
 * player without a null check.
 */
package com.cydara.media.view.controller.impl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydara.media.player.MediaPlayerControl;
import com.cydara.media.util.Util;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

import java.lang.reflect.Method;

public class VisualOnPlayerUIController implements ViewController, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    /**
     * Each constant names the control that produced an event, and setViewVisibility also takes
     * them as tags to pick which control to show or hide.
     */
    public static enum PlayerUIControllerViewEvent implements ViewEvent {
        PLAY_BUTTON, PAUSE_BUTTON, SEEKBAR, SEEK_STAY, SEEK_FORWARD, SEEK_BACKWARD, FULL_SCREEN, SHARE, SETTING, CHAPTER, CLOSE
    }

    /**
     * Milliseconds that show() waits before posting the FADE_OUT hide.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Message codes handled by mHandler; removeMessages relies on them staying distinct.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * True while the overlay is visible; show() only redoes layout and progress setup when this is
     * false.
     */
    private boolean mShowing;
    /**
     * Set between onStartTrackingTouch and onStopTrackingTouch so setProgress does not overwrite
     * the thumb the user is moving.
     */
    private boolean mDragging;
    /**
     * show() does nothing until enableUI sets this; disableUI clears it and hides the overlay.
     */
    private boolean allowUI;
    /**
     * Remembers the caller's choice from setViewVisibility so showShareController does not bring
     * back a seek bar the caller hid.
     */
    private boolean mShowSeekbar = true;
    /**
     * Remembers the caller's choice for the close button so titleVisibility keeps it hidden.
     */
    private boolean mShowClose = true;
    private Context mContext;
    private ViewEventListener viewEventListener = null;
    private LayoutInflater inflater;

    private View controller;
    private ImageView play_button;
    private SeekBar seekBar;
    private TextView mEndTime, mCurrentTime, mTitle;
    private MediaPlayerControl mPlayer;
    private TextView play_title, chapter_title, share_title, setting_title;
    private LinearLayout chapter_button_layout, play_button_layout, share_button_layout, setting_button_layout,
            middle_right;
    private ImageView fullscreen, close;
    /**
     * In share mode showShareController hides the seek bar and the right-hand button group.
     */
    private boolean mShare;
    /**
     * Playback position captured at drag start, compared with the seek target at drag end to pick
     * the direction event.
     */
    private int currentPosition = 0;

    public VisualOnPlayerUIController(Context context) {
        mContext = context;
        initView();
    }

    /**
     * Inflates without a parent and leaves the view GONE; the host must attach getContainerView()
     * itself before show() can size it.
     */
    private void initView() {
        this.inflater = LayoutInflater.from(this.mContext);
        this.controller = this.inflater.inflate(R.layout.player_controller, null, false);
        this.controller.setVisibility(View.GONE);
        this.seekBar = (SeekBar) this.controller.findViewById(R.id.seekbar1);
        this.mCurrentTime = (TextView) this.controller.findViewById(R.id.position);
        this.mEndTime = (TextView) this.controller.findViewById(R.id.duration);
        this.mTitle = (TextView) this.controller.findViewById(R.id.title);
        this.play_button = (ImageView) this.controller.findViewById(R.id.play_button);
        this.fullscreen = (ImageView) this.controller.findViewById(R.id.fullscreen);
        this.close = (ImageView) this.controller.findViewById(R.id.close);
        if (this.seekBar != null) {
            this.seekBar.setOnSeekBarChangeListener(this);
            // A range of 0 to 1000 makes progress a per-mille of the duration, e.g. progress 250
            // means a quarter of the way through.
            this.seekBar.setMax(1000);
        }

        this.play_title = (TextView) this.controller.findViewById(R.id.play_title);
        this.chapter_title = (TextView) this.controller.findViewById(R.id.chapter_title);
        this.share_title = (TextView) this.controller.findViewById(R.id.share_title);
        this.setting_title = (TextView) this.controller.findViewById(R.id.setting_title);
        
        this.play_button_layout = (LinearLayout) this.controller.findViewById(R.id.play_button_layout);
        this.chapter_button_layout = (LinearLayout) this.controller.findViewById(R.id.chapter_button_layout);
        this.setting_button_layout = (LinearLayout) this.controller.findViewById(R.id.setting_button_layout);
        this.share_button_layout = (LinearLayout) this.controller.findViewById(R.id.share_button_layout);
        this.middle_right = (LinearLayout) this.controller.findViewById(R.id.middle_right);
        // Clicks are registered on the wrapping layouts, so onClick compares against the layouts,
        // not the inner image or label views.
        this.play_button_layout.setOnClickListener(this);
        this.chapter_button_layout.setOnClickListener(this);
        this.setting_button_layout.setOnClickListener(this);
        this.share_button_layout.setOnClickListener(this);
        this.fullscreen.setOnClickListener(this);
        this.close.setOnClickListener(this);
    }

    /**
     * Refreshes the play/pause icon at once so it matches the new player's state.
     */
    public void setMediaPlayerControl(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * A timeout of 0 keeps the overlay up until hide() is called; any other value schedules an
     * automatic hide after that many milliseconds.
     */
    public void show(int timeout) {
        if (allowUI) {
            if (!mShowing) {
                setProgress();
                if (play_button != null) {
                    play_button.requestFocus();
                }
                disableUnsupportedButtons();
                // Resizing only happens once the overlay has FrameLayout params, that is after it
                // has been added to a FrameLayout parent.
                if (controller.getLayoutParams() instanceof FrameLayout.LayoutParams) {

                    View videoView = this.mPlayer.getPlayer().getSurface();
                    DisplayMetrics dm = getDisplayMetrics(mContext);
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    boolean isVisible;
                    // Wider than tall counts as full screen, e.g. 1920x1080 gives true, showing
                    // the labels and the shrink icon.
                    if (width > height) {
                        isVisible = true;
                    } else {
                        isVisible = false;
                    }
                    System.err.println("isVisible" + isVisible);
                    titleVisibility(isVisible);
                    updateFullScreen(isVisible);
                    // Sizes the overlay to the video surface's current pixel size, centred, so the
                    // controls sit over the picture.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(videoView.getWidth(),
                            videoView.getHeight(), Gravity.CENTER);
                    controller.setLayoutParams(layoutParams);
                }

                showShareController();
                controller.setVisibility(View.VISIBLE);
                mShowing = true;
            }
            updatePausePlay();
            // Starts the progress loop at once instead of waiting for the next tick.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);

            Message msg = mHandler.obtainMessage(FADE_OUT);
            // The pending fade is always removed first so only one hide is queued; with 0 that
            // removal alone leaves the overlay up with no timer.
            if (timeout != 0) {
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendMessageDelayed(msg, timeout);
            }
            else{
            	mHandler.removeMessages(FADE_OUT);
            }
        }
    }

    /**
     * Stops the progress loop; a FADE_OUT still queued later finds mShowing false and does
     * nothing.
     */
    public void hide() {
        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                controller.setVisibility(View.GONE);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
    }

    /**
     * Cancels a pending auto-hide.
     */
    void lockUI() {
        mHandler.removeMessages(FADE_OUT);
    }

    public void disableUI() {
        allowUI = false;
        hide();
        lockUI();
    }

    public void enableUI() {
        allowUI = true;
    }

    public void setShare(boolean isShare) {
        mShare = isShare;
    }

    public boolean isShare() {
        return mShare;
    }

    /**
     * Share mode uses INVISIBLE for the seek bar so its space stays reserved, but GONE for the
     * right-hand group so it collapses.
     */
    public void showShareController() {
        if (seekBar != null) {
            seekBar.setVisibility(isShare() || !mShowSeekbar ? View.INVISIBLE : View.VISIBLE);
        }
        if (middle_right != null) {
            middle_right.setVisibility(isShare() ? View.GONE: View.VISIBLE);
        }
    }

    public void showChapterMark() {
        if (chapter_button_layout != null) {
            chapter_button_layout.setVisibility(View.VISIBLE);
        }
    }

    public void hideChapterMark() {
        if (chapter_button_layout != null) {
            chapter_button_layout.setVisibility(View.GONE);
        }
    }

    public void showShare() {
        if (share_button_layout != null) {
            share_button_layout.setVisibility(View.VISIBLE);
        }
    }

    public void hideShare() {
        if (share_button_layout != null) {
            share_button_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the play button when the player cannot pause. A runtime player class without
     * canPause raises IncompatibleClassChangeError, which is swallowed, leaving the button as it
     * was; nothing here enables it again.
     */
    private void disableUnsupportedButtons() {
        try {
            if (play_button != null && !mPlayer.canPause()) {
                play_button.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError noch) {
        }
    }

    /**
     * Shows the action a press will take: the pause icon and label while playing, the play icon
     * and label otherwise.
     */
    public void updatePausePlay() {
        if (play_button != null) {
            if (mPlayer.isPlaying()) {
                play_button.setImageResource(R.drawable.btn_player_pause);
                play_title.setText(R.string.pause);
            } else {
                play_button.setImageResource(R.drawable.btn_player_play);
                play_title.setText(R.string.play);
            }
        }
    }

    /**
     * In full screen the button shows the shrink icon, otherwise the expand icon.
     */
    private void updateFullScreen(boolean isFullScreen) {
        if (fullscreen != null) {
            if (isFullScreen) {
                fullscreen.setImageResource(R.drawable.btn_player_mini);
            } else {
                fullscreen.setImageResource(R.drawable.btn_player_full);
            }
        }
    }

    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    /**
     * Labels and the title appear only in full screen, while the close button does the opposite:
     * it shows only outside full screen, and only if the caller has not hidden it.
     */
    private void titleVisibility(boolean isFullScreen) {
        if (play_title != null) {
            play_title.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        }
        if (chapter_title != null) {
            chapter_title.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        }
        if (share_title != null) {
            share_title.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        }
        if (setting_title != null) {
            setting_title.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        }
        if (mTitle != null) {
            mTitle.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        }
        if (close != null) {
            close.setVisibility((isFullScreen || !mShowClose)? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Returns the physical display size including system bars, by API level. From 17 it uses
     * getRealMetrics; from 14 to 16 it calls getRawWidth and getRawHeight by reflection; below 14
     * it uses the resource metrics. If reflection fails, width and height stay 0, so show() treats
     * the screen as portrait.
     */
    private DisplayMetrics getDisplayMetrics(Context cx) {
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) cx.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getRealMetrics(dm);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                WindowManager windowManager = (WindowManager) cx.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                dm.widthPixels = (Integer) mGetRawW.invoke(display);
                dm.heightPixels = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                Log.i("Logger", e.toString());
            }
        } else {
            dm = cx.getResources().getDisplayMetrics();
        }
        return dm;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
        // Only user moves update the time label; programmatic setProgress calls return here.
        if (!fromuser || (mPlayer == null))
            return;
        long duration = this.mPlayer.getDuration();
        // Since duration is long the product cannot overflow, e.g. progress 500 with duration
        // 120000 gives 60000 ms.
        long newposition = progress * duration / 1000L;
        if (this.mCurrentTime != null)
            this.mCurrentTime.setText(Util.stringForTime((int) newposition));
    }

    /**
     * Remembers where playback was, pauses it during the drag, and show(0) keeps the overlay up
     * until the drag ends.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.mDragging = true;

        if (this.mPlayer != null) {
            currentPosition = this.mPlayer.getCurrentPosition();
            Log.e("UIController", "onStartTrackingTouch(): this.mPlayer.getCurrentPosition() = "
                    + this.mPlayer.getCurrentPosition());
            this.mPlayer.controlpause();
        }

        show(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.mDragging = false;
        if (this.mPlayer != null) {
            long duration = this.mPlayer.getDuration();
            int progress = seekBar.getProgress();
            // Same per-mille mapping as onProgressChanged; progress 1000 seeks to the full
            // duration.
            long newPosition = progress * duration / 1000;
            this.mPlayer.seekTo((int) newPosition);
            if (this.viewEventListener != null) {
                // Compares the target with the position saved at drag start, so a drop on the same
                // spot reports SEEK_STAY.
                if(newPosition > currentPosition){
                    this.viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FORWARD);
                }
                else if(newPosition < currentPosition){
                    this.viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_BACKWARD);
                }
                else{
                    this.viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_STAY);
                }
            }
            Log.e("UIController", "onStopTrackingTouch(): this.mPlayer.getCurrentPosition() = "
                    + this.mPlayer.getCurrentPosition());
        }
        // Restarts the normal auto-hide timer that show(0) cancelled at drag start.
        show();
    }

    /**
     * Returns the current position in ms, or 0 with no player or during a drag. It leaves the seek
     * bar alone when the duration is 0 or less, which also avoids dividing by zero; e.g. 45000 of
     * 180000 ms sets progress 250.
     */
    private int setProgress() {
        int position = 0;
        if (this.mPlayer == null || this.mDragging)
            return position;
        position = this.mPlayer.getCurrentPosition();
        int duration = this.mPlayer.getDuration();
        if ((this.seekBar != null) && (duration > 0)) {
            long pos = 1000L * position / duration;
            this.seekBar.setProgress((int) pos);
        }
        if (mEndTime != null)
            mEndTime.setText(Util.stringForTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(Util.stringForTime(position));
        return position;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * construction must happen on a looper thread such as the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FADE_OUT:
                hide();
                break;
            case SHOW_PROGRESS:
                int pos = setProgress();
                // The loop reschedules itself only while visible, not dragging and playing;
                // pausing or hiding ends it until show() restarts it.
                if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                    msg = obtainMessage(SHOW_PROGRESS);
                    // Aligns the next tick to the next whole second, e.g. position 45300 waits 700
                    // ms so the time label changes on second boundaries.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The event is sent before the player call, so the listener sees the state from before the
        // toggle; the icon is refreshed afterwards from the new state.
        if (v == play_button_layout) {
            if (this.mPlayer != null) {
                if (this.mPlayer.isPlaying()) {
                    if (this.viewEventListener != null) {
                        this.viewEventListener.onViewEvent(PlayerUIControllerViewEvent.PAUSE_BUTTON);
                    }
                    this.mPlayer.controlpause();
                } else {
                    if (this.viewEventListener != null) {
                        this.viewEventListener.onViewEvent(PlayerUIControllerViewEvent.PLAY_BUTTON);
                    }
                    this.mPlayer.controlstart();
                }
            }
            updatePausePlay();
        } else if (v == fullscreen) {
            if (viewEventListener != null) {
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.FULL_SCREEN);
            }
        } else if (v == chapter_button_layout) {
            if (viewEventListener != null) {
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CHAPTER);
            }
        } else if (v == setting_button_layout) {
            if (viewEventListener != null) {
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SETTING);
            }
        } else if (v == close) {
            if (viewEventListener != null) {
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CLOSE);
            }
        } else if (v == share_button_layout) {
            if (viewEventListener != null) {
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SHARE);
            }
        }
    }

    /**
     * Re-inflates the layout, replacing controller and every view field; the previous view is not
     * detached from any parent here.
     */
    @Override
    public void initialize() {
        initView();
    }

    @Override
    public void setViewEventListener(ViewEventListener viewEventListener) {
        this.viewEventListener = viewEventListener;
    }

    @Override
    public ViewGroup getLayoutContainer() {
        return null;
    }

    @Override
    public View getContainerView() {
        return controller;
    }

    @Override
    public View getViewById(int viewId) {
        return this.controller.findViewById(viewId);
    }

    @Override
    public View getViewByTag(Object tag) {
        return this.controller.findViewWithTag(tag);
    }

    @Override
    public void onViewEventComplete(ViewEvent viewevent, Object... obj) {
        if (PlayerUIControllerViewEvent.CHAPTER == viewevent) {

        }
    }

    @Override
    public <E extends ViewEvent> void setViewVisibility(E viewtag, int visibility) {
        if (PlayerUIControllerViewEvent.CHAPTER == viewtag) {
            chapter_button_layout.setVisibility(visibility);
        } else if (PlayerUIControllerViewEvent.CLOSE == viewtag) {
            if(visibility == View.VISIBLE){
                mShowClose = true;
            }
            else{
                mShowClose = false;
            }
            close.setVisibility(visibility);
        } else if (PlayerUIControllerViewEvent.FULL_SCREEN == viewtag) {
            fullscreen.setVisibility(visibility);
        } else if (PlayerUIControllerViewEvent.PAUSE_BUTTON == viewtag) {
            play_button_layout.setVisibility(visibility);
        } else if (PlayerUIControllerViewEvent.PLAY_BUTTON == viewtag) {
            play_button_layout.setVisibility(visibility);
        } else if (PlayerUIControllerViewEvent.SEEKBAR == viewtag) {
            if(visibility == View.VISIBLE){
                mShowSeekbar = true;
            }
            else{
                mShowSeekbar = false;
            }
            if (this.seekBar != null) {
                this.seekBar.setVisibility(visibility);
            }

            if (mEndTime != null){
                mEndTime.setVisibility(visibility);
            }
            if (mCurrentTime != null){
                mCurrentTime.setVisibility(visibility);
            }
        } else if (PlayerUIControllerViewEvent.SETTING == viewtag) {
            setting_button_layout.setVisibility(visibility);
        } else if (PlayerUIControllerViewEvent.SHARE == viewtag) {
            share_button_layout.setVisibility(visibility);
        }

        // Runs for every tag: when chapter, share and setting are all GONE the right-hand group
        // collapses and loses its background, otherwise it reappears with the half_circle
        // background.
        if (chapter_button_layout.getVisibility() == View.GONE && share_button_layout.getVisibility() == View.GONE
                && setting_button_layout.getVisibility() == View.GONE) {
            middle_right.setVisibility(View.GONE);
            // setBackground exists from API 16; older devices use setBackgroundDrawable for the
            // same effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                middle_right.setBackground(null);
            } else {
                middle_right.setBackgroundDrawable(null);
            }
        } else {
            middle_right.setVisibility(View.VISIBLE);
            middle_right.setBackgroundResource(R.drawable.half_circle);
        }

    }

}
