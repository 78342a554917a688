/*
 * Full-screen photo viewer. It takes a serialized list of MyPhotoItemBean from the "urls" extra
 * and shows one photo per page, opening on the "position" extra (default 0). Each page is a new
 * ImageView created on demand and loaded with Glide. Tapping any photo closes the screen.
 */
package swb.zhiyuao.ab;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.common.sns.bean.MyPhotoItemBean;
import com.quarera.majiabao.R;
import com.quarera.majiabao.common.base.BaseActivity;

import java.util.List;

/**
 * Photo viewer: the photos "urls", one a page, opened on "position".
 */
public class JO extends BaseActivity {

    @Override
    public int initContentView() {
        return R.layout.activity_photo_viewer_vest;
    }

    @Override
    public void initView() {
        super.initView();
        // Unchecked cast, so the extra must be a Serializable List of MyPhotoItemBean. The adapter
        // below captures this list.
        @SuppressWarnings("unchecked")
        final List<MyPhotoItemBean> photos = (List<MyPhotoItemBean>) getIntent().getSerializableExtra("urls");
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is made for each page. ViewPager keeps only pages near the current
                // one and removes the rest through destroyItem, so a photo loads again when paged
                // back to.
                ImageView image = new ImageView(container.getContext());
                image.setOnClickListener(v -> finish());
                Glide.with(JO.this).load(photos.get(position).getImage_url()).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Applied after the adapter is set. For example, position 2 with five photos opens on the
        // third photo.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
