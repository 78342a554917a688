/*
 * Checks the image read permission that fits the running Android version and calls success at once
 * when it is already granted. Otherwise it stores the callback in a static field and requests the
 * permission with code 1001. The activity must pass its result to the static
 * onRequestPermissionsResult, which clears the stored callback before calling success or fail, so
 * each request is answered once. Only one request can wait at a time, because a newer one replaces
 * the stored callback.
 */
package com.quarera.majiabao.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for storage permission when it is not granted; BaseActivity hands the answer back.
 */
public class PermissionUtils {
    private static final int REQUEST_STORAGE = 1001;
    private static PermissionCallBack pending;
    private final Activity activity;

    public interface PermissionCallBack {
        void success();

        void fail();
    }

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public void applyStoragePermission(PermissionCallBack callBack) {
        // From Android 13 on, images are read with READ_MEDIA_IMAGES.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.success();
        } else {
            pending = callBack;
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_STORAGE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Results with other request codes, and results that arrive when no callback is waiting,
        // are ignored.
        if (requestCode != REQUEST_STORAGE || pending == null) {
            return;
        }
        PermissionCallBack callBack = pending;
        pending = null;
        // An empty result array counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callBack.success();
        } else {
            callBack.fail();
        }
    }
}
