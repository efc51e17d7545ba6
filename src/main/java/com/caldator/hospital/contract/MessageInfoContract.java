/*
 * Loads the details of one message-linked order and sends an order status change for a carer,
 * reporting to a MessageInfoView. Both calls build a body and add a header with request_seq,
 * sys_id and a per-call tra_code. They sign the serialized request with MD5 while sign is still
 * empty, then URL-encode it into the report passed with the url. Each request shows loading when
 * subscribed, runs on io, returns to the main thread and hides loading once it ends; failures from
 * either call go to showToast.
 */
package com.caldator.hospital.contract;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.BaseObserver;
import com.example.networklibrary.MD5;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.model.MessageModel;
import com.mm.zdy.baselibrary.presenter.IBasePresenter;
import com.mm.zdy.baselibrary.view.IBaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 消息详情
 */
public interface MessageInfoContract {

    /**
     * showMessage receives a single MessageModel here, not a list, and gainOrder has no failure
     * callback of its own.
     */
    interface MessageInfoView extends IBaseView {

        void showLoading();

        void disLoading();

        void showToast(String info);

        void showMessage(MessageModel messageModel);

        void gainOrderSuccess();

    }

    class MessageInfoPresenter extends IBasePresenter<MessageInfoView> {

        public MessageInfoPresenter(MessageInfoView v) {
            super(v);
        }


        /**
         * The message is identified only by order_id and token; no carer id is sent, and the reply
         * is parsed as one MessageModel.
         */
        public void gainMessageInfo(String url, String orderId, String token) {

            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject body = new JSONObject();
            body.put("order_id", orderId);
            body.put("token", token);
            request.setBody(body);

            JSONObject header = new JSONObject();
            header.put("request_seq", KeyInterface.REQUEST_SEQ);
            // Placeholder, so the signed text already carries a sign key; the MD5 value replaces
            // it below in the same header object.
            header.put("sign", "");
            header.put("sys_id", KeyInterface.SYS_ID);
            header.put("tra_code", KeyInterface.MESSAGEINFO);
            request.setHeader(header);

            // The sign covers only what is in the request at this point, so every body and header
            // field must be set before this line.
            header.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(header);

            String report = "";
            try {
               // UTF-8 is always available, so report stays empty only if encoding were to fail.
               report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .getMessageInfo(url, report)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<MessageModel>() {
                        @Override
                        public void onSuccess(MessageModel messageModel) {
                            v.showMessage(messageModel);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });


        }


        /**
         * Sends a new order status for a carer. Only state 2 carries price and unit, so for any
         * other state amount and unit are dropped and never signed.
         */
        public void gainOrder (String url,String carerId, String orderId, int state, String amount, int unit, String token) {
            RequestEntity<JSONObject> request = new RequestEntity<>();
            JSONObject body = new JSONObject();
            body.put("carer_id", carerId);
            body.put("order_id", orderId);
            body.put("order_status", state);
            // Example: state 2 with amount "50" and unit 1 gives carer_id, order_id, order_status
            // 2, price "50", unit 1 and token; state 3 gives only carer_id, order_id, order_status
            // 3 and token. Price is stored as the given string and unit as a number.
            if (state == 2){
                body.put("price", amount);
                body.put("unit", unit);
            }
            body.put("token", token);
            request.setBody(body);

            JSONObject header = new JSONObject();
            header.put("request_seq", KeyInterface.REQUEST_SEQ);
            header.put("sign", "");
            header.put("sys_id", KeyInterface.SYS_ID);
            // Uses GAINORDER, not the GAINORDERPRE code that MessageContract sends when taking an
            // order.
            header.put("tra_code", KeyInterface.GAINORDER);
            request.setHeader(header);

            header.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(header);

            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // parseString yields the raw reply; onSuccess ignores its content and only reports
            // that the call succeeded.
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .parseString(url, report)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        public void onSuccess(String s) {
                            v.gainOrderSuccess();
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });

        }

    }

}
