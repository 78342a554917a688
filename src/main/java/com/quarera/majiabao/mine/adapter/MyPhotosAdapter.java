/*
 * Binds each album item by loading its image_url into the img_photo view of the item layout;
 * nothing else is set on the row.
 */
package com.quarera.majiabao.mine.adapter;

import com.common.sns.bean.MyPhotoItemBean;
import com.quarera.majiabao.mine.R;

import cn.quarera.zhiyuanhx.QuickAdapter;

public class MyPhotosAdapter extends QuickAdapter<MyPhotoItemBean> {

    public MyPhotosAdapter() {
        super(R.layout.item_my_photo_vest);
    }

    @Override
    protected void convert(ViewHolder holder, MyPhotoItemBean item) {
        holder.setImageUrl(R.id.img_photo, item.getImage_url());
    }
}
