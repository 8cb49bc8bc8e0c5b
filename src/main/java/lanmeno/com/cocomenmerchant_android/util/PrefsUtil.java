/*
 * Reads and writes strings in the same preferences file SplashActivity reads first_open from, so
 * values kept here, such as the login token, persist between launches.
 */
package lanmeno.com.cocomenmerchant_android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's cocomen preferences, the file the welcome guide writes too.
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "cocomen";

    /** The value saved under key, or null. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /** Saves value under key; a null value removes the key. */
    public static void putString(Context context, String key, String value) {
        // commit writes synchronously, so a read straight after sees the value; its success result
        // is ignored.
        prefs(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
