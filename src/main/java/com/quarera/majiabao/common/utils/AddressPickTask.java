/*
 * Reads a list of provinces, each holding cities and counties, from the asset city.json on a
 * background thread, then builds a dialog of NumberPicker wheels on the main thread. The strings
 * given to execute are the names to select first: the first for the province wheel and the second
 * for the city wheel. Changing the province wheel refills the city and county wheels, and changing
 * the city wheel refills the county wheel. The confirm text passes the selected entries to the
 * callback. The callback must be set before execute, because both the success path and the failure
 * path call it.
 */
package com.quarera.majiabao.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

/**
 * Loads the province/city/county list shipped in assets/city.json, then lets the user pick one
 * place, starting on the province and city given to execute.
 */
public class AddressPickTask extends AsyncTask<String, Void, List<Province>> {
    private final Activity activity;
    private boolean hideCounty;
    private Callback callback;
    private String[] defaults = new String[0];

    public interface Callback {
        void onAddressPicked(Province province, City city, County county);

        void onAddressInitFailed();
    }

    public AddressPickTask(Activity activity) {
        this.activity = activity;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected List<Province> doInBackground(String... params) {
        // Saved for onPostExecute, which reads defaults[0] and defaults[1] only when they are
        // present; execute() with no arguments leaves an empty array, so every wheel starts on its
        // first entry.
        defaults = params;
        try (Reader reader = new InputStreamReader(activity.getAssets().open("city.json"), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<List<Province>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Province> provinces) {
        // An empty list is treated like a failed load, because the wheels need at least one
        // province to show.
        if (provinces == null || provinces.isEmpty()) {
            callback.onAddressInitFailed();
            return;
        }
        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(activity);
        final NumberPicker provincePicker = new NumberPicker(activity);
        final NumberPicker cityPicker = new NumberPicker(activity);
        final NumberPicker countyPicker = new NumberPicker(activity);
        // Width 0 with weight 1 splits the row equally between the wheels, and -2 is WRAP_CONTENT
        // for the height; when the county wheel is GONE, the other two share the row.
        wheels.addView(provincePicker, new LinearLayout.LayoutParams(0, -2, 1));
        wheels.addView(cityPicker, new LinearLayout.LayoutParams(0, -2, 1));
        wheels.addView(countyPicker, new LinearLayout.LayoutParams(0, -2, 1));
        countyPicker.setVisibility(hideCounty ? View.GONE : View.VISIBLE);
        TextView ok = new TextView(activity);
        ok.setText("确定");
        ok.setGravity(Gravity.CENTER);
        ok.setPadding(0, 30, 0, 30);
        root.addView(wheels);
        root.addView(ok);

        // The province wheel is filled first because the cascade below reads its value.
        fill(provincePicker, names(provinces), defaults.length > 0 ? defaults[0] : null);
        // Reads the province from the province wheel's current value and refills the city wheel
        // only when that wheel moved. It then always refills the county wheel from the city now
        // selected, so the county wheel never shows the counties of an earlier city.
        NumberPicker.OnValueChangeListener cascade = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Province province = provinces.get(provincePicker.getValue());
                if (picker == provincePicker) {
                    fill(cityPicker, names(province.getCities()), defaults.length > 1 ? defaults[1] : null);
                }
                fill(countyPicker, names(province.getCities().get(cityPicker.getValue()).getCounties()), null);
            }
        };
        provincePicker.setOnValueChangedListener(cascade);
        cityPicker.setOnValueChangedListener(cascade);
        // Runs the cascade once by hand so the city and county wheels are filled before the dialog
        // shows; otherwise the listener would wait for the user to turn a wheel.
        cascade.onValueChange(provincePicker, 0, provincePicker.getValue());

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Province province = provinces.get(provincePicker.getValue());
                City city = province.getCities().get(cityPicker.getValue());
                // When hideCounty is set, the county passed on is null, although the hidden wheel
                // was still filled.
                County county = hideCounty ? null : city.getCounties().get(countyPicker.getValue());
                dialog.dismiss();
                callback.onAddressPicked(province, city, county);
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Each entry's name comes from its runtime type, checked as Province, then City, and otherwise
     * cast to County; an element of any other type throws ClassCastException.
     */
    private static List<String> names(List<?> areas) {
        List<String> names = new ArrayList<>();
        for (Object area : areas) {
            names.add(area instanceof Province ? ((Province) area).getAreaName()
                    : area instanceof City ? ((City) area).getAreaName() : ((County) area).getAreaName());
        }
        return names;
    }

    /**
     * Shows names on the picker, on the given one when it is there, else on the first.
     */
    private static void fill(NumberPicker picker, List<String> names, String selected) {
        // The old labels are dropped before the range changes, so the picker never pairs a new
        // range with a label array of a different length, for example a 30-entry range with a
        // 5-entry array.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.size() - 1);
        picker.setDisplayedValues(names.toArray(new String[0]));
        // indexOf returns -1 for null or for a name not in the list, and max turns that into 0;
        // for names [A, B, C], "B" selects 1 and null selects 0.
        picker.setValue(Math.max(0, names.indexOf(selected)));
    }
}
