/*
 * Binds MessageModel items to item_message rows: the hospital name, a labelled service start time,
 * and a status button driven by the order status.
 */
package com.caldator.hospital.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldator.hospital.R;
import com.caldator.hospital.model.MessageModel;

import java.util.List;

public class MessageListAdapter extends BaseQuickAdapter<MessageModel,BaseViewHolder> {

    public MessageListAdapter(@Nullable List<MessageModel> data) {
        super(R.layout.item_message, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageModel item) {
        helper.setText(R.id.item_message_price,item.getHospital_name());

        helper.setText(R.id.item_message_duration,"开始服务时间："+item.getStart_time());

        TextView msg_status = helper.getView(R.id.msg_status);
        // A null or 0 status means the order is still open, so the button reads "grab order" and
        // stays enabled. Any other status reads "already taken" and disables the button.
        msg_status.setText(item.getOrder_status() == null || item.getOrder_status() == 0?"抢单":"已被抢");
        msg_status.setEnabled(item.getOrder_status() == null || item.getOrder_status() == 0);
    }
}
