/*
 * Binds each NearbyBean to one cell showing only the avatar and nickname. Unlike the full list
 * adapter, it registers no child click targets.
 */
package com.quarera.majiabao.nearby.adapter;

import com.quarera.majiabao.nearby.R;
import com.quarera.majiabao.nearby.bean.NearbyBean;

import cn.quarera.zhiyuanhx.QuickAdapter;

/**
 * The horizontal strip of recommended users.
 */
public class NearbyTopAdapter extends QuickAdapter<NearbyBean> {

    public NearbyTopAdapter() {
        super(R.layout.item_nearby_top_vest);
    }

    @Override
    protected void convert(ViewHolder holder, NearbyBean item) {
        holder.setImageUrl(R.id.img_head, item.getAvatar())
                .setText(R.id.tv_nickname, item.getNickname());
    }
}
