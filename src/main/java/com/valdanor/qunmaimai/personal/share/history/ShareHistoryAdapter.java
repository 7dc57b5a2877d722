/*
 * Supplies the adapter for the share history list: it passes the row callback to BaseShareAdapter
 * and builds each row holder by inflating the history cell layout.
 */
package com.valdanor.qunmaimai.personal.share.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdanor.qunmaimai.R;
import com.valdanor.qunmaimai.common.function.BiConsumer;
import com.valdanor.qunmaimai.personal.share.base.BaseShareAdapter;
import com.valdanor.qunmaimai.personal.share.base.BaseShareViewHolder;

public final class ShareHistoryAdapter extends BaseShareAdapter {

    public ShareHistoryAdapter(BiConsumer callback) {
        super(callback);
    }

    @Override
    public BaseShareViewHolder onCreateItemHolder(ViewGroup parent) {
        Context context = parent.getContext();
        // attachToRoot is false so that RecyclerView can attach the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.share_cell_history_item_view, parent, false);
        return new ShareHistoryViewHolder(view);
    }
}
