package com.caldator.hospital.constant;

/**
 * How the employer pays; the status is sent as pay_method, so none is 0.
 */
public enum PayType {
    OFFLINE(1),
    ONLINE(2);

    private final int status;

    PayType(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
