package com.example.networklibrary;

/**
 * The reply envelope of every call: code "0000" means success and body holds the data; any other
 * code comes with a message for the user.
 */
public class ResponseModel<T> {

    public static final String SUCCESS = "0000";

    private String code;
    private String msg;
    private T body;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
