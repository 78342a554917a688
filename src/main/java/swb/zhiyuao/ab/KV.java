/*
 * Teen-mode screen. It reads the "teen_mode" flag from ConfigStore, defaulting to off, and shows
 * the current state with a matching switch label. A tap stores the opposite value, shows a toast
 * and closes the screen.
 */
package swb.zhiyuao.ab;

import android.widget.TextView;
import android.widget.Toast;

import com.quarera.majiabao.R;
import com.quarera.majiabao.common.base.BaseActivity;

import cn.quarera.zhiyuanhx.ConfigStore;

/**
 * Teen mode: shows whether it is on ("teen_type" "0" opens it from the settings) and turns it on
 * or off.
 */
public class KV extends BaseActivity {

    @Override
    public int initContentView() {
        return R.layout.activity_teen_vest;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        // Read once when the view is built. The click handler inverts this snapshot, and the
        // screen finishes after a tap, so a stale label is never tapped twice.
        final boolean on = ConfigStore.getInstance().getBoolean("teen_mode", false);
        ((TextView) findViewById(R.id.tv_state)).setText(on ? "青少年模式已开启" : "青少年模式未开启");
        TextView switchText = findViewById(R.id.tv_switch);
        switchText.setText(on ? "关闭青少年模式" : "开启青少年模式");
        switchText.setOnClickListener(v -> {
            // For example, with on false the handler stores true, toasts "已开启" (turned on) and
            // finishes.
            ConfigStore.getInstance().putBoolean("teen_mode", !on);
            Toast.makeText(this, on ? "已关闭" : "已开启", Toast.LENGTH_SHORT).show();
            finish();
        });
    }
}
