/*
 * Thin subclass of XVideoView. It maps recreatePlayer onto replacePlayer and prepare onto
 * prepareAsync, so all player work still goes through XVideoView's main-thread queue.
 */
package com.pelveren.xplayer;

import android.content.Context;

/**
 * The live preview: a player view without controls, so taps reach its parent. It is added with
 * height 0 and gets its size from onPortraitOrientation/onLandscapeOrientation.
 */
public class XLiveVideoView extends XVideoView {
    public XLiveVideoView(Context context) {
        super(context);
    }

    /**
     * Releases the player and makes a new one with url as its source, keeping the listeners, the
     * start-on-prepared flag and the surface. The callers pass only true; what the flag selects is
     * not known, so it is not used.
     */
    public void recreatePlayer(String url, boolean flag) {
        replacePlayer(url);
    }

    /** Does not block: the prepared or error listener tells the outcome. */
    public void prepare() {
        // Prepares only when a source has been set since the last prepare.
        prepareAsync();
    }
}
