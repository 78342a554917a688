/*
 * Base tab fragment whose view comes from initView in onCreateView. initData runs in
 * onViewCreated, after the view exists, and runs again whenever the view is recreated, such as on
 * return from the back stack.
 */
package com.quarera.majiabao.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tabs: initView gives the fragment's view, initData runs once it is created.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract View initView();

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }
}
