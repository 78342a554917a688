/*
 * Shows a WebView with JavaScript enabled that loads the URL stored under "home_game_url" in
 * ConfigStore, which the login screen's config load fills. A plain WebViewClient keeps link
 * navigation inside this view.
 */
package com.quarera.majiabao.fragment;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarera.majiabao.common.base.BaseFragment;

import cn.quarera.zhiyuanhx.ConfigStore;

/**
 * The home tab: the page at the "home_game_url" setting.
 */
public class VestHomeFragment extends BaseFragment {
    private WebView webView;

    @Override
    protected View initView() {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    protected void initData() {
        webView.loadUrl(ConfigStore.getInstance().getString("home_game_url", ""));
    }
}
