package com.caldator.hospital.util;

public class StatusUtil {

    private static final String[] LABELS = {"待抢单", "待接单", "待上门", "服务中", "待收款", "已取消", "已支付"};

    /**
     * The label of an order status, 0 open to 6 paid.
     */
    public static String returnStatus(int status) {
        return status >= 0 && status < LABELS.length ? LABELS[status] : "";
    }
}
