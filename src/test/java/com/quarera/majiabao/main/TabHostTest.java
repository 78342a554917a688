/*
 * Drives the main tab host under Robolectric against the test server from ServerTestBase: each
 * test signs in, may store a home game URL, builds MainTabActivity, then switches tabs by clicking
 * radio buttons and reads whichever fragment is visible. The helpers share one pattern: click,
 * idle the main looper so fragment transactions and posted work run, then lay out a RecyclerView
 * before asking it for a row's view. The tests cover keeping tabs across switches and recreation,
 * the two-step back press, saving the signed-in profile to preferences, the home web page, opening
 * a moment's video, and a two-user message exchange over the configured WebSocket.
 */
package com.quarera.majiabao.main;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import app.vest.MainTabActivity;
import app.vest.VideoDetailActivity;
import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.PreferenceStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarera.majiabao.R;
import com.quarera.majiabao.ServerTestBase;
import com.quarera.majiabao.bean.MapVideoBean;
import com.quarera.majiabao.fragment.VestHomeFragment;
import com.quarera.majiabao.moment.fragment.VestMomentFragment;
import com.quarera.majiabao.nearby.fragment.VestNearbyFragment;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import swb.zhiyuao.ab.GY;

public class TabHostTest extends ServerTestBase {

    /**
     * Signs in and stores the home URL before building the activity, because the activity reads
     * both while it is set up. With "0" the host starts with the second button checked, while a
     * real URL checks the first one, as the tests below assert.
     */
    private MainTabActivity open(String homeUrl) throws Exception {
        signIn("seed-device");
        ConfigStore.getInstance().putString("home_game_url", homeUrl);
        return Robolectric.setupActivity(MainTabActivity.class);
    }

