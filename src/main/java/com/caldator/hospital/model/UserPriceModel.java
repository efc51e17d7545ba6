/*
 * Holds total_price as a BigDecimal, which keeps decimal amounts exact; it is null until set.
 */
package com.caldator.hospital.model;

public class UserPriceModel {

    private java.math.BigDecimal total_price;

    public java.math.BigDecimal getTotal_price() {
        return total_price;
    }

    public void setTotal_price(java.math.BigDecimal total_price) {
        this.total_price = total_price;
    }
}
