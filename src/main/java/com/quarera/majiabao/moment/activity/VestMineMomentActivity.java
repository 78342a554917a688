/*
 * Hosts the moment list for the uid in the "user_uid" extra by adding a VestMomentFragment made
 * for that uid into the content container; the back button closes the screen.
 */
package com.quarera.majiabao.moment.activity;

import com.quarera.majiabao.R;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.moment.fragment.VestMomentFragment;

/**
 * The moments of the user "user_uid".
 */
public class VestMineMomentActivity extends BaseActivity {

    @Override
    public int initContentView() {
        return R.layout.activity_mine_moment_vest;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, VestMomentFragment.of(getIntent().getStringExtra("user_uid")))
                .commit();
    }
}
