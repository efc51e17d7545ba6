package com.caldator.hospital.util;

public class UnitUtil {

    /**
     * The price unit: 0 per day, 1 per hour; none for anything else.
     */
    public static String returnUnit(Integer unit) {
        if (unit == null) {
            return "";
        }
        return unit == 0 ? "日" : unit == 1 ? "小时" : "";
    }
}
