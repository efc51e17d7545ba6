/*
 * Holds one order's details through plain getters and setters. Amounts and times are kept as
 * strings, unit as a nullable Integer and the status as an int.
 */
package com.caldator.hospital.model;

/**
 * The details of one order; unit 0 is per day, 1 per hour.
 */
public class OrderInfoModel {

    private String order_id;
    private String address;
    private String start_time;
    private String end_time;
    /**
     * price and total_price are strings, so any arithmetic needs parsing first. Nothing here
     * checks total_price against price.
     */
    private String price;
    /**
     * unit is null when the reply leaves it out, which is neither of the two unit values. Callers
     * need a null check before unboxing or comparing it.
     */
    private Integer unit;
    private String total_price;
    private int order_status;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Integer getUnit() {
        return unit;
    }

    public void setUnit(Integer unit) {
        this.unit = unit;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }
}
