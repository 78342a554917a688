/*
 * Keeps one WebSocket to the chat server and an in-memory record of messages grouped by the other
 * user's uid, along with the nicknames last seen for them. register must follow sign-in, since it
 * reads the uid and token. Incoming JSON is parsed on OkHttp's thread, then handled on the main
 * thread, where receive updates the record and notifies the listeners.
 */
package com.quarera.majiabao.common.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quarera.majiabao.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.PreferenceStore;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The signed-in user's chat socket (the "socket_url" setting). Messages both ways are kept per
 * other user, so the chat tab can list the conversations; listeners hear each new message on the
 * main thread.
 */
public class RxWebSocketUtils {
    private static final RxWebSocketUtils INSTANCE = new RxWebSocketUtils();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order follows the latest activity, because receive removes and re-adds a
     * conversation, so the newest one sits last.
     */
    private final Map<String, List<ChatMessage>> conversations = new LinkedHashMap<>();
    private final Map<String, String> nicknames = new LinkedHashMap<>();
    private final List<MessageListener> listeners = new ArrayList<>();
    private WebSocket webSocket;
    private String owner;

    public interface MessageListener {
        void onMessage(ChatMessage message);
    }

    public static class ChatMessage {
        public String from_uid;
        public String from_nickname;
        public String to_uid;
        public String content;
    }

    public static RxWebSocketUtils getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        // Closes any earlier socket first, so a second register never leaves two connections open.
        unregister();
        // Conversations belong to the user who had them.
        String uid = PreferenceStore.getInstance().getString("user_uid", "");
        // The same user registering again keeps the history, while a different uid, including the
        // first register, drops it.
        if (!uid.equals(owner)) {
            owner = uid;
            conversations.clear();
            nicknames.clear();
        }
        String url = ConfigStore.getInstance().getSetting("socket_url", R.string.socket_url);
        String token = PreferenceStore.getInstance().getString("token", "");
        // Only text frames are handled; binary frames, failures and closes fall to
        // WebSocketListener's empty defaults.
        webSocket = client.newWebSocket(new Request.Builder().url(url + "?token=" + token).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                final ChatMessage message = new Gson().fromJson(text, ChatMessage.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receive(message);
                    }
                });
            }
        });
    }

    public void unregister() {
        if (webSocket != null) {
            webSocket.close(1000, "bye");
            webSocket = null;
        }
    }

    /**
     * Sends content to toUid; false when the socket is not open.
     */
    public boolean send(String toUid, String toNickname, String content) {
        // The nickname is stored even when sending fails, so the chat list can name the partner.
        // The conversations themselves grow only through receive.
        nicknames.put(toUid, toNickname);
        Map<String, String> message = new LinkedHashMap<>();
        message.put("to_uid", toUid);
        message.put("content", content);
        // The null check covers the time before register or after unregister. WebSocket.send
        // itself returns false once the socket is closing.
        return webSocket != null && webSocket.send(new Gson().toJson(message));
    }

    private void receive(ChatMessage message) {
        String other = otherUid(message);
        // Only a received message carries the partner's nickname, since for a sent one
        // from_nickname is the user's own.
        if (other.equals(message.from_uid)) {
            nicknames.put(other, message.from_nickname);
        }
        List<ChatMessage> messages = conversations.remove(other);
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(message);
        // The conversation with the newest message goes last.
        conversations.put(other, messages);
        // Iterates over a copy, so a listener may add or remove listeners while being notified.
        for (MessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessage(message);
        }
    }

    public String otherUid(ChatMessage message) {
        String me = PreferenceStore.getInstance().getString("user_uid", "");
        // Example: with user_uid "7", a message from 7 to 9 and one from 9 to 7 both give "9".
        return me.equals(message.from_uid) ? message.to_uid : message.from_uid;
    }

    public String nickname(String uid) {
        return nicknames.get(uid);
    }

    public List<ChatMessage> messagesWith(String uid) {
        List<ChatMessage> messages = conversations.get(uid);
        // Returns a copy, so callers can't change the stored conversation, and an unknown uid
        // gives an empty list.
        return messages == null ? new ArrayList<ChatMessage>() : new ArrayList<>(messages);
    }

    /**
     * The last message of each conversation, newest first.
     */
    public List<ChatMessage> lastMessages() {
        List<ChatMessage> last = new ArrayList<>();
        for (List<ChatMessage> messages : conversations.values()) {
            // Adding at index 0 reverses the map's oldest-to-newest order, so conversations A, B,
            // C give [C, B, A]. No list is empty here, because receive adds the message before
            // storing the list.
            last.add(0, messages.get(messages.size() - 1));
        }
        return last;
    }

    public void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }
}
