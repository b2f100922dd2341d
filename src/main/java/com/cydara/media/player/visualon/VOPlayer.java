/*
 * Adapts a VisualOnVideoPlayerWrapper to the AdaptivePlayer and MediaPlayerControl interfaces,
 * keeping its own videostate in step with the wrapper's callbacks. The setters only store the
 * path, subtitle, start time, DRM flag and software flag. playVideo releases any old wrapper,
 * builds a new one, applies those values and prepares asynchronously. onPrepared seeks to the
 * start time, and the seek-complete callback calls resume, so playback begins when that first seek
 * ends. stayAwake ties a wake lock and the surface's keep-screen-on flag to these events, and
 * setSurface must come before playVideo because the wrapper is given surfaceView at that point.
 */
package com.cydara.media.player.visualon;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.MediaPlayerControl;
import com.cydara.media.player.OnMediaPlayerListener;
import com.cydara.media.player.octoshape.OctoshapePlayer;
import com.cydara.media.view.controller.impl.VisualOnPlayerUIController;

public class VOPlayer extends AdaptivePlayer implements MediaPlayerControl,
        View.OnTouchListener{

    static{
        Log.i("VisualOnVideoPlayerWrapper","Befor loadLibrary, libViewRightWebClient");
        // Runs once, when the class is first loaded and before any instance exists; if the native
        // library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class cannot be
        // used.
        System.loadLibrary("ViewRightWebClient");
        Log.i("VisualOnVideoPlayerWrapper","After loadLibrary, libViewRightWebClient");
    }

    private static final String LOGTAG = VOPlayer.class.getSimpleName();


    private Context mContext;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private VisualOnVideoPlayerWrapper mediaPlayer;

    private VisualOnPlayerUIController playerController;
    private String path;
    private String subtitlePath;
    private int startTime;
    private int duration;
    private boolean isSoftWare = false;
    private boolean isDRMOn = false;

    /**
     * All three stay false until the first onPrepared sets them, and nothing here sets them back
     * to false.
     */
    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;
    private OnMediaPlayerListener mOnMediaPlayerListener;
    /**
     * Null until setWakeMode runs, which playVideo does on each call; until then stayAwake only
     * changes the keep-screen-on flag.
     */
    private PowerManager.WakeLock mWakeLock = null;


    public VOPlayer(Context context) {
        this.mContext = context;
        initVideo();
    }

    private void initVideo() {
        videostate = VideoState.IDLE;
    }

    @Override
    public void setPlayerController(VisualOnPlayerUIController playerController) {
        this.playerController = playerController;
    }

    @Override
    public void playVideo() {

        try {
            // release sets mediaPlayer to null, so the null check below always builds a fresh
            // wrapper and each call starts from IDLE.
            release();

            // Builds a new lock on each call; release() has just freed the old one, so setWakeMode
            // does not re-acquire it, and stayAwake(true) takes the new one.
            setWakeMode(mContext, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
            stayAwake(true);

            if (mediaPlayer == null) {
                mediaPlayer=new VisualOnVideoPlayerWrapper(mContext);
                // setDRM is applied only when the wrapper is created, while toggleDRM below passes
                // the flag whether it is on or off.
                if(isDRMOn){
                    mediaPlayer.setDRM();
                }
            }
            mediaPlayer.setOnPreparedListener(mPreparedListener);
            mediaPlayer.setOnCompletionListener(mCompletionListener);
            mediaPlayer.setOnErrorListener(mErrorListener);
            mediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mediaPlayer.setView(surfaceView);
            mediaPlayer.toggleDRM(isDRMOn);
            mediaPlayer.setSoftWare(isSoftWare);


            // An empty subtitle path counts as none, so the wrapper gets null rather than an empty
            // string.
            if (subtitlePath != null && !subtitlePath.equals("")) {
                mediaPlayer.setDataSource(path, subtitlePath);
            } else {
                mediaPlayer.setDataSource(path,null);
            }

            mediaPlayer.prepareAsync();
            System.err.println("prepareAsync");
            // While PREPARING, isInPlaybackState is false, so pause, resume and seekTo do nothing
            // and getPosition and getDuration return 0 until onPrepared.
            videostate = VideoState.PREPARING;


        } catch (Exception e) {
            // Reported as a failed open, which also lets go of the wake lock and keep-screen-on,
            // so the caller does not wait for a prepare that never comes.
            e.printStackTrace();
            mErrorListener.onError(mediaPlayer, 0, 0, 10003);
        }
    }

    @Override
    public void setOnMediaPlayerListener(OnMediaPlayerListener l) {
        this.mOnMediaPlayerListener = l;
    }

    @Override
    public void resume() {
        // Also the path by which playback first starts: the seek-complete callback calls this
        // after the start-time seek.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            videostate = VideoState.PLAYING;
        }
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            mediaPlayer.pause();
            videostate = VideoState.PAUSED;
        }
    }

    @Override
    public void stop() {
        // The wrapper is stopped but kept; in IDLE the playback methods do nothing until playVideo
        // builds a new one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            videostate = VideoState.IDLE;
        }

        stayAwake(false);
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            videostate = VideoState.IDLE;
        }

    }

    @Override
    public void release() {

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            videostate = VideoState.IDLE;
        }

        stayAwake(false);
    }

    @Override
    public void seekTo(int time) {
        // Only acts once prepared; when the seek completes, the seek-complete callback calls
        // resume, so a seek made while paused restarts playback.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(time);
        }
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int getDuration() {
        // Example: after setDuration(5000) this returns 0 while preparing and 5000 once prepared;
        // with duration 0 or below it falls back to the wrapper's value, narrowed to int.
        if(!isInPlaybackState()) {
            return 0;
        }
        // a duration given through setDuration takes precedence over the player's

        if(duration > 0) {
            return duration;
        }
        return (int) mediaPlayer.getDuration();
    }

    @Override
    public int getPosition() {
        if(!isInPlaybackState()){
            return 0;
        }
        return (int)mediaPlayer.getCurrentPosition();
    }

    @Override
    public void setSurface(SurfaceView surface) {
        this.surfaceView = null;
        this.surfaceView = surface;
        // Touches on the surface reach onTouch, and the holder callback passes surface lifecycle
        // events to the wrapper; stayAwake uses surfaceHolder for keep-screen-on.
        this.surfaceView.setOnTouchListener(this);
        surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(callback);
    }

    @Override
    public SurfaceView getSurface() {
        return this.surfaceView;
    }

    @Override
    public void setVideoPath(String path) {
        this.path = path;
    }


    @Override
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public void onConfigurationChanged() {
        if(mediaPlayer != null){
            if (playerController != null) {
                playerController.hide();
            }
            mediaPlayer.onConfigurationChanged();
        }
    }

    @Override
    public void setSoftWare(boolean isSoftWare) {
        this.isSoftWare = isSoftWare;
    }

    @Override
    public void toggleDRM(boolean on) {
        this.isDRMOn = on;
    }


    @Override
    public void setSubtitle(String path) {
        this.subtitlePath = path;
    }


    /**
     * Expects playerController to be set; onTouch is its only caller.
     */
    private void toggleMediaControlsVisiblity() {
        if (playerController.isShowing()) {
            playerController.hide();
        } else {
            playerController.show();
        }
    }

    @Override
    public boolean isPlaying() {
        return ( mediaPlayer != null && isInPlaybackState() && (videostate == VideoState.PLAYING));
    }

    @Override
    public boolean isInPlaybackState() {
        // True for any state other than ERROR, IDLE and PREPARING, so PREPARED, PAUSED and
        // PLAYBACK_COMPLETED count too; always false without a wrapper.
        return (mediaPlayer != null && videostate != VideoState.ERROR
                && videostate != VideoState.IDLE && videostate != VideoState.PREPARING);
    }

    @Override
    public void controlstart() {
        this.resume();
    }

    @Override
    public void controlpause() {
        this.pause();
    }


    @Override
    public int getCurrentPosition() {
        return getPosition();
    }


    @Override
    public int getBufferPercentage() {
        // Always 0; no buffering progress is read from the wrapper.
        return 0;
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event != null) {
            // Only ACTION_DOWN toggles the controls, and only once prepared; returning true
            // consumes every event, moves and ups included, so the view's own touch handling never
            // receives them.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isInPlaybackState() && mediaPlayer != null) {
                        this.toggleMediaControlsVisiblity();
                    }
                    break;
            }
        }
        return true;
    }


    VisualOnVideoPlayerWrapper.OnPreparedListener mPreparedListener = new VisualOnVideoPlayerWrapper.OnPreparedListener() {

        @Override
        public void onPrepared(VisualOnVideoPlayerWrapper player) {

            System.err.println("onPrepared");

            // Playback does not start here: it starts when the seek below reports completion,
            // because that listener calls resume and moves the state to PLAYING.
            videostate = VideoState.PREPARED;
            mCanPause = mCanSeekBack = mCanSeekForward = true;
            mediaPlayer.seekTo(startTime);

            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onPrepared(VOPlayer.this);
            }

            if(playerController != null) {
                // The controller receives this object only after prepare, so its calls reach a
                // player that is already in a playback state.
                playerController.setMediaPlayerControl(VOPlayer.this);
            }
        }
    };

    private VisualOnVideoPlayerWrapper.OnCompletionListener mCompletionListener = new VisualOnVideoPlayerWrapper.OnCompletionListener() {
        @Override
        public void onCompletion(VisualOnVideoPlayerWrapper player) {

            // PLAYBACK_COMPLETED still counts as a playback state, so resume or seekTo can restart
            // the same source without calling playVideo.
            videostate = VideoState.PLAYBACK_COMPLETED;

            if (playerController != null) {
                playerController.hide();
            }

            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onCompletion(VOPlayer.this);
            }

            stayAwake(false);
        }
    };


    private VisualOnVideoPlayerWrapper.OnErrorListener mErrorListener = new VisualOnVideoPlayerWrapper.OnErrorListener()  {

        @Override
        public boolean onError(VisualOnVideoPlayerWrapper player, int framework_err, int impl_err, int errorCode) {

            // Returns true only when an outer listener received the error; in every case the state
            // becomes ERROR, the controls hide, and the wake lock and keep-screen-on are dropped.
            boolean handled = false;

            videostate = VideoState.ERROR;

            if (playerController != null) {
                playerController.hide();
            }

            stayAwake(false);


            if (mOnMediaPlayerListener != null){
                handled = true;
                mOnMediaPlayerListener.onError(VOPlayer.this, framework_err, impl_err,errorCode);
            }

            return handled;
        }

        @Override
        public boolean onCodedError(VisualOnVideoPlayerWrapper player,
                int extra, int errorCode) {

            // Takes the same steps as onError, but passes only the extra and error codes on to
            // onCodedError.
            boolean handled = false;

            videostate = VideoState.ERROR;

            if (playerController != null) {
                playerController.hide();
            }

            stayAwake(false);


            if (mOnMediaPlayerListener != null){
                handled = true;
                mOnMediaPlayerListener.onCodedError(VOPlayer.this, extra, errorCode);
            }

            return handled;
        }

        @Override
        public boolean onDRMError(VisualOnVideoPlayerWrapper player,
                int extra, int errorCode) {

            // Takes the same steps again, this time forwarding to the outer listener's onDRMError.
            boolean handled = false;

            videostate = VideoState.ERROR;

            if (playerController != null) {
                playerController.hide();
            }

            stayAwake(false);


            if (mOnMediaPlayerListener != null) {
                handled = true;
                mOnMediaPlayerListener.onDRMError(VOPlayer.this, extra, errorCode);
            }

            return handled;
        }

    };



    private VisualOnVideoPlayerWrapper.OnSeekCompleteListener mSeekCompleteListener = new VisualOnVideoPlayerWrapper.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(VisualOnVideoPlayerWrapper player) {
            // Resumes after every completed seek, including user seeks made while paused, and then
            // refreshes the controller's play/pause button.
            resume();
            if (playerController != null) {
                playerController.updatePausePlay();
            }

            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSeekComplete(VOPlayer.this);
            }
        }
    };

    @Override
    public AdaptivePlayer getPlayer() {
        return this;
    }

    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            System.err.println("surfaceDestroyed");

            // Pausing first moves a playing state to PAUSED, so once the surface returns, playback
            // waits for resume.
            pause();

            if (mediaPlayer != null) {
                mediaPlayer.onSurfaceDestroyed();
            }

            stayAwake(false);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            System.err.println("surfaceCreated");

            // videostate is left unchanged here; the wrapper gets the current surfaceView and the
            // outer listener is told.
            stayAwake(true);

            if (mediaPlayer != null) {
                mediaPlayer.onResume(surfaceView);
            }

            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSurfaceCreated();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            System.err.println("surfaceChanged");

            if (mediaPlayer != null) {
                mediaPlayer.onSurfaceChanged();
            }
        }
    };

    @Override
    public void onPause() {

        if(mediaPlayer != null){
            mediaPlayer.onPause();
        }

        stayAwake(false);
    }

    /**
     * Both halves run on every call: the wake lock is acquired or released only when its held
     * state differs, and keep-screen-on is set on the surface even when no wake lock exists.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                Log.e(LOGTAG, "wake lock acquire media player");
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                Log.e(LOGTAG, "wake lock release media player");
                mWakeLock.release();
            }
        }

        updateSurfaceScreenOn(awake);
    }

    /**
     * Swaps in a new lock with the given mode plus ON_AFTER_RELEASE and carries over a held state
     * from the old one; the lock is not reference counted, so one release frees it.
     */
    public void setWakeMode(Context context, int mode) {
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode
                | PowerManager.ON_AFTER_RELEASE, OctoshapePlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    private void updateSurfaceScreenOn(boolean stayAwake) {
        if (surfaceHolder != null) {
            Log.e(LOGTAG, "setKeepScreenOn " + stayAwake);
            surfaceHolder.setKeepScreenOn(stayAwake);
        }
    }

    @Override
    public void switchSubtitle(String path) {
        // Without a wrapper the path is neither stored nor applied; before playback, setSubtitle
        // is the way to choose subtitles.
        if(mediaPlayer != null){
            this.subtitlePath = path;
            mediaPlayer.switchSubtitle(subtitlePath);
        }
    }
}
