/*
 * A dialog button showing centred text in one of two colours, running its action on a tap and then
 * dismissing its dialog.
 */
package com.valdanor.qunmaimai.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.valdanor.qunmaimai.util.ColorUtils;

/**
 * A tap runs the action and dismisses the dialog.
 */
public class QMMDialogButton extends TextView {

    public enum Style {
        Red,
        Common
    }

    public QMMDialogButton(Context context, String text, Style style, Dialog dialog, Runnable action) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        // Red gets one fixed colour; Common, or any other value including null, gets the other.
        setTextColor(ColorUtils.parseColor(style == Style.Red ? "#FF3B30" : "#333333"));
        setOnClickListener(v -> {
            // The action runs first, so one that throws leaves the dialog open.
            action.run();
            dialog.dismiss();
        });
    }
}
