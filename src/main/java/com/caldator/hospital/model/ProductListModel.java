package com.caldator.hospital.model;

/**
 * Reply type of the product list call.
 */
public class ProductListModel {
}
