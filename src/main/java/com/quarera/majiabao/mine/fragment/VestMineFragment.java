/*
 * Builds the current user's profile page: it inflates and binds the views, then loads the profile
 * and a horizontal strip of album photos from the server. It fetches both again on every onResume,
 * and fetches the profile again when the fragment is unhidden. initView must run before initData,
 * because initData attaches listeners to the views initView finds. getUserInfo stores the parsed
 * profile in userInfo, which the follow and fans clicks read later. Tapping the cover starts a
 * chain: the storage permission request, then the picker, then an OSS upload, then a profile
 * update that sends the uploaded image's URL as page_cover.
 */
package com.quarera.majiabao.mine.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import com.bumptech.glide.Glide;
import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.RequestCallback;
import cn.quarera.zhiyuanhx.OssCallback;
import cn.quarera.zhiyuanhx.OssUtils;
import cn.quarera.zhiyuanhx.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.quarera.majiabao.common.base.BaseBean;
import com.common.sns.bean.MyPhotoItemBean;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.base.BaseFragment;
import com.quarera.majiabao.common.base.BaseListBean;
import com.quarera.majiabao.common.bean.UserInfoBean;
import com.quarera.majiabao.common.utils.DpPxConversion;
import com.quarera.majiabao.common.utils.HorizontalSpaceItemDecoration;
import com.quarera.majiabao.common.utils.PermissionUtils;
import com.quarera.majiabao.common.utils.PicAndVideoUtils;
import com.quarera.majiabao.common.utils.UserInfoUtils;
import com.quarera.majiabao.common.view.CircleImageView;
import com.quarera.majiabao.common.view.VestBaseDialog;
import com.quarera.majiabao.mine.R;
import com.quarera.majiabao.mine.activity.FansAndFollowActivity;
import com.quarera.majiabao.mine.activity.VestMyPhotosActivity;
import com.quarera.majiabao.mine.activity.VestSettingActivity;
import com.quarera.majiabao.mine.activity.VestUpdateActivity;
import com.quarera.majiabao.mine.adapter.MyPhotosAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the single click listener for the eight views registered in initData, and onClick tells
 * them apart by view id.
 */
