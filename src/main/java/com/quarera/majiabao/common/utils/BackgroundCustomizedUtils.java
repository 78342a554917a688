package com.quarera.majiabao.common.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class BackgroundCustomizedUtils {

    /**
     * Gives the view a solid background of color with the four corner radii in px, clockwise from
     * the top left.
     */
    public static void setRoundRadiusDrawable(View view, int color, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        view.setBackground(drawable);
    }
}
