package com.quarera.majiabao.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import app.vest.MainTabActivity;
import cn.quarera.zhiyuanhx.ConfigStore;
import com.quarera.majiabao.R;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.fragment.VestHomeFragment;
import com.quarera.majiabao.nearby.fragment.VestNearbyFragment;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTabActivityTest extends ServerTestBase {

    private Fragment shownTab(MainTabActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void firstTabFollowsHomeGameUrl() throws Exception {
        signIn("seed-device");
        ConfigStore.getInstance().putString("home_game_url", server.baseUrl() + "protocol/game");
        MainTabActivity home = Robolectric.setupActivity(MainTabActivity.class);
        assertTrue(((RadioButton) home.findViewById(R.id.rbt_one)).isChecked());
        assertTrue(shownTab(home) instanceof VestHomeFragment);

        ConfigStore.getInstance().putString("home_game_url", "0");
        MainTabActivity nearby = Robolectric.setupActivity(MainTabActivity.class);
        assertFalse(((RadioButton) nearby.findViewById(R.id.rbt_one)).isChecked());
        assertTrue(((RadioButton) nearby.findViewById(R.id.rbt_two)).isChecked());
        assertTrue(shownTab(nearby) instanceof VestNearbyFragment);
    }
}
