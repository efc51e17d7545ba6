/*
 * Changes a user's password by posting the phone number, old password and new password in one
 * signed, URL-encoded request. The header is a JSONObject whose sign is empty during signing and
 * is then filled with MD5.getSign's result. The reply is parsed as UserInfo, but only success or
 * failure reaches the view, framed by showLoading and disLoading.
 */
package com.caldator.hospital.contract;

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

public interface ResetPwContract {
    interface ResetPwView extends IBaseView {
        void showLoading();
        void disLoading();
        void resetSuccess();
        void resetFailed(String message);
    }

    class ResetPwPresenter extends IBasePresenter<ResetPwView>{
        public ResetPwPresenter(ResetPwView v) {
            super(v);
        }
        public void setResetPw(String phoneStr,String oldPWStr,String newPWStr){
            RequestEntity<String> entity = new RequestEntity<>();
            JSONObject body = new JSONObject();
            body.put("phone_number",phoneStr);
            body.put("old_password",oldPWStr);
            body.put("new_password",newPWStr);
            entity.setBody(body);
            JSONObject head=new JSONObject();
            head.put("request_seq",KeyInterface.REQUEST_SEQ);
            // sign must exist but be empty when the entity is serialized for signing, and it is
            // replaced once the signature is computed.
            head.put("sign","");
            head.put("sys_id",KeyInterface.SYS_ID);
            head.put("tra_code",KeyInterface.RESETPW);
            entity.setHeader(head);
            head.put("sign",MD5.getSign(JSONObject.toJSONString(entity)));
            entity.setHeader(head);
            String report = "";
            try {
                // If encoding were to fail, the request is still posted with an empty report.
                report = URLEncoder.encode(JSONObject.toJSONString(entity), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .login(ContractApplication.getBaseUrlInterface().returnBaseUrl(),report)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo userInfoModel) {
                            // Only the fact of success is reported, and the returned UserInfo is
                            // discarded.
                            v.resetSuccess();
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            // errorMsg from BaseObserver is shown as it is, and no fallback text
                            // is supplied here.
                            v.resetFailed(errorMsg);
                        }
                    });
        }
    }
}
