/*
 * Adapts ijkplayer's IjkMediaPlayer to the XMediaPlayer interface. Construction picks a real-time
 * or a normal option profile (real-time by default), applies it through config, sets the music
 * stream and keep-screen-on, then registers this object as each listener so callbacks reach the
 * base class's notify methods. play() is gated by mPrepared, which is set in onPrepared and
 * cleared by reset and release. prepare() is asynchronous here, so readiness always arrives
 * through onPrepared. IllegalStateException from commands and failures in setDataSource are caught
 * and logged; they are not passed to notifyOnError.
 */
package com.pelveren.xplayer.thirdparty;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelveren.xplayer.XMediaPlayer;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class XIjkMediaPlayer extends XMediaPlayer implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnSeekCompleteListener {
    private final String TAG = XIjkMediaPlayer.class.getSimpleName();
    private IjkMediaPlayer mPlayer = null;
    private boolean mPrepared = false;
    /**
     * Fixed at construction and read by config on every call, including the one after reset, so an
     * instance keeps one profile for its whole life.
     */
    private boolean mRealTime = false;

    public XIjkMediaPlayer(Context context) {
        // The single-argument constructor chooses the low-latency real-time profile.
        init(context, true);
    }

    public XIjkMediaPlayer(Context context, boolean realTime) {
        init(context, realTime);
    }

    /**
     * Needs mPlayer to exist; it is called from init right after the player is created, and again
     * from reset.
     */
    private void config() {
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 5);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "udp");
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        // Turning off ijk's own auto-start leaves the start decision to onPrepared, which calls
        // play() only when mStartOnPrepared is set.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        // The real-time profile trades smoothness for latency: software decoding, no input
        // buffering, packet buffering off, frame dropping on and playback allowed after only 2
        // frames.
        if (mRealTime) {
			mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
			mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        } else {
            // The normal profile uses MediaCodec decoding for all videos, follows rotation and
            // resolution changes, and keeps packet buffering on.
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
			mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
			mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);
        }
	}

    private void init(Context context, boolean realTime) {
        mRealTime = realTime;
        mPlayer = new IjkMediaPlayer();
        // This is a static call, so silencing native logging affects every IjkMediaPlayer in the
        // process, not only this one.
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
        // Options are applied before any data source is set, so they govern how the first source
        // is opened.
        config();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setScreenOnWhilePlaying(true);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnSeekCompleteListener(this);
    }

    @Override
    public long getCurrentPosition() {
        return (mPlayer == null ? -1 : mPlayer.getCurrentPosition());
    }

    @Override
    public long getDuration() {
        return (mPlayer == null ? -1 : mPlayer.getDuration());
    }

    @Override
    public int getVideoHeight() {
        return (mPlayer == null ? -1 : mPlayer.getVideoHeight());
    }

    @Override
    public int getVideoWidth() {
        return (mPlayer == null ? -1 : mPlayer.getVideoWidth());
    }

    @Override
    public boolean isPlaying() {
        return (mPlayer != null && mPlayer.isPlaying());
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        notifyOnBufferingUpdate(percent);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        notifyOnCompletion();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.e(TAG, "On XIjkMediaPlayer Error : what = " + what + ", extra = " + extra);
        return notifyOnError(what, extra);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return notifyOnInfo(what, extra);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mPrepared = true;
        notifyOnPrepared();
        if (mStartOnPrepared) {
            play();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        notifyOnSeekComplete();
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Unlike the Android adapter, the sample aspect ratio numerator and denominator from ijk
        // are passed on unchanged.
        notifyOnVideoSizeChanged(width, height, sarNum, sarDen);
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            try {
                mPlayer.pause();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception on pause : " + e.getMessage());
            }
        }
    }

    @Override
    public void play() {
        if (mPlayer != null && mPrepared) {
            try {
                mPlayer.start();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception on play : " + e.getMessage());
            }
        }
    }

    @Override
    public void prepare() {
        // The method does not block: it returns at once, and callers must wait for onPrepared
        // before play() will start anything.
        prepareAsync();
    }

    @Override
    public void prepareAsync() {
        if (mPlayer != null) {
            try {
                mPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception on prepareAsync : " + e.getMessage());
            }
        }
    }

    @Override
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        resetListeners();
        mPrepared = false;
    }

    @Override
    public void reset() {
        if (mPlayer != null) {
            mPlayer.reset();
            // Options are reapplied after reset so the next source opens with the same profile as
            // the first.
            config();
            mPrepared = false;
        }
    }

    @Override
    public void seekTo(long time) {
        if (mPlayer != null) {
            try {
                // ijk's seekTo takes a long, so no narrowing happens here.
                mPlayer.seekTo(time);
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception on seekTo : " + e.getMessage());
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            if (mPlayer != null) {
                mPlayer.setDataSource(context, uri);
            }
        } catch (IOException e) {
            // The failure is only logged, so the caller finds out only if later steps fail.
            Log.e(TAG, "IOException on setDataSource : " + e.getMessage());
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException on setDataSource : " + e.getMessage());
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            try {
                // mPrepared stays true here, unlike the Android adapter's stop, so a later play()
                // still reaches mPlayer.start(); any IllegalStateException it throws is logged.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception on stop : " + e.getMessage());
            }
        }
    }

    @Override
    public void setDataSource(String path) {
        try {
            if (mPlayer != null) {
                mPlayer.setDataSource(path);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException on setDataSource : " + e.getMessage());
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException on setDataSource : " + e.getMessage());
        }
    }
}
