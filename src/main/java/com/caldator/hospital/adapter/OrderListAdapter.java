/*
 * Binds OrderModel items to item_order rows, showing the hospital, a status label, the order
 * number and the creation time.
 */
package com.caldator.hospital.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldator.hospital.R;
import com.caldator.hospital.model.OrderModel;
import com.caldator.hospital.util.DateUtil;
import com.caldator.hospital.util.StatusUtil;

import java.util.List;

public class OrderListAdapter extends BaseQuickAdapter<OrderModel,BaseViewHolder> {

    public OrderListAdapter(@Nullable List<OrderModel> data) {
        super(R.layout.item_order,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderModel item) {
        helper.setText(R.id.item_order_hospital,item.getHospital());

        // StatusUtil.returnStatus turns the numeric status into display text; this adapter does no
        // mapping of its own.
        helper.setText(R.id.item_order_status, StatusUtil.returnStatus(item.getOrder_status()));

        helper.setText(R.id.item_order_no,"订单号："+item.getOrder_id());

        // Formats the creation time with the pattern yyyy-MM-dd HH:mm, which gives a four-digit
        // year, month and day, then the hour in 24-hour form and the minute.
        helper.setText(R.id.item_order_date, DateUtil.getFormatDate("yyyy-MM-dd HH:mm",item.getCreate_time()));
    }
}
