/*
 * Drives sign-in. LoginPresenter.login checks the two fields, disables the button, builds a
 * signed, URL-encoded envelope holding the phone number and password, and posts it to the base
 * address from ContractApplication. LoginView gets the result on the main thread: loginSuccess
 * with the returned UserInfo, or a toast after the button is turned back on.
 */
package com.caldator.hospital.contract;

import android.content.Context;
import android.text.TextUtils;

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
 * 登录
 */
public interface LoginContract {

    interface LoginView extends IBaseView {

        void showToast(String msg);

        void setLoginEnable(boolean enable);

        void loginSuccess(UserInfo userInfo);

        void showLoading();

        void disLoading();
    }

    class LoginPresenter extends IBasePresenter<LoginView> {

        public LoginPresenter(LoginView v) {
            super(v);
        }

        /**
         * Signs in with the phone number and password; empty fields are refused before any
         * request, and the button stays off while the request runs.
         */
        public void login(Context context, String account, String password) {
            // Each empty field stops with a prompt before the button is touched, so nothing needs
            // turning back on along these paths.
            if (TextUtils.isEmpty(account)) {
                v.showToast("请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                v.showToast("请输入密码");
                return;
            }
            // Turned off before the request so repeated taps can't send a second sign-in. Only the
            // failure path turns it back on, so it stays off after success.
            v.setLoginEnable(false);

            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject body = new JSONObject();
            body.put("phone_number", account);
            body.put("password", password);
            request.setBody(body);

            JSONObject header = new JSONObject();
            header.put("request_seq", KeyInterface.REQUEST_SEQ);
            header.put("sign", "");
            header.put("sys_id", KeyInterface.SYS_ID);
            header.put("tra_code", KeyInterface.LOGIN);
            request.setHeader(header);

            // Signed over the envelope with the empty sign in place; the header carrying the real
            // sign is then set again.
            header.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(header);

            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The address is read at each sign-in, so a change saved on the server screen applies
            // to the next attempt.
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .login(ContractApplication.getBaseUrlInterface().returnBaseUrl(), report)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            v.loginSuccess(userInfo);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            // Turned back on first, so the user can retry once the toast shows.
                            v.setLoginEnable(true);
                            v.showToast(errorMsg);
                        }
                    });
        }
    }
}
