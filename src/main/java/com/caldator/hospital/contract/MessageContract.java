/*
 * Builds signed, URL-encoded JSON requests for a carer's message list and for taking an order from
 * a message, then reports the results to a MessageView. Each call puts the carer data and token in
 * a body and the fixed request_seq, sys_id and a per-call tra_code in a header. It signs the
 * serialized request and encodes it as the report string sent with the url. Requests run on the io
 * scheduler and results come back on the Android main thread, so view methods are called there.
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
import java.util.List;

/**
 * 消息列表
 */
public interface MessageContract {

    /**
     * showLoading and disLoading wrap only the message-list request, while gainOrderSuccess and
     * gainOrderFailed answer gainOrder.
     */
    interface MessageView extends IBaseView {

        void showLoading();

        void disLoading();

        void showToast(String info);

        void showMessage(List<MessageModel> list);

        void gainOrderSuccess();

        void gainOrderFailed(String info);

    }

    class MessagePresenter extends IBasePresenter<MessageView> {

        public MessagePresenter(MessageView v) {
            super(v);
        }

        /**
         * Paging goes in the header, not the body: curr_page is the page argument as given and
         * page_size is fixed at 20, so page 2 asks for the second block of 20 in whatever
         * numbering the caller uses.
         */
        public void getMsgList (String url, String carer_id, int page, String token) {

            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject body = new JSONObject();
            body.put("carer_id", carer_id);
            body.put("token", token);
            request.setBody(body);

            JSONObject header = new JSONObject();
            header.put("request_seq", KeyInterface.REQUEST_SEQ);
            // The empty sign is a placeholder, so the text signed below already holds a sign key;
            // the computed value then replaces it in the same header object.
            header.put("sign", "");
            header.put("curr_page", page);
            header.put("page_size", 20);
            header.put("sys_id", KeyInterface.SYS_ID);
            header.put("tra_code", KeyInterface.MESSAGELIST);
            request.setHeader(header);

            // Signing must come after the body and header are complete, because any field added
            // later would not be part of the text passed to getSign.
            header.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(header);

            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // doOnSubscribe sits after subscribeOn, so showLoading runs on the subscribing thread
            // before the work moves to io. doFinally runs after observeOn on the main thread, so
            // disLoading follows both onSuccess and onFailure.
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .getMessageList(url, report)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<List<MessageModel>>() {
                        @Override
                        public void onSuccess(List<MessageModel> messageModels) {
                            v.showMessage(messageModels);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });

        }


        /**
         * Takes the order with the GAINORDERPRE code. Unlike getMsgList, it shows no loading
         * state, ignores the returned string and sends failures to gainOrderFailed rather than a
         * toast.
         */
        public void gainOrder (String url,String order_id, String carer_id, String token) {

            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject body = new JSONObject();
            body.put("order_id", order_id);
            body.put("carer_id", carer_id);
            body.put("token", token);
            request.setBody(body);

            JSONObject header = new JSONObject();
            header.put("request_seq", KeyInterface.REQUEST_SEQ);
            header.put("sign", "");
            header.put("sys_id", KeyInterface.SYS_ID);
            header.put("tra_code", KeyInterface.GAINORDERPRE);
            request.setHeader(header);

            header.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(header);

            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .parseString(url, report)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        public void onSuccess(String s) {
                            v.gainOrderSuccess();
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.gainOrderFailed(errorMsg);
                        }
                    });


        }

    }

}
