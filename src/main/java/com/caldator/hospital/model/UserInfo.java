/*
 * Holds the carer as returned by sign-in and by the token check, which both parse into this type.
 * The getters and setters are plain and do no checking.
 */
package com.caldator.hospital.model;

/**
 * The signed-in carer as the platform returns it at sign-in and token check.
 */
public class UserInfo {

    /**
     * The token is stored exactly as returned and is null when the reply leaves it out.
     */
    private String token;
    private String api_url;
    private long carer_id;
    /**
     * hire_flag is an int, so it reads 0 when the reply leaves it out.
     */
    private int hire_flag;
    /**
     * cert_status is a string rather than a number, so any comparison has to be made as text.
     */
    private String cert_status;
    /**
     * default_city_id and default_city_name come as a pair; the id reads 0 when absent, and the
     * name reads null.
     */
    private int default_city_id;
    private String default_city_name;
    private String phone_number;
    private String real_name;
    private String id_card;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public long getCarer_id() {
        return carer_id;
    }

    public void setCarer_id(long carer_id) {
        this.carer_id = carer_id;
    }

    public int getHire_flag() {
        return hire_flag;
    }

    public void setHire_flag(int hire_flag) {
        this.hire_flag = hire_flag;
    }

    public String getCert_status() {
        return cert_status;
    }

    public void setCert_status(String cert_status) {
        this.cert_status = cert_status;
    }

    public int getDefault_city_id() {
        return default_city_id;
    }

    public void setDefault_city_id(int default_city_id) {
        this.default_city_id = default_city_id;
    }

    public String getDefault_city_name() {
        return default_city_name;
    }

    public void setDefault_city_name(String default_city_name) {
        this.default_city_name = default_city_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }
}
