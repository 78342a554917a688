/*
 * Loads one user's profile and fills this screen's header views from the reply. The uid arrives in
 * the "user_uid" extra and is posted as "to_uid" to the user-info endpoint. The parsed
 * UserInfoBean is kept in a field so the more button can open the info dialog with it. Until a
 * reply with code "0" arrives, the field stays null and the more button does nothing.
 */
package com.quarera.majiabao.nearby.activity;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.base.BaseBean;
import com.quarera.majiabao.common.bean.UserInfoBean;
import com.quarera.majiabao.common.view.VestBaseDialog;
import com.quarera.majiabao.nearby.R;

import java.util.HashMap;

import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.RequestCallback;

/**
 * The profile of the user "user_uid"; "more" offers to report or chat with them.
 */
public class VestPersonDataActivity extends BaseActivity {
    /**
     * Null until a reply with code "0" has been handled; the more button's click handler reads it.
     */
    private UserInfoBean userInfo;

    @Override
    public int initContentView() {
        return R.layout.activity_person_data_vest;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        findViewById(R.id.img_more).setOnClickListener(v -> {
            // Taps made before the profile has loaded, or after a failed load, are ignored.
            if (userInfo != null) {
                new VestBaseDialog(this).showInfoDialog(userInfo);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", getIntent().getStringExtra("user_uid"));
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // The callback hands over the body as a plain Object, which is cast to String. It
                // is parsed through a TypeToken so that the generic BaseBean keeps UserInfoBean as
                // its data type.
                BaseBean<UserInfoBean> bean = new Gson().fromJson((String) o, new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType());
                // "0" is the only success code. Any other code, including a missing one, shows the
                // server's message and leaves userInfo null.
                if (!"0".equals(bean.getCode())) {
                    Toast.makeText(VestPersonDataActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                userInfo = bean.getData();
                Glide.with(VestPersonDataActivity.this).load(userInfo.getAvatar()).into((ImageView) findViewById(R.id.img_head));
                ((TextView) findViewById(R.id.tv_nickname)).setText(userInfo.getNickname());
                ((TextView) findViewById(R.id.tv_age)).setText(userInfo.getAge());
                ((ImageView) findViewById(R.id.img_sex)).setImageResource(TextUtils.equals(userInfo.getSex(), "1")
                        ? R.mipmap.icon_sex_man : R.mipmap.icon_sex_woman);
                ((TextView) findViewById(R.id.tv_city)).setText(userInfo.getCity());
                ((TextView) findViewById(R.id.tv_sign)).setText(userInfo.getText_signature());
            }

            // Failures are not reported to the user, and the more button stays inert.
            @Override
            public void onFail(Object o) {
            }
        }, "post", params, "api/User.Info/getInfo");
    }
}
