/*
 * Shows one row per conversation held by RxWebSocketUtils, rebuilt from lastMessages at start and
 * on each incoming message. Tapping a row opens the chat screen for the other user, passing their
 * uid and last known nickname. The fragment listens from initData until onDestroyView.
 */
package com.quarera.majiabao.chat.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarera.majiabao.R;
import com.quarera.majiabao.chat.adapter.ChatMessageAdapter;
import com.quarera.majiabao.common.base.BaseFragment;
import com.quarera.majiabao.common.socket.RxWebSocketUtils;

/**
 * The chat tab: one row per user messages were exchanged with, showing the last message; a tap
 * opens that chat.
 */
public class VestChatFragment extends BaseFragment implements RxWebSocketUtils.MessageListener {
    private ChatMessageAdapter adapter;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_chat_vest, null);
        RecyclerView recyclerView = view.findViewById(R.id.rcy_chat_list);
        adapter = new ChatMessageAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.bindToRecyclerView(recyclerView);
        return view;
    }

    @Override
    protected void initData() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            RxWebSocketUtils socket = RxWebSocketUtils.getInstance();
            // otherUid finds the partner whether the row's last message was sent or received, so a
            // conversation the user started still opens the right chat.
            String uid = socket.otherUid((RxWebSocketUtils.ChatMessage) adapter.getItem(position));
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getActivity(), "swb.zhiyuao.ab.GY"));
            intent.putExtra("toUid", uid);
            intent.putExtra("to_nickname", socket.nickname(uid));
            startActivity(intent);
        });
        RxWebSocketUtils.getInstance().addListener(this);
        refresh();
    }

    @Override
    public void onMessage(RxWebSocketUtils.ChatMessage message) {
        refresh();
    }

    private void refresh() {
        // Replaces the whole list rather than inserting one row, because a new message can move a
        // conversation to the top.
        adapter.setNewData(RxWebSocketUtils.getInstance().lastMessages());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxWebSocketUtils.getInstance().removeListener(this);
    }
}
