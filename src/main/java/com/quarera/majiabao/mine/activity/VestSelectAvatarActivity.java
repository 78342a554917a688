/*
 * Shows the current avatar from the stored "user_avator" URL. The select button asks for image
 * read permission, lets the user pick an image and uploads it through OssUtils. The upload's
 * object key is turned into an image URL, which is sent as "avatar" in the profile update request.
 * The loading dialog covers both the upload and the update, and it is hidden when the upload fails
 * and on either outcome of the update. On success, the new image is shown and the screen closes.
 */
package com.quarera.majiabao.mine.activity;

import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.base.BaseBean;
import com.quarera.majiabao.common.utils.PermissionUtils;
import com.quarera.majiabao.common.utils.PicAndVideoUtils;
import com.quarera.majiabao.mine.R;

import java.util.HashMap;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.OssCallback;
import cn.quarera.zhiyuanhx.OssUtils;
import cn.quarera.zhiyuanhx.PreferenceStore;
import cn.quarera.zhiyuanhx.RequestCallback;

/**
 * Picks a new avatar, uploads it and makes it the user's avatar.
 */
public class VestSelectAvatarActivity extends BaseActivity {
    private ImageView avatarImage;

    @Override
    public int initContentView() {
        return R.layout.activity_select_avatar_vest;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        avatarImage = findViewById(R.id.img_avatar);
        Glide.with(this).load(PreferenceStore.getInstance().getString("user_avator", "")).into(avatarImage);
        findViewById(R.id.tv_select).setOnClickListener(v -> new PermissionUtils(this).applyStoragePermission(new PermissionUtils.PermissionCallBack() {
            @Override
            public void success() {
                PicAndVideoUtils.getInstatce().customMultiSelectPic(VestSelectAvatarActivity.this, 1, result -> {
                    // The first entry of the result is the chosen image; the compressed path is
                    // used only when the event is marked compressed.
                    MediaBean media = result.getMediaList().get(0);
                    upload(result.isCompress() ? media.getCompressPath() : media.getOriginalPath());
                });
            }

            @Override
            public void fail() {
            }
        }));
    }

    private void upload(String filePath) {
        showLoadingDialog();
        final OssUtils ossUtils = new OssUtils();
        ossUtils.uploadImage(filePath, new OssCallback() {
            @Override
            public void onSuccess(Object request, Object result, String objectKey) {
                // The result is posted to the UI thread because the update touches views and the
                // loading dialog.
                runOnUiThread(() -> updateAvatar(ossUtils.getImageUrl(objectKey)));
            }

            @Override
            public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                runOnUiThread(() -> {
                    hideLoadingDialog();
                    Toast.makeText(VestSelectAvatarActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void updateAvatar(final String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("avatar", url);
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                hideLoadingDialog();
                BaseBean bean = new Gson().fromJson((String) o, BaseBean.class);
                // Code "0" shows the new image and closes the screen; any other code shows the
                // server's message and leaves the screen open for another try.
                if ("0".equals(bean.getCode())) {
                    Glide.with(VestSelectAvatarActivity.this).load(url).into(avatarImage);
                    Toast.makeText(VestSelectAvatarActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(VestSelectAvatarActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
                // A failed request only hides the dialog and shows no message.
                hideLoadingDialog();
            }
        }, "post", params, "api/User.Info/update");
    }
}
