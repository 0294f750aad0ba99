/*
 * Eagerly created singleton that keeps the Application handed to init, replacing it if init runs
 * again.
 */
package unnamed;

import android.app.Application;

/** Holds the application for code that has no context of its own. */
public class AppHelper {
    private static final AppHelper instance = new AppHelper();
    private Application application;

    public static AppHelper getInstance() {
        return instance;
    }

    public void init(Application app) {
        application = app;
    }
}
