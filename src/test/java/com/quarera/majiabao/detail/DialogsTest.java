package com.quarera.majiabao.detail;

import static java.util.Arrays.asList;
import static com.quarera.majiabao.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.widget.*;
import app.vest.AddGameActivity;
import com.google.gson.Gson;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.common.bean.UserInfoBean;
import com.quarera.majiabao.common.utils.UserInfoUtils;
import com.quarera.majiabao.common.view.VestBaseDialog;
import com.quarera.majiabao.login.config.LoginConfigDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

// g: what the user sees; s(id) clicks and notes " " if the dialog stays, "|" if it closed
public class DialogsTest extends ServerTestBase {
    AddGameActivity a = Robolectric.setupActivity(AddGameActivity.class);
    VestBaseDialog d = new VestBaseDialog(a);
    String g = "";
    View.OnClickListener l = x -> g += "c";
    VestBaseDialog.UpdateListener u = m -> g += m;

    View v(int id) { return ShadowDialog.getLatestDialog().findViewById(id); }

    void t(int id) { g += ((TextView) v(id)).getText(); }

    void c(int id) { v(id).performClick(); }

    void s(int id) {
        c(id);
        g += ShadowDialog.getLatestDialog().isShowing() ? " " : "|";
    }

    void next(int id) {
        s(id);
        var i = shadowOf(a).getNextStartedActivity();
        g += i.getComponent().getShortClassName() + i.getStringExtra("toUid") + i.getStringExtra("url");
    }

    void type(int id, String text) { ((TextView) v(id)).setText(text); }

    @Test
    public void actionDialogs() {
        d.showPermissionDialog("m", () -> g += "p");
        t(tv_message);
        s(tv_ok);
        s(tv_cancel);
        for (int i = 1; i < 6; i++) {
            d.showBottomDialog(i, l);
            g += a.getResources().getResourceEntryName(shadowOf(((ImageView) v(img_dialog_report)).getDrawable()).getCreatedFromResId()).substring(12);
        }
        c(img_dialog_report);
        s(tv_dialog_cancel);
        d.showCommonDialog("q", l);
        t(tv_tips);
        c(tv_dialog_report);
        s(tv_dialog_cancel);
        d.showChatDelDialog(l);
        c(tv_dialog_config);
        s(tv_dialog_cancel);
        assertEquals("mp |report_vestdel_vestout_vestcancel_vestdel_all_vestc|qc|c|", g);
    }

    @Test
    public void inputDialogs() {
        d.showOnTagDialog(1, u);
        t(tv_title);
        g += v(tv_yes).isEnabled();
        type(edt_msg_content, "abcdefg");
        s(tv_yes);
        d.showSexDialog(u);
        c(lnly_women);
        s(tv_yes);
        d.showSelectDialog(asList("x", "y"), "t", u);
        ViewGroup rv = (ViewGroup) v(rcy_content);
        rv.layout(0, 0, 500, 500);
        rv.getChildAt(1).performClick();
        s(tv_config);
        d.showUpdateDialog(2, u);
        t(tv_tip_input);
        d.showUpdateDialog(1, u);
        type(edt_msg_content, "abc");
        t(tv_tip_input);
        s(btn_save);
        assertEquals("昵称falseabcdef|2|y|0/303/6abc|", g);
    }

    @Test
    public void userDialogs() {
        UserInfoBean b = new Gson().fromJson(server.user("1002"), UserInfoBean.class);
        d.showInfoDialog(b);
        t(tv_name);
        next(img_dialog_report);
        d.showInfoDialog(b);
        next(img_dialog_chat);
        UserInfoUtils.getInstance().saveUserInfo(b);
        d.showonLineDialog(u);
        t(tv_name);
        t(tv_age);
        type(edt_content, "hi");
        s(rl_dialog_config);
        d.dismissDialog();
        g += ShadowDialog.getLatestDialog().isShowing();
        assertEquals("阿泽|.common.activity.VestComplainActivity1002null|swb.zhiyuao.ab.GY1002null阿泽" + b.getAge() + "岁hi false", g);
    }

    @Test
    public void loginConfigDialog() {
        new LoginConfigDialog(a).showDialog(l);
        s(tv_ok);
        next(tv_txt_register);
        next(tv_txt_privacy);
        s(tv_cancel);
        String web = " .common.activity.VestWebViewActivitynullhttp://web.pr";
        assertEquals("c " + web + "otocol-backup.example/protocol/android_register.php?appName=马甲" + web
                + "ivacy-host.example/protocol/android_privacyguimeng.php?appName=马甲&package_name=com.quarera.majiabao|", g);
    }
}
