/*
 * Shows a text box and POSTs its trimmed content to the server. It then shows either success or
 * the server's message, and closes on success. Subclasses change the screen by overriding title,
 * path and params, which initView and submit call, so one layout serves several kinds of report.
 */
package com.quarera.majiabao.common.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarera.majiabao.common.R;
import com.quarera.majiabao.common.base.BaseActivity;
import com.quarera.majiabao.common.base.BaseBean;

import java.util.HashMap;

import cn.quarera.zhiyuanhx.HttpRequestManager;
import cn.quarera.zhiyuanhx.RequestCallback;

/**
 * Sends the text the user writes to the server as feedback.
 */
public class VestFeedbackActivity extends BaseActivity {
    private EditText contentEdit;

    @Override
    public int initContentView() {
        return R.layout.activity_feedback_vest;
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_title)).setText(title());
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        contentEdit = findViewById(R.id.edt_content);
        findViewById(R.id.tv_submit).setOnClickListener(v -> submit());
    }

    protected String title() {
        return "意见反馈";
    }

    protected String path() {
        return "api/User.Feedback/add";
    }

    /**
     * Returns a new map on each call, so subclasses can add their own keys after calling super.
     */
    protected HashMap<String, String> params(String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        return params;
    }

    private void submit() {
        String content = contentEdit.getText().toString().trim();
        // Input made only of whitespace counts as empty because of the trim above, and then no
        // request is sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpRequestManager.getInstance().request(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // Reaching here only means the HTTP call succeeded. The JSON code decides the
                // result, and only "0" closes the screen.
                BaseBean bean = new Gson().fromJson((String) o, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    Toast.makeText(VestFeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(VestFeedbackActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
                // Network errors and non-2xx statuses both end up here with the same message.
                Toast.makeText(VestFeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", params(content), path());
    }
}
