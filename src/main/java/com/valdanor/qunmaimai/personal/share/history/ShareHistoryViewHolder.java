/*
 * Binds one auto-share task row. The base holder shows the title text and an icon chosen from the
 * task code, and bindData sets the relative time, the click handlers and the retry button. Failed
 * tasks also get a deferred check of whether the two-line title is cut off; that check decides
 * whether a detail entry appears, and the entry opens the full text in a dialog. Clicks go up
 * through the callback as a key plus the bean.
 */
package com.valdanor.qunmaimai.personal.share.history;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdanor.pinduoduo.basekit.date.DateUtil;
import com.valdanor.pinduoduo.basekit.thread.infra.HandlerPool;
import com.valdanor.pinduoduo.basekit.util.ScreenUtil;
import com.valdanor.pinduoduo.basekit.util.TimeStamp;
import com.valdanor.pinduoduo.util.ClickUtils;
import com.valdanor.qunmaimai.R;
import com.valdanor.qunmaimai.chat.chat.common.util.TimeDescriptionFormatter;
import com.valdanor.qunmaimai.common.Optionals;
import com.valdanor.qunmaimai.common.function.BiConsumer;
import com.valdanor.qunmaimai.personal.share.base.BaseShareBean;
import com.valdanor.qunmaimai.personal.share.base.BaseShareViewHolder;
import com.valdanor.qunmaimai.util.ColorUtils;
import com.valdanor.qunmaimai.util.ViewBackgroundHelper;
import com.valdanor.qunmaimai.view.dialog.QMMDialog;
import com.valdanor.qunmaimai.view.dialog.QMMDialogButton;
import com.valdanor.qunmaimai.wxapi.autoShare.TaskResult;

public final class ShareHistoryViewHolder extends BaseShareViewHolder {

    private TextView timeView;
    private TextView retryView;
    private TextView detailView;
    /**
     * Looks up each view once per holder; titleView and iconView are fields of the base holder.
     */
    public ShareHistoryViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.tv_title);
        iconView = view.findViewById(R.id.iv_icon);
        timeView = view.findViewById(R.id.tv_time);
        retryView = view.findViewById(R.id.tv_retry);
        detailView = view.findViewById(R.id.tv_check_detail);
        ViewBackgroundHelper.applyRoundedBackground(retryView, Color.WHITE, 0, ScreenUtil.dip2px(11), 1, ColorUtils.parseColor(""), 0);
        ViewBackgroundHelper.applyRoundedBackground(view, Color.WHITE, ScreenUtil.dip2px(8));
    }

    @Override
    public Object getIcon(BaseShareBean item) {
        ShareTaskBean bean = (ShareTaskBean) item;
        if(bean == null) {
            return null;
        }
        // Only CODE_SUCCESS gets the success icon; every other code, including unknown ones, gets
        // the failure icon.
        if(bean.code == TaskResult.ErrorCode.CODE_SUCCESS.code) {
            return R.drawable.ic_share_history_success;
        } else {
            return R.drawable.ic_share_history_fail;
        }
    }

    @Override
    public String getText(BaseShareBean item) {
        ShareTaskBean bean = (ShareTaskBean) item;
        if(bean == null) {
            return "";
        }
        return bean.text;
    }

    @Override
    public void bindData(BaseShareBean item, int pos, int total, BiConsumer callback) {
        final ShareTaskBean bean = (ShareTaskBean) item;
        if(bean == null) {
            return;
        }
        // Adds a 12dp bottom margin by editing the existing params, which must already be
        // RecyclerView layout params for the cast to hold.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.bottomMargin = ScreenUtil.dip2px(12);
        // The time is described relative to the current real local time, using
        // TimeDescriptionFormatter.
        timeView.setText(DateUtil.getDescriptionTimeFromTimestamp(bean.timeStamp, TimeStamp.getRealLocalTime(), new TimeDescriptionFormatter()));
        itemView.setOnClickListener(v -> Optionals.ifPresent(callback, receiver -> receiver.accept("click_forward_history_item", bean)));

        // Recycled holders may still show the detail entry from an earlier row, so it is reset on
        // every bind; updateEllipsis can show it again.
        detailView.setVisibility(View.GONE);
        if(bean.code == TaskResult.ErrorCode.CODE_SUCCESS.code) {
            retryView.setVisibility(View.GONE);
        } else {
            retryView.setVisibility(View.VISIBLE);
            retryView.setOnClickListener( v ->{
                // Taps that ClickUtils reports as too fast within a 1100 ms window are dropped,
                // which keeps repeated taps from submitting several retries.
                if(ClickUtils.isFastClick(1100L)) {
                    return;
                }
                Optionals.ifPresent(callback, receiver -> receiver.accept("click_forward_history_retry", bean));
            });
            // Posting defers the check until after layout; before layout, getLayout returns null
            // and the check returns without doing anything.
            HandlerPool.getMainHandler().post(this::updateEllipsis);
        }
        // This listener is always set, but the entry can only be tapped once updateEllipsis has
        // made it visible.
        detailView.setOnClickListener(v -> showDetailDialog(bean, v));
    }

    // Shows the "check detail" entry only when the two-line title is cut off
    private void updateEllipsis() {
        Layout layout = titleView.getLayout();
        // Only a title laid out on exactly two lines is checked, using the ellipsis count of its
        // second line. For example, a long text cut off at line two gives a count above zero and
        // shows the entry.
        if(layout == null || layout.getLineCount() != 2) {
            return;
        }
        int ellipsisCount = layout.getEllipsisCount(1);
        if(ellipsisCount > 0) {
            detailView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a 12dp text view holding the full task text and shows it in a dialog with one button
     * whose action lambda is empty.
     */
    private static void showDetailDialog(ShareTaskBean bean,  View view) {
        TextView detailView = new TextView(view.getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailView.setLayoutParams(lp);
        detailView.setTextColor(ColorUtils.parseColor(""));
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        detailView.setText(bean.text);

        String title = "";
        QMMDialog dialog = new QMMDialog(view.getContext(), title, detailView);

        String close = "";
        QMMDialogButton btn = new QMMDialogButton(
                view.getContext(),
                close,
                QMMDialogButton.Style.Red,
                dialog,
                () -> {
                }
        );

        dialog.setButtons(new QMMDialogButton[]{btn});
        dialog.show();
    }


}
