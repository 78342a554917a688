/*
 * Runs the app end to end under Robolectric against the stub server that ServerTestBase starts. It
 * opens the sign-in screen, accepts the consent dialog and waits for that screen to finish. It
 * then builds the tab screen from the intent sign-in started. Once the nickname is stored and the
 * seeded user "阿泽" appears on screen, it prints every visible text.
 */
package com.quarera.majiabao;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.vest.MainTabActivity;
import cn.quarera.zhiyuanhx.PreferenceStore;
import com.quarera.majiabao.login.activity.VestLoginActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Not a test: the README's start command. Starts the server stand-in and the launcher, signs in and prints the tab screen. */
public class AppStart extends ServerTestBase {

    @Test
    public void start() {
        System.out.println("server stand-in on " + server.baseUrl());
        VestLoginActivity login = Robolectric.setupActivity(VestLoginActivity.class);
        // Accepting the consent dialog shown at launch is what starts the sign-in request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        await(login::isFinishing);
        System.out.println("signed in as user " + PreferenceStore.getInstance().getString("user_uid", ""));
        // The tab screen is built from the intent the login activity started, so whatever extras
        // it carries reach the tabs.
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        await(() -> !PreferenceStore.getInstance().getString("nickName", "").isEmpty());
        // Waits until some shown text contains that nickname, meaning the tab content has loaded
        // from the server.
        await(() -> texts(tabs.getWindow().getDecorView(), new StringBuilder()).indexOf("阿泽") >= 0);
        System.out.println("tab screen shows:\n" + texts(tabs.getWindow().getDecorView(), new StringBuilder()));
    }

    /**
     * Walks the view tree depth first and appends each shown, non-empty TextView's text on its own
     * line, indented by two spaces. The loop condition doubles as the ViewGroup check, so leaf
     * views skip the loop.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
