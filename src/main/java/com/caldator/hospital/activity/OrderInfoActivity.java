/*
 * Shows one order's details and moves the order through a fixed set of statuses. initView reads
 * orderId from the launching intent and asks the presenter for the order. orderInfo fills the
 * fields, stores orderStatus and calls refreshView to pick which buttons show. Button taps call
 * changeOrderStatus with the next status, some only after a confirm or payment-type dialog.
 * changeSuccess then reloads the order, so the screen follows the status the server now holds.
 */
package com.caldator.hospital.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.R;
import com.caldator.hospital.constant.PayType;
import com.caldator.hospital.contract.OrderInfoContract;
import com.caldator.hospital.model.OrderInfoModel;
import com.caldator.hospital.util.FastDoubleClick;
import com.caldator.hospital.util.UnitUtil;
import com.caldator.hospital.view.DialogNotice;
import com.caldator.hospital.view.DialogPayType;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

public class OrderInfoActivity extends BaseMVPActivity<OrderInfoContract.OrderPresenter> implements OrderInfoContract.OrderView, View.OnClickListener {

    /**
     * 控件
     */
    private ImageView orderInfoBack;

    private TextView orderInfoOrderNo;
    private TextView orderInfoAddress;
    private TextView orderInfoDate;
    private TextView orderInfoMoney;
    //结束时间
    private TextView orderInfoEndTime;
    //总金额
    private TextView orderInfoTotal;

    private Button orderInfoCancel;
    private Button orderInfoDone;

    //订单状态
    private int orderStatus;
    //订单ID
    private String orderId;

    /**
     * Presenter
     */
    @Override
    protected OrderInfoContract.OrderPresenter createPresenter() {
        /**
         * 控制器初始化
         */
        return new OrderInfoContract.OrderPresenter(this);
    }

    /**
     * 初始化布局
     */
    @Override
    public void initView() {

        orderInfoBack = findViewById(R.id.order_info_back);
        orderInfoOrderNo = findViewById(R.id.order_info_orderNo);
        orderInfoAddress = findViewById(R.id.order_info_address);
        orderInfoDate = findViewById(R.id.order_info_date);
        orderInfoMoney = findViewById(R.id.order_info_money);
        orderInfoCancel = findViewById(R.id.order_info_cancel);
        orderInfoDone = findViewById(R.id.order_info_done);
        orderInfoEndTime = findViewById(R.id.order_info_endtime);
        orderInfoTotal = findViewById(R.id.order_info_total);

        /**
         * 监听
         */
        orderInfoBack.setOnClickListener(this);
        orderInfoCancel.setOnClickListener(this);
        orderInfoDone.setOnClickListener(this);

        // Precondition: the starting intent carries extras containing an orderId string.
        orderId = getIntent().getExtras().getString("orderId");

        /**
         * 执行数据逻辑
         */
        String token = SharedPreferencesUtils.getString(this, "TOKEN");
        String address = SharedPreferencesUtils.getString(this, "ADD_2");
        presenter.getOrderInfo(address, orderId, token);

    }

    //赋值
    @Override
    public void orderInfo(OrderInfoModel orderInfoModel) {
        //订单号
        orderInfoOrderNo.setText(orderInfoModel.getOrder_id());
        //地址
        orderInfoAddress.setText(orderInfoModel.getAddress());
        //日期
        orderInfoDate.setText(orderInfoModel.getStart_time());
        //金额(单位)
        String priceNum = (TextUtils.isEmpty(orderInfoModel.getPrice()) || "0.00".equals(orderInfoModel.getPrice())) ? "面议"
                : orderInfoModel.getPrice() + (TextUtils.isEmpty(UnitUtil.returnUnit(orderInfoModel.getUnit())) ? "" : "/" + UnitUtil.returnUnit(orderInfoModel.getUnit()));
        // priceNum above reads 面议 when the price is empty or exactly "0.00". Otherwise it is the
        // price, followed by "/" and the unit text when UnitUtil.returnUnit gives a non-empty
        // string. Example: price "120.00" with unit text "U" shows "120.00/U". A price of "0" does
        // not equal "0.00", so it is shown as is.
        orderInfoMoney.setText(priceNum);
        //状态
        orderStatus = orderInfoModel.getOrder_status();
        //结束时间
        orderInfoEndTime.setText(TextUtils.isEmpty(orderInfoModel.getEnd_time()) ? "" : orderInfoModel.getEnd_time());
        // The end time and total are hidden when empty, so the layout collapses instead of showing
        // a blank row.
        orderInfoEndTime.setVisibility(TextUtils.isEmpty(orderInfoModel.getEnd_time()) ? View.GONE : View.VISIBLE);
        //总金额
        orderInfoTotal.setText(TextUtils.isEmpty(orderInfoModel.getTotal_price()) ? "" : orderInfoModel.getTotal_price() + "元");
        orderInfoTotal.setVisibility(TextUtils.isEmpty(orderInfoModel.getTotal_price()) ? View.GONE : View.VISIBLE);
        // The buttons depend on orderStatus, so refreshView must run after that field is set
        // above.
        refreshView();
    }

