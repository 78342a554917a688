/*
 * Exercises the mine tab and the screens it opens. Each test signs in as either the seed device
 * (uid 1001, with data) or a new device (uid 1006, empty profile), builds MainTabActivity and
 * clicks the fifth tab button. The controller and activity fields point at the screen currently
 * under test: openNext builds an activity from the last started intent and replaces both, so the
 * click, list and intent helpers that follow act on the new screen. Refreshes are triggered by
 * pausing and resuming the controller or by switching tabs, and results are checked both in views
 * and in the test server's state.
 */
package com.quarera.majiabao.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import app.vest.MainTabActivity;
import app.vest.VideoDetailActivity;
import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.PreferenceStore;
import cn.quarera.zhiyuanhx.QuickAdapter;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.common.activity.VestFeedbackActivity;
import com.quarera.majiabao.common.activity.VestWebViewActivity;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.login.activity.VestLoginActivity;
import com.quarera.majiabao.mine.activity.FansAndFollowActivity;
import com.quarera.majiabao.mine.activity.VestMyPhotosActivity;
import com.quarera.majiabao.mine.activity.VestSettingActivity;
import com.quarera.majiabao.moment.activity.VestMineMomentActivity;
import com.quarera.majiabao.nearby.activity.VestPersonDataActivity;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import swb.zhiyuao.ab.JO;
import swb.zhiyuao.ab.KV;

public class MineTest extends ServerTestBase {
    private static final String SEED_DEVICE = "seed-device";
    private static final String NEW_DEVICE = "new-device";
    /**
     * The screen under test, replaced together with controller by openMineTab and openNext.
     */
    private BaseActivity activity;
    private ActivityController<? extends BaseActivity> controller;

    private void openMineTab(String deviceId) throws Exception {
        signIn(deviceId);
        // setup drives the activity through create, start and resume before the tab click.
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        activity = controller.get();
        clickView(R.id.rbt_five);
        awaitAnswers();
    }

    private void clickView(int id) {
        activity.findViewById(id).performClick();
    }

