package com.caldator.hospital.model;

/**
 * The id the platform gives an uploaded image.
 */
public class ImageModel {

    private String imageId;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
