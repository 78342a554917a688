/*
 * Collects one block of text and lets the user confirm it. A text watcher enables the save button
 * only while the field is non-empty. A click on save either rejects empty input with a toast, or
 * shows a success toast and closes the screen. The back arrow closes the screen without any check.
 */
package app.vest;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarera.majiabao.R;
import com.quarera.majiabao.common.base.BaseActivity;

public class AddGameActivity extends BaseActivity implements View.OnClickListener {
    private TextView saveButton;
    private EditText contentEditText;
    @Override
    public int initContentView() {
        return R.layout.activity_add_game_vest;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.imgV_back).setOnClickListener(this);
        saveButton=findViewById(R.id.tv_save);
        contentEditText=findViewById(R.id.edit_text);
    }
    @Override
    public void initData() {
        super.initData();
        saveButton.setOnClickListener(this);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. An empty result disables save and switches it to the
                // unselected background; any other text enables it and gives it the selected
                // background.
                if(TextUtils.isEmpty(s)){
                    saveButton.setEnabled(false);
                    saveButton.setBackgroundResource(R.drawable.bg_game_un_select_vest);
                }else{
                    saveButton.setEnabled(true);
                    saveButton.setBackgroundResource(R.drawable.bg_game_select_vest);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_save) {
            // Checked again here because the watcher only runs after the first edit, so before any
            // typing the button's enabled state comes from the layout.
            if (TextUtils.isEmpty(contentEditText.getText().toString())) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (viewId == R.id.imgV_back) {
            finish();
        }
    }
}
