/*
 * Lays out an optional title, an optional content view and a button row in one padded vertical
 * layout; buttons are added later through setButtons.
 */
package com.valdanor.qunmaimai.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdanor.pinduoduo.basekit.util.ScreenUtil;

/**
 * A dialog of a title, a content view and a row of buttons.
 */
public class QMMDialog extends Dialog {

    private final LinearLayout buttonRow;

    public QMMDialog(Context context, String title, View content) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // One 16 dp padding, converted to pixels, is used on all four sides and above the button
        // row.
        int padding = ScreenUtil.dip2px(16);
        layout.setPadding(padding, padding, padding, padding);
        // A null or empty title adds no title view.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setGravity(Gravity.CENTER);
            layout.addView(titleView);
        }
        if (content != null) {
            layout.addView(content);
        }
        // The row is always added last, even before any buttons exist.
        buttonRow = new LinearLayout(context);
        buttonRow.setPadding(0, padding, 0, 0);
        layout.addView(buttonRow);
        setContentView(layout);
    }

    public void setButtons(QMMDialogButton[] buttons) {
        // Each call replaces the previous buttons.
        buttonRow.removeAllViews();
        for (QMMDialogButton button : buttons) {
            // Zero width with weight 1 splits the row evenly, so two buttons take half each, all
            // 40 dp tall.
            buttonRow.addView(button, new LinearLayout.LayoutParams(0, ScreenUtil.dip2px(40), 1));
        }
    }
}
