/*
 * Shows a paged list of order messages and lets the user take an order by tapping one. initView
 * sets up the list and adapter, then refreshData asks the presenter for page indexPage. The
 * presenter answers through showMessage, which replaces the rows on page 1 and appends them on
 * later pages. A tap sets doubleClick and clickPosition and calls gainOrder. gainOrderSuccess or
 * gainOrderFailed clears doubleClick, so only one take request runs at a time. onNewIntent
 * restarts paging from page 1.
 */
package com.caldator.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.ContractApplication;
import com.caldator.hospital.R;
import com.caldator.hospital.adapter.MessageListAdapter;
import com.caldator.hospital.contract.MessageContract;
import com.caldator.hospital.model.MessageModel;
import com.caldator.hospital.model.UserInfo;
import com.caldator.hospital.view.SimplePaddingDecoration;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 类描述 : 消息列表页面
 */
public class MessageListActivity extends BaseMVPActivity<MessageContract.MessagePresenter> implements MessageContract.MessageView {

    //列表数据
    private CopyOnWriteArrayList<MessageModel> copyOnWriteArrayList;
    //当前展示页
    private int indexPage = 1;
    //防抖动
    private boolean doubleClick = false;
    //当前点击
    private int clickPosition = -1;

    /**
     * 控件
     */
    private ImageView messageListBack;
    private RecyclerView messageList;
    /**
     * The adapter is built from copyOnWriteArrayList; showMessage edits that list and then calls
     * notifyDataSetChanged so the rows follow it.
     */
    private MessageListAdapter messageListAdapter;

    /**
     * Presenter
     */
    @Override
    protected MessageContract.MessagePresenter createPresenter() {
        /**
         * 控制器初始化
         */
        return new MessageContract.MessagePresenter(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Resetting to page 1 makes showMessage clear the old rows instead of appending the
        // reloaded first page after them.
        indexPage = 1;
        refreshData();
    }

    /**
     * 初始化布局
     */
    @Override
    public void initView() {
        messageListBack = findViewById(R.id.message_list_back);
        messageList = findViewById(R.id.message_list);
        /**
         * 监听
         */
        messageListBack.setOnClickListener(view -> {
            finish();
        });

        /**
         * 列表数据
         */
        copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.addItemDecoration(new SimplePaddingDecoration(this));

        messageListAdapter = new MessageListAdapter(copyOnWriteArrayList);
        messageList.setAdapter(messageListAdapter);
        // This runs once before any data arrives; showMessage repeats the check after each page is
        // added.
        messageListAdapter.disableLoadMoreIfNotFullPage(messageList);

        //单元项点击事件
        messageListAdapter.setOnItemClickListener((adapter, view, position) -> {
            /**
             * 点击后触发接单，并通知消息
             */
            if (doubleClick) {
                // A take request is still pending, so further taps are ignored until
                // gainOrderSuccess or gainOrderFailed clears the flag.
                return;
            }
            // An order_status of 1 is what gainOrderSuccess writes after a successful take, so
            // those rows are skipped; a null status stays clickable.
            if (copyOnWriteArrayList.get(position).getOrder_status() != null && copyOnWriteArrayList.get(position).getOrder_status() == 1) {
                //点击订单状态不可点
                return;
            }
            doubleClick = true;
            // Stored so that gainOrderSuccess can update and open the same row when the response
            // arrives later.
            clickPosition = position;
            //获取缓存
            UserInfo userInfo = JSONObject.parseObject(SharedPreferencesUtils.getString(this, "USERINFO"), UserInfo.class);
            // The carer id and token come from the cached USERINFO JSON, while refreshData reads
            // the separate USERID and TOKEN keys.
            presenter.gainOrder(ContractApplication.getBaseUrlInterface().returnBaseUrl(), copyOnWriteArrayList.get(position).getOrder_id(), userInfo.getCarer_id() + "", userInfo.getToken());

        });

        //设置加载监听
        messageListAdapter.setOnLoadMoreListener(() -> {
            // The page number advances before loading, so showMessage appends the result because
            // indexPage is no longer 1.
            indexPage = indexPage + 1;
            refreshData();
        }, messageList);

        refreshData();
    }

    //刷新消息列表
    private void refreshData() {
        /**
         * 执行数据逻辑
         */
        String userId = SharedPreferencesUtils.getString(this, "USERID");
        String token = SharedPreferencesUtils.getString(this, "TOKEN");
        String address = SharedPreferencesUtils.getString(this, "ADD_2");
        // The list request uses the ADD_2 preference as its address, while the take request uses
        // ContractApplication's base URL.
        presenter.getMsgList(address, userId, indexPage, token);

    }

    /**
     * 显示消息列表
     */
    @Override
    public void showMessage(List<MessageModel> messageModelList) {
        // Example: after pages 1 and 2 are shown, onNewIntent sets indexPage back to 1, so both
        // pages are cleared before the fresh rows are added.
        if (indexPage == 1) {
            copyOnWriteArrayList.clear();
        }
        if (messageModelList != null) {
            copyOnWriteArrayList.addAll(messageModelList);
        }

        // An empty page ends paging. Any old footer is removed first, and on page 1 the footer
        // carries the empty-list text instead of the layout's own text.
        if (messageModelList == null || messageModelList.isEmpty()) {
            messageListAdapter.loadMoreEnd();
            messageListAdapter.removeAllFooterView();
            TextView overTip = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_footer_view, null);
            if (indexPage != 1) {
                messageListAdapter.addFooterView(overTip);
            } else {
                overTip.setText("您还没有订单消息哦");
                messageListAdapter.addFooterView(overTip);
            }
        } else {
            // A non-empty page ends the current load and lets the adapter ask for the next one.
            messageListAdapter.loadMoreComplete();
        }

        messageListAdapter.notifyDataSetChanged();
        messageListAdapter.disableLoadMoreIfNotFullPage();
    }

    /**
     * 通知消息
     */
    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    /**
     * 接单成功后更改列表状态，跳转订单详情
     */
    @Override
    public void gainOrderSuccess() {
        // Setting status 1 makes the tap check skip this row from now on.
        copyOnWriteArrayList.get(clickPosition).setOrder_status(1);
        messageListAdapter.notifyItemChanged(clickPosition);
        doubleClick = false;
        //跳转到订单详情
        Bundle bundle = new Bundle();
        bundle.putString("orderId", copyOnWriteArrayList.get(clickPosition).getOrder_id());
        turnToNextActivity(MessageInfoActivity.class, bundle);
    }

    @Override
    public void gainOrderFailed(String error) {
        showToast(error);
        // Clearing the flag lets the user tap again after a failure; clickPosition keeps its old
        // value until the next tap.
        doubleClick = false;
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

    @Override
    public int getLayout() {
        return R.layout.activity_message;
    }
}
