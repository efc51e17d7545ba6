/*
 * Checks whether the stored token is still accepted. MainPresenter.checkToken puts the token in a
 * signed, URL-encoded envelope with the token-check code and sends it through the same login call
 * and base address as sign-in, so the reply parses as UserInfo. After loading has been shown,
 * MainView gets tokenValid with that data or tokenInValid, on the main thread.
 */
package com.caldator.hospital.contract;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.BaseObserver;
import com.example.networklibrary.MD5;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.ContractApplication;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.model.UserInfo;
import com.mm.zdy.baselibrary.presenter.IBasePresenter;
import com.mm.zdy.baselibrary.view.IBaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 主页：校验登录状态
 */
public interface MainContract {

    interface MainView extends IBaseView {

        void tokenValid(UserInfo userInfo);

        void tokenInValid();

        void showLoading();

        void disLoading();
    }

    class MainPresenter extends IBasePresenter<MainView> {

        public MainPresenter(MainView v) {
            super(v);
        }

        /**
         * Checks the stored token; a valid one comes back with the carer's current data, any
         * refusal or failed request counts as invalid.
         */
        public void checkToken(String token, Context context) {
            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject body = new JSONObject();
            body.put("token", token);
            request.setBody(body);

            JSONObject header = new JSONObject();
            header.put("request_seq", KeyInterface.REQUEST_SEQ);
            header.put("sign", "");
            header.put("sys_id", KeyInterface.SYS_ID);
            // The tra_code, not the endpoint method, is what makes this a token check; the login
            // call below is reused with the same address.
            header.put("tra_code", KeyInterface.CHECKTOKEN);
            request.setHeader(header);

            // The sign covers the serialized envelope while "sign" is still empty, and the header
            // is set again with the result.
            header.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(header);

            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Loading is shown on the subscribing thread. It is hidden in doFinally on the main
            // thread, after either callback has run.
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .login(ContractApplication.getBaseUrlInterface().returnBaseUrl(), report)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            v.tokenValid(userInfo);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            // The error message is dropped, so the view only learns the token is
                            // invalid, whether the server refused it or the network failed.
                            v.tokenInValid();
                        }
                    });
        }
    }
}
