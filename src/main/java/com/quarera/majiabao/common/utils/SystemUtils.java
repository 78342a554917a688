/*
 * Returns the width in pixels of the activity's default display, read into a fresh DisplayMetrics.
 */
package com.quarera.majiabao.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class SystemUtils {

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
