/*
 * Builds a placeholder view for an empty list: a vertical layout whose centre gravity places the
 * icon above the text. Layout parameters are left for the caller to set.
 */
package com.valdanor.qunmaimai.personal.share.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class EmptyViewFactory {

    /**
     * An icon above a line of text, centred.
     */
    public static View create(Context context, int iconRes, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        layout.addView(icon);
        TextView textView = new TextView(context);
        textView.setText(text);
        layout.addView(textView);
        return layout;
    }
}
