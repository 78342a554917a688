/*
 * Tests VestBaseDialog and LoginConfigDialog on an AddGameActivity. Each step opens a dialog and
 * acts on its views through ShadowDialog's latest dialog. It then checks the callbacks counted in
 * clicks, the text handed to updateListener, whether the dialog still shows, and which screens
 * were started. Because the helpers always look up the latest dialog, each check refers to the
 * dialog opened just before it.
 */
package com.quarera.majiabao.detail;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.vest.AddGameActivity;
import com.google.gson.Gson;
import com.quarera.majiabao.R;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.common.activity.VestComplainActivity;
import com.quarera.majiabao.common.activity.VestWebViewActivity;
import com.quarera.majiabao.common.bean.UserInfoBean;
import com.quarera.majiabao.common.utils.UserInfoUtils;
import com.quarera.majiabao.common.view.VestBaseDialog;
import com.quarera.majiabao.login.config.LoginConfigDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import swb.zhiyuao.ab.GY;

public class DialogsTest extends ServerTestBase {
    /**
     * Built during field initialization, so each test instance gets its own activity and dialog,
     * and clicks starts at 0.
     */
    private final AddGameActivity activity = Robolectric.setupActivity(AddGameActivity.class);
    private final VestBaseDialog dialog = new VestBaseDialog(activity);
    /**
     * Counts calls to clickListener and to the permission callback. The count runs across a single
     * test method, which is why the expected values climb 1, 2, 3, 4.
     */
    private int clicks;
    private String message;
    private final View.OnClickListener clickListener = view -> clicks++;
    /**
     * Holds the last text a dialog handed back.
     */
    private final VestBaseDialog.UpdateListener updateListener = text -> message = text;

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String textOf(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    private static void clickView(int id) {
        dialogView(id).performClick();
    }

    private static void typeText(int id, String text) {
        ((TextView) dialogView(id)).setText(text);
    }

    private static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so successive calls check started
     * screens in order.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void actionDialogsCallBackAndClose() {
        // OK calls back but leaves the dialog open; only cancel closes it.
        dialog.showPermissionDialog("需要读取相册", () -> clicks++);
        assertEquals("需要读取相册", textOf(R.id.tv_message));
        clickView(R.id.tv_ok);
        assertEquals(1, clicks);
        assertTrue(dialogShowing());
        clickView(R.id.tv_cancel);
        assertFalse(dialogShowing());

        int[] icons = {R.mipmap.icon_dialog_report_vest, R.mipmap.icon_dialog_del_vest, R.mipmap.icon_dialog_out_vest,
                R.mipmap.icon_dialog_cancel_vest, R.mipmap.icon_dialog_del_all_vest};
        // Types 1 to 5 map to the icons in array order. Each pass opens a new bottom dialog, so
        // the clicks after the loop act on the type-5 dialog.
        for (int type = 1; type <= icons.length; type++) {
            dialog.showBottomDialog(type, clickListener);
            ImageView icon = (ImageView) dialogView(R.id.img_dialog_report);
            assertEquals("type " + type, icons[type - 1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        clickView(R.id.img_dialog_report);
        // Two, because the permission OK already counted one.
        assertEquals(2, clicks);
        clickView(R.id.tv_dialog_cancel);
        assertFalse(dialogShowing());

        dialog.showCommonDialog("确定吗", clickListener);
        assertEquals("确定吗", textOf(R.id.tv_tips));
        clickView(R.id.tv_dialog_report);
        assertEquals(3, clicks);
        clickView(R.id.tv_dialog_cancel);
        assertFalse(dialogShowing());

        dialog.showChatDelDialog(clickListener);
        clickView(R.id.tv_dialog_config);
        assertEquals(4, clicks);
        clickView(R.id.tv_dialog_cancel);
        assertFalse(dialogShowing());
    }

    @Test
    public void inputDialogsHandBackTheChoice() {
        // Type 1 is the nickname dialog, whose confirm button starts disabled. Seven typed
        // characters come back as six, the same limit shown later by the "3/6" counter.
        dialog.showOnTagDialog(1, updateListener);
        assertEquals("昵称", textOf(R.id.tv_title));
        assertFalse(dialogView(R.id.tv_yes).isEnabled());
        typeText(R.id.edt_msg_content, "abcdefg");
        clickView(R.id.tv_yes);
        assertEquals("abcdef", message);
        assertFalse(dialogShowing());

        dialog.showSexDialog(updateListener);
        clickView(R.id.lnly_women);
        clickView(R.id.tv_yes);
        // Choosing the women row hands back "2".
        assertEquals("2", message);
        assertFalse(dialogShowing());

        dialog.showSelectDialog(asList("音乐", "电影"), "选择兴趣", updateListener);
        ViewGroup choices = (ViewGroup) dialogView(R.id.rcy_content);
        // Laying out the list makes the RecyclerView create its rows under Robolectric. Child 1 is
        // the second choice, "电影".
        choices.layout(0, 0, 500, 500);
        choices.getChildAt(1).performClick();
        clickView(R.id.tv_config);
        assertEquals("电影", message);
        assertFalse(dialogShowing());

        // The counter shows typed length over the limit: 30 for type 2 and 6 for type 1.
        dialog.showUpdateDialog(2, updateListener);
        assertEquals("0/30", textOf(R.id.tv_tip_input));
        dialog.showUpdateDialog(1, updateListener);
        typeText(R.id.edt_msg_content, "abc");
        assertEquals("3/6", textOf(R.id.tv_tip_input));
        clickView(R.id.btn_save);
        assertEquals("abc", message);
        assertFalse(dialogShowing());
    }

    @Test
    public void userDialogsOpenReportAndChatAndSendText() {
        // Builds the user from the stub server's JSON for uid 1002.
        UserInfoBean user = new Gson().fromJson(server.user("1002"), UserInfoBean.class);
        dialog.showInfoDialog(user);
        assertEquals("阿泽", textOf(R.id.tv_name));
        // Report closes the dialog and opens the complaint screen with toUid. The dialog is then
        // reopened so chat can be tested, and chat opens GY with the same uid.
        clickView(R.id.img_dialog_report);
        assertFalse(dialogShowing());
        assertEquals("1002", nextStarted(VestComplainActivity.class).getStringExtra("toUid"));
        dialog.showInfoDialog(user);
        clickView(R.id.img_dialog_chat);
        assertFalse(dialogShowing());
        assertEquals("1002", nextStarted(GY.class).getStringExtra("toUid"));

        // The online dialog reads the saved user and shows its name and its age followed by "岁".
        UserInfoUtils.getInstance().saveUserInfo(user);
        dialog.showonLineDialog(updateListener);
        assertEquals("阿泽", textOf(R.id.tv_name));
        assertEquals(user.getAge() + "岁", textOf(R.id.tv_age));
        typeText(R.id.edt_content, "hi");
        // Unlike the other input dialogs, confirm hands back the text but keeps the dialog open
        // until dismissDialog is called.
        clickView(R.id.rl_dialog_config);
        assertEquals("hi", message);
        assertTrue(dialogShowing());
        dialog.dismissDialog();
        assertFalse(dialogShowing());
    }

    @Test
    public void loginConfigDialogOpensTermsAndClosesOnCancel() {
        // The consent dialog's OK calls back but stays open. Both terms links open the web view
        // with their URLs while the dialog stays shown, and only cancel closes it.
        new LoginConfigDialog(activity).showDialog(clickListener);
        clickView(R.id.tv_ok);
        assertEquals(1, clicks);
        assertTrue(dialogShowing());
        clickView(R.id.tv_txt_register);
        assertEquals("http://web.protocol-backup.example/protocol/android_register.php?appName=马甲",
                nextStarted(VestWebViewActivity.class).getStringExtra("url"));
        clickView(R.id.tv_txt_privacy);
        assertEquals("http://web.privacy-host.example/protocol/android_privacyguimeng.php?appName=马甲&package_name=com.quarera.majiabao",
                nextStarted(VestWebViewActivity.class).getStringExtra("url"));
        assertTrue(dialogShowing());
        clickView(R.id.tv_cancel);
        assertFalse(dialogShowing());
    }
}
