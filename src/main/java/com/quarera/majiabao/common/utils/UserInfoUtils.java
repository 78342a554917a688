/*
 * Writes four profile fields of a UserInfoBean into the shared PreferenceStore under fixed keys;
 * other screens read them back by the same keys, for example "user_avator" for the avatar image
 * URL.
 */
package com.quarera.majiabao.common.utils;

import com.quarera.majiabao.common.bean.UserInfoBean;

import cn.quarera.zhiyuanhx.PreferenceStore;

/**
 * Keeps the signed-in user's profile where the dialogs read it.
 */
public class UserInfoUtils {
    private static final UserInfoUtils INSTANCE = new UserInfoUtils();

    public static UserInfoUtils getInstance() {
        return INSTANCE;
    }

    public void saveUserInfo(UserInfoBean bean) {
        PreferenceStore store = PreferenceStore.getInstance();
        store.putString("user_avator", bean.getAvatar());
        store.putString("nickName", bean.getNickname());
        store.putString("user_age", bean.getAge());
        store.putString("gender", bean.getSex());
    }
}
