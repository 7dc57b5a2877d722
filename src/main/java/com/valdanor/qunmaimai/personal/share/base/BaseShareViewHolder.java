/*
 * A row holder for the share list: subclasses give each item's title text and icon, and bind
 * whatever else the row needs.
 */
package com.valdanor.qunmaimai.personal.share.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdanor.qunmaimai.common.function.BiConsumer;

public abstract class BaseShareViewHolder extends RecyclerView.ViewHolder {

    /**
     * Not assigned here, so a subclass must set both before the adapter binds, since every bind
     * writes the title and may set the icon.
     */
    public TextView titleView;
    public ImageView iconView;

    public BaseShareViewHolder(View view) {
        super(view);
    }

    /**
     * A drawable id.
     */
    public abstract Object getIcon(BaseShareBean item);

    public abstract String getText(BaseShareBean item);

    public abstract void bindData(BaseShareBean item, int pos, int total, BiConsumer callback);
}
