/*
 * Carries the fields of one offered order through plain getters and setters. Ids and times are
 * strings, and the status is a nullable Integer.
 */
package com.caldator.hospital.model;

/**
 * An order offered to the carer; order_status null or 0 while it is still open.
 */
public class MessageModel {

    private String order_id;
    /**
     * It is an Integer rather than an int, so a missing status stays null. A check for an open
     * order must test for null before comparing with 0, or unboxing throws.
     */
    private Integer order_status;
    /**
     * hospital_name and hospital are two separate strings, each set and read on its own. Neither
     * one is filled in from the other.
     */
    private String hospital_name;
    private String hospital;
    private String start_time;
    private String phone_number;
    private String location_url;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public Integer getOrder_status() {
        return order_status;
    }

    public void setOrder_status(Integer order_status) {
        this.order_status = order_status;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getLocation_url() {
        return location_url;
    }

    public void setLocation_url(String location_url) {
        this.location_url = location_url;
    }
}
