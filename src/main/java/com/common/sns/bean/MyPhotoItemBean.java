/*
 * Serializable holder for one photo's address, read and set through its accessors.
 */
package com.common.sns.bean;

import java.io.Serializable;

/**
 * One photo of an album.
 */
public class MyPhotoItemBean implements Serializable {
    private String image_url;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
