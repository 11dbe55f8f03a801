package com.star.taxbaby.entity;

/**
 * A picked location as the map screen hands it back: turned into JSON with Gson.
 */
public class ChatLocation {
    private String type;
    private String url;
    private int width;
    private int height;
    private String longitude;
    private String latitude;
    private String name;

    public ChatLocation(String type, String url, int width, int height, String longitude, String latitude, String name) {
        this.type = type;
        this.url = url;
        this.width = width;
        this.height = height;
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
    }
}
