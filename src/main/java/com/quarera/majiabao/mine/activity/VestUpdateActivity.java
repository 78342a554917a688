/*
 * Shows and edits the current user's profile. initData builds the dialog, loads the profile and
 * registers clicks, and onResume loads it again, so changes made on other screens such as the
 * avatar picker show up on return. Nickname, signature, profession, hobby, city, birthday and
 * cover each send a one-key map through updateUserinfo, which on server code "0" reloads the whole
 * profile to refresh every view. Sex uses its own endpoint and only reports the result. A cover
 * change passes through the storage permission, then the image picker, then the OSS upload, and
 * finally the profile update with the resulting URL.
 */
package com.quarera.majiabao.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.quarera.zhiyuanhx.DatePicker;
import cn.quarera.zhiyuanhx.ImageMultipleResultEvent;
import com.quarera.majiabao.common.utils.DpPxConversion;
import com.bumptech.glide.Glide;
import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.RequestCallback;
import cn.quarera.zhiyuanhx.OssCallback;
import cn.quarera.zhiyuanhx.OssUtils;
import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.base.BaseBean;
import com.quarera.majiabao.common.bean.UserInfoBean;
import com.quarera.majiabao.common.utils.AddressPickTask;
import com.quarera.majiabao.common.utils.PermissionUtils;
import com.quarera.majiabao.common.utils.PicAndVideoUtils;
import com.quarera.majiabao.common.utils.UserInfoUtils;
import com.quarera.majiabao.common.view.VestBaseDialog;
import com.quarera.majiabao.mine.R;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class VestUpdateActivity extends BaseActivity implements View.OnClickListener {


    ImageView img_update_head;
    RelativeLayout ll_update_time;
    TextView tv_update_nickname;
    TextView tv_update_time;
    RelativeLayout ll_update_nickname;
    RelativeLayout rl_update_sign;
    TextView tv_update_sign;
    ImageView img_update_back;
    TextView tv_update_city;
    TextView tv_update_profession;
    TextView tv_update_hobby;
    LinearLayout ll_update_city;
    LinearLayout ll_update;
    TextView tv_update_sex;
    RelativeLayout ll_update_sex;
    RelativeLayout ll_update_profession;
    RelativeLayout ll_update_hobby;
    TextView tv_save;
    RelativeLayout ll_update_head;
    ImageView img_update_cover;
    RelativeLayout rl_update_cover;

    /**
     * Starts as an empty bean and is replaced by each successful getUserInfo response.
     */
    UserInfoBean userInfo = new UserInfoBean();
    private VestBaseDialog dialog;
    private String strNickname;
    /**
     * Holds the server's sex code, where "1" is shown as 男 and any other value as 女. Both the
     * fetch and the sex dialog set it, and doUpdateSex sends it.
     */
    private String sex = "";
    private PermissionUtils permissionUtils;
    OssUtils ossUtils;
    /**
     * Handles picker results. For each selected item it uploads the compressed path when
     * compression was applied, otherwise the original path. On upload success it loads the image
     * into the cover view and saves its URL as page_cover. The loading dialog is shown once before
     * the loop and hidden by each upload's callback.
     */
    private PicAndVideoUtils.MultiCallBack callBack = new PicAndVideoUtils.MultiCallBack() {
        @Override
        public void callBack(ImageMultipleResultEvent imageMultipleResultEvent) {

            List<MediaBean> mediaBeans = imageMultipleResultEvent.getMediaList();
            showLoadingDialog();
            boolean compress = imageMultipleResultEvent.isCompress();
            for (MediaBean mediaBean : mediaBeans) {
                String imgPath = compress ? mediaBean.getCompressPath() : mediaBean.getOriginalPath();
                ossUtils.uploadImage(imgPath, new OssCallback() {
                    @Override
                    public void onSuccess(Object request, Object result, String url) {
                        // The URL that is both displayed and saved is whatever
                        // ossUtils.getImageUrl derives from the upload's returned url.
                        final String finalUrl = ossUtils.getImageUrl(url);

                        hideLoadingDialog();
                        // Glide and the view are used inside runOnUiThread, which puts the display
                        // and the update request on the main thread.
                        runOnUiThread(() -> {
                            Glide.with(VestUpdateActivity.this).load(finalUrl).into(img_update_cover);

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("page_cover", finalUrl);
                            updateUserinfo(map);
                        });
                    }

                    @Override
                    public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                        // A failed upload only hides the loading dialog, and the cover is left
                        // unchanged.
                        hideLoadingDialog();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission helper and the uploader are used only later, by the cover click and the
        // picker callback.
        permissionUtils = new PermissionUtils(this);
        ossUtils = new OssUtils();
    }

    @Override
    public int initContentView() {
        return R.layout.activity_update_vest;
    }

    @Override
    public void initView() {
        super.initView();

        img_update_head = findViewById(R.id.img_update_head);
        ll_update_time = findViewById(R.id.ll_update_time);
        tv_update_nickname = findViewById(R.id.tv_update_nickname);
        tv_update_time = findViewById(R.id.tv_update_time);
        ll_update_nickname = findViewById(R.id.ll_update_nickname);
        rl_update_sign = findViewById(R.id.rl_update_sign);
        tv_update_sign = findViewById(R.id.tv_update_sign);
        img_update_back = findViewById(R.id.img_update_back);
        tv_update_city = findViewById(R.id.tv_update_city);
        tv_update_profession = findViewById(R.id.tv_update_profession);
        tv_update_hobby = findViewById(R.id.tv_update_hobby);
        ll_update_city = findViewById(R.id.ll_update_city);
        ll_update = findViewById(R.id.ll_update);
        tv_update_sex = findViewById(R.id.tv_update_sex);
        ll_update_sex = findViewById(R.id.ll_update_sex);
        ll_update_profession = findViewById(R.id.ll_update_profession);
        ll_update_hobby = findViewById(R.id.ll_update_hobby);
        tv_save = findViewById(R.id.tv_save);
        ll_update_head = findViewById(R.id.ll_update_head);
        img_update_cover = findViewById(R.id.img_update_cover);
        rl_update_cover = findViewById(R.id.rl_update_cover);
    }

    @Override
    public void initData() {
        super.initData();

        dialog = new VestBaseDialog(this);

        // Fetches the profile here and again in onResume, so both paths refresh the views.
        getUserInfo();

        ll_update_time.setOnClickListener(this);
        ll_update_nickname.setOnClickListener(this);
        img_update_back.setOnClickListener(this);
        ll_update_sex.setOnClickListener(this);
        ll_update_profession.setOnClickListener(this);
        ll_update_hobby.setOnClickListener(this);
        ll_update_city.setOnClickListener(this);
        tv_update_sign.setOnClickListener(this);
        rl_update_sign.setOnClickListener(this);
        ll_update_head.setOnClickListener(this);
        rl_update_cover.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // The tag starts empty and later holds the last picked birthday string, while the text
        // shows the computed age.
        tv_update_time.setTag("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {

        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                // Assumes the response is a JSON string wrapping UserInfoBean. Any code other than
                // "0" leaves the views as they were.
                BaseBean<UserInfoBean> baseBean = gson.fromJson((String) o, type);
                if ("0".equals(baseBean.getCode())) {
                    userInfo = baseBean.getData();
                    UserInfoUtils.getInstance().saveUserInfo(userInfo);

                    //用户头像
                    Glide.with(VestUpdateActivity.this)
                            .load(userInfo.getAvatar())
                            .into(img_update_head);
                    //个人封面
                    Glide.with(VestUpdateActivity.this)
                            .load(userInfo.getPage_cover())
                            .into(img_update_cover);
                    tv_update_nickname.setText(userInfo.getNickname());
                    tv_update_time.setText(userInfo.getAge());
                    tv_update_sign.setText(userInfo.getText_signature());
                    tv_update_city.setText(userInfo.getCity());
                    tv_update_hobby.setText(userInfo.getHobby());
                    tv_update_profession.setText(userInfo.getProfession());
                    strNickname = userInfo.getNickname();
                    sex = userInfo.getSex();
                    // sex must be non-null here because equals is called on it directly.
                    tv_update_sex.setText(sex.equals("1") ? "男" : "女");
                }

                //关闭软盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }

            @Override
            public void onFail(Object o) {
            }
        }, "post", initParams(), "api/User.Info/getInfo");
    }

    /**
     * Sends the stored "user_uid" as to_uid, or an empty string when none is stored.
     */
    private HashMap<String, String> initParams() {
        String uid = PreferenceStore.getInstance().getString("user_uid", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("to_uid", uid);
        return map;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_update_back) {
            //Back
            finish();
        } else if (id == R.id.ll_update_head) {
            //更改头像
            startActivity(new Intent(this, VestSelectAvatarActivity.class));
        } else if (id == R.id.ll_update_nickname) {
            //更改昵称
            dialog.showOnTagDialog(1, text -> {
                HashMap<String, Object> map = new HashMap<>();
                map.put("nickname", text);
                updateUserinfo(map);
            });
        } else if (id == R.id.ll_update_time) {
            //更改生日
            setTime();
        } else if (id == R.id.ll_update_sex) {
            //更改性别
            dialog.showSexDialog(new VestBaseDialog.UpdateListener() {
                @Override
                public void getMessage(String msg) {
                    sex = msg;
                    // Unlike the other edits, the label changes at once, before the server
                    // answers, and doUpdateSex does not reload the profile afterwards.
                    tv_update_sex.setText(sex.equals("1") ? "男" : "女");
                    doUpdateSex();
                }
            });
        } else if (id == R.id.ll_update_profession) {
            //更改行业
            List<String> professionTempArray = ConfigStore.getInstance().
                    getList("professions_data", String.class);
            // Choices come from the "professions_data" config list. When that list is null or
            // empty, tapping does nothing.
            if (null != professionTempArray && professionTempArray.size() > 0) {
                dialog.showSelectDialog(professionTempArray, "选择职业", text -> {
                    // Empty selections are ignored, so only a non-empty choice updates the label
                    // and is sent.
                    if (!TextUtils.isEmpty(text) && text != null) {
                        tv_update_profession.setText(text);

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("profession", text);
                        updateUserinfo(map);
                    }
                });
            }
        } else if (id == R.id.ll_update_hobby) {
            //更改兴趣
            List<String> hobbyTempArray = ConfigStore.getInstance().
                    getList("hobby_data", String.class);
            // Hobby choices come from "hobby_data", with the same empty-list and empty-choice
            // rules as profession.
            if (null != hobbyTempArray && hobbyTempArray.size() > 0) {
                dialog.showSelectDialog(hobbyTempArray, "选择兴趣", text -> {
                    if (!TextUtils.isEmpty(text) && text != null) {
                        tv_update_hobby.setText(text);

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("hobby", text);
                        updateUserinfo(map);
                    }
                });
            }
        } else if (id == R.id.ll_update_city) {
            //当前城市
            AddressPickTask task = new AddressPickTask(this);
            task.setHideCounty(false);
            task.setCallback(new AddressPickTask.Callback() {
                @Override
                public void onAddressPicked(Province province, City city, County county) {

                    // Only the city's area name is shown and saved, and the picked province and
                    // county are discarded.
                    tv_update_city.setText(city.getAreaName());

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("city", city.getAreaName());
                    updateUserinfo(map);
                }

                @Override
                public void onAddressInitFailed() {
                }
            });
            // The picker task starts with the same name passed twice as its arguments.
            task.execute("北京", "北京");
        } else if (id == R.id.rl_update_sign || id == R.id.tv_update_sign) {
            //修改介绍
            dialog.showOnTagDialog(2, text -> {
                HashMap<String, Object> map = new HashMap<>();
                map.put("text_signature", text);
                updateUserinfo(map);
            });
        } else if (id == R.id.rl_update_cover) {
            //修改封面
            selectPhoto();
        }
    }

    //选择图片上传字段
    private void selectPhoto() {
        permissionUtils.applyStoragePermission(new PermissionUtils.PermissionCallBack() {
            @Override
            public void success() {
                // Asks the picker for at most one image, so the upload loop normally runs once.
                PicAndVideoUtils.getInstatce().customMultiSelectPic(VestUpdateActivity.this, 1, callBack);
            }

            @Override
            public void fail() {
            }
        });
    }

    //设置生日时间
    private void setTime() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to give the picker a 1–12 month.
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinit = c.get(Calendar.MINUTE);

        DatePicker picker = new DatePicker(VestUpdateActivity.this);
        //设置可以选中一个月中天数
        picker.setShowDay(true);
        //设置是否允许滚动循环
        picker.setWrapSelectorWheel(true);
        picker.setTitleText("选择出生日期");
        picker.setTitleTextColor(getResources().getColor(R.color.color_333333));
        picker.setSelectedTextColor(getResources().getColor(R.color.color_common));
        picker.setUnselectedTextColor(getResources().getColor(R.color.color_666666));
        picker.setTopBarColor(getResources().getColor(android.R.color.transparent));
        //几乎线颜色
        picker.setDividerColor(getResources().getColor(R.color.color_f0f0f0));
        //取消和确定按钮的颜色
        picker.setButtonTextColors(getResources().getColor(R.color.color_common), getResources().getColor(R.color.color_9A9A9A));
        picker.setTextPadding(DpPxConversion.getInstance().dp2px(VestUpdateActivity.this, 10f));
        // Selectable dates run from 1900-01-31 up to today, so future birthdays cannot be picked.
        picker.setRangeEnd(mYear, mMonth, mDay);
        int year = 1900;
        int month = 1;
        int day = 31;
        picker.setRangeStart(year, month, day);
        // The selection starts at today and then follows the last pick, because the listener below
        // stores it back into these fields.
        picker.setSelectedDate(selectYears, selectMonth, selectDay);
        picker.setCanceledOnTouchOutside(false);

        picker.setOnDatePickListener((pickedYear, pickedMonth, pickedDay) -> {
            // The picker supplies strings, which are parsed for the next opening and also joined
            // unchanged into the birthday value. For example, "1995", "03" and "07" give
            // "1995-03-07".
            selectYears = Integer.parseInt(pickedYear);
            selectMonth = Integer.parseInt(pickedMonth);
            selectDay = Integer.parseInt(pickedDay);
            birthday = pickedYear + "-" + pickedMonth + "-" + pickedDay;
            // Age is the current year minus the birth year, so picking 1995 when mYear is 2020
            // shows 25. Month and day play no part.
            tv_update_time.setText(String.valueOf(mYear - selectYears));
            tv_update_time.setTag(birthday);

            HashMap<String, Object> map = new HashMap<>();
            map.put("birthday", birthday);
            updateUserinfo(map);
        });
        picker.show();
    }

    /**
     * These fields are set when the activity instance is created, so their "today" is the creation
     * date, not the date the picker is opened.
     */
    String birthday = "";
    Calendar calendar = Calendar.getInstance();
    int selectYears = calendar.get(Calendar.YEAR);
    int selectMonth = calendar.get(Calendar.MONTH) + 1;
    int selectDay = calendar.get(Calendar.DAY_OF_MONTH);


    //公共修改个人资料方法
    final void updateUserinfo(HashMap<String, Object> map) {
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(o.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    getUserInfo();
                } else {
                    Toast.makeText(VestUpdateActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
            }
        }, "post", map, "api/User.Info/update");
    }

    //修改性别
    public void doUpdateSex() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("sex", sex);

        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson((String) o, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(VestUpdateActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VestUpdateActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
            }
        }, "post", map, "api/User.Info/setSex");
    }
}
