/*
 * Declares the Retrofit endpoints for the remote RPC server, and each method returns an RxJava
 * Observable that sends its request when subscribed. Every method except downloadPdf is a POST
 * that carries the whole request in one report query parameter and decodes the reply into a
 * ResponseModel wrapping the type in its signature. Because report is marked encoded, Retrofit
 * inserts it verbatim, so callers must percent-encode it first or characters such as & and spaces
 * will break the query. All methods except one parseJsonObject overload take their full address
 * through @Url, which overrides the base URL for that call. That overload instead resolves a fixed
 * relative path against the base URL. uploadImage and uploadSignFile each add one multipart file
 * part, and downloadPdf is a plain GET that returns the raw response body.
 */
package com.caldator.hospital.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.ResponseModel;
import com.caldator.hospital.model.CityModel;
import com.caldator.hospital.model.CreditExtralModel;
import com.caldator.hospital.model.GuestModel;
import com.caldator.hospital.model.HospitalModel;
import com.caldator.hospital.model.ImageModel;
import com.caldator.hospital.model.MessageModel;
import com.caldator.hospital.model.OrderInfoModel;
import com.caldator.hospital.model.OrderModel;
import com.caldator.hospital.model.ProductListModel;
import com.caldator.hospital.model.RabbitUserInfo;
import com.caldator.hospital.model.SettingItemModel;
import com.caldator.hospital.model.UserInfo;
import com.caldator.hospital.model.UserPriceModel;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Sync Server Interface
 */

public interface SyncServerService {

    /**
     * recognition
     */
    @POST
    Observable<ResponseModel<String>> recognition(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * guest
     */
    @POST
    Observable<ResponseModel<GuestModel>> guestLogin(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * login
     */
    @POST
    Observable<ResponseModel<UserInfo>> login(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * getMessageList
     */
    @POST
    Observable<ResponseModel<List<MessageModel>>> getMessageList(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * orderList
     */
    @POST
    Observable<ResponseModel<List<OrderModel>>> orderList(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * orderInfo
     */
    @POST
    Observable<ResponseModel<OrderInfoModel>> orderInfo(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * selectCity
     */
    @POST
    Observable<ResponseModel<List<CityModel>>> cityList(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * userCredit
     */
    @POST
    Observable<ResponseModel<CreditExtralModel>> getUserCredit(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * userPrice
     */
    @POST
    Observable<ResponseModel<UserPriceModel>> getUserPrice(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * uploadImage
     */
    @Multipart
    @POST
    Observable<ResponseModel<ImageModel>> uploadImage(@Url String url, @Query(value = "report", encoded = true) String report,
                                                      @Part MultipartBody.Part resultBitmap);

    /**
     * uploadSignFile
     */
    @Multipart
    @POST
    Observable<ResponseModel<String>> uploadSignFile(@Url String url, @Query(value = "report", encoded = true) String report,
                                                     @Part MultipartBody.Part resultBitmap);

    /**
     * hospitalList
     */
    @POST
    Observable<ResponseModel<List<HospitalModel>>> hospitalList(@Url String url,
                                                                @Query(value = "report", encoded = true) String report);

    /**
     * getMessageInfo
     */
    @POST
    Observable<ResponseModel<MessageModel>> getMessageInfo(@Url String url,@Query(value = "report", encoded = true) String report);

    /**
     * loadProduct
     */
    @POST
    Observable<ResponseModel<ProductListModel>> loadProduct(@Url String url,@Query(value = "report", encoded = true) String report);

    /**
     * download pdf file
     */
    @GET
    Observable<ResponseBody> downloadPdf(@Url String url);


    /**
     * parse json string
     */
    @POST
    Observable<ResponseModel<JSONObject>> parseJsonObject(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * parse json string
     */
    @POST("zhiyis-auth/rpc.api")
    Observable<ResponseModel<JSONObject>> parseJsonObject(@Query(value = "report", encoded = true) String report);

    /**
     * parse json
     */
    @POST
    Observable<ResponseModel<String>> parseString(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * Returns the payload as an untyped fastjson JSONArray, for list replies that have no model
     * class; callers read elements by index and choose their types themselves.
     */
    @POST
    Observable<ResponseModel<JSONArray>> parseArray(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * get setting item
     */
    @POST
    Observable<ResponseModel<List<SettingItemModel>>> getSettingItem(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * The payload is decoded directly into a list of Integer, with no wrapping model class.
     */
    @POST
    Observable<ResponseModel<List<Integer>>> getHospitalIds(@Url String url, @Query(value = "report", encoded = true) String report);

    /**
     * Decodes the payload into RabbitUserInfo; KeyInterface.RABBIT_USER holds a service code whose
     * comment describes fetching message-centre information.
     */
    @POST
    Observable<ResponseModel<RabbitUserInfo>> getRabbitUser(@Url String url,@Query(value = "report", encoded = true) String report);
}
