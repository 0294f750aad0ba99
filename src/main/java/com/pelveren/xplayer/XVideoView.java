/*
 * Android view that owns a replaceable XMediaPlayer and keeps copies of its listeners and start
 * flag in its own fields, so createPlayer can give the same callbacks to each new player. Calls
 * that change the player go through onMain: they run at once on the main thread and are otherwise
 * posted to the main looper, which keeps their order. sourceSet lets a source be prepared at most
 * once per load, and prepared gates the MediaController's duration and position reads. The
 * SurfaceHolder callbacks track the surface so that a replacement player gets it too.
 */
package com.pelveren.xplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.pelveren.xplayer.thirdparty.XAndroidMediaPlayer;

/**
 * A player view: a SurfaceView whose surface goes to an XAndroidMediaPlayer, and a title label.
 * After init() a tap shows an android.widget.MediaController (play/pause and seek bar). Player
 * calls made on other threads run on the main thread, in the order they were made.
 */
public class XVideoView extends FrameLayout implements IOrientationChanged, SurfaceHolder.Callback {
    /**
     * Tasks posted here run on the main thread in the order they were posted, which onMain relies
     * on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView titleView;
    /**
     * Swapped by replacePlayer. The getters read it on the caller's thread without going through
     * onMain.
     */
    private XMediaPlayer player;
    /**
     * The current surface, or null after it is destroyed. createPlayer attaches it to each new
     * player.
     */
    private SurfaceHolder surfaceHolder;
    private MediaController controller;
    /**
     * The lambdas built in createPlayer read these fields each time an event arrives. A listener
     * set later therefore takes effect on the current player, and a replacement player forwards to
     * the same objects.
     */
    private IXMediaPlayer.OnPreparedListener preparedListener;
    private IXMediaPlayer.OnErrorListener errorListener;
    private IXMediaPlayer.OnInfoListener infoListener;
    /**
     * Copy of the flag given to the current player, so createPlayer can pass it on to the next
     * one.
     */
    private boolean startOnPrepared;
    /**
     * True after a successful setDataSource, until prepareAsync or reset. prepareAsync does
     * nothing while it is false.
     */
    private boolean sourceSet;
    /**
     * Set by the player's prepared callback and cleared by load and reset. While it is false the
     * controller shows 0 for duration and position.
     */
    private boolean prepared;

    public XVideoView(Context context) {
        this(context, null);
    }

