/*
 * Collects the fields of an identity recognition request through plain getters and setters: a_img,
 * b_img, the phone number, the real name and the id card. Every field is a string and stays null
 * until set.
 */
package com.caldator.hospital.model;

/**
 * The body of the identity recognition request.
 */
public class RecognitionRequestModel {

    /**
     * a_img and b_img are separate strings, each set on its own, and this class checks neither of
     * them.
     */
    private String a_img;
    private String b_img;
    private String phone_number;
    private String real_name;
    private String id_card;

    public String getA_img() {
        return a_img;
    }

    public void setA_img(String a_img) {
        this.a_img = a_img;
    }

    public String getB_img() {
        return b_img;
    }

    public void setB_img(String b_img) {
        this.b_img = b_img;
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
