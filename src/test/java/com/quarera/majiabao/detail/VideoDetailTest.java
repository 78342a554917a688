package com.quarera.majiabao.detail;

import static com.quarera.majiabao.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import app.vest.*;
import com.google.gson.*;
import com.quarera.majiabao.*;
import com.quarera.majiabao.bean.MapVideoBean;
import com.quarera.majiabao.common.activity.VestComplainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class VideoDetailTest extends ServerTestBase {
    Activity a;

    // 1: m2 by 1002, 2: m1 by the signed-in 1001
    void open(int i, String love) throws Exception {
        signIn("seed-device");
        var m = server.moments().get(i);
        m.addProperty("is_love", love);
        a = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("bean", new Gson().fromJson(m, MapVideoBean.class))).setup().get();
    }

    View v(int id) { return a.findViewById(id); }

    String t(int id) { return ((TextView) v(id)).getText() + ""; }

    void c(int id) { v(id).performClick(); }

    String state(int click) {
        c(click);
        return ((VideoView) v(videoView)).isPlaying() + "" + v(img_video_push).getVisibility();
    }

    @Test
    public void showsAndPlays() throws Exception {
        open(1, "0");
        assertEquals("阿泽新拍的街景12" + server.user("1002").get("age").getAsString(),
                t(tv_nickname) + t(tv_content) + t(tv_video_love) + t(tv_video_moment) + t(tv_age));
        assertEquals(R.drawable.bg_person_man, shadowOf(v(ll_sex_age).getBackground()).getCreatedFromResId());
        ShadowMediaPlayer.addMediaInfo(toDataSource("v"), new ShadowMediaPlayer.MediaInfo());
        var mp = new android.media.MediaPlayer();
        mp.setDataSource("v");
        mp.prepare();
        shadowOf((VideoView) v(videoView)).getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isPlaying() && mp.isLooping());
        assertEquals("false0true8", state(videoView) + state(videoView));
        assertEquals("false0true8", state(videoView) + state(img_video_push));
    }

    @Test
    public void loveFollowsIsLove() throws Exception {
        open(1, "1");
        c(tv_video_love);
        await(() -> t(tv_video_love).equals("0"));
        c(tv_video_love);
        await(() -> t(tv_video_love).equals("1") && server.moments().get(1).get("love_count").getAsString().equals("1"));
    }

    int touch(int y) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, y, 0));
        return v(rl_content).getVisibility();
    }

    @Test
    public void commentPanel() throws Exception {
        open(1, "0");
        c(tv_video_moment);
        ViewGroup rv = (ViewGroup) v(rcy_moment_common);
        await(() -> rv.getChildCount() == 2);
        assertEquals("拍得真好", ((TextView) rv.getChildAt(0).findViewById(tv_content)).getText());
        assertEquals("08", touch(400) + "" + touch(5));
    }

    Intent more(String text) {
        c(img_head);
        Intent head = shadowOf(a).getNextStartedActivity();
        c(img_video_more);
        TextView item = ShadowDialog.getLatestDialog().findViewById(tv_dialog_report);
        assertEquals(text, item.getText());
        item.performClick();
        return head;
    }

    @Test
    public void moreDeletesOwnOrReportsOther() throws Exception {
        open(2, "0");
        assertNull(more("删除"));
        await(() -> a.isFinishing() && server.moments().size() == 2);
        open(1, "0");
        assertEquals("1002", more("举报").getStringExtra("user_uid"));
        a = Robolectric.buildActivity(VestComplainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((TextView) v(edt_content)).setText("spam");
        c(tv_submit);
        await(() -> server.reports().toString().contains("\"to_uid\":\"1002\""));
    }

    String save(String text) {
        ((TextView) v(edit_text)).setText(text);
        c(tv_save);
        return v(tv_save).isEnabled() + ShadowToast.getTextOfLatestToast() + a.isFinishing();
    }

    @Test
    public void publishNeedsText() {
        a = Robolectric.setupActivity(AddGameActivity.class);
        ((TextView) v(edit_text)).setText("go");
        assertEquals("false内容不能为空falsetrue发布成功true", save("") + save("go"));
    }
}
