/*
 * Opens the system content chooser for an image and keeps the callback on the shared instance
 * until onActivityResult sees request code 2001. On an OK result, the chosen content is streamed
 * into a new cache file named after the current time. That file path becomes the original path of
 * one MediaBean, which goes to the callback inside an ImageMultipleResultEvent marked as not
 * compressed. A cancel, a missing URI or a copy error ends the request without calling the
 * callback.
 */
package com.quarera.majiabao.common.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.quarera.zhiyuanhx.ImageMultipleResultEvent;

/**
 * Lets the user pick an image with the system picker. The picked image is copied to a file of the
 * app, and the file comes back to the callback; BaseActivity hands the picker's result here.
 */
public class PicAndVideoUtils {
    private static final int REQUEST_PICK = 2001;
    private static final PicAndVideoUtils INSTANCE = new PicAndVideoUtils();
    private MultiCallBack pending;

    public interface MultiCallBack {
        void callBack(ImageMultipleResultEvent result);
    }

    public static PicAndVideoUtils getInstatce() {
        return INSTANCE;
    }

    public void customMultiSelectPic(Activity activity, int maxCount, MultiCallBack callBack) {
        // A later call replaces a callback that is still waiting.
        pending = callBack;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || pending == null) {
            return;
        }
        MultiCallBack callBack = pending;
        // The callback is cleared before the result checks, so a cancelled pick does not leave it
        // waiting for a later result.
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File file = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies the content in 8 KB chunks until read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return;
        }
        MediaBean bean = new MediaBean();
        bean.setOriginalPath(file.getPath());
        List<MediaBean> media = new ArrayList<>();
        media.add(bean);
        callBack.callBack(new ImageMultipleResultEvent(media, false));
    }
}
