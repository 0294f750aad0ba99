/*
 * Holds a static no-op hook that runs at app start.
 */
package com.pelveren.xplayer.util;

public class Util {
    /**
     * Called once when the app starts. Nothing in the app reads a model list, so there is nothing
     * to set.
     */
    public static void setModelList() {
    }
}
