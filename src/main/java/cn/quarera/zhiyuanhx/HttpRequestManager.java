/*
 * Builds one HTTP request per call from the stored base address and a relative path. The
 * parameters and the signed-in user's token go into the query for "get" (in any letter case) or
 * into a POST form otherwise, and the request is sent asynchronously on a shared OkHttp client.
 * The outcome reaches the RequestCallback through deliver, which posts it to the main looper so
 * callers can update views. The token is read from PreferenceStore on each call, so a new sign-in
 * applies to the next request.
 */
package cn.quarera.zhiyuanhx;

import android.os.Handler;
import android.os.Looper;

import com.quarera.majiabao.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app's requests to the server named by the "api_base_url" setting: "get" as a query,
 * anything else as a POST form. The signed-in user's token goes with every request.
 */
public class HttpRequestManager {
    private static final HttpRequestManager INSTANCE = new HttpRequestManager();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpRequestManager getInstance() {
        return INSTANCE;
    }

    public void request(final RequestCallback callback, String method, Map<String, ?> params, String path) {
        // The stored setting wins over the resource default, and it must be a full http or https
        // address, since HttpUrl.parse gives null for anything else.
        String base = ConfigStore.getInstance().getSetting("api_base_url", R.string.api_base_url);
        // "api/x" and "/api/x" name the same endpoint.
        HttpUrl.Builder url = HttpUrl.parse(base).newBuilder().addPathSegments(path.replaceFirst("^/+", ""));
        FormBody.Builder form = new FormBody.Builder();
        String token = PreferenceStore.getInstance().getString("token", "");
        boolean get = "get".equalsIgnoreCase(method);
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // String.valueOf turns every value into text, so numbers go out in decimal form and a
            // null value goes out as the word null.
            String value = String.valueOf(entry.getValue());
            if (get) {
                url.addQueryParameter(entry.getKey(), value);
            } else {
                form.add(entry.getKey(), value);
            }
        }
        // The token goes last, after the caller's parameters, on the same channel as them.
        if (get) {
            url.addQueryParameter("token", token);
        } else {
            form.add("token", token);
        }
        Request.Builder request = new Request.Builder().url(url.build());
        // Without a body the builder stays a GET, OkHttp's default method.
        if (!get) {
            request.post(form.build());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, false, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full on OkHttp's worker thread before the hop to the main
                // thread. For a non-2xx status the answer is prefixed with the code, e.g. 404
                // followed by a space and the body.
                String body = response.body().string();
                deliver(callback, response.isSuccessful(), response.isSuccessful() ? body : response.code() + " " + body);
            }
        });
    }

    /**
     * Both outcomes are posted to the main looper, so onSuccess and onFail always run on the UI
     * thread.
     */
    private void deliver(final RequestCallback callback, final boolean success, final String answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(answer);
                } else {
                    callback.onFail(answer);
                }
            }
        });
    }
}
