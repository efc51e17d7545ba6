/*
 * Holds the four header values of a request; the getter names give the JSON keys tra_code,
 * request_seq, sign and sys_id, the same keys RabbitService writes into its header.
 */
package com.example.networklibrary.entity;

public class Header {

    private String tra_code;
    private String request_seq;
    private String sign;
    private String sys_id;

    public String getTra_code() {
        return tra_code;
    }

    public void setTra_code(String tra_code) {
        this.tra_code = tra_code;
    }

    public String getRequest_seq() {
        return request_seq;
    }

    public void setRequest_seq(String request_seq) {
        this.request_seq = request_seq;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSys_id() {
        return sys_id;
    }

    public void setSys_id(String sys_id) {
        this.sys_id = sys_id;
    }
}
