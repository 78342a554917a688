package com.quarera.majiabao.mine;

import static com.quarera.majiabao.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import app.vest.MainTabActivity;
import cn.quarera.zhiyuanhx.*;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.common.base.BaseActivity;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MineTest extends ServerTestBase {
    String D = "seed-device";
    BaseActivity a;
    ActivityController<? extends BaseActivity> c;

    void mine(String dev) throws Exception {
        signIn(dev);
        c = Robolectric.buildActivity(MainTabActivity.class).setup();
        a = c.get();
        k(rbt_five); await(() -> true);
    }

    void k(int id) { a.findViewById(id).performClick(); }
    String s(View v) { return ((TextView) v).getText().toString(); }

    // nearby has tv_nickname too
    String t(int id) { return s(a.getSupportFragmentManager().findFragmentById(content).getView().findViewById(id)); }
    RecyclerView r(int id) { return a.findViewById(id); }
    int n(int id) { return r(id).getAdapter().getItemCount(); }

    View row(int l, int i, int id) {
        View v = r(l).findViewHolderForAdapterPosition(i).itemView;
        return id == 0 ? v : v.findViewById(id);
    }

    Intent next(String k) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue(i.getComponent().getClassName().endsWith(k)); return i;
    }

    String go(int id, String k, String e) { k(id); return next(k).getStringExtra(e); }
    BaseActivity open(String k) throws Exception {
        Intent i = next(k);
        c = Robolectric.buildActivity((Class<BaseActivity>) Class.forName(i.getComponent().getClassName()), i).setup();
        return a = c.get();
    }

    @Test public void header() throws Exception {
        mine("new");
        await(() -> t(tv_nickname).equals("用户1006"));
        assertEquals("这个人很懒，什么都没留下0", t(tv_sign) + t(tv_fans));
        signIn(D); c.pause().resume();
        await(() -> (t(tv_sign) + t(tv_follow)).equals("喜欢看海2"));
        signIn("new"); k(rbt_two); k(rbt_five);
        await(() -> t(tv_nickname).equals("用户1006"));
    }

    @Test public void photos() throws Exception {
        mine("new");
        await(() -> a.findViewById(rl_no_data_photo).isShown());
        assertEquals("1006", go(rl_no_data_photo, "VestMyPhotosActivity", "user_uid"));
        signIn(D); c.pause().resume();
        await(() -> n(rcy_photo) == 4 && !a.findViewById(rl_no_data_photo).isShown());
        row(rcy_photo, 1, 0).performClick(); assertEquals(1, next(".JO").getIntExtra("position", 0));
        k(rl_photo); open("VestMyPhotosActivity"); await(() -> n(rcy_photo) == 5);
    }

    @Test public void cover() throws Exception {
        mine(D); k(img_cover_bg);
        var p = shadowOf(a).getLastRequestedPermission();
        assertTrue(p.requestedPermissions[0].endsWith("READ_MEDIA_IMAGES"));
        shadowOf(a).getNextStartedActivity();
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[]{0});
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), -1, new Intent().setData(Uri.fromFile(new File("src/main/res/mipmap/ic_launcher.png"))));
        // URL of the last stored object
        await(() -> server.user("1001").get("page_cover").getAsString().endsWith(server.objects().keySet().stream().reduce((x, y) -> y).get()));
    }

    @Test public void fansAndFollows() throws Exception {
        int l = rv_fans_list;
        mine(D);
        await(() -> t(tv_fans).equals("2"));
        k(ll_fans); open("FansAndFollowActivity");
        await(() -> n(l) == 2);
        row(l, 1, head_img).performClick();
        assertEquals("1005", next("VestPersonDataActivity").getStringExtra("user_uid"));
        k(tv_follow); await(() -> row(l, 0, tv_follow).isShown());
        assertTrue(a.<TextView>findViewById(tv_follow).getTextSize() > a.<TextView>findViewById(tv_fans).getTextSize());
        // back from a profile: open tab again
        ((QuickAdapter<?>) r(l).getAdapter()).setNewData(null);
        c.pause().resume(); await(() -> n(l) > 0);
        row(l, 0, tv_follow).performClick(); await(() -> n(l) == 1);
        row(l, 0, tv_follow).performClick(); await(() -> a.findViewById(img_no_data).isShown());
        assertEquals(R.mipmap.bg_default_mine_follow_no_data_vest, shadowOf(a.<ImageView>findViewById(img_no_data).getDrawable()).getCreatedFromResId());
    }

    Switch sw() throws Exception {
        mine(D); k(rl_mine_setting);
        return open("VestSettingActivity").findViewById(switch_open);
    }

    @Test public void settings() throws Exception {
        Switch sw = sw(); assertTrue(sw.isChecked());
        sw.performClick();
        assertTrue(go(ll_user_agreement, "VestWebViewActivity", "url").contains("register"));
        assertTrue(go(ll_privacy, "VestWebViewActivity", "url").endsWith("=vest"));
        assertEquals("0", go(ll_teens, ".KV", "teen_type"));
        k(ll_feedback); open("VestFeedbackActivity");
        ((EditText) a.findViewById(edt_content)).setText("好");
        k(tv_submit); await(() -> server.feedbacks().contains("好"));
        leave(tv_logout); assertNull(server.tokenOf("1001"));
        leave(ll_cancel_account); assertNull(server.user("1001"));
    }

    void leave(int id) throws Exception {
        assertFalse(sw().isChecked());
        k(id); ShadowDialog.getLatestDialog().findViewById(img_dialog_report).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(0x10008000, next("VestLoginActivity").getFlags()); // NEW_TASK | CLEAR_TASK
        assertNull(PreferenceStore.getInstance().getString("user_uid", null));
    }

    @Test public void myMoments() throws Exception {
        mine(D); k(rl_mine_moment); open("VestMineMomentActivity");
        await(() -> n(rcy_moment) == 1);
        row(rcy_moment, 0, 0).performClick(); next("VideoDetailActivity");
    }
}
