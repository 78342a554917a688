package com.quarera.majiabao;

import android.app.Application;

import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.PreferenceStore;
import cn.quarera.zhiyuanhx.ActivityTracker;

/**
 * Sets up the stores and the tracking of the activity in front before any screen starts.
 */
public class VestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceStore.getInstance().init(this);
        ConfigStore.getInstance().init(this);
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    }
}
