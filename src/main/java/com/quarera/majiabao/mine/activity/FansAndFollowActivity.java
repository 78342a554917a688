/*
 * Shows one list with two tabs, the users the current user follows and the user's fans, both fed
 * through a single VestFollowAdapter. The selected tab is held in type, which initData first reads
 * from the data_type extra; tab clicks update it and restyle the labels, and onResume reloads
 * whichever tab it selects. Each load posts a request, parses the JSON reply into FansBean items,
 * and shows a tab-specific empty image when the adapter holds no items. Tapping an item's avatar
 * opens a profile screen. Tapping its follow button sends an unfollow request and then reloads the
 * follow list.
 */
package com.quarera.majiabao.mine.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.quarera.majiabao.common.base.BaseBean;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.base.BaseListBean;
import com.quarera.majiabao.common.base.ListBean;
import com.quarera.majiabao.mine.R;
import com.quarera.majiabao.mine.adapter.VestFollowAdapter;
import com.quarera.majiabao.mine.bean.FansBean;

import java.util.HashMap;
import java.util.List;

/**
 * description 我的关注和粉丝列表
 */

public class FansAndFollowActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView rvFansList;
    TextView tvFollow;
    View viewFollow;
    TextView tvFans;
    View viewFans;
    ImageView imgFansBack;
    ImageView imgNoData;
    /**
     * Set to this in initData; the request callbacks use it to hide the loading dialog.
     */
    private BaseActivity baseActivity;
    /**
     * A value of "1" selects the fans tab; null, empty or any other value selects the follow tab.
     * Tab clicks set it too, so onResume reloads the tab that is open.
     */
    String type;
    String uid;
    String followCount;
    String fansCount;
    private VestFollowAdapter followAdapter;

    @Override
    public int initContentView() {
        return R.layout.activity_myfollows_vest;
    }

    @Override
    public void initView() {
        super.initView();
        imgFansBack = findViewById(R.id.img_fans_back);
        rvFansList = findViewById(R.id.rv_fans_list);
        tvFollow = findViewById(R.id.tv_follow);
        viewFollow = findViewById(R.id.view_follow);
        tvFans = findViewById(R.id.tv_fans);
        viewFans = findViewById(R.id.view_fans);
        imgNoData = findViewById(R.id.img_no_data);

        imgFansBack.setOnClickListener(this);
        tvFans.setOnClickListener(this);
        tvFollow.setOnClickListener(this);

        // Both tabs share this adapter; each load calls setFans before replacing its data to
        // switch how items render.
        followAdapter = new VestFollowAdapter();
        rvFansList.setLayoutManager(new LinearLayoutManager(this));
        rvFansList.setAdapter(followAdapter);
        followAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            // The cast relies on the adapter's data being the FansBean items set by
            // parseResultData.
            FansBean fansBean = (FansBean) adapter.getData().get(position);
            if (view1.getId() == R.id.head_img) {
                // The target activity is given as a class-name string, so it is resolved only when
                // startActivity runs.
                ComponentName componentName = new ComponentName(FansAndFollowActivity.this, "com.quarera.majiabao.nearby.activity.VestPersonDataActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // The item's uid is preferred; when it is null or empty, the item's id is passed
                // as user_uid instead.
                if (!TextUtils.isEmpty(fansBean.getUid())) {
                    intent.putExtra("user_uid", fansBean.getUid());
                } else {
                    intent.putExtra("user_uid", fansBean.getId());
                }
                startActivity(intent);
            } else if (view1.getId() == R.id.tv_follow) {
                // The unfollow request uses the item's id, not its uid, and it can be triggered
                // from either tab.
                cancelAttention(fansBean.getId());
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        baseActivity = this;
        // The extra may be absent, and a null value falls into the follow branch below.
        type = getIntent().getStringExtra("data_type");
        followCount = getIntent().getStringExtra("followCount");
        fansCount = getIntent().getStringExtra("fansCount");
        // Only the exact string "1" takes the fans branch; null, "" or "2" all show the follow
        // tab.
        if (TextUtils.isEmpty(type) || !TextUtils.equals(type,"1")) {
            tvFollow.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
            tvFollow.setTextSize(18);
            tvFans.setTextColor(ContextCompat.getColor(this, R.color.color_999999));
            tvFans.setTextSize(14);
            tvFollow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvFans.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            viewFollow.setVisibility(View.VISIBLE);
            viewFans.setVisibility(View.GONE);
            getFollowList();
        } else {
            tvFollow.setTextColor(ContextCompat.getColor(this, R.color.color_999999));
            tvFollow.setTextSize(14);
            tvFans.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
            tvFans.setTextSize(18);
            tvFollow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvFans.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            viewFollow.setVisibility(View.GONE);
            viewFans.setVisibility(View.VISIBLE);
            getFanList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same rule as initData picks the tab, so returning from the profile screen refreshes
        // the list that is open.
        if (TextUtils.isEmpty(type) || !TextUtils.equals(type,"1")) {
            getFollowList();
        } else {
            getFanList();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_fans_back) {
            finish();
        } else if (id == R.id.tv_follow) {
            // Any value except "1" means follow; storing "2" keeps onResume reloading this tab.
            type = "2";
            tvFollow.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
            tvFollow.setTextSize(18);
            tvFans.setTextColor(ContextCompat.getColor(this, R.color.color_999999));
            tvFans.setTextSize(14);
            tvFollow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvFans.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            viewFollow.setVisibility(View.VISIBLE);
            viewFans.setVisibility(View.GONE);
            getFollowList();
        } else if (id == R.id.tv_fans) {
            // Storing "1" makes onResume reload the fans tab from now on.
            type = "1";
            tvFollow.setTextColor(ContextCompat.getColor(this, R.color.color_999999));
            tvFollow.setTextSize(14);
            tvFans.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
            tvFans.setTextSize(18);
            tvFollow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvFans.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            viewFollow.setVisibility(View.GONE);
            viewFans.setVisibility(View.VISIBLE);
            getFanList();
        }
    }

    private void getFanList() {
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onFail(Object msg) {
                // A failed load only hides the loading dialog, so the adapter keeps its previous
                // items and the empty image is not updated.
                baseActivity.hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object object) {
                baseActivity.hideLoadingDialog();
                if (object != null) {
                    // A null reply skips both setFans and parsing, leaving the adapter's old mode
                    // and data in place.
                    followAdapter.setFans(true);
                    // The reply object must be a JSON String; any other type fails the cast.
                    parseResultData((String) object);
                }
                // This check runs even after a null reply or a nonzero code, so it reflects
                // whatever the adapter still holds, which may be the other tab's items.
                if (followAdapter.getData().isEmpty()) {
                    imgNoData.setVisibility(View.VISIBLE);
                    imgNoData.setImageResource(R.mipmap.bg_default_mine_fans_no_data_vest);
                } else {
                    imgNoData.setVisibility(View.GONE);
                }
            }
        }, "post", this.initParams(), "api/User.Attention/fans");
    }

    private void parseResultData(String resultData) {
        // The anonymous TypeToken keeps the generic FansBean type, so Gson builds FansBean items
        // rather than generic maps.
        BaseListBean<FansBean> baseListBean = new Gson().fromJson(resultData, new TypeToken<BaseListBean<FansBean>>() {
        }.getType());
        // Code "0" means success; any other code shows the server's msg as a toast and leaves the
        // list unchanged.
        if ("0".equals(baseListBean.getCode())) {
            ListBean<FansBean> listBean = baseListBean.getData();
            // A missing data block leaves the current list as it is.
            if (null != listBean) {
                List<FansBean> dataList = listBean.getList();
                followAdapter.setNewData(dataList);
            }
        } else {
            Toast.makeText(this, baseListBean.getMsg(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Follows the same flow as getFanList, but calls the lists endpoint with the adapter in follow
     * mode and uses the follow empty image.
     */
    private void getFollowList() {
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onFail(Object msg) {
                baseActivity.hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object object) {
                baseActivity.hideLoadingDialog();
                if (object != null) {
                    followAdapter.setFans(false);
                    parseResultData((String) object);
                }
                if (followAdapter.getData().isEmpty()) {
                    imgNoData.setVisibility(View.VISIBLE);
                    imgNoData.setImageResource(R.mipmap.bg_default_mine_follow_no_data_vest);
                } else {
                    imgNoData.setVisibility(View.GONE);
                }
            }
        }, "post", this.initParams(), "/api/User.Attention/lists");
    }

    /**
     * Both list loads send these same fixed values, _request_id "0" and _rows "20", so every load
     * requests the same first 20 rows.
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        return params;
    }

    private void cancelAttention(String uId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uId);
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onFail(Object msg) {
                // On failure, a fixed "unfollow failed" toast is shown and the list is not
                // reloaded.
                Toast.makeText(FansAndFollowActivity.this, "取消关注失败",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object object) {
                // Only the base code and msg are read; code "0" confirms the unfollow.
                BaseBean baseBean = new Gson().fromJson((String) object, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(FansAndFollowActivity.this, "取消关注成功",
                            Toast.LENGTH_SHORT).show();
                    // The follow list is reloaded here whichever tab type selects, and type is not
                    // changed.
                    getFollowList();
                } else {
                    Toast.makeText(FansAndFollowActivity.this, baseBean.getMsg(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, "post", params, "api/User.Attention/del");
    }
}
