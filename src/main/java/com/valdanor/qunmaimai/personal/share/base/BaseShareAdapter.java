/*
 * Binds a list of share items to rows whose holders come from the subclass, writing each row's
 * title and icon and then letting the holder bind its own data with the shared callback.
 */
package com.valdanor.qunmaimai.personal.share.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.valdanor.qunmaimai.common.function.BiConsumer;

import java.util.Collections;
import java.util.List;

public abstract class BaseShareAdapter extends RecyclerView.Adapter<BaseShareViewHolder> {

    private final BiConsumer callback;
    /**
     * Starts empty so getItemCount is 0 before any setList.
     */
    private List<? extends BaseShareBean> list = Collections.emptyList();

    public BaseShareAdapter(BiConsumer callback) {
        this.callback = callback;
    }

    public void setList(List<? extends BaseShareBean> list) {
        // The list is held as given, not copied, and every row is rebound.
        this.list = list;
        notifyDataSetChanged();
    }

    public abstract BaseShareViewHolder onCreateItemHolder(ViewGroup parent);

    @Override
    public BaseShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(BaseShareViewHolder holder, int position) {
        BaseShareBean item = list.get(position);
        holder.titleView.setText(holder.getText(item));
        Object icon = holder.getIcon(item);
        // Only an Integer icon is applied here, as a drawable resource; any other value leaves
        // iconView unchanged in this method.
        if (icon instanceof Integer) {
            holder.iconView.setImageResource((Integer) icon);
        }
        // Position and total let the holder tell where the item sits in the list, such as the last
        // of five.
        holder.bindData(item, position, list.size(), callback);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
