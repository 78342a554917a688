/*
 * Tests the nearby tab of MainTabActivity: its nearby list of three users and top list of two, the
 * follow icons, and the two banner strips with ids banner and hb_iv. openTabs builds a fresh host
 * and replaces both fields, so a test can build a second host after changing the configured API
 * base URL. Rows are made available by measuring and laying out the RecyclerView, and banner pages
 * are found as the banner's child views with id iv_image.
 */
package com.quarera.majiabao.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.vest.MainTabActivity;
import cn.quarera.zhiyuanhx.ConfigStore;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.nearby.activity.VestPersonDataActivity;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NearbyTest extends ServerTestBase {
    private ActivityController<MainTabActivity> controller;
    private MainTabActivity activity;

    private void openTabs() {
        // No sign-in here: some tests sign in before calling it and one signs in after.
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        activity = controller.get();
    }

    private int rowCount(int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list.getAdapter().getItemCount();
    }

    private void awaitBothLists() {
        await(() -> rowCount(R.id.rcy_nearby) == 3 && rowCount(R.id.rcy_top) == 2);
    }

    private View row(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Measuring with spec 0 (UNSPECIFIED) and laying out on a 2000-pixel square lets the list
        // create holders for the rows these tests read.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int followIconOf(int position) {
        ImageView icon = row(R.id.rcy_nearby, position).findViewById(R.id.iv_follow);
        // The resource id the icon's drawable was created from tells the followed and unfollowed
        // states apart.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The pages the app built into a banner: each its own image view. */
    private List<View> bannerPages(int bannerId) {
        ViewGroup banner = activity.findViewById(bannerId);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getId() == R.id.iv_image) {
                pages.add(banner.getChildAt(i));
            }
        }
        return pages;
    }

    @Test
    public void listsShowTheServersRowsAgainOnResume() throws Exception {
        openTabs();
        // Without a sign-in, a please-log-in toast shows; signing in and resuming then loads both
        // lists.
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        signIn("seed-device");
        controller.pause().resume();
        awaitBothLists();
        assertEquals("阿泽", textOf(row(R.id.rcy_nearby, 0), R.id.tv_nickname));
        assertEquals("七七", textOf(row(R.id.rcy_top, 1), R.id.tv_nickname));
    }

    @Test
    public void rowTapOpensProfile() throws Exception {
        signIn("seed-device");
        openTabs();
        awaitBothLists();
        row(R.id.rcy_nearby, 1).performClick();
        // The second nearby row opens the profile of 1003; the profile screen built from the top
        // row's intent then loads that user's nickname.
        assertEquals("1003", shadowOf(activity).getNextStartedActivity().getStringExtra("user_uid"));
        row(R.id.rcy_top, 0).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        VestPersonDataActivity person = Robolectric.buildActivity(VestPersonDataActivity.class, profile).setup().get();
        await(() -> "大熊".equals(textOf(person.getWindow().getDecorView(), R.id.tv_nickname)));
    }

    @Test
    public void followIconFollowsAndUnfollowsTheTappedRows() throws Exception {
        signIn("seed-device");
        openTabs();
        awaitBothLists();
        // Row 2 is tapped before row 0. After both answers, row 0 shows the plain icon and row 2
        // the followed one, and the server's follow list for 1001 holds 1003 and 1004.
        row(R.id.rcy_nearby, 2).findViewById(R.id.iv_follow).performClick();
        row(R.id.rcy_nearby, 0).findViewById(R.id.iv_follow).performClick();
        // Each answer shows a toast; both answers are in once two have shown.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(R.mipmap.icon_nearby_follow_vest, followIconOf(0));
        assertEquals(R.mipmap.icon_nearby_followed_vest, followIconOf(2));
        assertEquals("[1003, 1004]", server.follows("1001").toString());
    }

    @Test
    public void bannersAndFloatingsShowAndFloatingsStillShowWhenBannersFail() throws Exception {
        openTabs();
        await(() -> bannerPages(R.id.banner).size() == 2);
        await(() -> bannerPages(R.id.hb_iv).size() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());

        // The second host is built while the API base URL points at another local port, so its
        // banner load does not reach the test server. The URL is restored right after; the banner
        // is then gone while the floating strip still shows its page.
        ServerSocket closedServer = new ServerSocket(0);
        ConfigStore.getInstance().putString("api_base_url", "http://127.0.0.1:" + closedServer.getLocalPort() + "/");
        openTabs();
        ConfigStore.getInstance().putString("api_base_url", server.baseUrl());
        closedServer.close();
        await(() -> bannerPages(R.id.hb_iv).size() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
        bannerPages(R.id.hb_iv).get(0).performClick();
        // Clicks are recorded as a type and an id: 1 with f1 for the floating page, and 0 with b1
        // and b2 for the banners.
        await(() -> server.clicks().contains("1:f1"));
    }

    @Test
    public void bannerTapReportsTheClickAndOpensItsLink() {
        openTabs();
        await(() -> bannerPages(R.id.banner).size() == 2);
        bannerPages(R.id.banner).get(0).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The first banner has a link and opens it with ACTION_VIEW.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/b1", link.getDataString());
        bannerPages(R.id.banner).get(1).performClick();
        await(() -> server.clicks().size() == 2);
        assertEquals("[0:b1, 0:b2]", server.clicks().toString());
        // Idling runs any posted work, so a late activity start would show up here; the second
        // banner reports its click but opens nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