public class VestMineFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView imgHead;
    private TextView tvNickname;
    private TextView tvSign;
    private RelativeLayout rlMineSetting;
    private LinearLayout llSexAge;
    private TextView tvFollow;
    private TextView tvFans;
    private LinearLayout llFans;
    private LinearLayout llFollow;
    private View view;
    private RelativeLayout rlMineMoment;
    private RecyclerView rcy_photo;
    private RelativeLayout rlPhoto;
    private RelativeLayout rl_no_data_photo;

    private MyPhotosAdapter photosAdapter;
    private RelativeLayout imgCoverBg;

    private BaseActivity activity;
    private VestBaseDialog dialog;
    private PermissionUtils permissionUtils;
    OssUtils ossUtils;
    private ImageView ivMineUpdate;
    /**
     * Starts as an empty bean rather than null, so the follow and fans clicks can call its getters
     * before any profile answer has arrived.
     */
    private UserInfoBean userInfo = new UserInfoBean();

    @Override
    protected View initView() {
        // Inflated with a null parent; the root returned at the end becomes the fragment's
        // content.
        view = View.inflate(getActivity(), R.layout.fragment_mine_vest, null);
        imgHead = view.findViewById(R.id.img_head);
        tvNickname = view.findViewById(R.id.tv_nickname);
        tvSign = view.findViewById(R.id.tv_sign);
        rlMineSetting = view.findViewById(R.id.rl_mine_setting);
        llSexAge = view.findViewById(R.id.ll_sex_age);
        tvFollow = view.findViewById(R.id.tv_follow);
        tvFans = view.findViewById(R.id.tv_fans);
        llFans = view.findViewById(R.id.ll_fans);
        llFollow = view.findViewById(R.id.ll_follow);
        rcy_photo = view.findViewById(R.id.rcy_photo);
        rlMineMoment = view.findViewById(R.id.rl_mine_moment);
        rlPhoto = view.findViewById(R.id.rl_photo);
        rl_no_data_photo = view.findViewById(R.id.rl_no_data_photo);
        imgCoverBg = view.findViewById(R.id.img_cover_bg);
        ivMineUpdate = view.findViewById(R.id.img_mine_update);
        // Both helpers are created here, so anything that uses them, including the upload
        // callback, depends on initView having run first.
        permissionUtils = new PermissionUtils(getActivity());
        ossUtils = new OssUtils();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void initData() {
        rlMineSetting.setOnClickListener(this);
        llFollow.setOnClickListener(this);
        llFans.setOnClickListener(this);
        rlMineMoment.setOnClickListener(this);
        rlPhoto.setOnClickListener(this);
        imgCoverBg.setOnClickListener(this);
        rl_no_data_photo.setOnClickListener(this);
        ivMineUpdate.setOnClickListener(this);
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        activity = (BaseActivity) getActivity();
        dialog = new VestBaseDialog(getContext());

        getUserInfo();
        photosAdapter = new MyPhotosAdapter();
        photosAdapter.bindToRecyclerView(rcy_photo);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcy_photo.setLayoutManager(manager);
        rcy_photo.setAdapter(photosAdapter);

        // Converts 4 dp to pixels for the gap between photos; requireNonNull throws if the
        // fragment is no longer attached to an activity.
        rcy_photo.addItemDecoration(new HorizontalSpaceItemDecoration(DpPxConversion.getInstance().dp2px(Objects.requireNonNull(getActivity()), 4.0F), false));
        // Passes the tapped index and the adapter's current list, so the viewer opens at the same
        // photo the user tapped.
        photosAdapter.setOnItemClickListener((adapter, view, position1) -> {
            //跳转图片
            browserPhoto(position1, adapter.getData());

        });

        getPhotoList();
    }

    /**
     * Copies only each item's image_url into fresh beans, so the urls list keeps the adapter's
     * length and order. For example, three adapter items and a tap on the second send three
     * URL-only beans with position 1. The target activity is addressed by a class-name string, so
     * startActivity throws ActivityNotFoundException if no such component exists. The list goes
     * through the Serializable overload of putExtra.
     */
    private void browserPhoto(int position, List<MyPhotoItemBean> list) {

        ComponentName componentName = new ComponentName(Objects.requireNonNull(getActivity()), "swb.zhiyuao.ab.JO");
        Intent it = new Intent();
        it.setComponent(componentName);

        ArrayList<MyPhotoItemBean> photoBeans = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            MyPhotoItemBean photoItemBean = new MyPhotoItemBean();
            photoItemBean.setImage_url(list.get(i).getImage_url());
            photoBeans.add(photoItemBean);
        }
        it.putExtra("urls", photoBeans);
        it.putExtra("position", position);
        startActivity(it);
    }

    /**
     * Runs on every return to the page, so both the profile and the photos reflect edits made on
     * other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
        getPhotoList();
    }

    /**
     * Sends _request_id of 0 and _rows of 4 to the album list endpoint, and fills the strip from
     * the answer.
     */
    private void getPhotoList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", "0");
        map.put("_rows", "4");
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Object message) {
                Gson jsonParser = new Gson();
                Type type = new TypeToken<BaseListBean<MyPhotoItemBean>>() {
                }.getType();
                BaseListBean baseBean = jsonParser.fromJson((String) message, type);
                // A code of "0" counts as success, and any other code shows the server's msg as a
                // toast. When the code is "0" but data or its list is null, neither the adapter
                // nor the empty placeholder changes.
                if ("0".equals(baseBean.getCode())) {
                    if (baseBean.getData() != null && baseBean.getData().getList() != null) {
                        List<MyPhotoItemBean> list = baseBean.getData().getList();
                        photosAdapter.setNewData(list);
                        // A list of three photos fills the strip and hides the placeholder; an
                        // empty list clears the strip and shows the placeholder instead.
                        if (list != null && list.size() > 0) {
                            rl_no_data_photo.setVisibility(View.GONE);
                        } else {
                            rl_no_data_photo.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            // A failed request shows nothing and leaves the photos from the last successful load
            // on screen.
            @Override
            public void onFail(Object msg) {

            }
        };
        HttpRequestManager.getInstance().request(callback, "post", map, "api/User.Album/lists");
    }

    /**
     * Unhiding reloads only the profile; the photo strip waits for the next onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getUserInfo();
        }

    }

    private void getUserInfo() {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Object message) {

                Gson jsonParser = new Gson();
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                // The raw BaseBean holds a UserInfoBean only because the TypeToken told Gson the
                // concrete data type, and the cast on the next assignment depends on that.
                BaseBean baseBean = jsonParser.fromJson((String) message, type);
                if ("0".equals(baseBean.getCode())) {
                    // userInfo is assigned only here. The follow and fans clicks read their counts
                    // from it; until this answer they are null.
                    userInfo = (UserInfoBean) baseBean.getData();

                    // The profile is saved through UserInfoUtils before any view is touched, so
                    // other readers of that store see the same data shown here.
                    UserInfoUtils.getInstance().saveUserInfo(userInfo);

                    Glide.with(getContext()).load(userInfo.getAvatar()).into(imgHead);


                    tvNickname.setText(userInfo.getNickname());

                    // A null or empty signature shows a fixed placeholder text instead of leaving
                    // the line blank.
                    if (TextUtils.isEmpty(userInfo.getText_signature())) {
                        tvSign.setText("这个人很懒，什么都没留下");
                    } else {
                        tvSign.setText(userInfo.getText_signature());
                    }

                    tvFollow.setText(userInfo.getAttention_count());
                    tvFans.setText(userInfo.getFans_count());
                }

            }

            @Override
            public void onFail(Object msg) {
                // On failure the views keep whatever the last successful answer put there.
                Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
            }
        };
        HttpRequestManager.getInstance().request(callback, "post", initParams(), "api/User.Info/getInfo");
    }

    /**
     * 设置参数
     */
    private HashMap<String, String> initParams() {
        // The stored user_uid is sent as to_uid, so this page asks for the profile of the user
        // recorded in preferences.
        String userUid = PreferenceStore.getInstance().getString("user_uid", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("to_uid", userUid);
        return map;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cover tap stays inside this fragment; every other branch starts another screen.
        if (id == R.id.img_cover_bg) {
            selectPhoto();
        } else if (id == R.id.rl_mine_setting) {
            startActivity(new Intent(getActivity(), VestSettingActivity.class));
        } else if (id == R.id.img_mine_update) {
            startActivity(new Intent(getActivity(), VestUpdateActivity.class));
        } else if (id == R.id.ll_follow) {
            Intent intent = new Intent(getActivity(), FansAndFollowActivity.class);
            // The follow and fans branches send the same two counts and differ only in data_type:
            // 2 here, 1 for fans.
            intent.putExtra("data_type", "2");
            intent.putExtra("followCount", userInfo.getAttention_count());
            intent.putExtra("fansCount", userInfo.getFans_count());
            startActivity(intent);
        } else if (id == R.id.ll_fans) {
            Intent fansIntent = new Intent(getActivity(), FansAndFollowActivity.class);
            fansIntent.putExtra("data_type", "1");
            fansIntent.putExtra("followCount", userInfo.getAttention_count());
            fansIntent.putExtra("fansCount", userInfo.getFans_count());
            startActivity(fansIntent);
        } else if (id == R.id.rl_photo || id == R.id.rl_no_data_photo) {
            String userUid = PreferenceStore.getInstance().getString("user_uid", "");

            Intent photbo = new Intent(getActivity(), VestMyPhotosActivity.class);
            photbo.putExtra("user_uid", userUid);
            startActivity(photbo);
        } else if (id == R.id.rl_mine_moment) {

            //跳转
            String user_uid = PreferenceStore.getInstance().getString("user_uid", "");

            // The moment screen is addressed by a class-name string, so if that class is absent at
            // runtime, startActivity throws ActivityNotFoundException.
            ComponentName componentName = new ComponentName(getActivity(), "com.quarera.majiabao.moment.activity.VestMineMomentActivity");
            Intent it = new Intent();
            it.setComponent(componentName);
            it.putExtra("user_uid", user_uid);
            startActivity(it);
        }
    }

    /**
     * The picker opens only after storage permission is granted, and it reports back through the
     * callBack field. A denial does nothing.
     */
    private void selectPhoto() {
        permissionUtils.applyStoragePermission(new PermissionUtils.PermissionCallBack() {
            @Override
            public void success() {
                PicAndVideoUtils.getInstatce().customMultiSelectPic(getActivity(), 1, callBack);
            }


            @Override
            public void fail() {

            }
        });
    }

    /**
     * Each selected item is uploaded on its own, using the compressed path when the result is
     * marked compressed and the original path otherwise. This lambda reads ossUtils when it is
     * invoked rather than when it is declared, so initView must already have run. Both OSS
     * outcomes move onto the UI thread before they show a toast or send the update. requireNonNull
     * throws if the fragment has been detached by the time an upload finishes.
     */
    private PicAndVideoUtils.MultiCallBack callBack = result -> {
        List<MediaBean> beanList = result.getMediaList();

        boolean iscompress = result.isCompress();

        for (MediaBean mediaBean : beanList) {
            String filePath;
            if (iscompress) {
                filePath = mediaBean.getCompressPath();
            } else {
                filePath = mediaBean.getOriginalPath();
            }
            ossUtils.uploadImage(filePath, new OssCallback() {
                @Override
                public void onSuccess(Object request, Object result, String filePath) {
                    // The public URL is built from the uploaded file path, and that URL is the
                    // value sent as page_cover.
                    String url = ossUtils.getImageUrl(filePath);
                    Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("page_cover", url);
                        updateUserInfo(map);
                    });
                }

                @Override
                public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                    Objects.requireNonNull(getActivity()).runOnUiThread(() ->
                            Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show());
                }
            });
        }
    };

    /**
     * 更新用户信息
     */
    final void updateUserInfo(HashMap<String, Object> map) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Object message) {

                Gson jsonParser = new Gson();
                BaseBean baseBean = jsonParser.fromJson(message.toString(), BaseBean.class);
                if (!"0".equals(baseBean.getCode())) {
                    Toast.makeText(getActivity(), baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object msg) {

            }
        };
        HttpRequestManager.getInstance().request(callback, "post", map, "api/User.Info/update");

    }
}
