package com.example.networklibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts without a Context at the call site; the application hands its context over once.
 */
public class ToastUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void showShort(String msg) {
        showShort(msg, Toast.LENGTH_SHORT);
    }

    /**
     * duration is a Toast length, e.g. Toast.LENGTH_LONG (1) for a longer text.
     */
    public static void showShort(String msg, int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(context, msg, duration).show());
        }
    }
}
