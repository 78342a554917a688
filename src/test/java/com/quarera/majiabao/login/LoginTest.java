package com.quarera.majiabao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import app.vest.MainTabActivity;
import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.PreferenceStore;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.login.activity.VestLoginActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends ServerTestBase {

    @Test
    public void newUserSignsInAndLandsOnTabsWithOwnProfile() {
        VestLoginActivity login = Robolectric.setupActivity(VestLoginActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_ok).performClick();
        await(login::isFinishing);
        String uid = PreferenceStore.getInstance().getString("user_uid", "");
        assertEquals(server.tokenOf(uid), PreferenceStore.getInstance().getString("token", ""));
        assertEquals("[学生,程序员,设计师,教师,医生,销售]", ConfigStore.getInstance().getList("professions_data", String.class).toString().replace(" ", ""));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(MainTabActivity.class, next).setup();
        await(() -> ("用户" + uid).equals(PreferenceStore.getInstance().getString("nickName", "")));
    }

    @Test
    public void cancelOnlyClosesConsentAndSignedInUserGoesStraightOn() throws Exception {
        VestLoginActivity login = Robolectric.setupActivity(VestLoginActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_cancel).performClick();
        assertFalse(consent.isShowing());
        assertFalse(login.isFinishing());
        assertEquals("", PreferenceStore.getInstance().getString("user_uid", ""));

        signIn("seed-device");
        VestLoginActivity again = Robolectric.setupActivity(VestLoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MainTabActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
