package com.caldator.hospital;

import android.app.Application;
import android.text.TextUtils;

import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.config.KeyInterface;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

public class ContractApplication extends Application {

    /**
     * Gives the address of the sign-in and account calls.
     */
    public interface BaseUrlInterface {
        String returnBaseUrl();
    }

    private static ContractApplication instance;

    /**
     * The server address set on the hidden server screen, else the built-in one.
     */
    private static final BaseUrlInterface BASE_URL = () -> {
        String address = SharedPreferencesUtils.getString(instance, KeyInterface.ADDRESSURL);
        return TextUtils.isEmpty(address) ? KeyInterface.ADD_1 : address;
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ToastUtils.init(this);
    }

    public static ContractApplication getInstance() {
        return instance;
    }

    public static BaseUrlInterface getBaseUrlInterface() {
        return BASE_URL;
    }
}
