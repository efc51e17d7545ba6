/*
 * Backs the home screen through one presenter that calls the hospital list, the chosen hospital
 * ids, the open orders and the online switch. Each call goes through the private report helper,
 * which builds, signs and URL-encodes the envelope. HomeView gets each result on the main thread.
 * Only getHospitalList and startWork show and hide loading; the other two report back with no
 * indicator.
 */
package com.caldator.hospital.contract;

import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.BaseObserver;
import com.example.networklibrary.MD5;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.model.HospitalModel;
import com.caldator.hospital.model.OrderModel;
import com.caldator.hospital.model.ReceiveMessage;
import com.mm.zdy.baselibrary.presenter.IBasePresenter;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;
import com.mm.zdy.baselibrary.view.IBaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页：医院列表、上线接单
 */
public interface HomeFragmentContract {

    interface HomeView extends IBaseView {

        void showToast(String msg);

        void showOrderList(List<OrderModel> list);

        void showHospitalList(List<HospitalModel> list);

        void showOnLine();

        void getHospitalId(List<Integer> ids);

        void showLoading();

        void disLoading();
    }

    class HomePresenter extends IBasePresenter<HomeView> {

        public HomePresenter(HomeView v) {
            super(v);
        }

        /**
         * One page of the city's hospitals matching the keyword, 20 a page, each marked is_select
         * when the carer has chosen it.
         */
        public void getHospitalList(AppCompatActivity activity, String url, int cityId, int userId, String keyword, int page) {
            JSONObject body = new JSONObject();
            body.put("city_id", cityId);
            body.put("carer_id", userId);
            body.put("keyword", keyword);
            // The token here is read from stored preferences under the key "TOKEN", not passed in
            // as it is in the other calls.
            body.put("token", SharedPreferencesUtils.getString(activity, "TOKEN"));
            // page goes through to report, so page 3, for example, puts curr_page 3 and page_size
            // 20 in the header.
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .hospitalList(url, report(KeyInterface.HOSPITAL, body, page))
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<List<HospitalModel>>() {
                        @Override
                        public void onSuccess(List<HospitalModel> list) {
                            v.showHospitalList(list);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });
        }

        /**
         * The ids of the hospitals the carer takes orders from.
         */
        public void getHospitalOnline(String url, int userId, String token) {
            JSONObject body = new JSONObject();
            body.put("carer_id", userId);
            body.put("token", token);
            // No loading indicator here: the id list goes straight to getHospitalId, and a failure
            // only shows a toast.
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .getHospitalIds(url, report(KeyInterface.HOSPITALONLINE, body, 0))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<List<Integer>>() {
                        @Override
                        public void onSuccess(List<Integer> ids) {
                            v.getHospitalId(ids);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });
        }

        /**
         * The carer's unfinished orders (statuses 1 to 4), newest first.
         */
        public void getBookOrderList(String url, int userId, String token) {
            JSONObject body = new JSONObject();
            body.put("carer_id", userId);
            body.put("book_flag", 1);
            body.put("token", token);
            // Page 1 is fixed, so only one page of 20 rows is ever requested, with no way to ask
            // for later pages.
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .orderList(url, report(KeyInterface.ORDERLIST, body, 1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<List<OrderModel>>() {
                        @Override
                        public void onSuccess(List<OrderModel> list) {
                            v.showOrderList(list);
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });
        }

        /**
         * Sends the current online state (hire_flag) with the chosen hospitals; the platform
         * switches the carer to the other state.
         */
        public void startWork(String url, int onLine, int userId, List<Integer> ids, String token) {
            JSONObject body = new JSONObject();
            body.put("carer_id", userId);
            body.put("hire_flag", onLine);
            // ids goes into the body as a JSON array, and an empty list is sent as an empty array.
            body.put("hospital_ids", ids);
            body.put("token", token);
            // parseString keeps the reply as a string. Its content is ignored, and success alone
            // triggers showOnLine.
            RxHttp.getInstance().getSyncServer(SyncServerService.class)
                    .parseString(url, report(KeyInterface.STARTWORK, body, 0))
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        public void onSuccess(String s) {
                            v.showOnLine();
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            v.showToast(errorMsg);
                        }
                    });
        }

        /**
         * Announces an order push, as the push service does when a notice arrives.
         */
        public void postMsg() {
            // Nothing goes to the server. Subscribers of ReceiveMessage on the default bus are
            // delivered according to their own thread mode.
            EventBus.getDefault().post(new ReceiveMessage());
        }

        /**
         * The signed, URL-encoded envelope; page 0 leaves paging out of the header.
         */
        private String report(String traCode, JSONObject body, int page) {
            RequestEntity<JSONObject> request = new RequestEntity<>();
            request.setBody(body);

            JSONObject header = new JSONObject();
            header.put("request_seq", KeyInterface.REQUEST_SEQ);
            // Example: page 2 adds curr_page 2 and page_size 20. Page 0 or less adds neither,
            // which is what the hospital id and online calls pass.
            if (page > 0) {
                header.put("curr_page", page);
                header.put("page_size", 20);
            }
            // The empty sign goes in before signing, so the signed text includes the key. The real
            // MD5 sign then replaces it, and the header is set again.
            header.put("sign", "");
            header.put("sys_id", KeyInterface.SYS_ID);
            header.put("tra_code", traCode);
            request.setHeader(header);

            header.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
            request.setHeader(header);

            // If encoding fails, the method returns an empty string, and the callers send it
            // unchanged.
            String report = "";
            try {
                report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return report;
        }
    }
}
