package com.example.networklibrary.entity;

/**
 * The request envelope: a header (codes and signature) and a body (the call's values).
 */
public class RequestEntity<T> {

    private Object header;
    private Object body;

    public Object getHeader() {
        return header;
    }

    public void setHeader(Object header) {
        this.header = header;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
