/*
 * Builds and shows a set of Android dialogs from one Context: a permission prompt, bottom action
 * sheets, text editors, a sex picker, a user profile card, an option grid, a confirm box and a
 * message-send card. Each show method inflates a layout and wraps it in a new Dialog. It sizes the
 * content from the display width, wires buttons either to a caller's listener or to dismissal,
 * then sets gravity and animation and shows it. The dialog field holds the most recently created
 * dialog, and dismissDialog and getDialog act on that field, except for showBottomForNewDialog,
 * which keeps its dialog local. Results return through UpdateListener.getMessage or
 * OnClickPermissionListener, and the select dialog passes its choice from item click to confirm
 * through the message field. The text-entry dialogs request the keyboard 100 ms after showing, and
 * on dismiss they send a back key from a worker thread when isSoftShowing reports the keyboard is
 * up.
 */
package com.quarera.majiabao.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import cn.quarera.zhiyuanhx.QuickAdapter;
import cn.quarera.zhiyuanhx.ActivityTracker;
import cn.quarera.zhiyuanhx.PreferenceStore;

import com.quarera.majiabao.common.R;
import com.quarera.majiabao.common.activity.VestComplainActivity;
import com.quarera.majiabao.common.adapter.VestSelectTextAdapter;
import com.quarera.majiabao.common.bean.UserInfoBean;
import com.quarera.majiabao.common.utils.BackgroundCustomizedUtils;
import com.quarera.majiabao.common.utils.DpPxConversion;
import com.quarera.majiabao.common.utils.SystemUtils;

import java.util.List;
import java.util.Objects;

/**
 * One instance can show many dialogs over time, but only the latest is tracked. Listeners that
 * call dismissDialog or dialog.dismiss() act on whatever the field holds at the moment they fire,
 * not on the dialog they were built with.
 */
public class VestBaseDialog {
    /**
     * Used for inflation, resources, colors and starting activities. showOnTagDialog,
     * showSexDialog, showUpdateDialog and showonLineDialog cast it to Activity, so it must be an
     * Activity for those calls.
     */
    private Context context;
    /**
     * Reassigned by every show method except showBottomForNewDialog; null until the first show
     * call.
     */
    private Dialog dialog;
    /**
     * Selection carried from a grid item tap to the confirm button in showSelectDialog; reset to
     * "" each time that dialog opens.
     */
    private String message;

    /**
     * Only stores the context; nothing is inflated or shown until a show method runs.
     */
    public VestBaseDialog(Context context) {
        super();
        this.context = context;
    }

    /**
     * Callback shape carrying a chosen index and a boolean flag.
     */
    public interface SelectListener {
        void getIndex(int index, boolean isRecord);
    }

