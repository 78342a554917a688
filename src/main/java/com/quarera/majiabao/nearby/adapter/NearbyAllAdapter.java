/*
 * Binds each NearbyBean to one row of the nearby list: avatar, nickname, age, city, a sex icon and
 * a follow icon. The follow icon is registered as a child click target, so the owning screen can
 * handle follow taps separately from row taps.
 */
package com.quarera.majiabao.nearby.adapter;

import com.quarera.majiabao.nearby.R;
import com.quarera.majiabao.nearby.bean.NearbyBean;

import cn.quarera.zhiyuanhx.QuickAdapter;

/**
 * The vertical list of nearby users, each with a follow button.
 */
public class NearbyAllAdapter extends QuickAdapter<NearbyBean> {

    public NearbyAllAdapter() {
        super(R.layout.item_nearby_all_vest);
    }

    @Override
    protected void convert(ViewHolder holder, NearbyBean item) {
        // Both icons are chosen from the bean on every bind. A sex of "1" shows the man icon and
        // any other value the woman icon. An is_attention of "1" shows the followed icon and
        // anything else the follow icon. After setIs_attention, rebinding the row is enough to
        // update it.
        holder.setImageUrl(R.id.img_head, item.getAvatar())
                .setText(R.id.tv_nickname, item.getNickname())
                .setText(R.id.tv_age, item.getAge())
                .setText(R.id.tv_city, item.getCity())
                .setImageResource(R.id.img_sex, "1".equals(item.getSex()) ? R.mipmap.icon_sex_man : R.mipmap.icon_sex_woman)
                .setImageResource(R.id.iv_follow, "1".equals(item.getIs_attention())
                        ? R.mipmap.icon_nearby_followed_vest : R.mipmap.icon_nearby_follow_vest)
                .addOnClickListener(R.id.iv_follow);
    }
}
