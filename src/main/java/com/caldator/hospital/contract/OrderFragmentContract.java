/*
 * Loads one page of a carer's orders and passes the list to an OrderView. getOrderList builds a
 * body with carer_id and token, and a header with paging, request_seq, sys_id and tra_code
 * ORDERLIST. It signs the serialized request with MD5 while sign is empty, URL-encodes it and
 * calls orderList on the sync server. The call runs on io, delivers on the main thread and shows
 * no loading state; failures go to showToast.
 */
package com.caldator.hospital.contract;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.BaseObserver;
import com.example.networklibrary.MD5;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.model.OrderModel;
import com.mm.zdy.baselibrary.presenter.IBasePresenter;
import com.mm.zdy.baselibrary.view.IBaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 我的订单
 */
public interface OrderFragmentContract {

    /**
     * The presenter keeps no list of its own, so each showOrderList call carries only the page
     * just received.
     */
    interface OrderView extends IBaseView {

        void showToast(String info);

        void showOrderList(List<OrderModel> list);

    }

    class OrderPresenter extends IBasePresenter<OrderView> {

        public OrderPresenter(OrderView v) {
            super(v);
        }

        /**
         * Requests one page of orders with page_size fixed at 20.
         */
        public void getOrderList(String url, String carerId, int page, String sessionId) {

            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject object = new JSONObject();
            object.put("carer_id", carerId);
            object.put("token", sessionId);
            request.setBody(object);

            JSONObject objectHeader = new JSONObject();
            objectHeader.put("request_seq", KeyInterface.REQUEST_SEQ);
            // Example: page 3 sends curr_page 3 with page_size 20. The page number is not checked,
            // so its base and range are whatever the caller passes.
            objectHeader.put("curr_page", page);
            objectHeader.put("page_size", 20);
            objectHeader.put("sign", "");
            objectHeader.put("sys_id", KeyInterface.SYS_ID);
            objectHeader.put("tra_code", KeyInterface.ORDERLIST);
            request.setHeader(objectHeader);

            // The MD5 sign is computed over the request while sign is still empty and then stored
            // in the same header, so every other field must already be set.
            objectHeader.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(objectHeader);

            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .orderList(url, report)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<List<OrderModel>>() {
                        @Override
                        public void onSuccess(List<OrderModel> o) {
                            v.showOrderList(o);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });

        }


    }

}
