/*
 * Completes registration by posting the phone number, password, verification code and an optional
 * introducer phone in one signed request. The body and Header are built and then signed with
 * MD5.getSign over the entity's JSON while sign is empty. The entity is URL-encoded and sent
 * through parseJsonObject. The view gets loading feedback and then either the raw server JSON or
 * the failure message.
 */
package com.caldator.hospital.contract;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.BaseObserver;
import com.example.networklibrary.MD5;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.Header;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.ContractApplication;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.mm.zdy.baselibrary.presenter.IBasePresenter;
import com.mm.zdy.baselibrary.view.IBaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public interface RegisterSetPwContract {
    interface RegisterSetPwView extends IBaseView {
        void showLoading();
        void disLoading();
        void registerSuccess(JSONObject registerResponse);
        void registerFailed(String message);
    }

    class RegisterSetPwPresenter extends IBasePresenter<RegisterSetPwView> {
        public RegisterSetPwPresenter(RegisterSetPwView v) {
            super(v);
        }

        /**
         * 注册
         *
         * @param phone
         * @param password
         * @param introducerPhone
         * @param code
         */
        public void registerAction(String phone, String password, String introducerPhone, String code) {
            RequestEntity<String> entity = new RequestEntity<>();
            JSONObject body = new JSONObject();
            body.put("phone_number", phone);
            // The password is put into the body as given; this method applies no hashing before
            // sending.
            body.put("password", password);
            // TextUtils.isEmpty is true for both null and an empty string. In either case the
            // introducer_phone key is left out of the body entirely rather than sent empty.
            if (!TextUtils.isEmpty(introducerPhone)) {
                body.put("introducer_phone", introducerPhone);
            }
            body.put("valid_code", code);
            entity.setBody(body);
            Header header=new Header();
            header.setTra_code(KeyInterface.SET_PW);
            header.setRequest_seq(KeyInterface.REQUEST_SEQ);
            header.setSign("");
            header.setSys_id(KeyInterface.SYS_ID);
            entity.setHeader(header);
            // The signature is taken over the entity while sign is empty, then written back into
            // the header, which is set on the entity again.
            header.setSign(MD5.getSign(JSONObject.toJSONString(entity)));
            entity.setHeader(header);
            String report = "";
            try {
                // If encoding were to fail, the request is still posted, carrying an empty report.
                report = URLEncoder.encode(JSONObject.toJSONString(entity), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .parseJsonObject(ContractApplication.getBaseUrlInterface().returnBaseUrl(),report)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject registerResponse) {
                            // The whole response object is handed to the view unread, so the view
                            // decides which fields to use.
                            v.registerSuccess(registerResponse);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            // The failure text comes from BaseObserver and is forwarded unchanged.
                            v.registerFailed(errorMsg);
                        }
                    });
        }
    }
}
