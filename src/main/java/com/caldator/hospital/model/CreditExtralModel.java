/*
 * Holds one integer, credit_points, which reads as 0 when it was never set.
 */
package com.caldator.hospital.model;

public class CreditExtralModel {

    private int credit_points;

    public int getCredit_points() {
        return credit_points;
    }

    public void setCredit_points(int credit_points) {
        this.credit_points = credit_points;
    }
}
