/*
 * Base for Robolectric tests that need the backend. Before each test it starts StubServer on a
 * free loopback port and writes its base URL into ConfigStore three times: as the API base, as the
 * storage endpoint and as the socket URL. After each test it shuts the server down. It also offers
 * a way to sign in directly over HTTP and ways to pump the main looper until a condition holds.
 */
package com.quarera.majiabao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.PreferenceStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarera.majiabao.stub.StubServer;
import java.util.function.BooleanSupplier;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starts the stub server on loopback, points the app at it, and waits for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port.
        server = StubServer.start(0);
        String base = server.baseUrl();
        ConfigStore config = ConfigStore.getInstance();
        config.putString("api_base_url", base);
        // Drops the last character of the base URL, which is the trailing slash that other URLs
        // are appended after, as in signIn.
        config.putString("oss_endpoint", base.substring(0, base.length() - 1));
        // Swapping "http:" for "ws:" keeps the host and port, and "socket" follows the trailing
        // slash.
        config.putString("socket_url", base.replace("http:", "ws:") + "socket");
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    /** Signs in as the device's user (the seeded 1001 for "seed-device") without the sign-in screen. */
    protected void signIn(String deviceId) throws Exception {
        // Posts the device_id form with a new OkHttpClient, synchronously and outside the app's
        // request manager.
        Request request = new Request.Builder().url(server.baseUrl() + "api/User.Login/login")
                .post(new FormBody.Builder().add("device_id", deviceId).build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
        // Stores uid and token under the keys the app reads, so screens opened afterwards behave
        // as signed in.
        PreferenceStore.getInstance().putString("user_uid", data.get("uid").getAsString());
        PreferenceStore.getInstance().putString("token", data.get("token").getAsString());
    }

    /** Runs the main looper until every request the app sent has been answered and handled. */
    protected static void awaitAnswers() {
        // Reads the manager's private "client" field by reflection, so this depends on that field
        // name.
        OkHttpClient client = ReflectionHelpers.getField(HttpRequestManager.getInstance(), "client");
        Dispatcher dispatcher = client.dispatcher();
        // Both checks are needed, because an HTTP call can finish while its callback is still
        // queued on the main looper.
        await(() -> dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until condition holds, failing after 10 s. */
    protected static void await(BooleanSupplier condition) {
        // A 10-second wall-clock deadline.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each round first runs the tasks already posted to the main looper, so callbacks from
            // background threads run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("condition not met in time");
            }
            try {
                // A short pause gives background threads, such as HTTP and socket threads, time to
                // post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
