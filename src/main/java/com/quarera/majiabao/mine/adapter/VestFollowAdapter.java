package com.quarera.majiabao.mine.adapter;

import com.quarera.majiabao.mine.R;
import com.quarera.majiabao.mine.bean.FansBean;

import cn.quarera.zhiyuanhx.QuickAdapter;

/**
 * Rows of the follows or the fans list. The head opens the user; in the follows list the button
 * unfollows.
 */
public class VestFollowAdapter extends QuickAdapter<FansBean> {
    private boolean fans;

    public VestFollowAdapter() {
        super(R.layout.item_follow_vest);
    }

    public void setFans(boolean fans) {
        this.fans = fans;
    }

    @Override
    protected void convert(ViewHolder holder, FansBean item) {
        holder.setImageUrl(R.id.head_img, item.getAvatar())
                .setText(R.id.tv_nickname, item.getNickname())
                .setText(R.id.tv_sign, item.getText_signature())
                .setVisible(R.id.tv_follow, !fans)
                .addOnClickListener(R.id.head_img)
                .addOnClickListener(R.id.tv_follow);
    }
}
