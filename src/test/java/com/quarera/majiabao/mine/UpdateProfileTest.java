/*
 * Checks the profile edit screen of the seed user (uid 1001) against the test server. Each test
 * signs in, builds VestUpdateActivity and waits for its first answers, then edits a field through
 * a row click and its dialog, and checks both the shown text and the server's stored user. Dialog
 * views are found through the latest Robolectric dialog, by id or, in the picker dialogs, by child
 * positions under the content view. An image counts as shown only when the Glide request kept in
 * the view's tag has completed with the server's current URL as its model.
 */
package com.quarera.majiabao.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.PreferenceStore;
import com.bumptech.glide.request.Request;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.mine.activity.VestSelectAvatarActivity;
import com.quarera.majiabao.mine.activity.VestUpdateActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class UpdateProfileTest extends ServerTestBase {
    private ActivityController<VestUpdateActivity> controller;
    private VestUpdateActivity activity;

    private void openProfile() throws Exception {
        signIn("seed-device");
        controller = Robolectric.buildActivity(VestUpdateActivity.class).setup();
        activity = controller.get();
        awaitAnswers();
    }

    private String textOf(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void clickView(int id) {
        activity.findViewById(id).performClick();
    }

    private static <T extends View> T dialogView(int id) {
        // Only the most recently shown dialog is searched, so the row's dialog must be opened just
        // before.
        return getLatestDialog().findViewById(id);
    }

    /** A view of a picker dialog, which has no ids, by its child positions under the content. */
    private static View pickerView(int... childPositions) {
        View view = dialogView(android.R.id.content);
        for (int position : childPositions) {
            // Each position steps one level down; a position past the last child gives null, and
            // the next cast or call then fails.
            view = ((ViewGroup) view).getChildAt(position);
        }
        return view;
    }

    private String serverField(String field) {
        return server.user("1001").get(field).getAsString();
    }

    private boolean showsServerImage(int imageId, String field) {
        // Glide keeps its Request in the target view's tag, and a null tag means no load has
        // started yet.
        Request request = (Request) activity.findViewById(imageId).getTag();
        // The request's model field is read by reflection and compared with the server's URL
        // string, so a completed load of an earlier image does not count.
        return request != null && request.isComplete() && serverField(field).equals(ReflectionHelpers.getField(request, "model"));
    }

    @Test
    public void showsOwnProfileAndReloadsOnResume() throws Exception {
        openProfile();
        assertEquals("女", textOf(R.id.tv_update_sex));
        assertEquals("喜欢看海", textOf(R.id.tv_update_sign));
        assertEquals("杭州", textOf(R.id.tv_update_city));
        assertEquals("旅行", textOf(R.id.tv_update_hobby));
        assertEquals("设计师", textOf(R.id.tv_update_profession));
        // The time row shows the age, taken from the server's age field.
        assertEquals(serverField("age"), textOf(R.id.tv_update_time));
        await(() -> showsServerImage(R.id.img_update_head, "avatar"));
        await(() -> showsServerImage(R.id.img_update_cover, "page_cover"));
        // The profile is loaded for the uid in preferences: switching it to 1002 and resuming
        // shows another user's nickname and sex.
        PreferenceStore.getInstance().putString("user_uid", "1002");
        controller.pause().resume();
        await(() -> "阿泽".equals(textOf(R.id.tv_update_nickname)));
        assertEquals("男", textOf(R.id.tv_update_sex));
    }

    private void typeInDialog(int rowId, String text) {
        clickView(rowId);
        // The confirm button stays disabled while the input is empty.
        assertFalse(dialogView(R.id.tv_yes).isEnabled());
        ((TextView) dialogView(R.id.edt_msg_content)).setText(text);
        dialogView(R.id.tv_yes).performClick();
    }

    @Test
    public void nicknameAndSignatureAreCutToTheirLimits() throws Exception {
        openProfile();
        // Seven characters are cut to the first six.
        typeInDialog(R.id.ll_update_nickname, "一二三四五六七");
        await(() -> "一二三四五六".equals(textOf(R.id.tv_update_nickname)));
        // Thirty characters are kept and the extra 31st is dropped, both on screen and on the
        // server.
        String signature = "签".repeat(30);
        typeInDialog(R.id.rl_update_sign, signature + "多");
        await(() -> signature.equals(textOf(R.id.tv_update_sign)));
        assertEquals(signature, serverField("text_signature"));
        // A blank nickname is refused with a toast, and the server keeps the earlier six-character
        // name.
        typeInDialog(R.id.ll_update_nickname, " ");
        await(() -> "昵称不能为空".equals(getTextOfLatestToast()));
        assertEquals("一二三四五六", serverField("nickname"));
    }

    private NumberPicker dateColumn(int column) {
        // The date columns sit at child path 0,1 under the content, in the order year, month, day.
        return (NumberPicker) pickerView(0, 1, column);
    }

    private int[] dateOnPicker() {
        return new int[]{dateColumn(0).getValue(), dateColumn(1).getValue(), dateColumn(2).getValue()};
    }

    @Test
    public void birthdayPickerOpensOnTodayThenOnThePickedDate() throws Exception {
        openProfile();
        clickView(R.id.ll_update_time);
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1 to match the picker's 1-based month column.
        assertArrayEquals(new int[]{year, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)}, dateOnPicker());
        int[] birthday = {2000, 2, 3};
        for (int column = 0; column < 3; column++) {
            dateColumn(column).setValue(birthday[column]);
        }
        // Child path 0,0,2 is the confirm control.
        pickerView(0, 0, 2).performClick();
        // The row shows this year minus 2000, while the server stores the full date as 2000-02-03
        // with a zero-padded month and day.
        assertEquals(String.valueOf(year - 2000), textOf(R.id.tv_update_time));
        await(() -> "2000-02-03".equals(serverField("birthday")));
        clickView(R.id.ll_update_time);
        // Reopening starts on the saved date, not on today.
        assertArrayEquals(birthday, dateOnPicker());
    }

    @Test
    public void sexIsSetAtOnceAndSent() throws Exception {
        openProfile();
        clickView(R.id.ll_update_sex);
        dialogView(R.id.lnly_man).performClick();
        dialogView(R.id.tv_yes).performClick();
        // The text changes as soon as the dialog is confirmed, before the success toast, and the
        // server stores 男 as "1".
        assertEquals("男", textOf(R.id.tv_update_sex));
        await(() -> "更新成功".equals(getTextOfLatestToast()));
        assertEquals("1", serverField("sex"));
    }

    @Test
    public void professionAndHobbyAreChosenFromTheConfig() throws Exception {
        openProfile();
        clickView(R.id.ll_update_hobby);
        // With no choice lists in the config, tapping the row opens no dialog.
        assertNull(getLatestDialog());
        for (String key : new String[]{"professions_data", "hobby_data"}) {
            // Copies the server's choice lists into the local config so the dialogs can be built.
            ConfigStore.getInstance().putString(key, server.config().get(key));
        }
        for (int rowId : new int[]{R.id.ll_update_profession, R.id.ll_update_hobby}) {
            clickView(rowId);
            RecyclerView choices = dialogView(R.id.rcy_content);
            // MeasureSpec 0 is UNSPECIFIED with no size; the layout then gives the grid room to
            // bind holders.
            choices.measure(0, 0);
            choices.layout(0, 0, 900, 900);
            assertEquals(3, ((GridLayoutManager) choices.getLayoutManager()).getSpanCount());
            assertEquals(6, choices.getAdapter().getItemCount());
            // Position 4, the fifth of six choices in a three-column grid, is picked in both
            // dialogs and confirmed with tv_config.
            choices.findViewHolderForAdapterPosition(4).itemView.performClick();
            dialogView(R.id.tv_config).performClick();
        }
        // Both updates are sent, so the test waits until the server holds both values.
        await(() -> "医生".equals(serverField("profession")) && "美食".equals(serverField("hobby")));
        assertEquals("医生", textOf(R.id.tv_update_profession));
        assertEquals("美食", textOf(R.id.tv_update_hobby));
    }

    @Test
    public void pickedCityIsShownAndSent() throws Exception {
        openProfile();
        clickView(R.id.ll_update_city);
        await(() -> getLatestDialog() != null);
        // Clicks child path 0,1 of the city dialog, which picks the city checked below.
        pickerView(0, 1).performClick();
        assertEquals("北京", textOf(R.id.tv_update_city));
        await(() -> "北京".equals(serverField("city")));
        // After resume, the reloaded profile still shows the picked city.
        controller.pause().resume();
        await(() -> "北京".equals(textOf(R.id.tv_update_city)));
    }

    private void pickImage(Activity screen, int rowId) throws Exception {
        // Granting the permission in advance keeps the tap from asking for it, so the tap starts
        // the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        screen.findViewById(rowId).performClick();
        File picture = File.createTempFile("picture", ".png");
        // Writes the bytes of the first object the server already stores, so the upload carries
        // image bytes.
        Files.write(picture.toPath(), server.objects().values().iterator().next());
        // Answers the picker that was started for a result with the temporary file's URI.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void avatarIsUploadedAndShownOnReturn() throws Exception {
        openProfile();
        clickView(R.id.ll_update_head);
        Intent selectAvatar = shadowOf(activity).getNextStartedActivity();
        // The avatar screen is built from the intent the row started, and the image is picked
        // there.
        VestSelectAvatarActivity avatarScreen = Robolectric.buildActivity(VestSelectAvatarActivity.class, selectAvatar).setup().get();
        pickImage(avatarScreen, R.id.tv_select);
        // That screen finishes after its upload, and the edit screen then reloads on resume.
        await(avatarScreen::isFinishing);
        controller.pause().resume();
        await(() -> serverField("avatar").contains("/images/") && showsServerImage(R.id.img_update_head, "avatar"));
    }

    @Test
    public void coverIsUploadedAndShown() throws Exception {
        openProfile();
        pickImage(activity, R.id.rl_update_cover);
        await(() -> serverField("page_cover").contains("/images/") && showsServerImage(R.id.img_update_cover, "page_cover"));
    }
}