    /**
     * Passing 0 skips the click and only reports the tab already shown. After a click the main
     * looper is idled so the fragment transaction commits before the scan. The first visible
     * fragment is returned, or null when none is visible.
     */
    private static Fragment tab(MainTabActivity activity, int button) {
        if (button != 0) {
            activity.findViewById(button).performClick();
            shadowOf(getMainLooper()).idle();
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    private static View row(RecyclerView recyclerView, int position) {
        // RecyclerView creates no view holders until it is measured and laid out, so it is forced
        // to 480 by 800 pixels first. Without this, findViewHolderForAdapterPosition returns null
        // and the dereference throws.
        recyclerView.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String pref(String key) {
        // Returns null for a key that was never stored.
        return PreferenceStore.getInstance().getString(key, null);
    }

    @Test
    public void switchingKeepsEachTab() throws Exception {
        MainTabActivity activity = open("0");
        // Button 0 means no click, so this is the tab the host shows on start.
        Fragment nearby = tab(activity, 0);
        assertTrue(((RadioButton) activity.findViewById(R.id.rbt_two)).isChecked());
        assertTrue(nearby instanceof VestNearbyFragment);
        Fragment moment = tab(activity, R.id.rbt_three);
        assertTrue(moment instanceof VestMomentFragment);
        // Switching away hides the nearby fragment instead of removing it, so the same instances
        // come back when their buttons are clicked again.
        assertTrue(nearby.isAdded());
        assertTrue(nearby.isHidden());
        assertSame(nearby, tab(activity, R.id.rbt_two));
        assertSame(moment, tab(activity, R.id.rbt_three));
    }

    @Test
    public void recreatedHostShowsOnlyTheCheckedTab() throws Exception {
        signIn("seed-device");
        // The controller is kept so the same activity can be recreated; after recreate, get()
        // returns the new instance.
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        tab(controller.get(), R.id.rbt_three);
        awaitAnswers();
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        // Restored fragments could all be visible at once; counting exactly one proves only the
        // checked moment tab is shown.
        int shownTabs = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shownTabs++;
            }
        }
        assertEquals(1, shownTabs);
        // Button 0 again means no click, so this reads the tab the recreated host shows by itself.
        assertTrue(tab(controller.get(), 0) instanceof VestMomentFragment);
    }

    @Test
    public void backTwiceGoesHome() throws Exception {
        MainTabActivity activity = open("0");
        // The first press only shows the press-again toast and starts nothing; the second press
        // starts an intent with the home category.
        activity.onBackPressed();
        assertEquals("再按一次将回到桌面", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void ownProfileIsSaved() throws Exception {
        open("0");
        // The profile arrives after start, so the test waits until the nickname lands in
        // preferences before checking the other keys. Gender is stored as the string "2" for this
        // user, and the avatar is stored under user_avator.
        await(() -> "小鹿".equals(pref("nickName")));
        JsonObject user = server.user("1001");
        assertEquals(user.get("age").getAsString(), pref("user_age"));
        assertEquals("2", pref("gender"));
        assertEquals(user.get("avatar").getAsString(), pref("user_avator"));
    }

    @Test
    public void homeTabShowsGamePage() throws Exception {
        // The game page is served by the test server itself, so the WebView's last loaded URL must
        // equal it exactly.
        String url = server.baseUrl() + "protocol/game";
        MainTabActivity activity = open(url);
        assertTrue(((RadioButton) activity.findViewById(R.id.rbt_one)).isChecked());
        Fragment home = tab(activity, 0);
        assertTrue(home instanceof VestHomeFragment);
        // The home fragment's root view is the WebView itself.
        WebView web = (WebView) home.getView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void momentsOpenVideo() throws Exception {
        MainTabActivity activity = open("0");
        // Switches to the moment tab; its view carries no tv_title.
        assertNull(tab(activity, R.id.rbt_three).getView().findViewById(R.id.tv_title));
        RecyclerView recyclerView = activity.findViewById(R.id.rcy_moment);
        // The three moments come from the server asynchronously, so rows are read only after the
        // adapter holds all of them.
        await(() -> recyclerView.getAdapter().getItemCount() == 3);
        View first = row(recyclerView, 0);
        assertEquals("木子", text(first, R.id.tv_nickname));
        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped moment travels as a serializable extra named bean. Its id must match the
        // server's first moment, so row 0 maps to list index 0.
        MapVideoBean bean = (MapVideoBean) intent.getSerializableExtra("bean");
        assertEquals(server.moments().get(0).get("id").getAsString(), bean.getId());
    }

    private WebSocket friendSocket(String token, BlockingQueue<String> inbox) throws Exception {
        // Released by onOpen; the caller waits up to 10 seconds for the handshake and fails the
        // test if it never completes.
        CountDownLatch open = new CountDownLatch(1);
        // Uses the configured socket_url with the given token appended as a query parameter.
        String url = ConfigStore.getInstance().getString("socket_url", null) + "?token=" + token;
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open.countDown();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // OkHttp calls listeners on its own threads; the blocking queue hands each text
                // frame across to the test thread, which polls with a timeout.
                inbox.add(text);
            }
        });
        assertTrue(open.await(10, TimeUnit.SECONDS));
        return socket;
    }

    @Test
    public void chatOverSocket() throws Exception {
        // The friend signs in first so its uid and token can be read from preferences before the
        // seed device's sign-in replaces them.
        signIn("friend-device");
        String friendUid = pref("user_uid");
        // Follows the default nickname shape seen elsewhere for users without a name of their own:
        // the prefix followed by the uid.
        String friendNickname = "用户" + friendUid;
        BlockingQueue<String> friendInbox = new LinkedBlockingQueue<>();
        WebSocket friend = friendSocket(pref("token"), friendInbox);
        signIn("seed-device");
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        // GY is built with the same toUid and to_nickname extras that the conversation row is
        // later expected to send.
        Intent chatIntent = new Intent().putExtra("toUid", friendUid).putExtra("to_nickname", friendNickname);
        ActivityController<GY> chatController = Robolectric.buildActivity(GY.class, chatIntent).setup();
        GY chat = chatController.get();
        ((EditText) chat.findViewById(R.id.edt_msg)).setText("hi");
        chat.findViewById(R.id.tv_send).performClick();

        // poll returns null after 10 seconds without a frame, and parseString then throws, failing
        // the test.
        JsonObject received = JsonParser.parseString(friendInbox.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("小鹿", received.get("from_nickname").getAsString());
        assertEquals("hi", received.get("content").getAsString());
        // The friend answers to uid 1001, the seed user, so the reply should appear as the second
        // row of the open conversation.
        friend.send("{\"to_uid\":\"1001\",\"content\":\"你好\"}");
        RecyclerView messages = chat.findViewById(R.id.rcy_chat);
        await(() -> messages.getAdapter().getItemCount() == 2);
        assertEquals("hi", text(row(messages, 0), R.id.tv_content));
        assertEquals(friendNickname, text(row(messages, 1), R.id.tv_nickname));
        assertEquals("你好", text(row(messages, 1), R.id.tv_content));

        // The fourth tab holds the conversation list, and its row should show the friend's latest
        // reply.
        assertNull(tab(main.get(), R.id.rbt_four).getView().findViewById(R.id.tv_title));
        RecyclerView conversations = main.get().findViewById(R.id.rcy_chat_list);
        assertEquals("你好", text(row(conversations, 0), R.id.tv_content));
        // Tapping the conversation must reopen GY for the friend with the same uid and nickname
        // extras.
        row(conversations, 0).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(GY.class.getName(), intent.getComponent().getClassName());
        assertEquals(friendUid, intent.getStringExtra("toUid"));
        assertEquals(friendNickname, intent.getStringExtra("to_nickname"));

        // With the tab host destroyed, a further send is expected to show the send-failed toast.
        main.destroy();
        ((EditText) chat.findViewById(R.id.edt_msg)).setText("again");
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        chatController.destroy();
        // 1000 is the WebSocket normal-closure code.
        friend.close(1000, null);
    }
}