    public XVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(16, 8, 16, 8);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Created before any surface exists; surfaceCreated passes the holder in later.
        player = createPlayer();
    }

    /**
     * Adds the play/pause and seek controls, shown and hidden by a tap. The callers pass only
     * false, false; what the two flags select is not known, so they are not used.
     */
    public void init(boolean flag1, boolean flag2) {
        // A second call keeps the first controller and its click listener.
        if (controller != null) {
            return;
        }
        controller = new MediaController(getContext());
        // control is a field initializer, so it is already set by the time init can be called.
        controller.setMediaPlayer(control);
        controller.setAnchorView(this);
        setOnClickListener(v -> {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
            }
        });
    }

    private XMediaPlayer createPlayer() {
        XMediaPlayer p = new XAndroidMediaPlayer(getContext());
        // During the constructor this is still false, the field's default. Later players get
        // whatever value was set last.
        p.setStartOnPrepared(startOnPrepared);
        p.setOnPreparedListener(mp -> {
            // prepared is set before the caller's listener runs, so the controller already reports
            // real duration and position inside that callback.
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
        // Returns false when no error listener is set, which leaves the error unhandled for the
        // player.
        p.setOnErrorListener((mp, what, extra) -> errorListener != null && errorListener.onError(mp, what, extra));
        p.setOnInfoListener((mp, what, extra) -> infoListener != null && infoListener.onInfo(mp, what, extra));
        if (surfaceHolder != null) {
            p.setDisplay(surfaceHolder);
        }
        return p;
    }

    private void onMain(Runnable task) {
        // On the main thread the task runs inline, so a main-thread caller sees its effect before
        // returning. From any other thread it is queued behind earlier posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Releases the player and makes a new one on url, with the same listeners, flag and surface. */
    void replacePlayer(String url) {
        onMain(() -> {
            // The old player is released before the new one is built. createPlayer then supplies
            // listeners, flag and surface, and load supplies the source.
            player.release();
            player = createPlayer();
            load(url);
        });
    }

    /**
     * The player is reset first, so a prepared or playing player takes the new source. A source
     * the player refuses is reported to the error listener, as a playback error would be.
     */
    private void load(String url) {
        // Kept in a local so the posted error reaches this player even if replacePlayer swaps the
        // field before the post runs.
        XMediaPlayer p = player;
        p.reset();
        prepared = false;
        try {
            p.setDataSource(url);
            sourceSet = true;
        } catch (RuntimeException e) {
            sourceSet = false;
            // Posted rather than called, so the error listener runs after load has returned.
            // sourceSet stays false, so a following prepareAsync does nothing.
            mainHandler.post(() -> p.notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        }
    }

    public void setDataSource(String url) {
        onMain(() -> load(url));
    }

    /** Does not block: the prepared or error listener tells the outcome. */
    public void prepareAsync() {
        onMain(() -> {
            // sourceSet is cleared first, so setDataSource, prepareAsync, prepareAsync prepares
            // only once.
            if (sourceSet) {
                sourceSet = false;
                player.prepareAsync();
            }
        });
    }

    public void play() {
        onMain(() -> player.play());
    }

    public void pause() {
        onMain(() -> {
            // pause is sent only while the player reports that it is playing.
            if (player.isPlaying()) {
                player.pause();
            }
        });
    }

    public void seekTo(long time) {
        onMain(() -> player.seekTo(time));
    }

    public void reset() {
        onMain(() -> {
            // Both flags are cleared so that prepareAsync and the controller wait for a new
            // source.
            player.reset();
            sourceSet = false;
            prepared = false;
        });
    }

    public void release() {
        onMain(() -> {
            // The controller is hidden before the player is released, so its seek bar is not left
            // on screen for a released player.
            if (controller != null) {
                controller.hide();
            }
            player.release();
        });
    }

    /**
     * Reads the player on the caller's thread, not through onMain, so it reflects whichever player
     * is current at the moment of the call.
     */
    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setStartOnPrepared(boolean startOnPrepared) {
        // The field is stored at once, so a player built later by replacePlayer gets the same
        // flag. The current player is updated through onMain.
        this.startOnPrepared = startOnPrepared;
        onMain(() -> player.setStartOnPrepared(startOnPrepared));
    }

    public void setOnPreparedListener(IXMediaPlayer.OnPreparedListener listener) {
        // Takes effect on the current player at once, because createPlayer's lambdas read this
        // field.
        preparedListener = listener;
    }

    public void setOnErrorListener(IXMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(IXMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** This view has no full-screen state of its own, so the press is left to the activity. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onLandscapeOrientation() {
        // Landscape fills the parent in both width and height.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Full width, 16:9 height. */
    @Override
    public void onPortraitOrientation() {
        // e.g. a display 1080 pixels wide gives 1080 * 9 / 16 = 607, because integer division
        // drops the fraction.
        setHeight(getResources().getDisplayMetrics().widthPixels * 9 / 16);
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The view has no layout params until it is added to a parent. Before that the call
        // changes nothing.
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            setLayoutParams(params);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that createPlayer can attach a replacement player to the same surface.
        surfaceHolder = holder;
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is detached from the surface when the surface is destroyed, and createPlayer
        // stops attaching it.
        surfaceHolder = null;
        player.setDisplay(null);
    }

    /**
     * Adapter between MediaController and this view. Start, pause and seek go through the view's
     * onMain methods, and the time reads wait for prepared.
     */
    private final MediaController.MediaPlayerControl control = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            play();
        }

        @Override
        public void pause() {
            XVideoView.this.pause();
        }

        @Override
        public int getDuration() {
            // The millisecond value is cast to int, which holds durations up to about 24.8 days.
            return prepared ? (int) player.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            return prepared ? (int) player.getCurrentPosition() : 0;
        }

        @Override
        public void seekTo(int pos) {
            XVideoView.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return XVideoView.this.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            // Returns 0, so the seek bar shows no buffered section.
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };
}
