/*
 * Decides at start whether the user is signed in by checking for a stored "token". Without one, it
 * shows the terms dialog; confirming it signs in with a device ID kept in ConfigStore, and a
 * random UUID is created on first use. A successful sign-in stores "user_uid" and "token", then
 * fetches the server config into ConfigStore. Only after that does it open MainTabActivity and
 * finish, so the tabs find their settings in place. The loading dialog stays up from sign-in until
 * the config answer or a failure.
 */
package com.quarera.majiabao.login.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.base.BaseBean;
import com.quarera.majiabao.login.R;
import com.quarera.majiabao.login.config.LoginConfigDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.vest.MainTabActivity;
import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.PreferenceStore;
import cn.quarera.zhiyuanhx.RequestCallback;

/**
 * The launcher. A signed-in user goes straight on to the tabs; anyone else agrees to the terms in
 * LoginConfigDialog and signs in with this device, then the app's config is loaded.
 */
public class VestLoginActivity extends BaseActivity {
    private LoginConfigDialog configDialog;

    @Override
    public int initContentView() {
        return R.layout.activity_login_vest;
    }

    @Override
    public void initView() {
        super.initView();
        configDialog = new LoginConfigDialog(this);
        // The button shows the same dialog again, with the same sign-in action on confirm.
        findViewById(R.id.tv_login).setOnClickListener(v -> configDialog.showDialog(ok -> signIn()));
    }

    @Override
    public void initData() {
        super.initData();
        if (!TextUtils.isEmpty(PreferenceStore.getInstance().getString("token", ""))) {
            openTabs();
        } else {
            configDialog.showDialog(ok -> signIn());
        }
    }

    private void signIn() {
        ConfigStore config = ConfigStore.getInstance();
        String deviceId = config.getString("device_id", "");
        // The ID is created once and then reused, so later sign-ins send the same device ID.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            config.putString("device_id", deviceId);
        }
        Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        showLoadingDialog();
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                BaseBean<JsonObject> bean = parse(o);
                // A code of "0" means success; any other code shows the server's message and keeps
                // the user on this screen.
                if ("0".equals(bean.getCode())) {
                    PreferenceStore.getInstance().putString("user_uid", bean.getData().get("uid").getAsString());
                    PreferenceStore.getInstance().putString("token", bean.getData().get("token").getAsString());
                    loadConfig();
                } else {
                    fail(bean.getMsg());
                }
            }

            @Override
            public void onFail(Object o) {
                fail("登录失败");
            }
        }, "post", params, "api/User.Login/login");
    }

    /**
     * Stores the server's settings (lists as JSON) before the tabs read them.
     */
    private void loadConfig() {
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                BaseBean<JsonObject> bean = parse(o);
                // Settings are stored only for code "0", but the tabs open whatever the code is.
                if ("0".equals(bean.getCode())) {
                    for (Map.Entry<String, JsonElement> entry : bean.getData().entrySet()) {
                        JsonElement value = entry.getValue();
                        // Strings, numbers and booleans are stored as their text, and objects and
                        // arrays as JSON text; for example, {"a":1,"b":[2]} stores "1" under a and
                        // "[2]" under b.
                        ConfigStore.getInstance().putString(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                }
                hideLoadingDialog();
                configDialog.dismissDialog();
                openTabs();
            }

            @Override
            public void onFail(Object o) {
                fail("配置加载失败");
            }
        }, "post", new HashMap<String, String>(), "api/Home.Config/getConfig");
    }

    /**
     * Reads the response string into a BaseBean whose data stays a raw JsonObject, so each caller
     * picks out its own fields.
     */
    private BaseBean<JsonObject> parse(Object o) {
        return new Gson().fromJson((String) o, new TypeToken<BaseBean<JsonObject>>() {
        }.getType());
    }

    private void fail(String msg) {
        hideLoadingDialog();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void openTabs() {
        startActivity(new Intent(this, MainTabActivity.class));
        // Finishing removes the login screen, so going back from the tabs does not return here.
        finish();
    }
}
