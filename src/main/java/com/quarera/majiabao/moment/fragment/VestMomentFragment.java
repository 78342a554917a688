/*
 * Lists moments in a vertical list by asking "api/Third.Moments/lists" for 50 rows, with "to_uid"
 * taken from the fragment's "user_uid" argument or left empty without one. The request runs in
 * onResume, so the list refreshes each time the fragment comes back, for example after the publish
 * button's AddGameActivity closes. A tap passes the tapped MapVideoBean to VideoDetailActivity as
 * the "bean" extra. A non-zero code shows the server's message and keeps the rows already shown.
 */
package com.quarera.majiabao.moment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarera.majiabao.R;
import com.quarera.majiabao.bean.MapVideoBean;
import com.quarera.majiabao.common.base.BaseFragment;
import com.quarera.majiabao.common.base.BaseListBean;
import com.quarera.majiabao.moment.adapter.MomentAdapter;

import java.util.HashMap;

import app.vest.AddGameActivity;
import app.vest.VideoDetailActivity;
import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.RequestCallback;

/**
 * The moments tab, or one user's moments when made with a "user_uid" argument. A tap opens the
 * moment's video; reloaded on every resume.
 */
public class VestMomentFragment extends BaseFragment {
    private MomentAdapter adapter;

    /**
     * Builds the single-user list. The uid travels in the arguments Bundle, which the fragment
     * system keeps when it re-creates the fragment.
     */
    public static VestMomentFragment of(String userUid) {
        VestMomentFragment fragment = new VestMomentFragment();
        Bundle args = new Bundle();
        args.putString("user_uid", userUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_moment_vest, null);
        RecyclerView recyclerView = view.findViewById(R.id.rcy_moment);
        view.findViewById(R.id.img_publish).setOnClickListener(v -> startActivity(new Intent(getActivity(), AddGameActivity.class)));
        adapter = new MomentAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.bindToRecyclerView(recyclerView);
        return view;
    }

    @Override
    protected void initData() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
            intent.putExtra("bean", (MapVideoBean) adapter.getItem(position));
            startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "50");
        // A fragment made without arguments sends "to_uid" as an empty string.
        params.put("to_uid", getArguments() == null ? "" : getArguments().getString("user_uid", ""));
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                BaseListBean<MapVideoBean> bean = new Gson().fromJson((String) o, new TypeToken<BaseListBean<MapVideoBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    adapter.setNewData(bean.getData().getList());
                } else {
                    Toast.makeText(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            // A failed request leaves the current rows unchanged and shows nothing.
            @Override
            public void onFail(Object o) {
            }
        }, "post", params, "api/Third.Moments/lists");
    }
}
