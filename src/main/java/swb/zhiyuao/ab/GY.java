/*
 * Chat screen for one conversation, with the other party's uid and nickname read from the intent.
 * It shows the messages the socket singleton already holds for that uid, sends typed text through
 * the singleton, and listens for new messages. The screen registers itself as a listener at the
 * end of initView and unregisters in onDestroy. Each message for this peer reloads the whole list
 * from the singleton and scrolls to its end.
 */
package swb.zhiyuao.ab;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarera.majiabao.R;
import com.quarera.majiabao.chat.adapter.ChatMessageAdapter;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.socket.RxWebSocketUtils;

/**
 * Chat with one user ("toUid", "to_nickname") over the chat socket.
 */
public class GY extends BaseActivity implements RxWebSocketUtils.MessageListener {
    /**
     * Assigned in initView before the listener is added, so onMessage always sees it set.
     */
    private String toUid;
    private ChatMessageAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public int initContentView() {
        return R.layout.activity_chat_vest;
    }

    @Override
    public void initView() {
        super.initView();
        toUid = getIntent().getStringExtra("toUid");
        final String nickname = getIntent().getStringExtra("to_nickname");
        ((TextView) findViewById(R.id.tv_title)).setText(nickname);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.rcy_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatMessageAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Shows the messages held at open time; later ones come in through onMessage.
        adapter.setNewData(RxWebSocketUtils.getInstance().messagesWith(toUid));
        final EditText input = findViewById(R.id.edt_msg);
        findViewById(R.id.tv_send).setOnClickListener(v -> {
            String content = input.getText().toString();
            // Empty input is dropped silently, with no toast and no send.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            // send reports whether the message went out. The box is cleared only on success, so
            // text that failed to send stays there for another try, and a "send failed" toast is
            // shown.
            if (RxWebSocketUtils.getInstance().send(toUid, nickname, content)) {
                input.setText("");
            } else {
                Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
        // Registered last, so adapter, recyclerView and toUid are all set before any callback can
        // arrive.
        RxWebSocketUtils.getInstance().addListener(this);
    }

    @Override
    public void onMessage(RxWebSocketUtils.ChatMessage message) {
        // Messages whose other party is not toUid belong to other conversations and are ignored.
        if (toUid.equals(RxWebSocketUtils.getInstance().otherUid(message))) {
            // Replaces the list with the singleton's current copy rather than appending, so the
            // screen mirrors the store.
            adapter.setNewData(RxWebSocketUtils.getInstance().messagesWith(toUid));
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the singleton would keep a reference to the finished activity and go on
        // calling it.
        RxWebSocketUtils.getInstance().removeListener(this);
    }
}
