/*
 * Builds and shows a centered modal dialog from the dialog_config_login layout. Each showDialog
 * call creates a new Dialog and replaces the stored one, and dismissDialog closes whichever one is
 * stored. The cancel button closes the dialog, and the confirm button only forwards the click to
 * the caller's listener. Two text links each build a protocol URL and open VestWebViewActivity
 * with it in the "url" extra.
 */
package com.quarera.majiabao.login.config;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.quarera.zhiyuanhx.ConfigStore;
import cn.quarera.zhiyuanhx.AppInfoUtils;
import com.quarera.majiabao.common.utils.DpPxConversion;

import com.quarera.majiabao.common.activity.VestWebViewActivity;
import com.quarera.majiabao.login.R;

public class LoginConfigDialog {


    /**
     * Null until showDialog first runs, then holds the most recently created Dialog; dismissDialog
     * reads it.
     */
    private Dialog dialog;

    private String message;
    private Context context;

    public LoginConfigDialog(Context context) {
        this.context = context;
    }

    public void showDialog(View.OnClickListener onClickListener) {

        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_config_login, null);
        dialog.setContentView(view);
        // With outside touches and the back key both ignored, the user can close the dialog only
        // through tv_cancel or code that calls dismissDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        // Zero decor padding and a transparent window background remove the default window frame
        // around the inflated view.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Requires the root view's layout params, assigned when setContentView attaches it, to be
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The dialog is the screen width minus DpPxConversion.getInstance().dp2px(context, 60f), for example 1080 pixels minus
        // that value.
        lp.width = context.getResources().getDisplayMetrics().widthPixels - DpPxConversion.getInstance().dp2px(context, 60f);
        view.setLayoutParams(lp);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_ok leaves the dialog open; the caller's listener must call dismissDialog if
                // the dialog should close.
                onClickListener.onClick(v);
            }
        });

        view.findViewById(R.id.tv_txt_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base domain comes from the ConfigStore key webImBackUpDomain, with a fixed
                // fallback when the key is unset; the app name is appended as the appName query
                // parameter.
                String webViewLink = ConfigStore.getInstance().getString("webImBackUpDomain", "http://web.protocol-backup.example");
                String url = webViewLink +"/protocol/android_register.php?"+ "appName=" + context.getResources().getString(R.string.app_name);
                Intent intent = new Intent(context, VestWebViewActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        });

        view.findViewById(R.id.tv_txt_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the register link, this URL uses a fixed host and carries both the app
                // name and the package name as query parameters.
                String url = "http://web.privacy-host.example/protocol/android_privacyguimeng.php?" + "appName=" +
                        context.getResources().getString(R.string.app_name) + "&package_name=" + AppInfoUtils.getPackageName(context);
                Intent intent = new Intent(context, VestWebViewActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        });

        dialog.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * Does nothing if showDialog never ran or the stored dialog is no longer showing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
