/*
 * Sets rounded-rectangle backgrounds on views, either one plain fill or a pair of stroked fills
 * that switch while the view is pressed.
 */
package com.valdanor.qunmaimai.util;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public final class ViewBackgroundHelper {

    public static void applyRoundedBackground(View view, int color, float radius) {
        // A stroke width of 0 gives a fill with no visible border.
        view.setBackground(rounded(color, radius, 0, 0));
    }

    /**
     * A rounded, stroked background with its own colours while pressed.
     */
    public static void applyRoundedBackground(View view, int color, int pressedColor, float radius, int strokeWidth,
                                              int strokeColor, int pressedStrokeColor) {
        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because a state list uses the first entry that matches,
        // and the empty state set added next matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, rounded(pressedColor, radius, strokeWidth, pressedStrokeColor));
        background.addState(new int[0], rounded(color, radius, strokeWidth, strokeColor));
        view.setBackground(background);
    }

    /**
     * Each call builds a new drawable, so the pressed and normal states never share one.
     */
    private static GradientDrawable rounded(int color, float radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
