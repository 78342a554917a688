/*
 * Lists text choices and draws the one at the stored position with the checked background and
 * white text, all others with the plain background and dark text.
 */
package com.quarera.majiabao.common.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.quarera.majiabao.common.R;

import cn.quarera.zhiyuanhx.QuickAdapter;

/**
 * The choices of a select dialog; the chosen one is marked.
 */
public class VestSelectTextAdapter extends QuickAdapter<String> {
    /**
     * -1 matches no row, so nothing is marked until setPosition is called. setPosition redraws
     * every row, which clears the old mark.
     */
    private int position = -1;

    public VestSelectTextAdapter() {
        super(R.layout.item_select_text_vest);
    }

    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, String item) {
        TextView text = holder.getView(R.id.tv_text);
        text.setText(item);
        boolean chosen = holder.getAdapterPosition() == position;
        text.setBackgroundResource(chosen ? R.drawable.bg_select_text_checked_vest : R.drawable.bg_select_text_vest);
        text.setTextColor(ContextCompat.getColor(text.getContext(), chosen ? R.color.white : R.color.color_333333));
    }
}
