/*
 * A QMMDialog whose content is a plain text view of the message; a null or empty message leaves
 * the title and buttons only.
 */
package com.valdanor.qunmaimai.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

public class ConfirmDialog extends QMMDialog {

    public ConfirmDialog(Context context, String title, String content) {
        super(context, title, TextUtils.isEmpty(content) ? null : text(context, content));
    }

    private static TextView text(Context context, String content) {
        TextView view = new TextView(context);
        view.setText(content);
        return view;
    }
}
