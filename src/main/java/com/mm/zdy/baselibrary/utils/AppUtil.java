package com.mm.zdy.baselibrary.utils;

/**
 * Input rules and the tap debounce shared by the screens.
 */
public class AppUtil {

    private static final long DOUBLE_CLICK_TIME = 500;
    private static long lastClickTime;

    /**
     * True when this tap follows the previous one within the debounce window.
     */
    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean isDouble = now - lastClickTime < DOUBLE_CLICK_TIME;
        lastClickTime = now;
        return isDouble;
    }

    /**
     * A password has at least 8 characters.
     */
    public static boolean checkPw(String pw) {
        return pw != null && pw.length() >= 8;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
