/*
 * Fills each moment row with the poster's avatar, nickname and text, plus one line of counts; a
 * moment with 3 likes and 2 comments shows "赞 3  评论 2".
 */
package com.quarera.majiabao.moment.adapter;

import com.quarera.majiabao.R;
import com.quarera.majiabao.bean.MapVideoBean;

import cn.quarera.zhiyuanhx.QuickAdapter;

public class MomentAdapter extends QuickAdapter<MapVideoBean> {

    public MomentAdapter() {
        super(R.layout.item_moment_vest);
    }

    @Override
    protected void convert(ViewHolder holder, MapVideoBean item) {
        holder.setImageUrl(R.id.img_head, item.getAvatar())
                .setText(R.id.tv_nickname, item.getNickname())
                .setText(R.id.tv_content, item.getContent())
                .setText(R.id.tv_love_count, "赞 " + item.getLove_count() + "  评论 " + item.getComment_num());
    }
}
