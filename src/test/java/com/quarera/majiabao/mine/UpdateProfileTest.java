package com.quarera.majiabao.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import cn.quarera.zhiyuanhx.*;
import com.bumptech.glide.request.Request;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.mine.activity.*;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class UpdateProfileTest extends ServerTestBase {
    ActivityController<VestUpdateActivity> c;
    VestUpdateActivity a;

    void open() throws Exception {
        signIn("seed-device");
        c = Robolectric.buildActivity(VestUpdateActivity.class).setup();
        a = c.get();
        await(() -> "小鹿".equals(text(R.id.tv_update_nickname)));
    }

    String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    void click(int id) { a.findViewById(id).performClick(); }
    static <T extends View> T dlg(int id) { return getLatestDialog().findViewById(id); }
    String user(String f) { return server.user("1001").get(f).getAsString(); }

    static View at(int... path) {
        View v = dlg(android.R.id.content);
        for (int i : path) v = ((ViewGroup) v).getChildAt(i);
        return v;
    }

    boolean shows(int id, String f) {
        Request r = (Request) a.findViewById(id).getTag();
        return r != null && r.isComplete() && user(f).equals(ReflectionHelpers.getField(r, "model"));
    }

    @Test
    public void opensAndResumes() throws Exception {
        open();
        assertEquals("女喜欢看海杭州旅行设计师" + user("age"), text(R.id.tv_update_sex) + text(R.id.tv_update_sign)
                + text(R.id.tv_update_city) + text(R.id.tv_update_hobby) + text(R.id.tv_update_profession) + text(R.id.tv_update_time));
        await(() -> shows(R.id.img_update_head, "avatar") && shows(R.id.img_update_cover, "page_cover"));
        PreferenceStore.getInstance().putString("user_uid", "1002");
        c.pause().resume();
        await(() -> "阿泽男".equals(text(R.id.tv_update_nickname) + text(R.id.tv_update_sex)));
    }

    void type(int row, String s) {
        click(row);
        assertFalse(dlg(R.id.tv_yes).isEnabled());
        ((TextView) dlg(R.id.edt_msg_content)).setText(s);
        dlg(R.id.tv_yes).performClick();
    }

    @Test
    public void nicknameAndSignature() throws Exception {
        open();
        type(R.id.ll_update_nickname, "一二三四五六七");
        await(() -> "一二三四五六".equals(text(R.id.tv_update_nickname)));
        String sign = "签".repeat(30);
        type(R.id.rl_update_sign, sign + "多");
        await(() -> sign.equals(text(R.id.tv_update_sign)));
        assertEquals(sign, user("text_signature"));
        type(R.id.ll_update_nickname, " ");
        await(() -> "昵称不能为空".equals(getTextOfLatestToast()));
        assertEquals("一二三四五六", user("nickname"));
    }

    int[] date() {
        int[] d = new int[3];
        for (int i = 0; i < 3; i++) d[i] = ((NumberPicker) at(0, 1, i)).getValue();
        return d;
    }

    @Test
    public void birthdayPick() throws Exception {
        open();
        click(R.id.ll_update_time);
        Calendar t = Calendar.getInstance();
        int y = t.get(Calendar.YEAR);
        assertArrayEquals(new int[]{y, t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH)}, date());
        int[] pick = {2000, 2, 3};
        for (int i = 0; i < 3; i++) ((NumberPicker) at(0, 1, i)).setValue(pick[i]);
        at(0, 0, 2).performClick();
        assertEquals(String.valueOf(y - 2000), text(R.id.tv_update_time));
        await(() -> "2000-02-03".equals(user("birthday")));
        click(R.id.ll_update_time);
        assertArrayEquals(pick, date());
    }

    @Test
    public void sexDialog() throws Exception {
        open();
        click(R.id.ll_update_sex);
        dlg(R.id.lnly_man).performClick();
        dlg(R.id.tv_yes).performClick();
        assertEquals("男", text(R.id.tv_update_sex));
        await(() -> "更新成功".equals(getTextOfLatestToast()));
        assertEquals("1", user("sex"));
    }

    @Test
    public void professionAndHobby() throws Exception {
        open();
        click(R.id.ll_update_hobby);
        assertNull(getLatestDialog());
        for (String k : new String[]{"professions_data", "hobby_data"}) ConfigStore.getInstance().putString(k, server.config().get(k));
        for (int row : new int[]{R.id.ll_update_profession, R.id.ll_update_hobby}) {
            click(row);
            RecyclerView rv = dlg(R.id.rcy_content);
            rv.measure(0, 0);
            rv.layout(0, 0, 900, 900);
            assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
            assertEquals(6, rv.getAdapter().getItemCount());
            rv.findViewHolderForAdapterPosition(4).itemView.performClick();
            dlg(R.id.tv_config).performClick();
        }
        await(() -> "医生美食医生美食".equals(user("profession") + user("hobby") + text(R.id.tv_update_profession) + text(R.id.tv_update_hobby)));
    }

    @Test
    public void cityPick() throws Exception {
        open();
        click(R.id.ll_update_city);
        await(() -> getLatestDialog() != null);
        at(0, 1).performClick();
        assertEquals("北京", text(R.id.tv_update_city));
        await(() -> "北京".equals(user("city")));
        c.pause().resume();
        await(() -> "北京".equals(text(R.id.tv_update_city)));
    }

    void pickImage(Activity act, int row) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        act.findViewById(row).performClick();
        File f = File.createTempFile("pic", ".png");
        Files.write(f.toPath(), server.objects().values().iterator().next());
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void avatar() throws Exception {
        open();
        click(R.id.ll_update_head);
        VestSelectAvatarActivity s = Robolectric.buildActivity(VestSelectAvatarActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        pickImage(s, R.id.tv_select);
        await(s::isFinishing);
        c.pause().resume();
        await(() -> user("avatar").contains("/images/") && shows(R.id.img_update_head, "avatar"));
    }

    @Test
    public void cover() throws Exception {
        open();
        pickImage(a, R.id.rl_update_cover);
        await(() -> user("page_cover").contains("/images/") && shows(R.id.img_update_cover, "page_cover"));
    }
}
