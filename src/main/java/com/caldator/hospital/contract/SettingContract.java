/*
 * Loads the list of configurable items for a carer and saves a single item's value. Both methods
 * take the base URL and token from the caller. Each signs a RequestEntity whose JSONObject header
 * carries an empty sign during signing, then URL-encodes and posts it. A failure in either call is
 * shown as a toast with BaseObserver's message. Neither method calls showLoading or disLoading.
 */
package com.caldator.hospital.contract;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.BaseObserver;
import com.example.networklibrary.MD5;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.model.SettingItemModel;
import com.mm.zdy.baselibrary.presenter.IBasePresenter;
import com.mm.zdy.baselibrary.view.IBaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public interface SettingContract {
    interface SettingView extends IBaseView {
        void showToast(String message);
        void showLoading();
        void disLoading();
        void showSettingItem(List<SettingItemModel> body);
    }

    class SettingPresenter extends IBasePresenter<SettingView> {
        public SettingPresenter(SettingView v) {
            super(v);
        }

        /**
         * Fetches the settings for carerId and passes the resulting list to showSettingItem as
         * delivered.
         */
        public void getSettingItem(String baseUrl, String carerId, String token) {
            RequestEntity<String> entity = new RequestEntity<>();
            JSONObject body = new JSONObject();
            body.put("carer_id",carerId);
            // The token travels inside the body, so it is covered by the signature along with
            // carer_id.
            body.put("token",token);
            entity.setBody(body);
            JSONObject head=new JSONObject();
            // The paging fields sit in the header: page 1 with a page size of 10. No other page is
            // ever requested here.
            head.put("curr_page",1);
            head.put("page_size",10);
            head.put("request_seq",KeyInterface.REQUEST_SEQ);
            head.put("sign","");
            head.put("sys_id",KeyInterface.SYS_ID);
            head.put("tra_code",KeyInterface.ParamsItem);
            entity.setHeader(head);
            // The signature is computed over the entity while sign is empty, then stored back into
            // the header.
            head.put("sign",MD5.getSign(JSONObject.toJSONString(entity)));
            entity.setHeader(head);
            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(entity), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .getSettingItem(baseUrl,report)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<List<SettingItemModel>>() {
                        @Override
                        public void onSuccess(List<SettingItemModel> settingItemModelList) {
                            // The list is forwarded without filtering or sorting.
                            v.showSettingItem(settingItemModelList);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });
        }

        /**
         * Saves one property. propertyId and propertyValue are sent as carer_property_id and
         * carer_property_value under the Params transaction, and the reply is read as a plain
         * string.
         */
        public void setting(String baseUrl, String propertyId, String propertyValue, String token) {
            RequestEntity<String> entity = new RequestEntity<>();
            JSONObject body = new JSONObject();
            body.put("carer_property_id",propertyId);
            body.put("carer_property_value",propertyValue);
            body.put("token",token);
            entity.setBody(body);
            JSONObject head=new JSONObject();
            head.put("request_seq",KeyInterface.REQUEST_SEQ);
            head.put("sign","");
            head.put("sys_id",KeyInterface.SYS_ID);
            head.put("tra_code",KeyInterface.Params);
            entity.setHeader(head);
            // As in getSettingItem, the header is signed with an empty sign and then set on the
            // entity again.
            head.put("sign",MD5.getSign(JSONObject.toJSONString(entity)));
            entity.setHeader(head);
            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(entity), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .parseString(baseUrl,report)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        public void onSuccess(String body) {

                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            // A failed save surfaces only as a toast carrying BaseObserver's
                            // message.
                            v.showToast(errorMsg);
                        }
                    });
        }
    }
}
