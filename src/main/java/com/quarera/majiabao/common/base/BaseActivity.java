/*
 * Base screen that sets the layout from initContentView, then calls initView before initData, so
 * subclasses can rely on their views existing when data loads. It creates one progress dialog per
 * activity on first use for showing and hiding. Every activity result is forwarded to
 * PicAndVideoUtils, and every permission result to PermissionUtils, together with its request
 * code.
 */
package com.quarera.majiabao.common.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.quarera.majiabao.common.utils.PermissionUtils;
import com.quarera.majiabao.common.utils.PicAndVideoUtils;

/**
 * Base of every screen: sets the layout, then runs initView and initData. Picked images and
 * permission answers are handed on to the helpers that asked for them.
 */
public abstract class BaseActivity extends FragmentActivity {
    private ProgressDialog loadingDialog;

    public abstract int initContentView();

    public void initView() {
    }

    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initContentView());
        initView();
        initData();
    }

    public void showLoadingDialog() {
        // Created once and reused, so repeated show calls don't stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PicAndVideoUtils.getInstatce().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }
}
