/*
 * Drives the first registration step: it requests a verification code for a phone number, then
 * checks that code against the number. Both methods build a RequestEntity with a Header object and
 * sign it with MD5.getSign over its JSON while the sign field is empty. The result is URL-encoded
 * and posted through parseJsonObject. The view shows loading on subscribe, hides it when the
 * request ends, and then hears either success or the failure message.
 */
package com.caldator.hospital.contract;

import android.widget.Button;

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

public interface RegisterInputContract {
    interface RegisterInputView extends IBaseView {
        void showLoading();

        void disLoading();

        void setViewEnable(Button btn, boolean b);

        void getCodeSuccess();

        void getCodeFailed(String message);

        void checkSuccess();

        void checkFailed(String message);
    }

    class RegisterInputPresenter extends IBasePresenter<RegisterInputView> {
        public RegisterInputPresenter(RegisterInputView v) {
            super(v);
        }

        /**
         * Asks the server to send a code to mobile. Only the tra_code and the body fields differ
         * from checkPhoneAndCode.
         */
        public void getCode(String mobile) {
            RequestEntity<String> entity = new RequestEntity<>();
            JSONObject body = new JSONObject();
            body.put("phone_number",mobile);
            entity.setBody(body);
            Header header=new Header();
            header.setTra_code(KeyInterface.GAIN_CHECK_CODE);
            header.setRequest_seq(KeyInterface.REQUEST_SEQ);
            // The empty sign must be in place before serializing, so the signature covers the
            // header without itself. setSign then replaces the empty value with the result.
            header.setSign("");
            header.setSys_id(KeyInterface.SYS_ID);
            entity.setHeader(header);
            header.setSign(MD5.getSign(JSONObject.toJSONString(entity)));
            entity.setHeader(header);
            // If encoding were to fail, the request is still posted with an empty report.
            String report = "";
            try {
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
                        public void onSuccess(JSONObject jsonObject) {
                            // The response content is not read; only the fact that it arrived as a
                            // success is passed on.
                            v.getCodeSuccess();
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            // errorMsg is whatever BaseObserver produced for the failure, and it
                            // is handed to the view unchanged.
                            v.getCodeFailed(errorMsg);
                        }
                    });
        }

        /**
         * Posts the number with the user's code as valid_code under the CHECK_CODE transaction.
         * The view learns only whether the check passed or failed.
         */
        public void checkPhoneAndCode(String mobile,String code) {
            RequestEntity<String> entity = new RequestEntity<>();
            JSONObject body = new JSONObject();
            body.put("phone_number",mobile);
            body.put("valid_code",code);
            entity.setBody(body);
            Header header=new Header();
            header.setTra_code(KeyInterface.CHECK_CODE);
            header.setRequest_seq(KeyInterface.REQUEST_SEQ);
            header.setSign("");
            header.setSys_id(KeyInterface.SYS_ID);
            entity.setHeader(header);
            header.setSign(MD5.getSign(JSONObject.toJSONString(entity)));
            entity.setHeader(header);
            String report = "";
            try {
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
                public void onSuccess(JSONObject jsonObject) {
                    v.checkSuccess();
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    v.checkFailed(errorMsg);
                }
            });
        }
    }
}
