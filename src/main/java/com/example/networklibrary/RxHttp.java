/*
 * Builds one OkHttp client and one Retrofit the first time getInstance runs, then hands out
 * service proxies from it; replies are parsed with fastjson, and service methods return RxJava 2
 * types.
 */
package com.example.networklibrary;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * One Retrofit for the app. Every call names its full address with @Url, so the base address
 * only completes relative paths.
 */
public class RxHttp {

    private static final String BASE_URL = "http://localhost/";
    private static volatile RxHttp instance;
    private final Retrofit retrofit;

    /**
     * A connect over 15 seconds or a read wait over 30 seconds fails the call, which reaches the
     * observer's onError.
     */
    private RxHttp() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(new Retrofit2ConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static RxHttp getInstance() {
        if (instance == null) {
            synchronized (RxHttp.class) {
                // The second check inside the lock keeps two threads that both saw null from
                // building two clients.
                if (instance == null) {
                    instance = new RxHttp();
                }
            }
        }
        return instance;
    }

    public <T> T getSyncServer(Class<T> service) {
        return retrofit.create(service);
    }
}
