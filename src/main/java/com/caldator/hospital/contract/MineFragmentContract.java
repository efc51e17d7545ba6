/*
 * Fetches a carer's credit details and price settings and passes them to a MineFragmentView. Both
 * methods build the same signed envelope: a body with carer_id and token, and a header with
 * request_seq, sys_id and a tra_code (USEREXTRA for credit, PRICE for price). An MD5 sign is taken
 * while sign is empty, and the request is URL-encoded as UTF-8 into a report sent with the url.
 * Neither call shows a loading state; results arrive on the main thread and failures go to
 * showToast.
 */
package com.caldator.hospital.contract;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.BaseObserver;
import com.example.networklibrary.MD5;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.model.CreditExtralModel;
import com.caldator.hospital.model.UserPriceModel;
import com.mm.zdy.baselibrary.presenter.IBasePresenter;
import com.mm.zdy.baselibrary.view.IBaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 我的界面
 */
public interface MineFragmentContract {

    class MineFragmentPresenter extends IBasePresenter<MineFragmentView> {

        public MineFragmentPresenter(MineFragmentView v) {
            super(v);
        }


        /**
         * carerId is a long here, so carer_id is written as a JSON number, whereas the other
         * contracts put it as a string; sessionId goes out under the token key.
         */
        public void getUserCredit(String url, long carerId, String sessionId) {
            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("carer_id", carerId);
            jsonObject.put("token", sessionId);
            request.setBody(jsonObject);

            JSONObject object = new JSONObject();
            object.put("request_seq", KeyInterface.REQUEST_SEQ);
            // Placeholder, so the signed text already holds a sign key; the computed MD5 value
            // overwrites it in the same header object.
            object.put("sign", "");
            object.put("sys_id", KeyInterface.SYS_ID);
            object.put("tra_code", KeyInterface.USEREXTRA);
            request.setHeader(object);

            // Signing has to follow the last body and header change, because getSign sees only the
            // request as it is serialized here.
            object.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(object);

            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The request runs on io and both callbacks are observed on the main thread, so
            // showCredit and showToast can touch the view directly.
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .getUserCredit(url, report)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<CreditExtralModel>() {
                        @Override
                        public void onSuccess(CreditExtralModel creditExtralModel) {
                            v.showCredit(creditExtralModel);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });
        }


        /**
         * Same envelope and flow as getUserCredit with tra_code PRICE; only the response type and
         * the view callback differ.
         */
        public void getUserPrice(String url,long carerId, String sessionId) {
            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("carer_id", carerId);
            jsonObject.put("token", sessionId);
            request.setBody(jsonObject);

            JSONObject object = new JSONObject();
            object.put("request_seq", KeyInterface.REQUEST_SEQ);
            object.put("sign", "");
            object.put("sys_id", KeyInterface.SYS_ID);
            object.put("tra_code", KeyInterface.PRICE);
            request.setHeader(object);

            object.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(object);

            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .getUserPrice(url, report)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<UserPriceModel>() {
                        @Override
                        public void onSuccess(UserPriceModel userPriceModel) {
                            v.showUserPrice(userPriceModel);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });
        }

    }

    /**
     * Has no loading callbacks, matching the presenter, which shows no progress for either
     * request.
     */
    interface MineFragmentView extends IBaseView {

        void showToast(String info);

        void showCredit (CreditExtralModel model);

        void showUserPrice (UserPriceModel model);

    }
}
