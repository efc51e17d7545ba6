/*
 * Sends a new display name for a carer and reports success or failure to a ModifyNickNameView.
 * modifyNick puts show_name, carer_id and token in the body and adds the standard header with
 * tra_code MODIFYNICKNAME. It signs the serialized request while sign is empty, URL-encodes it and
 * posts it through parseString. Loading shows from subscription until the stream ends.
 */
package com.caldator.hospital.contract;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.BaseObserver;
import com.example.networklibrary.MD5;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.mm.zdy.baselibrary.presenter.IBasePresenter;
import com.mm.zdy.baselibrary.view.IBaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public interface ModifyNickNameContract {

    interface ModifyNickNameView extends IBaseView {

        void showLoading();

        void disLoading();

        /**
         * failed receives the error message from the observer; success takes no data because the
         * reply string is ignored.
         */
        void failed (String info);

        void success ();

    }

    class ModifyNickNamePresenter extends IBasePresenter<ModifyNickNameView> {

        public ModifyNickNamePresenter(ModifyNickNameView v) {
            super(v);
        }

        public void modifyNick (String url, String name, String carerId, String token) {

            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject object = new JSONObject();
            // The name is sent exactly as passed; no trimming, emptiness or length check happens
            // here.
            object.put("show_name", name);
            object.put("carer_id", carerId);
            object.put("token", token);
            request.setBody(object);

            JSONObject header = new JSONObject();
            header.put("request_seq", KeyInterface.REQUEST_SEQ);
            header.put("sign", "");
            header.put("sys_id", KeyInterface.SYS_ID);
            header.put("tra_code", KeyInterface.MODIFYNICKNAME);
            request.setHeader(header);

            // The sign covers the request as serialized at this moment, so any field added
            // afterwards would be outside it.
            header.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(header);

            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // showLoading runs on the subscribing thread because doOnSubscribe comes after
            // subscribeOn. disLoading runs on the main thread after either success or failure,
            // because doFinally follows observeOn.
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .parseString(url, report)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        public void onSuccess(String s) {
                            v.success();
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.failed(errorMsg);
                        }
                    });


        }

    }

}
