/*
 * Adapts Android's MediaPlayer to the XMediaPlayer interface. The constructor creates one
 * MediaPlayer and registers this object as all seven of its listeners, so each engine callback is
 * passed on to the matching notify method of the base class. mPrepared gates play(): it is set
 * only in onPrepared and cleared by reset, stop and release, and onPrepared starts playback itself
 * when mStartOnPrepared is set. After release, mPlayer is null, so the getters return -1 or false
 * and every command does nothing. An IOException while loading a source or preparing it
 * synchronously is reported through notifyOnError.
 */
package com.pelveren.xplayer.thirdparty;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelveren.xplayer.XMediaPlayer;

import java.io.IOException;

public class XAndroidMediaPlayer extends XMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener {
    private final String TAG = XAndroidMediaPlayer.class.getSimpleName();
    private MediaPlayer mPlayer = null;
    /**
     * True only between onPrepared and the next reset, stop or release, which keeps play() from
     * calling start on a player that is not ready.
     */
    private boolean mPrepared = false;

    public XAndroidMediaPlayer(Context context) {
        init(context);
    }

    private void init(Context context) {
        mPlayer = new MediaPlayer();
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
        // -1 means the player has been released, so callers must tell this apart from a real
        // position of 0.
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
    public boolean isPlaying()
    {
        return (mPlayer != null && mPlayer.isPlaying());
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        notifyOnBufferingUpdate(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyOnCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "On XAndroidMediaPlayer Error : what = " + what + ", extra = " + extra);
        return notifyOnError(what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return notifyOnInfo(what, extra);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The flag is set before notifying, so a listener that calls play() from inside
        // notifyOnPrepared gets past the mPrepared guard.
        mPrepared = true;
        notifyOnPrepared();
        if (mStartOnPrepared) {
            play();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        notifyOnSeekComplete();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Android's callback carries no sample aspect ratio, so 0 and 0 are passed where the ijk
        // adapter passes real values.
        notifyOnVideoSizeChanged(width, height, 0, 0);
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void play() {
        // A play() before preparation finishes is dropped silently, not queued; use
        // mStartOnPrepared to start once ready.
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        }
    }

    @Override
    public void prepare() {
        try {
            if (mPlayer != null) {
                mPlayer.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be opened or read is reported as a playback error would be.
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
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
        // Nulling the reference turns every later call into a no-op; init runs only from the
        // constructor, so a released instance cannot be reused.
        mPlayer = null;
        resetListeners();
        mPrepared = false;
    }

    @Override
    public void reset() {
        if (mPlayer != null) {
            mPlayer.reset();
            // The player returns to idle, so a new data source and prepare are needed before
            // play() will do anything.
            mPrepared = false;
        }
    }

    @Override
    public void seekTo(long time) {
        if (mPlayer != null) {
            // Android's seekTo takes an int of milliseconds, so the long is narrowed: a value of
            // 2,147,483,648 wraps to -2,147,483,648.
            mPlayer.seekTo((int) time);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            if (mPlayer != null) {
                mPlayer.setDataSource(context, uri);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be opened or read is reported as a playback error would be.
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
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
            mPlayer.stop();
            // Resetting straight after stop leaves the player idle with its source cleared, so
            // resuming needs setDataSource and prepare again, unlike after pause.
            mPlayer.reset();
            mPrepared = false;
        }
    }

    @Override
    public void setDataSource(String path) {
        try {
            if (mPlayer != null) {
                mPlayer.setDataSource(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be opened or read is reported as a playback error would be.
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }
}
