package cn.quarera.zhiyuanhx;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * App settings: the server's config stored at sign-in, the user's switches, and the addresses of
 * the server, the object store and the chat socket.
 */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();
    private SharedPreferences preferences;
    private Context context;

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A stored setting, or the default that the app's resources give for it.
     */
    public String getSetting(String key, int defaultResId) {
        return getString(key, context.getString(defaultResId));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The list stored as JSON under key, or null when nothing is stored.
     */
    public <T> List<T> getList(String key, Class<T> itemClass) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, itemClass).getType());
    }
}
