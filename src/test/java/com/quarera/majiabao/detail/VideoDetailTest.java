/*
 * Tests the video detail screen against the stub server. Each case signs in as the seeded user
 * 1001 and takes a moment from the server's list. It sets that moment's is_love, converts it to a
 * MapVideoBean extra and builds the activity. The cases cover rendering, tap-to-pause playback,
 * love toggling and the server's count, the comment panel, the more menu, and publish validation
 * on AddGameActivity.
 */
package com.quarera.majiabao.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import app.vest.AddGameActivity;
import app.vest.VideoDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quarera.majiabao.R;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.bean.MapVideoBean;
import com.quarera.majiabao.common.activity.VestComplainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class VideoDetailTest extends ServerTestBase {
    /** Positions in server.moments(): m2 by 1002, then m1 by the signed-in 1001. */
    private static final int OTHERS_MOMENT = 1;
    /**
     * The signed-in user's own moment.
     */
    private static final int OWN_MOMENT = 2;
    private Activity activity;

    /**
     * Signs in again on every call, so a second openMoment within one test keeps the same user.
     */
    private void openMoment(int position, String isLove) throws Exception {
        signIn("seed-device");
        JsonObject moment = server.moments().get(position);
        // Setting is_love before conversion lets each test choose the screen's starting love
        // state.
        moment.addProperty("is_love", isLove);
        Intent intent = new Intent().putExtra("bean", new Gson().fromJson(moment, MapVideoBean.class));
        activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String textOf(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void clickView(int id) {
        view(id).performClick();
    }

    private boolean playing() {
        return ((VideoView) view(R.id.videoView)).isPlaying();
    }

    private void assertPaused() {
        assertFalse(playing());
        assertEquals(View.VISIBLE, view(R.id.img_video_push).getVisibility());
    }

    private void assertPlaying() {
        assertTrue(playing());
        assertEquals(View.GONE, view(R.id.img_video_push).getVisibility());
    }

    @Test
    public void showsTheMomentAndPlaysItInALoop() throws Exception {
        openMoment(OTHERS_MOMENT, "0");
        assertEquals("阿泽", textOf(R.id.tv_nickname));
        assertEquals("新拍的街景", textOf(R.id.tv_content));
        assertEquals("1", textOf(R.id.tv_video_love));
        assertEquals("2", textOf(R.id.tv_video_moment));
        assertEquals(server.user("1002").get("age").getAsString(), textOf(R.id.tv_age));
        assertEquals(R.drawable.bg_person_man, shadowOf(view(R.id.ll_sex_age).getBackground()).getCreatedFromResId());
        // Robolectric's MediaPlayer needs media info registered for a data source before prepare.
        // A player is prepared by hand and handed to the VideoView's prepared listener, which must
        // start it and make it loop.
        ShadowMediaPlayer.addMediaInfo(toDataSource("video"), new ShadowMediaPlayer.MediaInfo());
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("video");
        player.prepare();
        shadowOf((VideoView) view(R.id.videoView)).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // Each tap on the video toggles pause and play. Pausing shows the play overlay, and
        // tapping the overlay resumes playback.
        clickView(R.id.videoView);
        assertPaused();
        clickView(R.id.videoView);
        assertPlaying();
        clickView(R.id.videoView);
        assertPaused();
        clickView(R.id.img_video_push);
        assertPlaying();
    }

    @Test
    public void loveStartsFromIsLoveAndToggles() throws Exception {
        // Starting from is_love "1", the first tap shows 0 and the second shows 1. Each change
        // goes through the server, hence the waits, and the server's love_count ends at 1.
        openMoment(OTHERS_MOMENT, "1");
        clickView(R.id.tv_video_love);
        await(() -> textOf(R.id.tv_video_love).equals("0"));
        clickView(R.id.tv_video_love);
        await(() -> textOf(R.id.tv_video_love).equals("1"));
        assertEquals("1", server.moments().get(OTHERS_MOMENT).get("love_count").getAsString());
    }

    private int commentPanelAfterTouchAt(int y) {
        // From the assertions below, a touch at y 400 lands inside the panel and keeps it shown,
        // while one at y 5 falls outside and closes it.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        return view(R.id.rl_content).getVisibility();
    }

    @Test
    public void commentPanelShowsCommentsAndClosesOnTouchOutside() throws Exception {
        openMoment(OTHERS_MOMENT, "0");
        clickView(R.id.tv_video_moment);
        ViewGroup comments = (ViewGroup) view(R.id.rcy_moment_common);
        // The comments load from the server after the panel opens; two rows are expected.
        await(() -> comments.getChildCount() == 2);
        assertEquals("拍得真好", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, commentPanelAfterTouchAt(400));
        assertEquals(View.GONE, commentPanelAfterTouchAt(5));
    }

    /** Taps the author's head, then the more menu's item; returns the screen the head opened. */
    private Intent tapHeadThenMoreItem(String itemText) {
        // The intent started by the head tap is captured before the menu opens. On the user's own
        // moment the head opens nothing, so the result is null.
        clickView(R.id.img_head);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        clickView(R.id.img_video_more);
        TextView item = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_report);
        assertEquals(itemText, item.getText().toString());
        item.performClick();
        return opened;
    }

    @Test
    public void moreDeletesOwnMomentOrReportsAnothers() throws Exception {
        openMoment(OWN_MOMENT, "0");
        assertNull(tapHeadThenMoreItem("删除"));
        // Deleting finishes the screen. Positions 0 to 2 existed, so the server keeps two moments.
        await(() -> activity.isFinishing());
        assertEquals(2, server.moments().size());
        openMoment(OTHERS_MOMENT, "0");
        assertEquals("1002", tapHeadThenMoreItem("举报").getStringExtra("user_uid"));
        // The report item started the complaint screen. It is built from that intent and
        // submitted, and the stub server records the report with to_uid 1002.
        Intent report = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(VestComplainActivity.class, report).setup().get();
        ((TextView) view(R.id.edt_content)).setText("spam");
        clickView(R.id.tv_submit);
        await(() -> server.reports().size() == 1);
        assertEquals("1002", server.reports().get(0).get("to_uid").getAsString());
    }

    private void saveText(String text) {
        ((TextView) view(R.id.edit_text)).setText(text);
        clickView(R.id.tv_save);
    }

    @Test
    public void publishNeedsText() {
        // Entering text first enables save, so clearing it shows the disabled state. An empty save
        // toasts "内容不能为空" (content must not be empty) and keeps the screen open. Saving "go"
        // toasts "发布成功" (published successfully) and finishes the screen.
        activity = Robolectric.setupActivity(AddGameActivity.class);
        ((TextView) view(R.id.edit_text)).setText("go");
        saveText("");
        assertFalse(view(R.id.tv_save).isEnabled());
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        saveText("go");
        assertTrue(view(R.id.tv_save).isEnabled());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
