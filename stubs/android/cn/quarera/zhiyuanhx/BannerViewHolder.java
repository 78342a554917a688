// Stand-in for the banner library's page factory written for this project: builds the view of one
// banner page.
package cn.quarera.zhiyuanhx;

import android.content.Context;
import android.view.View;

public interface BannerViewHolder<T> {
    View createView(Context context, int position, T data);
}
