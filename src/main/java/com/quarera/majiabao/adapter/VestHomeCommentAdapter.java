/*
 * Fills each row of the item_home_comment_vest layout with the commenter's avatar, nickname and
 * text, using QuickAdapter's chained holder setters.
 */
package com.quarera.majiabao.adapter;

import com.quarera.majiabao.R;
import com.quarera.majiabao.bean.MapVideoBean;

import cn.quarera.zhiyuanhx.QuickAdapter;

/**
 * The comments of a moment.
 */
public class VestHomeCommentAdapter extends QuickAdapter<MapVideoBean.CommentBean> {

    public VestHomeCommentAdapter() {
        super(R.layout.item_home_comment_vest);
    }

    @Override
    protected void convert(ViewHolder holder, MapVideoBean.CommentBean item) {
        holder.setImageUrl(R.id.img_head, item.getAvatar())
                .setText(R.id.tv_nickname, item.getNickname())
                .setText(R.id.tv_content, item.getContent());
    }
}
