package com.quarera.majiabao.nearby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.vest.MainTabActivity;
import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.QuickAdapter;
import com.ms.banner.Banner;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.nearby.activity.VestPersonDataActivity;
import java.net.ServerSocket;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NearbyTest extends ServerTestBase {
    ActivityController<MainTabActivity> c;
    MainTabActivity a;
    static final int ALL = R.id.rcy_nearby, TOP = R.id.rcy_top;

    void open() {
        c = Robolectric.buildActivity(MainTabActivity.class).setup();
        a = c.get();
    }

    <T extends View> T v(int id) { return a.findViewById(id); }

    QuickAdapter<?> ad(int id) { return (QuickAdapter<?>) ((RecyclerView) v(id)).getAdapter(); }

    String att(int i) { return ((com.quarera.majiabao.nearby.bean.NearbyBean) ad(ALL).getItem(i)).getIs_attention(); }

    View row(int id, int i) {
        RecyclerView rv = v(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 2000, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String t(View v) { return ((TextView) v).getText().toString(); }

    static String tx(View p, int id) { return t(p.findViewById(id)); }

    Intent next() { return shadowOf(a).getNextStartedActivity(); }

    void loaded() { await(() -> ad(ALL).getItemCount() == 3 && ad(TOP).getItemCount() == 2); }

    @Test
    public void listsShowCategoriesRefetchOnResumeAndShowErrors() throws Exception {
        open();
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        signIn("seed-device");
        c.pause().resume();
        loaded();
        assertEquals("阿泽", tx(row(ALL, 0), R.id.tv_nickname));
        assertEquals("七七", tx(row(TOP, 1), R.id.tv_nickname));
    }

    @Test
    public void rowTapOpensProfile() throws Exception {
        signIn("seed-device");
        open();
        loaded();
        row(ALL, 1).performClick();
        assertEquals("1003", next().getStringExtra("user_uid"));
        row(TOP, 0).performClick();
        VestPersonDataActivity p = Robolectric.buildActivity(VestPersonDataActivity.class, next()).setup().get();
        await(() -> "大熊".equals(tx(p.getWindow().getDecorView(), R.id.tv_nickname)));
    }

    @Test
    public void followIconFollowsAndUnfollowsTheTappedRows() throws Exception {
        signIn("seed-device");
        open();
        loaded();
        row(ALL, 2).findViewById(R.id.iv_follow).performClick();
        row(ALL, 0).findViewById(R.id.iv_follow).performClick();
        await(() -> server.follows("1001").toString().equals("[1003, 1004]") && "2".equals(att(0)));
        assertEquals("1", att(2));
        ImageView icon = row(ALL, 2).findViewById(R.id.iv_follow);
        assertEquals(R.mipmap.icon_nearby_followed_vest, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bannersTurnOrFallBackToFloatings() throws Exception {
        open();
        Banner b = v(R.id.banner);
        await(() -> b.getChildCount() == 3);
        assertEquals("1/2", t(b.getChildAt(2)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2/2", t(b.getChildAt(2)));

        ServerSocket dead = new ServerSocket(0);
        ConfigStore.getInstance().putString("api_base_url", "http://127.0.0.1:" + dead.getLocalPort() + "/");
        open();
        ConfigStore.getInstance().putString("api_base_url", server.baseUrl());
        dead.close();
        Banner f = v(R.id.hb_iv);
        await(() -> f.getChildCount() > 0);
        assertEquals(View.GONE, v(R.id.banner).getVisibility());
        f.getChildAt(0).performClick();
        await(() -> server.clicks().contains("1:f1"));
    }

    @Test
    public void bannerTapReportsClickAndOpensLink() {
        open();
        Banner b = v(R.id.banner);
        await(() -> b.getChildCount() == 3);
        b.getChildAt(0).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.org/b1", i.getDataString());
        b.getChildAt(1).performClick();
        await(() -> server.clicks().toString().equals("[0:b1, 0:b2]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next());
    }
}