    /** A text of the mine tab; the hidden nearby tab has views with the same ids. */
    private String mineTabText(int id) {
        View mineTab = activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        return ((TextView) mineTab.findViewById(id)).getText().toString();
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    private int rowCount(int listId) {
        return list(listId).getAdapter().getItemCount();
    }

    private View row(int listId, int position) {
        // No measure or layout is forced here, so this throws if the list has not yet laid out the
        // row.
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent nextStarted(Class<? extends Activity> screen) {
        // Consumes the started intent, so a second call returns the next one or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String extraOfOpened(int clickedId, Class<? extends Activity> screen, String extra) {
        clickView(clickedId);
        return nextStarted(screen).getStringExtra(extra);
    }

    private <T extends BaseActivity> T openNext(Class<T> screen) {
        // Built from the exact intent the previous screen started, so its extras reach the new
        // activity. The fields then switch to the new screen before the test waits for its first
        // answers.
        ActivityController<T> next = Robolectric.buildActivity(screen, nextStarted(screen)).setup();
        controller = next;
        activity = next.get();
        awaitAnswers();
        return next.get();
    }

    @Test
    public void headerShowsOwnProfileAndRefreshes() throws Exception {
        openMineTab(NEW_DEVICE);
        // A new device shows the default name with its uid, the default signature and zero fans.
        await(() -> mineTabText(R.id.tv_nickname).equals("用户1006"));
        assertEquals("这个人很懒，什么都没留下", mineTabText(R.id.tv_sign));
        assertEquals("0", mineTabText(R.id.tv_fans));
        // Changing the signed-in user and resuming shows the header reloads on resume and not only
        // on creation.
        signIn(SEED_DEVICE);
        controller.pause().resume();
        await(() -> mineTabText(R.id.tv_nickname).equals("小鹿"));
        assertEquals("喜欢看海", mineTabText(R.id.tv_sign));
        assertEquals("2", mineTabText(R.id.tv_follow));
        signIn(NEW_DEVICE);
        // Leaving the tab and coming back also reloads it.
        clickView(R.id.rbt_two);
        clickView(R.id.rbt_five);
        await(() -> mineTabText(R.id.tv_nickname).equals("用户1006"));
    }

    @Test
    public void photoStripOpensViewerAndAlbum() throws Exception {
        openMineTab(NEW_DEVICE);
        // With no photos the empty placeholder shows, and tapping it opens the photo screen for
        // the user's own uid.
        await(() -> activity.findViewById(R.id.rl_no_data_photo).isShown());
        assertEquals("1006", extraOfOpened(R.id.rl_no_data_photo, VestMyPhotosActivity.class, "user_uid"));
        signIn(SEED_DEVICE);
        controller.pause().resume();
        await(() -> rowCount(R.id.rcy_photo) == 4);
        assertFalse(activity.findViewById(R.id.rl_no_data_photo).isShown());
        row(R.id.rcy_photo, 1).performClick();
        // The second thumbnail is tapped so that position 1 is distinguishable from the default 0
        // returned for a missing extra.
        assertEquals(1, nextStarted(JO.class).getIntExtra("position", 0));
        clickView(R.id.rl_photo);
        openNext(VestMyPhotosActivity.class);
        // The album screen opened from rl_photo lists five rows, one more than the strip's four.
        await(() -> rowCount(R.id.rcy_photo) == 5);
    }

    @Test
    public void coverTapUploadsThePickedImage() throws Exception {
        openMineTab(SEED_DEVICE);
        clickView(R.id.img_cover_bg);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.permission.READ_MEDIA_IMAGES", request.requestedPermissions[0]);
        // Drains the intent started before the permission answer, so the later
        // getNextStartedActivity returns the image picker.
        shadowOf(activity).getNextStartedActivity();
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        File picture = new File("src/main/res/mipmap/ic_launcher.png");
        // The launcher icon is returned as the picked image, with its file URI as the result data.
        Intent picked = new Intent().setData(Uri.fromFile(picture));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
        // The upload is asynchronous. Once page_cover points under /images/, the stored object at
        // that path (the URL minus the server base) must match the picked file byte for byte.
        await(() -> server.user("1001").get("page_cover").getAsString().contains("/images/"));
        String cover = server.user("1001").get("page_cover").getAsString();
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.objects().get(cover.substring(server.baseUrl().length())));
    }

    @Test
    public void fansAndFollowsOpenProfilesAndUnfollow() throws Exception {
        int listId = R.id.rv_fans_list;
        openMineTab(SEED_DEVICE);
        // The server reports two fans, and the list screen then shows both.
        await(() -> mineTabText(R.id.tv_fans).equals("2"));
        clickView(R.id.ll_fans);
        openNext(FansAndFollowActivity.class);
        await(() -> rowCount(listId) == 2);
        // The head image of the second fan opens that person's profile, with uid 1005.
        row(listId, 1).findViewById(R.id.head_img).performClick();
        assertEquals("1005", nextStarted(VestPersonDataActivity.class).getStringExtra("user_uid"));
        // Switches the list screen to the follow tab, and the selected tab's text is drawn larger
        // than the other tab's.
        clickView(R.id.tv_follow);
        await(() -> row(listId, 0).findViewById(R.id.tv_follow).isShown());
        TextView followTab = activity.findViewById(R.id.tv_follow);
        TextView fansTab = activity.findViewById(R.id.tv_fans);
        assertTrue(followTab.getTextSize() > fansTab.getTextSize());
        // Back from a profile the open tab is loaded again.
        ((QuickAdapter<?>) list(listId).getAdapter()).setNewData(null);
        controller.pause().resume();
        await(() -> rowCount(listId) > 0);
        // Each tap in the follow list unfollows that row and removes it: two rows become one, then
        // none. That shows the follow-specific empty image and leaves the server's follow set for
        // 1001 empty.
        row(listId, 0).findViewById(R.id.tv_follow).performClick();
        await(() -> rowCount(listId) == 1);
        row(listId, 0).findViewById(R.id.tv_follow).performClick();
        await(() -> activity.findViewById(R.id.img_no_data).isShown());
        ImageView noData = activity.findViewById(R.id.img_no_data);
        assertEquals(R.mipmap.bg_default_mine_follow_no_data_vest, shadowOf(noData.getDrawable()).getCreatedFromResId());
        assertTrue(server.follows("1001").isEmpty());
    }

    @Test
    public void followRowOpensTheListWhenTheProfileFailed() throws Exception {
        // Binding port 0 and then closing the socket yields a local port with nothing listening,
        // so every API call, the profile fetch included, fails to connect.
        ServerSocket closedServer = new ServerSocket(0);
        closedServer.close();
        ConfigStore.getInstance().putString("api_base_url", "http://127.0.0.1:" + closedServer.getLocalPort() + "/");
        openMineTab(SEED_DEVICE);
        // Even so, the follow row still opens the list, with data_type 2 for follows.
        assertEquals("2", extraOfOpened(R.id.ll_follow, FansAndFollowActivity.class, "data_type"));
    }

    /**
     * Each call starts from a fresh sign-in and tab host, so a second call shows what the settings
     * screen reads on creation.
     */
    private Switch openSettings() throws Exception {
        openMineTab(SEED_DEVICE);
        clickView(R.id.rl_mine_setting);
        return openNext(VestSettingActivity.class).findViewById(R.id.switch_open);
    }

    /** Confirms the row's dialog, which lands on the sign-in screen with the user's data cleared. */
    private void confirmLeaving(int rowId) throws Exception {
        clickView(rowId);
        // img_dialog_report is the confirm control in the dialog that both leaving rows open.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_dialog_report).performClick();
        // The sign-in screen starts only after a server answer, so the test waits for it before
        // consuming the intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent signInScreen = nextStarted(VestLoginActivity.class);
        // Exactly these two flags: a new task that clears the old back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, signInScreen.getFlags());
        assertNull(PreferenceStore.getInstance().getString("user_uid", null));
    }

    @Test
    public void settingsRowsDoTheirJobs() throws Exception {
        Switch settingSwitch = openSettings();
        // The switch starts checked; after one tap, a later settings screen shows it unchecked, so
        // the choice persists.
        assertTrue(settingSwitch.isChecked());
        settingSwitch.performClick();
        // Each link row opens the web view with its full URL, including the appName query; the
        // privacy link also carries the package name.
        assertEquals("http://portal-one.example/protocol/android_register.php?appName=马甲",
                extraOfOpened(R.id.ll_user_agreement, VestWebViewActivity.class, "url"));
        assertEquals("http://portal-two.example/protocol/android_privacyguimeng.php?appName=马甲&package_name=vest",
                extraOfOpened(R.id.ll_privacy, VestWebViewActivity.class, "url"));
        // The teens row opens KV with teen_type "0".
        assertEquals("0", extraOfOpened(R.id.ll_teens, KV.class, "teen_type"));
        clickView(R.id.ll_feedback);
        openNext(VestFeedbackActivity.class);
        ((EditText) activity.findViewById(R.id.edt_content)).setText("好");
        clickView(R.id.tv_submit);
        await(() -> server.feedbacks().contains("好"));
        assertFalse(openSettings().isChecked());
        // Logging out drops the server token of 1001; cancelling the account then removes the user
        // record itself.
        confirmLeaving(R.id.tv_logout);
        assertNull(server.tokenOf("1001"));
        openSettings();
        confirmLeaving(R.id.ll_cancel_account);
        assertNull(server.user("1001"));
    }

    @Test
    public void myMomentsOpenTheVideo() throws Exception {
        openMineTab(SEED_DEVICE);
        clickView(R.id.rl_mine_moment);
        openNext(VestMineMomentActivity.class);
        await(() -> rowCount(R.id.rcy_moment) == 1);
        row(R.id.rcy_moment, 0).performClick();
        // nextStarted asserts the target class, and that is the check here.
        nextStarted(VideoDetailActivity.class);
    }
}
