package com.quarera.majiabao.common.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space px between the items of a horizontal list, and before the first and after the last
 * when includeEdge is set.
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final boolean includeEdge;

    public HorizontalSpaceItemDecoration(int space, boolean includeEdge) {
        this.space = space;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int last = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount() - 1;
        outRect.left = position == 0 && !includeEdge ? 0 : space;
        outRect.right = position == last && includeEdge ? space : 0;
    }
}
