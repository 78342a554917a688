/*
 * Runs the settings screen. It keeps one on/off preference in ConfigStore, opens the agreement and
 * privacy pages in VestWebViewActivity with URLs built from config and channel metadata, and
 * starts the feedback and teen-mode screens. Account cancellation and logout each ask for
 * confirmation through the bottom dialog, post to the server, and on success clear stored user
 * data, sign the analytics profile out and restart at the login activity in a fresh task. The
 * dialog those two clicks use is created in initData, so it must exist before onClick handles
 * them.
 */
package com.quarera.majiabao.mine.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.RequestCallback;
import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.AppInfoUtils;
import cn.quarera.zhiyuanhx.PreferenceStore;

import com.umeng.analytics.MobclickAgent;
import com.quarera.majiabao.common.activity.VestFeedbackActivity;
import com.quarera.majiabao.common.activity.VestWebViewActivity;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.view.VestBaseDialog;
import com.quarera.majiabao.mine.R;

import java.util.HashMap;
import java.util.Objects;

public class VestSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mirrors the "setting_switch_vest" flag in ConfigStore, which reads as true when the key has
     * never been written.
     */
    private Switch switch_open;
    private VestBaseDialog dialog;

    @Override
    public int initContentView() {
        return R.layout.activity_setting_vest;
    }

    @Override
    public void initView() {
        super.initView();

        findViewById(R.id.img_set_back).setOnClickListener(this);
        findViewById(R.id.ll_cancel_account).setOnClickListener(this);
        findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.ll_teens).setOnClickListener(this);

        switch_open = findViewById(R.id.switch_open);
        if (ConfigStore.getInstance().getBoolean("setting_switch_vest", true)) {
            switch_open.setChecked(true);
        } else {
            switch_open.setChecked(false);
        }
        // The listener is attached only after the initial setChecked above, so restoring the saved
        // state neither shows the toast nor writes the flag back.
        switch_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only switching on shows a toast, while both directions persist the new value.
                if (isChecked) {
                    Toast.makeText(VestSettingActivity.this, "已开启", Toast.LENGTH_SHORT).show();
                }
                ConfigStore.getInstance().putBoolean("setting_switch_vest", isChecked);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        // One dialog instance serves both the cancel-account and logout confirmations.
        dialog = new VestBaseDialog(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_set_back) {
            finish();
        } else if (id == R.id.ll_cancel_account) {
            //注销账号
            dialog.showBottomDialog(4, v -> {
                cancelAccount();
                dialog.dismissDialog();
            });
        } else if (id == R.id.ll_user_agreement) {
            //用户协议
            String webImBackUpDomain = ConfigStore.getInstance().getString("webImBackUpDomain", "http://portal-one.example");
            String agreementUrl = webImBackUpDomain + "/protocol/android_register.php?appName=" + getString(R.string.app_name);
            Intent intent = new Intent(this, VestWebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", agreementUrl);
            startActivity(intent);
        } else if (id == R.id.ll_privacy) {
            //隐私协议
            String umChannel = AppInfoUtils.getMetaData(this, "UMENG_CHANNEL");
            String channel = umChannel;
            if (!TextUtils.isEmpty(umChannel)) {
                if (umChannel.contains("_")) {
                    String[] split = umChannel.split("_");
                    channel = split[0];
                }
            } else {
                channel = "";
            }

            String url = "http://portal-two.example/protocol/android_privacyguimeng.php?appName=" + getString(R.string.app_name)
                    + "&package_name=" + channel;
            Intent intent = new Intent(this, VestWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.login_privacy_policy_text));
            intent.putExtra("url", url);
            startActivity(intent);
        } else if (id == R.id.ll_feedback) {
            //意见反馈
            startActivity(new Intent(this, VestFeedbackActivity.class));
        } else if (id == R.id.tv_logout) {
            //退出登录
            dialog.showBottomDialog(3, v -> {
                logOut();
                dialog.dismissDialog();
            });
        } else if (id == R.id.ll_teens) {
            //青少年模式
            ComponentName componentName = new ComponentName(Objects.requireNonNull(this), "swb.zhiyuao.ab.KV");
            Intent intent = new Intent();
            intent.putExtra("teen_type", "0");
            intent.setComponent(componentName);
            startActivity(intent);
        }
    }

    //注销账号
    private void cancelAccount() {
        // The loading dialog is shown before the request, and each callback hides it.
        showLoadingDialog();
        // The request body is an empty map, so it carries no parameters of its own.
        HashMap<String, String> map = new HashMap<>();
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onFail(Object o) {
                // On failure the spinner is hidden with no message, and the user stays on this
                // screen.
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object o) {
                hideLoadingDialog();

                //清楚用户数据
                PreferenceStore.getInstance().clear(VestSettingActivity.this);
                //友盟统计
                MobclickAgent.onProfileSignOff();


                ComponentName componentName = new ComponentName(VestSettingActivity.this, "com.quarera.majiabao.login.activity.VestLoginActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // NEW_TASK together with CLEAR_TASK discards the whole back stack, this activity
                // included, so Back cannot return to the logged-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }, "post", map, "api/user.account/cancellation");
    }

    //退出登录
    private void logOut() {
        showLoadingDialog();
        HashMap<String, String> map = new HashMap<>();
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onFail(Object o) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object o) {
                hideLoadingDialog();

                //清楚用户数据
                PreferenceStore.getInstance().clear(VestSettingActivity.this);
                //友盟统计
                MobclickAgent.onProfileSignOff();

                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(VestSettingActivity.this, "com.quarera.majiabao.login.activity.VestLoginActivity");
                intent.setComponent(componentName);
                intent.setComponent(componentName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                // Also finishes this activity explicitly after starting the login screen.
                finish();
            }
        }, "post", map, "api/User.Account/logout");
    }
}