    /**
     * 通知信息
     */
    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    //改变状态成功刷新订单
    @Override
    public void changeSuccess() {
        String token = SharedPreferencesUtils.getString(this, "TOKEN");
        String address = SharedPreferencesUtils.getString(this, "ADD_2");
        // The order is reloaded instead of setting the status locally, so orderInfo and
        // refreshView show what the server now holds.
        presenter.getOrderInfo(address, orderId, token);
    }

    /**
     * 显示加载
     */
    @Override
    public void showLoading() {
        showDialogLoading();
    }

    /**
     * 取消加载
     */
    @Override
    public void disLoading() {
        disDialogLoading();
    }

    //刷新按钮
    private void refreshView() {
        // Status 1 hides both buttons, and 2 shows cancel plus a start button. Statuses 3 and 4
        // show only the main button, and 5 and 6 show it with a final label. Any other value
        // leaves the buttons as they were.
        if (orderStatus == 1) {
            orderInfoCancel.setVisibility(View.GONE);
            orderInfoDone.setVisibility(View.GONE);
        } else if (orderStatus == 2) {//待上门
            orderInfoCancel.setVisibility(View.VISIBLE);
            orderInfoDone.setVisibility(View.VISIBLE);
            orderInfoDone.setText("开始服务");
        } else if (orderStatus == 3) {//服务中
            orderInfoCancel.setVisibility(View.GONE);
            orderInfoDone.setVisibility(View.VISIBLE);
            orderInfoDone.setText("结束服务");
        } else if (orderStatus == 4) {//待收款
            orderInfoCancel.setVisibility(View.GONE);
            orderInfoDone.setVisibility(View.VISIBLE);
            orderInfoDone.setText("选择收款方式");
        } else if (orderStatus == 5) {//订单已取消
            orderInfoCancel.setVisibility(View.GONE);
            orderInfoDone.setVisibility(View.VISIBLE);
            orderInfoDone.setText("已取消");
        } else if (orderStatus == 6) {//已支付
            orderInfoCancel.setVisibility(View.GONE);
            orderInfoDone.setVisibility(View.VISIBLE);
            orderInfoDone.setText("已支付");
        }
    }

    /**
     * 监听
     */
    @Override
    public void onClick(View v) {
        // Taps that FastDoubleClick.isFastClick reports as too quick are dropped, for every button
        // including back.
        if (FastDoubleClick.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.order_info_cancel: {
                // Cancel is only visible in status 2, and it sends status 5.
                changeOrderStatus(5);
            }
            break;

            case R.id.order_info_done: {
                // The main button moves status 2 to 3 directly. It asks for confirmation before
                // moving 3 to 4, and opens the payment choice at 4. In any other status a tap does
                // nothing.
                if (orderStatus == 2) {
                    changeOrderStatus(3);
                } else if (orderStatus == 3) {
                    showDialog();
                } else if (orderStatus == 4) {
                    showPayType();
                }
            }
            break;

            case R.id.order_info_back: {
                finish();
            }
            break;
        }
    }

    //改变订单状态，收款方式传0
    private void changeOrderStatus(int orderStatus) {
        // Status changes made outside the payment choice send 0 as the price type.
        changeOrderStatus(orderStatus, 0);
    }

    //改变订单状态
    private void changeOrderStatus(int orderStatus, int priceType) {

        String userId = SharedPreferencesUtils.getString(this, "USERID");
        String token = SharedPreferencesUtils.getString(this, "TOKEN");
        String address = SharedPreferencesUtils.getString(this, "ADD_2");
        presenter.changeOrderStatus(address, userId, orderId, orderStatus, priceType, token);
    }

    private DialogNotice dialogNotice;

    private void showDialog() {
        // The dialog is created once and then reused; the isAdded check stops a second show while
        // it is already on screen.
        if (dialogNotice == null) {
            dialogNotice = new DialogNotice();
        }
        if (dialogNotice.isAdded()) {
            return;
        }
        dialogNotice.setListener(new DialogNotice.ISureListener() {
            @Override
            public void onSureClick(boolean isSure) {
                if (!isSure) {
                    return;
                }
                // Only a confirmed choice ends the service by sending status 4.
                changeOrderStatus(4);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("title", "温馨提示");
        bundle.putString("content", "请谨慎选择“结束服务”，将会影响雇佣金结算");
        dialogNotice.setArguments(bundle);
        dialogNotice.show(getSupportFragmentManager(), "DialogNotice");
    }

    /**
     * 弹出收款方式选择框
     */
    private DialogPayType dialogPayType;

    private void showPayType() {
        if (dialogPayType == null) {
            dialogPayType = new DialogPayType();
        }
        if (dialogPayType.isAdded()) {
            return;
        }
        dialogPayType.setListener(new DialogPayType.ISureListener() {
            @Override
            public void onSureClick(int type) {
                // Offline collection sends status 6 with its type, and online sends status 4 with
                // its type. Any other type sends nothing.
                if (type == PayType.OFFLINE.getStatus()) {
                    changeOrderStatus(6, type);
                } else if (type == PayType.ONLINE.getStatus()) {
                    changeOrderStatus(4, type);
                }
            }
        });
        dialogPayType.show(getSupportFragmentManager(), "DialogPay");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_order_info;
    }
}
