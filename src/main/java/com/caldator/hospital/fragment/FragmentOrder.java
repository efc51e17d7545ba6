/*
 * Lists the user's orders page by page. tokenValid starts a load of page 1, a load-more while
 * scrolling asks for the next page, and the presenter hands each page to showOrderList. That
 * method clears the list on page 1, appends on later pages, and sets the footer and the load-more
 * state. indexPage is shared by the request and the result handler, so a result counts as page 1
 * only if the counter is 1 at that moment. A message button shows when the stored "ONLINE" value
 * is 1 and is refreshed by tokenValid and by each OnLine event.
 */
package com.caldator.hospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.MainActivity;
import com.caldator.hospital.R;
import com.caldator.hospital.activity.MessageInfoActivity;
import com.caldator.hospital.activity.MessageListActivity;
import com.caldator.hospital.activity.OrderInfoActivity;
import com.caldator.hospital.adapter.OrderListAdapter;
import com.caldator.hospital.contract.OrderFragmentContract;
import com.caldator.hospital.model.OnLine;
import com.caldator.hospital.model.OrderModel;
import com.caldator.hospital.util.FastDoubleClick;
import com.caldator.hospital.view.SimplePaddingDecoration;
import com.mm.zdy.baselibrary.BaseMVPFragment;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentOrder extends BaseMVPFragment<OrderFragmentContract.OrderPresenter> implements OrderFragmentContract.OrderView, View.OnClickListener {

    /**
     * The 1-based page of the last request; tokenValid and logOut reset it to 1, and only
     * load-more raises it.
     */
    private int indexPage = 1;
    /**
     * Holds the rows handed to the adapter; the item click looks up orders in it by position.
     */
    private CopyOnWriteArrayList<OrderModel> copyOnWriteArrayList;
    private RecyclerView fragmentOrderList;
    private OrderListAdapter orderListAdapter;
    private TextView tvMsg;
    private MainActivity activity;
    /**
     * Set by tokenValid from "USERID" and reused by every load-more request.
     */
    private String userId;

    @Override
    protected OrderFragmentContract.OrderPresenter createPresenter() {
        return new OrderFragmentContract.OrderPresenter(this);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_order;
    }

    @Override
    public void initView(View view) {
        activity = (MainActivity) getActivity();
        fragmentOrderList = view.findViewById(R.id.fragment_order_list);
        tvMsg = view.findViewById(R.id.fragment_order_msg);
        tvMsg.setOnClickListener(this);
        copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        fragmentOrderList.setLayoutManager(new LinearLayoutManager(activity));
        fragmentOrderList.addItemDecoration(new SimplePaddingDecoration(getContext()));
        orderListAdapter = new OrderListAdapter(copyOnWriteArrayList);
        fragmentOrderList.setAdapter(orderListAdapter);
        // Stops load-more from firing when the first rows don't fill the screen.
        orderListAdapter.disableLoadMoreIfNotFullPage(fragmentOrderList);
        orderListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request, e.g. 1 to 2, so showOrderList sees 2 and
                // appends rather than clears.
                indexPage++;
                // The token is read again from storage on every load-more.
                String token = SharedPreferencesUtils.getString(getContext(), "TOKEN");
                presenter.getOrderList(SharedPreferencesUtils.getString(getContext(), "ADD_2"), userId, indexPage, token);
            }
        }, fragmentOrderList);
        orderListAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", copyOnWriteArrayList.get(position).getOrder_id());
            // Status 1 opens the message detail and any other status opens the order detail; both
            // get the order id under "orderId".
            if (copyOnWriteArrayList.get(position).getOrder_status()==1)
                activity.turnToNextActivity(MessageInfoActivity.class,bundle);
            else
                activity.turnToNextActivity(OrderInfoActivity.class,bundle);
        });
        // Registers with EventBus so onLine receives OnLine events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onLine(OnLine onLine){
        setMessageBtn();
    }

    /**
     * 刷新消息按钮并请求当前页的订单列表
     */
    public void tokenValid() {
        setMessageBtn();
        // Falls back to getActivity() when the cached activity is still null.
        userId = SharedPreferencesUtils.getString(activity==null?getActivity():activity, "USERID");
        String token = SharedPreferencesUtils.getString(activity, "TOKEN");
        // Starts again from page 1, so the orders already shown are replaced, not appended again.
        indexPage = 1;
        presenter.getOrderList(SharedPreferencesUtils.getString(getContext(), "ADD_2"), userId, indexPage, token);
    }

    private void setMessageBtn(){
        // A stored value of 1 shows the message button; any other value hides it.
        int onLine = SharedPreferencesUtils.getInt(activity, "ONLINE");
        tvMsg.setVisibility(onLine==1?View.VISIBLE:View.GONE);
    }

    /**
     * 传回toast
     */
    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    /**
     * 传回订单页面
     */
    @Override
    public void showOrderList(List<OrderModel> orderModels) {
        if (indexPage == 1)
            copyOnWriteArrayList.clear();
        if (orderModels != null)
            copyOnWriteArrayList.addAll(orderModels);
        // Old footers are removed first, so there is never more than one.
        orderListAdapter.removeAllFooterView();
        // An empty page ends load-more: after a load-more it shows a bare footer; on page 1 the
        // footer says there are no orders.
        if (orderModels == null || orderModels.isEmpty()) {
            orderListAdapter.loadMoreEnd();
            TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_footer_view, null);
            if (indexPage != 1) {
                orderListAdapter.addFooterView(textView);
            } else {
                textView.setText("您还没有订单哦");
                orderListAdapter.addFooterView(textView);
            }
        } else {
            // A non-empty page lets the next one be asked for.
            orderListAdapter.loadMoreComplete();
        }
        orderListAdapter.notifyDataSetChanged();
        // Turns load-more off again if the rows now shown don't fill the screen.
        orderListAdapter.disableLoadMoreIfNotFullPage();
    }

    /**
     * 点击事件分发，要注意快速点击保护
     */
    @Override
    public void onClick(View v) {
        // A tap that comes too soon after the previous one is ignored.
        if (FastDoubleClick.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.fragment_order_msg:
                startActivity(new Intent(activity, MessageListActivity.class));
                break;
        }
    }

    public void logOut() {
        // Only the page counter is reset; the list and userId keep their values until the next
        // tokenValid.
        indexPage = 1;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy(), matching the registration in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
