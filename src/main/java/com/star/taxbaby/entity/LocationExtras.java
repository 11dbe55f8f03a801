/*
 * Constant extra keys for a location's latitude, longitude, address, image URL, callback and zoom,
 * with 15 as default zoom.
 */
package com.star.taxbaby.entity;

public interface LocationExtras {

    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String ADDRESS = "address";
    String IMG_URL = "img_url";
    String CALLBACK = "callback";
    String ZOOM_LEVEL = "zoom_level";

    int DEFAULT_ZOOM_LEVEL = 15;
}
