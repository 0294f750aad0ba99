/*
 * Holds a backend's listener references and forwards the backend's events through the notify
 * methods, which subclasses call. notifyOnError and notifyOnInfo return false when no listener is
 * set, so the backend treats the event as unhandled. The other notify methods accept events and
 * drop them.
 */
package com.pelveren.xplayer;

/**
 * Base of the player backends: keeps the listeners and the start-on-prepared flag, and hands
 * the backend's events to the listeners.
 */
public abstract class XMediaPlayer implements IXMediaPlayer {
    /** When set, the backend starts playing as soon as it is prepared. */
    protected boolean mStartOnPrepared = false;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    /**
     * The backend reads this through the protected field, so a change made before prepare applies
     * to the next prepare.
     */
    public void setStartOnPrepared(boolean startOnPrepared) {
        mStartOnPrepared = startOnPrepared;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    protected void notifyOnPrepared() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    protected boolean notifyOnError(int what, int extra) {
        // With no listener, the short-circuit returns false and never calls anything.
        return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
    }

    protected boolean notifyOnInfo(int what, int extra) {
        return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
    }

    // Nothing listens for completion, buffering, seek or size events, so these have no listener.
    protected void notifyOnCompletion() {
    }

    protected void notifyOnBufferingUpdate(int percent) {
    }

    protected void notifyOnSeekComplete() {
    }

    protected void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
    }

    /**
     * Clears only the three listeners; mStartOnPrepared keeps its value.
     */
    protected void resetListeners() {
        mOnPreparedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }
}
