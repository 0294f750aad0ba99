/*
 * Wraps one SharedPreferences file named "config", private to the app, behind an eagerly built
 * singleton. init must run before any get or put, because until then preferences is null and every
 * call fails.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored switches (consent, refusals, what the camera offers). */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private SharedPreferences preferences;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String key) { return getBoolean(key, false); }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but a read made right after already sees the new
        // value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
