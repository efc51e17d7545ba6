/*
 * A plain holder for one order row, with getters and setters. The status is a primitive int that
 * reads 0 when absent.
 */
package com.caldator.hospital.model;

/**
 * A row of the carer's order list; create_time is in epoch milliseconds.
 */
public class OrderModel {

    private String order_id;
    private String hospital;
    private int order_status;
    /**
     * A long, so millisecond timestamps fit without overflow; it reads 0 when never set.
     */
    private long create_time;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
