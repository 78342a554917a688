/*
 * Wraps the "user_data" preferences file for the signed-in user's values. init must run before any
 * get or put, because the field stays null until then.
 */
package cn.quarera.zhiyuanhx;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's data (uid, token, the profile the dialogs show), kept in SharedPreferences.
 */
public class PreferenceStore {
    private static final PreferenceStore INSTANCE = new PreferenceStore();
    private SharedPreferences preferences;

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Forgets the signed-in user.
     */
    public void clear(Context context) {
        // Clears through a freshly fetched handle on the same file, so it works even before init.
        // apply writes to disk in the background.
        context.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
