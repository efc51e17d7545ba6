/*
 * Defines the city-picking screen's view callbacks and a presenter that fetches the cities on
 * offer. CityPresenter.loadCity puts the token in a signed envelope, URL-encodes it and sends it
 * to the given address off the main thread. The view's loading, list and toast callbacks then run
 * on the main thread, and disLoading closes every attempt.
 */
package com.caldator.hospital.contract;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.BaseObserver;
import com.example.networklibrary.MD5;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.model.CityModel;
import com.mm.zdy.baselibrary.presenter.IBasePresenter;
import com.mm.zdy.baselibrary.view.IBaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 选择城市
 */
public interface CityContract {

    interface CityView extends IBaseView {

        void showToast(String msg);

        void showCityList(List<CityModel> list);

        void showLoading();

        void disLoading();
    }

    class CityPresenter extends IBasePresenter<CityView> {

        public CityPresenter(CityView v) {
            super(v);
        }

        /**
         * Loads the cities the platform serves.
         */
        public void loadCity(String url, String token) {
            // The signature covers the whole envelope as serialized while "sign" still holds an
            // empty string, so the placeholder must be put in before signing. The header is then
            // set again, now carrying the real sign.
            RequestEntity<JSONObject> request = new RequestEntity<>();

            JSONObject body = new JSONObject();
            body.put("token", token);
            request.setBody(body);

            JSONObject header = new JSONObject();
            header.put("request_seq", KeyInterface.REQUEST_SEQ);
            header.put("sign", "");
            header.put("sys_id", KeyInterface.SYS_ID);
            header.put("tra_code", KeyInterface.CITY_LIST);
            request.setHeader(header);

            header.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(header);

            // If encoding throws, report stays empty and that empty string is still sent.
            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // showLoading sits below subscribeOn, so it runs on the subscribing thread. observeOn
            // comes before doFinally, so disLoading and both callbacks run on the main thread.
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .cityList(url, report)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<List<CityModel>>() {
                        @Override
                        public void onSuccess(List<CityModel> list) {
                            v.showCityList(list);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });
        }
    }
}
