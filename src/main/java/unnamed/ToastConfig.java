/*
 * Static settings that ToastHelper reads directly. Gravity defaults to BOTTOM with zero offsets,
 * and the view factory starts null.
 */
package unnamed;

import android.app.Application;
import android.view.Gravity;

/** How ToastHelper's toasts look and where they show. */
public class ToastConfig {
    static Application application;
    static ViewFactory<?> viewFactory;
    static int gravity = Gravity.BOTTOM, xOffset, yOffset;

    public static void init(Application app) {
        application = app;
    }

    public static void setViewFactory(ViewFactory<?> factory) {
        viewFactory = factory;
    }

    /**
     * Takes effect only while a view factory is set.
     */
    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }
}
