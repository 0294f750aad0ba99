/*
 * Declares the player operations and the listener callbacks that XMediaPlayer backends implement
 * and XVideoView drives. Every callback receives the player that raised it.
 */
package com.pelveren.xplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * A media player behind the x player views. Times are in milliseconds.
 */
public interface IXMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IXMediaPlayer mp);
    }

    /** Returns true when the error was handled. */
    interface OnErrorListener {
        boolean onError(IXMediaPlayer mp, int what, int extra);
    }

    /** what is a MediaPlayer info code, e.g. 701 when buffering starts. */
    interface OnInfoListener {
        boolean onInfo(IXMediaPlayer mp, int what, int extra);
    }

    long getCurrentPosition();

    long getDuration();

    int getVideoHeight();

    int getVideoWidth();

    boolean isPlaying();

    void pause();

    void play();

    void prepare();

    /**
     * Returns at once. XVideoView waits for the outcome through OnPreparedListener or
     * OnErrorListener.
     */
    void prepareAsync();

    void release();

    void reset();

    void seekTo(long time);

    void setDataSource(Context context, Uri uri);

    void setDataSource(String path);

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void stop();
}
