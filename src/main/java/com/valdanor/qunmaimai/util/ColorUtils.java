/*
 * Colour helpers: parsing a colour string with a black fallback, and setting an alpha from a
 * fraction.
 */
package com.valdanor.qunmaimai.util;

import android.graphics.Color;

public final class ColorUtils {

    /**
     * A string that is no colour, such as "", gives black.
     */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    public static int withAlpha(float alpha, int color) {
        // The fraction scales to 0–255 and goes in the top byte: 0.5 gives 128, so red 0xFF0000
        // becomes 0x80FF0000; the colour's own alpha is discarded.
        return (Math.round(alpha * 255) << 24) | (color & 0xFFFFFF);
    }
}
