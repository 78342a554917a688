// Stand-in for the com.ms.banner library written for this project: a carousel that builds its
// pages through a BannerViewHolder, shows one at a time and can turn them on a timer.
package com.ms.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.quarera.zhiyuanhx.BannerViewHolder;

public class Banner extends FrameLayout {
    private boolean autoPlay;
    private List<?> data;
    private BannerViewHolder<?> holder;
    private int indicatorStyle;
    private Transformer transformer;
    private int offscreenPages;
    private int delayMillis = 2000;

    private final List<View> pages = new ArrayList<>();
    private TextView indicator;
    private int current;

    // Turns to the next page (wrapping) and schedules the next turn.
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            showPage((current + 1) % pages.size());
            postDelayed(this, delayMillis);
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public <T> Banner setPages(List<T> data, BannerViewHolder<T> holder) {
        this.data = data;
        this.holder = holder;
        return this;
    }

    // 0: no indicator, 1: "n/N" counter at the bottom right.
    public Banner setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        return this;
    }

    /**
     * The transformer and the off-screen page limit are stored but never read in this stub, which
     * switches pages by visibility with no animation or swiping, unlike the library's banner,
     * which applies them to its pager.
     */
    public Banner setTransformer(Transformer transformer) {
        this.transformer = transformer;
        return this;
    }

    public Banner setOffscreenPageLimit(int offscreenPages) {
        this.offscreenPages = offscreenPages;
        return this;
    }

    public Banner setDelayTime(int delayMillis) {
        this.delayMillis = delayMillis;
        return this;
    }

    // Builds the pages, shows the first one and starts turning when allowed.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Banner start() {
        removeCallbacks(turn);
        removeAllViews();
        pages.clear();
        indicator = null;
        current = 0;
        int count = data == null || holder == null ? 0 : data.size();
        for (int i = 0; i < count; i++) {
            View page = ((BannerViewHolder) holder).createView(getContext(), i, data.get(i));
            pages.add(page);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (indicatorStyle == 1 && count > 0) {
            indicator = new TextView(getContext());
            indicator.setTextColor(Color.WHITE);
            indicator.setTextSize(12);
            int pad = (int) (4 * getResources().getDisplayMetrics().density);
            indicator.setPadding(pad * 2, pad, pad * 2, pad);
            addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END));
        }
        if (count > 0) {
            showPage(0);
        }
        if (canTurn()) {
            postDelayed(turn, delayMillis);
        }
        return this;
    }

    private boolean canTurn() {
        return autoPlay && pages.size() > 1;
    }

    private void showPage(int position) {
        current = position;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        if (indicator != null) {
            indicator.setText((position + 1) + "/" + pages.size());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(turn);
        if (canTurn()) {
            postDelayed(turn, delayMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
