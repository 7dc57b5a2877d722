/*
 * Renders text chat messages in the message list. onCreateViewHolder maps the view type to a
 * direction and inflates the receive layout for direction 0, otherwise the send layout.
 * TextViewHolder then styles the bubble and builds a long-press text selection menu once per
 * holder. bind later passes each message to bindData, which sets the text and points the menu at
 * the chat page root view and at the current message.
 */
package com.valdanor.qunmaimai.chat.chat.message.base.msglist.msgFlow.binder.sub;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdanor.pinduoduo.basekit.util.ColorUtil;
import com.valdanor.pinduoduo.basekit.util.ScreenUtil;
import com.valdanor.qunmaimai.R;
import com.valdanor.qunmaimai.chat.chat.common.submsg.TextMessage;
import com.valdanor.qunmaimai.chat.chat.message.base.msglist.msgFlow.MessageFlowProps;
import com.valdanor.qunmaimai.chat.chat.message.base.msglist.msgFlow.binder.parent.BaseViewHolder;
import com.valdanor.qunmaimai.chat.chat.message.base.msglist.msgFlow.binder.parent.MessageBinder;
import com.valdanor.qunmaimai.chat.chat.message.base.msglist.msgFlow.binder.parent.BinderViewHolder;
import com.valdanor.qunmaimai.chat.chat.view.widget.ChatPageRootView;
import com.valdanor.qunmaimai.chat.chat.view.widget.contextmenu.LongClickItem;
import com.valdanor.qunmaimai.chat.chat.view.widget.contextmenu.ContextMenuHelper;
import com.valdanor.qunmaimai.chat.datasdk.model.Message;
import com.valdanor.qunmaimai.util.RoundBackgroundUtil;

import java.util.ArrayList;
import java.util.List;

public final class TextBinder extends MessageBinder {

    @Override
    public void bind(BinderViewHolder holder, Message message, int position) {
        // The wrapped holder is cast to TextViewHolder, so holders given to this binder must come
        // from its own onCreateViewHolder.
        int viewType = getDirection(message);
        ((TextViewHolder) holder.viewHolder).bindData(message, viewType, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any direction other than 0 selects the send layout.
        int itemViewType = getDirectionByViewType(viewType);
        int layoutId = 0;
        if (itemViewType == 0) {
            layoutId = R.layout.item_chat_receive_text_message;
        } else {
            layoutId = R.layout.item_chat_send_text_message;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new TextViewHolder(props,view, itemViewType);
    }

    public class TextViewHolder extends BaseViewHolder {
        private AppCompatTextView mTvContent;
        private ContextMenuHelper mContextMenuHelper;
        public TextViewHolder(MessageFlowProps props, View view, int viewType) {
            super(props,view);
            mTvContent = view.findViewById(R.id.tv_content);

            // Both bubbles are white with 12dp radii. Received messages get a zero first radius,
            // and sent messages a zero second radius.
            if (viewType == 0){
                RoundBackgroundUtil.setRoundBackground(view, ColorUtil.rgbToColor(0xffffff),
                        new float[]{ScreenUtil.dip2px(0),ScreenUtil.dip2px(12),ScreenUtil.dip2px(12),ScreenUtil.dip2px(12)});
            }else {
                RoundBackgroundUtil.setRoundBackground(view, ColorUtil.rgbToColor(0xffffff),
                        new float[]{ScreenUtil.dip2px(12),ScreenUtil.dip2px(0),ScreenUtil.dip2px(12),ScreenUtil.dip2px(12)});
            }

            // The selection colour is the handle green with a 0x33 alpha prefix.
            ContextMenuHelper.Style style = new ContextMenuHelper.Style(mTvContent);
            style.selectedBackgroundColor = Color.parseColor("#33019D00");
            style.cursorHandleSize = 20;
            style.cursorHandleColor = Color.parseColor("#019D00");
            mContextMenuHelper = new ContextMenuHelper(style);
        }

        public void bindData(Message message, int viewType, BinderViewHolder<TextViewHolder> holder) {
            TextMessage.TextInfo textInfo = message.getInfo(TextMessage.TextInfo.class);
            // The component's view is looked up on every bind. If it is not a ChatPageRootView,
            // the helper keeps whatever an earlier bind set, including the previous message's
            // text.
            View uiView = TextBinder.this.props.msgFlowComponent.findComponent("MsgListPageComponent").getUIView();
            if (uiView instanceof ChatPageRootView && mContextMenuHelper != null) {
                mContextMenuHelper.rootView = (ChatPageRootView) uiView;
                mContextMenuHelper.textContent = textInfo.content;
                // Builds a fresh list on each call, with the type-1 copy item first and the shared
                // items for this message after it.
                mContextMenuHelper.itemProvider = () -> {
                    List<LongClickItem> l = new ArrayList<>();
                    l.add(new LongClickItem(1, "复制"));
                    l.addAll(getCommonLongClickItem(message));
                    return l;
                };
                // Every chosen item is handled with the captured message, and the data argument is
                // not used.
                mContextMenuHelper.itemClickListener = (type, data) ->
                        longClickItemListEventHandler(type, message);
            }
            mTvContent.setText(textInfo.content);
        }

        /**
         * Text messages report that forwarding is offered and saving is not.
         */
        @Override
        public boolean showForward() {
            return true;
        }

        @Override
        public boolean showSave() {
            return false;
        }
    }
}
