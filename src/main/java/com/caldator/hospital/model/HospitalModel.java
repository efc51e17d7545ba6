/*
 * Holds one hospital row from the list call, read and written through plain getters and setters.
 * HomeFragmentContract hands lists of it to the home view.
 */
package com.caldator.hospital.model;

/**
 * A hospital of a city; is_select is 1 when the carer has chosen it.
 */
public class HospitalModel {

    private int hospital_id;
    private String hospital_name;
    private String level_name;
    private String address;
    /**
     * Because it is an int, it reads 0 when the reply leaves it out, so a missing mark counts as
     * not chosen.
     */
    private int is_select;

    public int getHospital_id() {
        return hospital_id;
    }

    public void setHospital_id(int hospital_id) {
        this.hospital_id = hospital_id;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }
}
