// Stand-in for the wheel date picker library written for this project: a dialog with year, month
// and day columns inside a start..end range that hands the chosen date back as strings.
package cn.quarera.zhiyuanhx;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {

    public interface OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private boolean showDay = true;
    private boolean wrap;
    private String title = "";
    private int titleColor = Color.BLACK;
    private int selectedColor = Color.BLACK;
    private int otherColor = Color.GRAY;
    private int topBarColor = Color.WHITE;
    private int dividerColor = Color.LTGRAY;
    private int okColor = Color.BLACK;
    private int cancelColor = Color.GRAY;
    private int padding;
    private int startY = 1900, startM = 1, startD = 1;
    private int endY = 2100, endM = 12, endD = 31;
    private int selY, selM, selD;
    private boolean cancelOnTouchOutside = true;
    private OnDatePickListener listener;

    private NumberPicker yearPicker, monthPicker, dayPicker;

    public DatePicker(Activity activity) {
        this.activity = activity;
        Calendar c = Calendar.getInstance();
        selY = c.get(Calendar.YEAR);
        selM = c.get(Calendar.MONTH) + 1;
        selD = c.get(Calendar.DAY_OF_MONTH);
    }

    public void setShowDay(boolean showDay) {
        this.showDay = showDay;
    }

    public void setWrapSelectorWheel(boolean wrap) {
        this.wrap = wrap;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setTitleTextColor(int color) {
        titleColor = color;
    }

    /**
     * The unselected and divider colours are stored but never applied in this stub, and the
     * selected colour reaches the wheels only on Android 10 and later, where
     * NumberPicker.setTextColor exists; a wheel picker library draws all three on its own wheels.
     */
    public void setSelectedTextColor(int color) {
        selectedColor = color;
    }

    public void setUnselectedTextColor(int color) {
        otherColor = color;
    }

    public void setTopBarColor(int color) {
        topBarColor = color;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setButtonTextColors(int okColor, int cancelColor) {
        this.okColor = okColor;
        this.cancelColor = cancelColor;
    }

    public void setTextPadding(int paddingPx) {
        padding = paddingPx;
    }

    public void setRangeEnd(int y, int m, int d) {
        endY = y;
        endM = m;
        endD = d;
    }

    public void setRangeStart(int y, int m, int d) {
        startY = y;
        startM = m;
        startD = d;
    }

    public void setSelectedDate(int y, int m, int d) {
        selY = y;
        selM = m;
        selD = d;
    }

    public void setCanceledOnTouchOutside(boolean cancelable) {
        cancelOnTouchOutside = cancelable;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(topBarColor);
        TextView cancel = text("取消", cancelColor);
        TextView titleView = text(title, titleColor);
        titleView.setGravity(Gravity.CENTER);
        TextView ok = text("确定", okColor);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(activity);
        yearPicker = picker(wheels);
        monthPicker = picker(wheels);
        dayPicker = picker(wheels);
        dayPicker.setVisibility(showDay ? View.VISIBLE : View.GONE);
        root.addView(wheels);

        // Clamp the selected date into the range before filling the columns.
        int sel = key(selY, selM, selD);
        if (sel < key(startY, startM, startD)) {
            selY = startY; selM = startM; selD = startD;
        } else if (sel > key(endY, endM, endD)) {
            selY = endY; selM = endM; selD = endD;
        }
        setRange(yearPicker, startY, endY, selY);
        updateMonths(selM, selD);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                updateMonths(monthPicker.getValue(), dayPicker.getValue());
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                updateDays(dayPicker.getValue());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDatePicked(String.format(Locale.US, "%04d", yearPicker.getValue()),
                            String.format(Locale.US, "%02d", monthPicker.getValue()),
                            String.format(Locale.US, "%02d", dayPicker.getValue()));
                }
            }
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView text(String s, int color) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    private NumberPicker picker(LinearLayout parent) {
        NumberPicker p = new NumberPicker(activity);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            p.setTextColor(selectedColor);
        }
        parent.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    // Month bounds follow the year; the day column follows both.
    private void updateMonths(int month, int day) {
        int y = yearPicker.getValue();
        setRange(monthPicker, y == startY ? startM : 1, y == endY ? endM : 12, month);
        updateDays(day);
    }

    private void updateDays(int day) {
        int y = yearPicker.getValue();
        int m = monthPicker.getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int min = 1;
        if (y == startY && m == startM) {
            min = Math.min(startD, max);
        }
        if (y == endY && m == endM) {
            max = Math.min(endD, max);
        }
        setRange(dayPicker, min, max, day);
    }

    private void setRange(NumberPicker p, int min, int max, int value) {
        // Widen first so the new bounds never cross the old ones.
        p.setMinValue(Math.min(min, p.getMinValue()));
        p.setMaxValue(Math.max(max, p.getMaxValue()));
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(Math.max(min, Math.min(max, value)));
        p.setWrapSelectorWheel(wrap);
    }

    private static int key(int y, int m, int d) {
        return y * 10000 + m * 100 + d;
    }
}
