/*
 * Hosts the main screen as five radio-button tabs over one content frame. Each tab is backed by a
 * fragment that is created the first time its tab is picked and is then kept, hidden or shown, for
 * the activity's life. A stored config value decides whether the first or the second tab is
 * checked and shown at start, and initViews and initFragments must agree on it so the checked
 * button matches the visible fragment. On creation it registers with the websocket helper and
 * fetches the current user's profile; on destroy it unregisters. Back needs two presses within two
 * seconds and then sends the user to the home screen.
 */
package app.vest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.RequestCallback;
import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.quarera.majiabao.R;
import com.quarera.majiabao.chat.fragment.VestChatFragment;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.base.BaseBean;
import com.quarera.majiabao.common.base.BaseFragment;
import com.quarera.majiabao.common.bean.UserInfoBean;
import com.quarera.majiabao.common.socket.RxWebSocketUtils;
import com.quarera.majiabao.common.utils.UserInfoUtils;
import com.quarera.majiabao.common.view.VestBaseDialog;
import com.quarera.majiabao.fragment.VestHomeFragment;
import com.quarera.majiabao.mine.fragment.VestMineFragment;
import com.quarera.majiabao.moment.fragment.VestMomentFragment;
import com.quarera.majiabao.nearby.fragment.VestNearbyFragment;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MainTabActivity extends BaseActivity implements  View.OnClickListener {
     FrameLayout contentFrame;
     View bottomBgView;
     RadioGroup bottomRadioGroup;
     RadioButton rbtOne,rbtTwo;
    /**
     * Time of the last back press that showed the hint. It is zero at start, so the first press
     * always falls outside the two-second window.
     */
    private long lastBackTime=0;
    @Override
    public int initContentView() {
        return R.layout.activity_main_vest;
    }

    @Override
    public void initView() {
        super.initView();
        initViews();
        initFragments();
        baseDialog=new VestBaseDialog(this);
    }

    /**
     * Posts the stored uid as to_uid to the user-info endpoint. A response whose code is "0" has
     * its data saved through UserInfoUtils; any other code or a failure is dropped without notice.
     */
    private void loadUserInfo() {
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                // The callback object is cast to String, so the request layer has to deliver the
                // raw JSON text here.
                BaseBean<UserInfoBean> baseBean = gson.fromJson((String) o, type);
                if ("0".equals(baseBean.getCode())) {
                    UserInfoBean bean = baseBean.getData();
                    UserInfoUtils.getInstance().saveUserInfo(bean);
                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", buildUserParams(), "api/User.Info/getInfo");
    }

    private HashMap<String, String> buildUserParams() {
        // A missing uid is sent as an empty string rather than skipping the request.
        String uid = PreferenceStore.getInstance().getString("user_uid", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);
        return params;
    }

    @Override
    public void initData() {
        super.initData();
        // The listener is attached only here, so a check state set before this call, such as the
        // one in initViews, does not trigger switchFragment.
        bottomRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private BaseFragment currentFragment;

    private VestHomeFragment homeFragment;
    private  VestNearbyFragment nearbyFragment;
    private VestMineFragment mineFragment;
    private VestChatFragment chatFragment;
    private VestBaseDialog baseDialog;
    private VestMomentFragment momentFragment;

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each branch creates its fragment lazily on first selection and reuses the same
            // instance afterwards, so a tab keeps its state while other tabs are shown.
            if (checkedId == R.id.rbt_one) {
                if (homeFragment == null) {
                    homeFragment = new VestHomeFragment();
                }
                switchFragment(homeFragment);
            } else if (checkedId == R.id.rbt_two) {
                if (nearbyFragment == null) {
                    nearbyFragment = new VestNearbyFragment();
                }
                switchFragment(nearbyFragment);
            } else if (checkedId == R.id.rbt_three) {
                if (momentFragment == null) {
                    momentFragment = new VestMomentFragment();
                }
                switchFragment(momentFragment);
            } else if (checkedId == R.id.rbt_four) {

                if (chatFragment == null) {
                    chatFragment = new VestChatFragment();
                }
                switchFragment(chatFragment);
            } else if (checkedId == R.id.rbt_five) {
                if (mineFragment == null) {
                    mineFragment = new VestMineFragment();
                }
                switchFragment(mineFragment);
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxWebSocketUtils.getInstance().register(this);
        loadUserInfo();
    }

    @Override
    public void onBackPressed(){
        handleBackPress();
    }
    public void handleBackPress() {
        // Example: a press at t=10000 shows the hint and stores 10000. A press at t=11500 is 1500
        // ms later, not over 2000, so it opens the launcher. The stored time is not reset there,
        // so a further press inside the window opens it again.
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {
            Toast.makeText(this, "再按一次将回到桌面", Toast.LENGTH_LONG).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            // The launcher is brought forward through a home intent flagged NEW_TASK; this
            // activity is left running rather than finished.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        contentFrame=findViewById(R.id.content);
        bottomBgView=findViewById(R.id.bottom_bg_view);
        bottomRadioGroup = findViewById(R.id.bottom_rg);
        rbtOne = findViewById(R.id.rbt_one);
        rbtTwo=findViewById(R.id.rbt_two);
        // A home_game_url other than the default "0" shows and checks the first tab; otherwise the
        // first tab is hidden and the second is checked. initFragments repeats the same test to
        // pick the starting fragment.
        if(!ConfigStore.getInstance().getString("home_game_url","0").equals("0")){
            rbtOne.setVisibility(View.VISIBLE);
            rbtOne.setChecked(true);
        }else{
            rbtOne.setVisibility(View.GONE);
            rbtTwo.setVisibility(View.VISIBLE);
            rbtTwo.setChecked(true);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * 切换Fragment
     */
    private void switchFragment(BaseFragment to) {
        // Needs currentFragment to have been set by initFragments first. A null target, or the tab
        // already shown, does nothing.
        if (currentFragment == null || to == null || currentFragment == to) {
            return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null)
            return;
        // A fragment not yet in the manager is added to the content frame on its first switch;
        // later switches only hide and show, so no fragment is recreated. commitAllowingStateLoss
        // lets the commit run even after the activity's state was saved.
        if (!to.isAdded()) {
            fragmentTransaction.hide(this.currentFragment).add(R.id.content, to).show(to).commitAllowingStateLoss();
        } else {
            fragmentTransaction.hide(this.currentFragment).show(to).commitAllowingStateLoss();
        }
        this.currentFragment = to;
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Tabs restored after a recreation are removed; the fields below start empty, so the tabs
        // are created anew.
        for (Fragment restored : fragmentManager.getFragments()) {
            fragmentTransaction.remove(restored);
        }
        // Only one starting fragment is added and recorded as currentFragment; the others are
        // created on demand by the tab listener.
        if(!ConfigStore.getInstance().getString("home_game_url","0").equals("0")){
            homeFragment = new VestHomeFragment();
            fragmentTransaction.add(R.id.content, homeFragment).show(homeFragment);
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = homeFragment;
        }else{
            nearbyFragment = new VestNearbyFragment();
            fragmentTransaction.add(R.id.content, nearbyFragment).show(nearbyFragment);
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = nearbyFragment;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxWebSocketUtils.getInstance().unregister();
    }
}
