/*
 * Shows the album photos of the user whose uid arrives as the "user_uid" extra, in a three-column
 * grid. initView binds the adapter, and initData's request later fills it. A tap starts the
 * component named "swb.zhiyuao.ab.JO", passing all loaded items as "urls" and the tapped index as
 * "position". A failed request or a non-zero code leaves the grid as it was.
 */
package com.quarera.majiabao.mine.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.common.sns.bean.MyPhotoItemBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.base.BaseListBean;
import com.quarera.majiabao.mine.R;
import com.quarera.majiabao.mine.adapter.MyPhotosAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.RequestCallback;

/**
 * The album of the user "user_uid" in three columns; a photo opens the viewer on it.
 */
public class VestMyPhotosActivity extends BaseActivity {
    private MyPhotosAdapter adapter;

    @Override
    public int initContentView() {
        return R.layout.activity_my_photos_vest;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.rcy_photo);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MyPhotosAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // The lambda's adapter parameter hides the field here; its getData returns the rows being
        // shown.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this, "swb.zhiyuao.ab.JO"));
            // The rows are copied into a new ArrayList, so the extra holds the list as it was at
            // the moment of the tap.
            intent.putExtra("urls", new ArrayList<MyPhotoItemBean>(adapter.getData()));
            intent.putExtra("position", position);
            startActivity(intent);
        });
    }

    @Override
    public void initData() {
        super.initData();
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", getIntent().getStringExtra("user_uid"));
        params.put("_request_id", "0");
        // The request asks for the album with "_rows" set to 100.
        params.put("_rows", "100");
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                BaseListBean<MyPhotoItemBean> bean = new Gson().fromJson((String) o, new TypeToken<BaseListBean<MyPhotoItemBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    adapter.setNewData(bean.getData().getList());
                }
            }

            @Override
            public void onFail(Object o) {
            }
        }, "post", params, "api/User.Album/lists");
    }
}