    /**
     * Centered card whose width is the display width less 80 dp. Back cancels it, but a touch
     * outside does not. The OK button only calls clickPermission and leaves the dialog open, so
     * the caller closes it with dismissDialog when ready.
     */
    public void showPermissionDialog(String msg, OnClickPermissionListener permissListener) {
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
        // setContentView must come before reading layout params: a view inflated with a null
        // parent has no params until the window's content frame attaches it, and those attached
        // params are margin-capable, so the cast below succeeds.
        dialog.setContentView(mView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout's own shape and corners show
        // instead of the theme's window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        // For example, on a 1080 px wide display where dp2px(context, 80) yields 240 px, the card
        // is 840 px wide.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - DpPxConversion.getInstance().dp2px(context, 80);
        mView.setLayoutParams(layoutParams);
        TextView tvMessage = mView.findViewById(R.id.tv_message);
        tvMessage.setText(msg);
        mView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        mView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking OK does not dismiss; the listener decides whether the prompt stays.
                permissListener.clickPermission();
            }
        });
        // Gravity and animation are applied to the window before show so the first appearance
        // already uses them.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        dialog.show();
    }


    /**
     * Single-method callback fired by the permission dialog's OK button.
     */
    public interface OnClickPermissionListener {
        void clickPermission();
    }

    /**
     * Bottom sheet with one image action and a cancel text. type chooses the image, and values
     * outside 1 to 5 keep whatever image the layout defines. The caller's listener is attached to
     * the image and does not dismiss; cancel dismisses the dialog held in the field.
     */
    public void showBottomDialog(int type, View.OnClickListener listener) {
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_content_circle_mj, null);
        dialog.setContentView(mView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        // The final width is the display width less 2 dp, with a 1 dp gap at the bottom; for
        // example, 1080 px minus 6 px at three pixels per dp gives 1074 px.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - DpPxConversion.getInstance().dp2px(context, 2);
        layoutParams.bottomMargin = DpPxConversion.getInstance().dp2px(context, 1);
        mView.setLayoutParams(layoutParams);
        ImageView imgReport = mView.findViewById(R.id.img_dialog_report);
        // Mapping: 1 report, 2 delete, 3 out, 4 cancel, 5 delete-all icon, going by the resource
        // names.
        if (type == 1) {
            imgReport.setImageResource(R.mipmap.icon_dialog_report_vest);
        } else if (type == 2) {
            imgReport.setImageResource(R.mipmap.icon_dialog_del_vest);
        } else if (type == 3) {
            imgReport.setImageResource(R.mipmap.icon_dialog_out_vest);
        } else if (type == 4) {
            imgReport.setImageResource(R.mipmap.icon_dialog_cancel_vest);
        } else if (type == 5) {
            imgReport.setImageResource(R.mipmap.icon_dialog_del_all_vest);
        }
        // The caller's listener receives the click; closing the sheet afterwards is up to the
        // caller, for example through dismissDialog.
        imgReport.setOnClickListener(listener);
        mView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // BOTTOM gravity together with the bottom slide animation makes this behave as an action
        // sheet.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * 自定义dialog后输入框的状态
     */
    public void showOnTagDialog(int type, UpdateListener updateListener) {
        // Centered text editor: type 1 edits a nickname capped at 6 characters, and any other type
        // edits a signature capped at 30. Save stays disabled while the field is empty. A save
        // with text passes the string to UpdateListener.getMessage and then dismisses.
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.item_moment_tag_dialog, null);
        dialog.setContentView(mView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        // The cast requires an Activity context; the card is 60 dp narrower than the display
        // width.
        layoutParams.width = SystemUtils.getDisplayWidth((Activity) context) - DpPxConversion.getInstance().dp2px(context, 60);
        mView.setLayoutParams(layoutParams);
        Window window = dialog.getWindow();
        // Zeroing the decor padding removes the window's default inset, so the computed width is
        // the card's real width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText edt_msg_content = mView.findViewById(R.id.edt_msg_content);
        TextView tvTitle = mView.findViewById(R.id.tv_title);
        if (type == 1) {
            // LengthFilter truncates typed or pasted input, so a 10-character paste keeps only its
            // first 6 characters.
            edt_msg_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            tvTitle.setText("昵称");
            edt_msg_content.setHint("请输入昵称");
        } else {
            edt_msg_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            tvTitle.setText("个性签名");
            edt_msg_content.setHint("请输入个性签名");
        }
        final TextView btn_save = mView.findViewById(R.id.tv_yes);
        // Starts disabled because the field starts empty; the watcher below is the only thing that
        // enables it.
        btn_save.setEnabled(false);
        mView.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        edt_msg_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, so clearing the field disables save and greys its text
                // again, while any non-empty text turns it white and enables it.
                if (!TextUtils.isEmpty(charSequence)) {
                    btn_save.setTextColor(ContextCompat.getColor(context, R.color.white));
                    btn_save.setEnabled(true);
                } else {
                    btn_save.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                    btn_save.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check is repeated at click time, so an empty string never reaches
                // getMessage even if the enabled state were changed elsewhere.
                if (!TextUtils.isEmpty(edt_msg_content.getText())) {
                    updateListener.getMessage(edt_msg_content.getText().toString());
                    dismissDialog();
                }
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        // Registered after show; it only matters once the dialog closes, whether by save, the no
        // button or back.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Instrumentation.sendKeyDownUpSync cannot run on the main thread, so the check
                // and the synthetic back key run on a new thread; the back press closes a keyboard
                // left open by the editor.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSoftShowing()) {
                            new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        }
                    }
                }).start();
            }
        });
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // with one, normally the UI thread. The 100 ms delay lets the dialog window attach before
        // the keyboard is requested for the field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED asks the input method to open even though the user did not
                // explicitly tap the field.
                inputManager.showSoftInput(edt_msg_content, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * Centered two-choice picker that reports "1" or "2" through getMessage on confirm and then
     * dismisses. Confirming without tapping either option reports the default "1". Cancel
     * dismisses without reporting.
     */
    public void showSexDialog(UpdateListener updateListener) {
        // A one-element array lets the anonymous click listeners change the choice, because
        // captured locals must be effectively final; it starts at "1" to match the default
        // selection.
        final String[] sex = {"1"};
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_sex, null);
        dialog.setContentView(mView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.width = SystemUtils.getDisplayWidth((Activity) context) - DpPxConversion.getInstance().dp2px(context, 50);
        mView.setLayoutParams(layoutParams);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView imgV_man = mView.findViewById(R.id.imgV_man);
        final ImageView imgV_women = mView.findViewById(R.id.imgV_women);
        mView.findViewById(R.id.lnly_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option writes its code and swaps both icons, so exactly one appears
                // checked.
                sex[0] = "1";
                imgV_man.setImageResource(R.mipmap.icon_man_check);
                imgV_women.setImageResource(R.mipmap.icon_women_check_un);
            }
        });
        mView.findViewById(R.id.lnly_women).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex[0] = "2";
                imgV_man.setImageResource(R.mipmap.icon_man_check_un);
                imgV_women.setImageResource(R.mipmap.icon_women_check);
            }
        });
        mView.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        mView.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports whatever sex[0] holds at click time, then closes.
                updateListener.getMessage(sex[0]);
                dismissDialog();
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }


    /**
     * Full-width bottom sheet with one text action showing message. The caller's listener runs on
     * that text without dismissing; cancel dismisses the field's dialog.
     */
    public void showBottomDialog(String message, View.OnClickListener listener) {
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_content_vest, null);
        dialog.setContentView(mView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        mView.setLayoutParams(layoutParams);
        TextView tvReport = mView.findViewById(R.id.tv_dialog_report);
        tvReport.setText(message);
        tvReport.setOnClickListener(listener);
        mView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * Safe to call at any time: it does nothing before the first show or when the tracked dialog
     * is already closed, and it never touches the dialog from showBottomForNewDialog.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Full-width confirm box placed at the center, though it uses the bottom sheet animation. The
     * confirm listener belongs to the caller and does not dismiss; cancel does.
     */
    public void showChatDelDialog(View.OnClickListener listener) {
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_chat_del_vest, null);
        dialog.setContentView(mView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        mView.setLayoutParams(layoutParams);
        mView.findViewById(R.id.tv_dialog_config).setOnClickListener(listener);
        mView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * Profile card for another user, filled from bean. Back and outside touches are disabled, so
     * it closes only through its buttons: close, report, chat and cancel all dismiss it. Report
     * and chat also start an activity carrying the user's uid.
     */
    public void showInfoDialog(UserInfoBean bean) {
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.item_select_photo_dialog, null);
        dialog.setContentView(mView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        mView.setLayoutParams(layoutParams);
        mView.findViewById(R.id.imgV_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        mView.findViewById(R.id.img_dialog_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                Intent intent = new Intent(context, VestComplainActivity.class);
                // The complaint screen receives the profiled user's uid under the key "toUid".
                intent.putExtra("toUid", bean.getUid());
                context.startActivity(intent);
                dismissDialog();
            }
        });
        TextView tv_content = mView.findViewById(R.id.tv_content);
        tv_content.setText(bean.getText_signature());
        mView.findViewById(R.id.img_dialog_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target activity is named only by a class-name string; ComponentName(Context,
                // String) resolves it within this app's own package, so that class must be
                // declared in the app.
                ComponentName componentName = new ComponentName(context, "swb.zhiyuao.ab.GY");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // The chat screen receives the uid and nickname under "toUid" and "to_nickname".
                intent.putExtra("toUid", bean.getUid());
                intent.putExtra("to_nickname", bean.getNickname());
                context.startActivity(intent);
                dismissDialog();
            }
        });
        mView.findViewById(R.id.img_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        LinearLayout ll_sex_age = mView.findViewById(R.id.ll_sex_age);
        ImageView img_sex = mView.findViewById(R.id.img_sex);
        TextView tv_age = mView.findViewById(R.id.tv_age);
        tv_age.setText(bean.getAge());
        // Only a sex value of "1" gets the man background and icon; any other value, including
        // null, gets the woman styling.
        if (TextUtils.equals(bean.getSex(), "1")) {
            ll_sex_age.setBackgroundResource(R.drawable.bg_person_man);
            img_sex.setImageResource(R.mipmap.icon_sex_man);
        } else {
            ll_sex_age.setBackgroundResource(R.drawable.bg_person_woman);
            img_sex.setImageResource(R.mipmap.icon_sex_woman);
        }
        CircleImageView img_head = mView.findViewById(R.id.img_head);
        // Glide loads the avatar asynchronously, so the image may appear after the dialog is
        // already visible.
        Glide.with(context).load(bean.getAvatar()).into(img_head);
        TextView tv_name = mView.findViewById(R.id.tv_name);
        tv_name.setText(bean.getNickname());
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }


    /**
     * 其他用户的举报
     */
    private void showBottomForNewDialog(@DrawableRes int  drawableId, @ColorRes  int textColor, boolean isVisible, final String uid) {
        // Report sheet kept in a local Dialog rather than the field, so dismissDialog and
        // getDialog never see it; its own buttons close it directly. The caller chooses the icon,
        // the cancel text color and whether the separator shows. Tapping the icon opens the
        // complaint screen for uid and then dismisses.
        final Dialog dialog = new Dialog(context, R.style.BottomDialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_base_warning, null);
        dialog.setContentView(mView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        // Same sizing as the int-typed showBottomDialog: display width less 2 dp, with a 1 dp
        // bottom margin.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - DpPxConversion.getInstance().dp2px(context, 2);
        layoutParams.bottomMargin = DpPxConversion.getInstance().dp2px(context, 1);
        mView.setLayoutParams(layoutParams);

        LinearLayout llBase = mView.findViewById(R.id.ll_base);
        ImageView imgReport = mView.findViewById(R.id.iv_dialog_report);
        TextView tvReportCancel = mView.findViewById(R.id.tv_dialog_cancel);
        View vSeparate = mView.findViewById(R.id.v_separate);

        // Gives the container a white rounded background from code rather than from the layout.
        BackgroundCustomizedUtils.setRoundRadiusDrawable(llBase, ContextCompat.getColor(context, R.color.white), 14, 14,
                0,  0);

        imgReport.setImageDrawable(ContextCompat.getDrawable(context, drawableId));
        tvReportCancel.setTextColor(ContextCompat.getColor(context, textColor));
        // GONE also removes the separator's space, so the icon and cancel sit directly together
        // when isVisible is false.
        vSeparate.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        imgReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VestComplainActivity.class);
                intent.putExtra("toUid", uid);
                context.startActivity(intent);
                // The complaint activity is started before the local dialog is dismissed.
                dialog.dismiss();
            }
        });
        mView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * 自定义dialog后输入框的状态
     */
    public void showUpdateDialog(int type, UpdateListener updateListener) {
        // Bottom-anchored, full-width variant of the text editor. type 1 edits a nickname up to 6
        // characters, and any other type a signature up to 30, with a live "n/max" counter and a
        // save button whose background reflects whether text is present. A save with text reports
        // via getMessage and dismisses.
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.item_moment_tag_dialog_vest, null);
        dialog.setContentView(mView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        // The cast requires an Activity context; unlike showOnTagDialog, no margin is subtracted.
        layoutParams.width = SystemUtils.getDisplayWidth((Activity) context);
        mView.setLayoutParams(layoutParams);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView tvTitleNew = mView.findViewById(R.id.tv_tip_title_new);
        final EditText edt_msg_content = mView.findViewById(R.id.edt_msg_content);
        final TextView tvTipInput = mView.findViewById(R.id.tv_tip_input);
        final TextView tvHintInput = mView.findViewById(R.id.tv_hint_input);
        TextView tvTitle = mView.findViewById(R.id.tv_title);

        if (type == 1) {
            edt_msg_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            tvTitleNew.setText("你的昵称是？");
            tvHintInput.setText("独特的昵称更容易让对方记住你");
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_person_name_vest);
            // setCompoundDrawables draws nothing unless bounds are set, so the bounds take the
            // drawable's own minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvTitleNew.setCompoundDrawables(drawable, null, null, null);
            edt_msg_content.setHint("昵称不能为空");
            // The counter starts at zero because the field is empty when shown.
            tvTipInput.setText("0/6");
        } else {
            edt_msg_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            tvTitleNew.setText("你的个性签名是？");
            tvHintInput.setText("写下关于你自己的一句话");
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_person_sign_vest);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvTitleNew.setCompoundDrawables(drawable, null, null, null);
            // The signature field gets an empty hint; the hint text in tvHintInput serves as its
            // prompt instead.
            edt_msg_content.setHint("");
            tvTipInput.setText("0/30");
        }
        final Button btn_save = mView.findViewById(R.id.btn_save);
        // Disabled until the watcher sees text, matching the "0/…" counter.
        btn_save.setEnabled(false);
        mView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        edt_msg_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    btn_save.setBackgroundResource(R.drawable.bg_update_save_vest);
                    btn_save.setEnabled(true);
                } else {
                    btn_save.setBackgroundResource(R.drawable.bg_update_save_vest_two);
                    btn_save.setEnabled(false);
                }

                // The counter shows the current length against the cap; typing "abc" in nickname
                // mode shows "3/6". Because the filter truncates input, it cannot exceed "6/6" or
                // "30/30".
                if (type == 1) {
                    tvTipInput.setText(String.format("%s/6", charSequence.length()));
                } else {
                    tvTipInput.setText(String.format("%s/30", charSequence.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(edt_msg_content.getText())) {
                    updateListener.getMessage(edt_msg_content.getText().toString());
                    dismissDialog();
                }
            }
        });
        // requireNonNull fails fast with a NullPointerException if the dialog has no window,
        // instead of failing inside setGravity.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.show();
        // Same keyboard cleanup as showOnTagDialog: after dismiss, a worker thread sends a back
        // key if the keyboard is still judged visible.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSoftShowing()) {
                            new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        }
                    }
                }).start();
            }
        });
        // Same delayed keyboard request as showOnTagDialog, and it likewise needs a Looper on the
        // calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edt_msg_content, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * 判断软键盘是否显示着
     */
    private boolean isSoftShowing() {
        // 获取当前屏幕内容的高度
        int screenHeight = ActivityTracker.getInstance().getCurrentActivity().getWindow().getDecorView().getHeight();
        // 获取View可见区域的bottom
        Rect rect = new Rect();
        // Measures the current activity from ActivityTracker rather than this.context. The visible
        // display frame shrinks from the bottom when the keyboard covers part of the window.
        ActivityTracker.getInstance().getCurrentActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Integer math: with a 1920 px decor view the threshold is 1920 * 2 / 3 = 1280. A visible
        // bottom of 1100 with the keyboard up returns true, and 1920 with it hidden returns false.
        return screenHeight * 2 / 3 > rect.bottom;
    }

    /**
     * Bottom sheet listing student as a three-column grid. A tap stores the item text in message
     * and marks that position in the adapter. Confirm passes message to getMessage and dismisses,
     * sending "" if nothing was tapped. Close dismisses without reporting.
     */
    public void showSelectDialog(List<String> student, String title, UpdateListener updateListener) {
        // Clears any choice left from an earlier select dialog on this instance.
        message = "";
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_select_item_vest, null);
        dialog.setContentView(mView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        mView.setLayoutParams(layoutParams);
        TextView tv_title = mView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        mView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mView.findViewById(R.id.tv_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the shared field at click time, so it reports the last item tapped.
                updateListener.getMessage(message);
                dialog.dismiss();
            }
        });
        RecyclerView mRecyclerView = mView.findViewById(R.id.rcy_content);
        final VestSelectTextAdapter myAdapter = new VestSelectTextAdapter();
        // Data is set before binding, so the grid fills as soon as the adapter is attached.
        myAdapter.setNewData(student);
        //加载适配器
        myAdapter.bindToRecyclerView(mRecyclerView);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Three items per row; with item change animations turned off above, the highlight moves
        // without a cross-fade.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new QuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QuickAdapter adapter, View view, int position) {
                // The adapter's data is the student list, so each entry is cast back to String.
                message = (String) adapter.getData().get(position);
                // setPosition tells the adapter which item to draw as selected; a later tap
                // replaces the earlier choice.
                myAdapter.setPosition(position);
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * Confirm box that shows message as its tip. The caller's listener is attached to the action
     * text and does not dismiss; cancel dismisses the field's dialog.
     */
    public void showCommonDialog(String message, View.OnClickListener listener) {
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_common_vest, null);
        dialog.setContentView(mView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        // Width is the display width minus DpPxConversion.getInstance().dp2px(context, 60). No gravity is set, so the theme's
        // default placement applies.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - DpPxConversion.getInstance().dp2px(context, 60);
        mView.setLayoutParams(layoutParams);
        TextView tvTips = mView.findViewById(R.id.tv_tips);
        tvTips.setText(message);
        TextView tvReport = mView.findViewById(R.id.tv_dialog_report);

        tvReport.setOnClickListener(listener);
        mView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * Centered, non-cancelable card under the dialog_vest style, showing the signed-in user's
     * avatar, name, age and sex read from PreferenceStore. Confirm passes non-empty text to
     * getMessage but leaves the dialog open, so the caller closes it. The close and report buttons
     * dismiss.
     */
    public void showonLineDialog(UpdateListener updateListener) {
        dialog = new Dialog(context, R.style.dialog_vest);
        View mView = LayoutInflater.from(context).inflate(R.layout.item_send_qa_dialog, null);
        dialog.setContentView(mView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParams.width = SystemUtils.getDisplayWidth((Activity) context);
        mView.setLayoutParams(layoutParams);
        final EditText edt_content = mView.findViewById(R.id.edt_content);

        mView.findViewById(R.id.img_report).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the uid stored under "user_uid", and "" when no value is stored.
                String uid = PreferenceStore.getInstance().getString("user_uid", "");
                Intent intent = new Intent(context, VestComplainActivity.class);
                intent.putExtra("toUid", uid);
                context.startActivity(intent);
                dismissDialog();
            }
        });
        mView.findViewById(R.id.rl_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        final RelativeLayout rl_dialog_config = mView.findViewById(R.id.rl_dialog_config);
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    // Only the background changes with the text; the button stays clickable, and
                    // the emptiness check in its click handler blocks empty sends.
                    rl_dialog_config.setBackgroundResource(R.drawable.bg_dialog_btn_two_vest);
                } else {
                    rl_dialog_config.setBackgroundResource(R.drawable.bg_dialog_btn_three_vest);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        rl_dialog_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(edt_content.getText())) {
                    // No dismiss here: the card stays up after sending until the caller or the
                    // close button closes it.
                    updateListener.getMessage(edt_content.getText().toString());
                }
            }
        });
        CircleImageView img_head = mView.findViewById(R.id.img_head);
        String user_avator = PreferenceStore.getInstance().getString("user_avator", "");
        Glide.with(context).load(user_avator).into(img_head);
        TextView tv_name = mView.findViewById(R.id.tv_name);
        tv_name.setText(PreferenceStore.getInstance().getString("nickName", ""));

        TextView tv_age = mView.findViewById(R.id.tv_age);
        LinearLayout ll_sex_age = mView.findViewById(R.id.ll_sex_age);
        ImageView img_sex = mView.findViewById(R.id.img_sex);
        // The age value is shown with a "岁" suffix, so a missing "user_age" shows the suffix
        // alone.
        tv_age.setText(PreferenceStore.getInstance().getString("user_age", "") + "岁");
        // Only a stored gender of "1" gets the man icon and the color_525AE9 age color; any other
        // value, including the "" default, gets the woman icon and color_FF217A.
        if (TextUtils.equals(PreferenceStore.getInstance().getString("gender", ""), "1")) {
            img_sex.setImageResource(R.mipmap.icon_sex_man);
            tv_age.setTextColor(context.getResources().getColor(R.color.color_525AE9));
        } else {
            img_sex.setImageResource(R.mipmap.icon_sex_woman);
            tv_age.setTextColor(context.getResources().getColor(R.color.color_FF217A));
        }
        // window is the same object dialog.getWindow() returns, so gravity and animation apply to
        // one window.
        window.setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * Single-string result used by several dialogs: edited nickname or signature text, "1" or "2"
     * from the sex picker, the chosen grid item, or the message typed in the send card.
     */
    public interface UpdateListener {
        void getMessage(String message);
    }

    /**
     * Returns the most recently created dialog from any show method except showBottomForNewDialog,
     * or null if none has been shown; it may already be dismissed.
     */
    public Dialog getDialog() {
        return dialog;
    }

}
