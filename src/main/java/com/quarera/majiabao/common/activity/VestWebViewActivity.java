/*
 * Opens the page given by the "url" extra under the heading given by the "title" extra.
 */
package com.quarera.majiabao.common.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quarera.majiabao.common.R;
import com.quarera.majiabao.common.base.BaseActivity;

/**
 * Shows the page at "url" under "title".
 */
public class VestWebViewActivity extends BaseActivity {

    @Override
    public int initContentView() {
        return R.layout.activity_web_view_vest;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
