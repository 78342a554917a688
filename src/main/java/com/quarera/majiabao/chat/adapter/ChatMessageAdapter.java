/*
 * Binds each chat message row to its sender's name and the message text.
 */
package com.quarera.majiabao.chat.adapter;

import com.quarera.majiabao.R;
import com.quarera.majiabao.common.socket.RxWebSocketUtils;

import cn.quarera.zhiyuanhx.PreferenceStore;
import cn.quarera.zhiyuanhx.QuickAdapter;

/**
 * Chat messages, each under the name of its sender ("我" for the signed-in user).
 */
public class ChatMessageAdapter extends QuickAdapter<RxWebSocketUtils.ChatMessage> {

    public ChatMessageAdapter() {
        super(R.layout.item_chat_message_vest);
    }

    @Override
    protected void convert(ViewHolder holder, RxWebSocketUtils.ChatMessage item) {
        // Compares the stored uid with the sender on every bind, so rows follow whoever is signed
        // in. A null from_uid counts as someone else.
        boolean mine = PreferenceStore.getInstance().getString("user_uid", "").equals(item.from_uid);
        holder.setText(R.id.tv_nickname, mine ? "我" : item.from_nickname)
                .setText(R.id.tv_content, item.content);
    }
}
