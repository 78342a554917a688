/*
 * Reuses the feedback screen with its own title and endpoint, adding the reported user's uid from
 * the "toUid" extra to the content parameter.
 */
package com.quarera.majiabao.common.activity;

import java.util.HashMap;

/**
 * Reports the user "toUid" with the reason the user writes.
 */
public class VestComplainActivity extends VestFeedbackActivity {

    @Override
    protected String title() {
        return "举报";
    }

    @Override
    protected String path() {
        return "api/User.Report/add";
    }

    @Override
    protected HashMap<String, String> params(String content) {
        HashMap<String, String> params = super.params(content);
        params.put("to_uid", getIntent().getStringExtra("toUid"));
        return params;
    }
}
