/*
 * Verifies a person's identity in three chained requests. It uploads two image files one after the
 * other, then sends both returned image ids to the recognition endpoint together with the phone
 * number, name and ID card number. Each request is a RequestEntity whose header is signed with
 * MD5.getSign, and it is sent URL-encoded as a form string. The presenter keeps the two image ids
 * in fields between stages. It reports progress and the outcome through the view's loading,
 * success and failure callbacks.
 */
package com.caldator.hospital.contract;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.MD5;
import com.example.networklibrary.ResponseModel;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.ContractApplication;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.model.ImageModel;
import com.caldator.hospital.model.RecognitionRequestModel;
import com.mm.zdy.baselibrary.presenter.IBasePresenter;
import com.mm.zdy.baselibrary.view.IBaseView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public interface RecognitionContract {
    interface RecognitionView extends IBaseView{
        void showLoading();
        void disLoading();
        void showRecognitionSuccess();
        void showRecognitionFailed(String message);
    }

    class RecognitionPresenter extends IBasePresenter<RecognitionView>{
        /**
         * Holds the image id returned by the second upload (b_img). It is written on the main
         * thread and read when the recognition request is built. Both ids are instance state, so
         * each run overwrites the values of the previous one.
         */
        private String bID;
        /**
         * Holds the image id from the first upload, sent with colName a_img, and it feeds setA_img
         * below.
         */
        private String fID;

        public RecognitionPresenter(RecognitionView v) {
            super(v);
        }

        /**
         * Nothing is sent until the final subscribe call, so the method returns at once and
         * results arrive only through the view callbacks.
         */
        public void doRecognition(File aFile,File bFile,String mobile,String name,String idCardNum) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), aFile);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", aFile.getName(), requestBody);
            RequestEntity<String> uploadEntity = new RequestEntity<>();
            JSONObject uploadBodyA = new JSONObject();
            uploadBodyA.put("colName","a_img");

            uploadEntity.setBody(uploadBodyA);
            JSONObject uploadHeader=new JSONObject();
            uploadHeader.put("request_seq",KeyInterface.REQUEST_SEQ);
            // The sign starts empty so that the signature is computed over the entity without one.
            // The header is then stored again with the real sign.
            uploadHeader.put("sign","");
            uploadHeader.put("sys_id",KeyInterface.SYS_ID);
            uploadHeader.put("tra_code",KeyInterface.UPLOAD);
            uploadEntity.setHeader(uploadHeader);
            uploadHeader.put("sign",MD5.getSign(JSONObject.toJSONString(uploadEntity)));
            uploadEntity.setHeader(uploadHeader);
            String reportA="";
            try {
                // reportA is fixed as a string here, so reusing uploadEntity and uploadHeader for
                // the second upload below does not change what the first request sends.
                reportA= URLEncoder.encode(JSONObject.toJSONString(uploadEntity),"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Observable<ResponseModel<ImageModel>> uploadA=
                    RxHttp.getInstance().getSyncServer(SyncServerService.class)
                            .uploadImage(ContractApplication.getBaseUrlInterface().returnBaseUrl(),
                                    reportA,
                                    filePart);
            RequestBody requestBodyB = RequestBody.create(MediaType.parse("image/*"), bFile);
            MultipartBody.Part filePartB = MultipartBody.Part.createFormData("file", bFile.getName(), requestBodyB);
            JSONObject uploadBodyB = new JSONObject();
            uploadBodyB.put("colName","b_img");
            uploadEntity.setBody(uploadBodyB);
            // The shared header still holds the first upload's signature, so it is blanked first.
            // Otherwise the second signature would be computed over the old sign.
            uploadHeader.put("sign","");
            uploadEntity.setHeader(uploadHeader);
            uploadHeader.put("sign",MD5.getSign(JSONObject.toJSONString(uploadEntity)));
            uploadEntity.setHeader(uploadHeader);
            String reportB="";
            try {
                reportB= URLEncoder.encode(JSONObject.toJSONString(uploadEntity),"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Retrofit observables are cold, so building uploadB here sends nothing; the upload
            // starts only when the flatMap below subscribes to it.
            Observable<ResponseModel<ImageModel>> uploadB =
                    RxHttp.getInstance().getSyncServer(SyncServerService.class)
                            .uploadImage(ContractApplication.getBaseUrlInterface().returnBaseUrl(),
                                    reportB, filePartB);
            uploadA
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> v.showLoading())
                    .doOnNext(imageModelResponseModel -> fID=imageModelResponseModel.getBody().getImageId())
                    .observeOn(Schedulers.io())
                    .flatMap(resultResponse -> uploadB)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(imageModelResponseModel -> bID=imageModelResponseModel.getBody().getImageId())
                    .observeOn(Schedulers.io())
                    .flatMap(imageResponse->{
                        RequestEntity<RecognitionRequestModel> entity=new RequestEntity<>();
                        RecognitionRequestModel recognitionRequestModel=new RecognitionRequestModel();
                        recognitionRequestModel.setA_img(fID);
                        recognitionRequestModel.setB_img(bID);
                        recognitionRequestModel.setPhone_number(mobile);
                        recognitionRequestModel.setReal_name(name);
                        recognitionRequestModel.setId_card(idCardNum);
                        entity.setBody(recognitionRequestModel);
                        JSONObject head=new JSONObject();
                        head.put("request_seq",KeyInterface.REQUEST_SEQ);
                        head.put("sign","");
                        head.put("sys_id",KeyInterface.SYS_ID);
                        head.put("tra_code",KeyInterface.RECOGNITION);
                        entity.setHeader(head);
                        head.put("sign",MD5.getSign(JSONObject.toJSONString(entity)));
                        entity.setHeader(head);
                        String report="";
                        try {
                            report=URLEncoder.encode(JSONObject.toJSONString(entity),"utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return RxHttp.getInstance().getSyncServer(SyncServerService.class)
                                .recognition(ContractApplication.getBaseUrlInterface().returnBaseUrl(), report);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> v.disLoading())
                    .subscribe(recognitionResponse->v.showRecognitionSuccess(),
                            throwable ->  {
                                // A failure in any of the three requests ends here, and the view
                                // gets a fixed message rather than the server's error text.
                                v.disLoading();
                                v.showRecognitionFailed("认证失败");
                            });

        }
    }
}
