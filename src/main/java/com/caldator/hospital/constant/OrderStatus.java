package com.caldator.hospital.constant;

/**
 * Order statuses of an order still in hand: 1 grabbed, 2 accepted (待上门), 3 in service.
 */
public enum OrderStatus {
    STATUS_1(1),
    STATUS_2(2),
    STATUS_3(3);

    private final int code;

    OrderStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
