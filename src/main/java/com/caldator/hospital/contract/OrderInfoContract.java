/*
 * Shows the details of one order and changes its status, reporting both to an OrderView. Each call
 * builds a body and a header with request_seq, sys_id and a tra_code, ORDERINFO or CHANGESTATUS.
 * It computes the MD5 sign over the serialized request while sign is empty, then URL-encodes the
 * result into the report sent with the url. Both run on io and show loading from subscription
 * until the stream ends on the main thread; failures go to showToast.
 */
package com.caldator.hospital.contract;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.BaseObserver;
import com.example.networklibrary.MD5;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.model.OrderInfoModel;
import com.mm.zdy.baselibrary.presenter.IBasePresenter;
import com.mm.zdy.baselibrary.view.IBaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 查看订单详情
 */
public interface OrderInfoContract {

    /**
     * Shares the names OrderView and OrderPresenter with OrderFragmentContract but is a separate
     * type, so code must refer to it through this outer interface.
     */
    interface OrderView extends IBaseView {

        void showLoading();

        void disLoading();

        void showToast(String info);

        void orderInfo(OrderInfoModel model);

        void changeSuccess();

    }

    class OrderPresenter extends IBasePresenter<OrderView> {

        public OrderPresenter(OrderView v) {
            super(v);
        }


        /**
         * Only order_id and token are sent; the reply is parsed as one OrderInfoModel and handed
         * to orderInfo.
         */
        public void getOrderInfo(String url, String orderid, String sessionId) {
            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject object = new JSONObject();
            object.put("order_id", orderid);
            object.put("token", sessionId);
            request.setBody(object);

            JSONObject objectHeader = new JSONObject();
            objectHeader.put("request_seq", KeyInterface.REQUEST_SEQ);
            // Placeholder, so the signed text already holds a sign key; the computed value
            // overwrites it below in the same header object.
            objectHeader.put("sign", "");
            objectHeader.put("sys_id", KeyInterface.SYS_ID);
            objectHeader.put("tra_code", KeyInterface.ORDERINFO);
            request.setHeader(objectHeader);

            objectHeader.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(objectHeader);

            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .orderInfo(url, report)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<OrderInfoModel>() {
                        @Override
                        public void onSuccess(OrderInfoModel o) {
                            v.orderInfo(o);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });

        }

        /**
         * orderStatus is sent in every case; method 0 stands for no payment method and leaves
         * pay_method out.
         */
        public void changeOrderStatus(String url, String carerId, String orderId, int orderStatus, int method, String sessionId) {

            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject object = new JSONObject();
            object.put("carer_id", carerId);
            object.put("order_id", orderId);
            object.put("order_status", orderStatus);
            // Example: method 0 gives carer_id, order_id, order_status and token only, while
            // method 2 also adds pay_method 2. Any nonzero value, negative ones included, is sent
            // as given.
            if (method != 0)
                object.put("pay_method", method);
            object.put("token", sessionId);
            request.setBody(object);

            JSONObject objectHeader = new JSONObject();
            objectHeader.put("request_seq", KeyInterface.REQUEST_SEQ);
            objectHeader.put("sign", "");
            objectHeader.put("sys_id", KeyInterface.SYS_ID);
            objectHeader.put("tra_code", KeyInterface.CHANGESTATUS);
            request.setHeader(objectHeader);

            // The sign is taken over the request as it stands here, so order_status and the
            // optional pay_method must already be in the body.
            objectHeader.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(objectHeader);

            String report = "";
            try {
                // UTF-8 is always supported, so report is never left empty by the catch.
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .parseString(url, report)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<String>() {
                        // The reply string is ignored, and changeSuccess carries no data, so
                        // updated order details need another getOrderInfo call.
                        @Override
                        public void onSuccess(String o) {
                            v.changeSuccess();
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });

        }


    }

}
