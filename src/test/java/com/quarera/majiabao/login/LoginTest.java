/*
 * Tests sign-in against the stub server. A new device accepts consent, the server creates user
 * 1006, and the app moves to the tabs. The mine tab then shows "用户1006", and the profession
 * choices match the server's config. Cancelling consent only closes the dialog without creating a
 * user, and an already signed-in user passes straight to the tabs.
 */
package com.quarera.majiabao.login;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.vest.MainTabActivity;
import cn.quarera.zhiyuanhx.QuickAdapter;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.login.activity.VestLoginActivity;
import com.quarera.majiabao.mine.activity.VestUpdateActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends ServerTestBase {

    @Test
    public void newUserSignsInAndLandsOnTabsWithOwnProfile() {
        VestLoginActivity login = Robolectric.setupActivity(VestLoginActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        await(login::isFinishing);
        // A token for 1006 exists only if the server created and signed in that user.
        assertNotNull(server.tokenOf("1006"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        // rbt_five selects the tab whose fragment shows the nickname. Idling lets the fragment
        // transaction commit before its view is read.
        tabs.findViewById(R.id.rbt_five).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View mineTab = tabs.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        TextView nickname = mineTab.findViewById(R.id.tv_nickname);
        // The nickname arrives from the server asynchronously, hence the wait.
        await(() -> "用户1006".equals(nickname.getText().toString()));

        // The server's config came with the sign-in: the profession choices are the server's.
        VestUpdateActivity profile = Robolectric.setupActivity(VestUpdateActivity.class);
        profile.findViewById(R.id.ll_update_profession).performClick();
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.rcy_content);
        QuickAdapter<?> professions = (QuickAdapter<?>) choices.getAdapter();
        assertEquals(asList("学生", "程序员", "设计师", "教师", "医生", "销售"), professions.getData());
    }

    @Test
    public void cancelOnlyClosesConsentAndSignedInUserGoesStraightOn() throws Exception {
        VestLoginActivity login = Robolectric.setupActivity(VestLoginActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_cancel).performClick();
        assertFalse(consent.isShowing());
        assertFalse(login.isFinishing());
        // No user 1006 on the server means cancel sent no sign-in request.
        assertNull(server.user("1006"));

        // With a uid and token stored, the login screen finishes during setup and starts the tabs
        // without showing consent.
        signIn("seed-device");
        VestLoginActivity again = Robolectric.setupActivity(VestLoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MainTabActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
