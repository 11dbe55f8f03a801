package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of common/findAdvertisementList: the splash ads; {@code image} is a path for
 * common/viewImage. The class name keeps the caller's spelling.
 */
public class AdListEntiity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<AdvertisementListBean> advertisementList = new ArrayList<>();

        public List<AdvertisementListBean> getAdvertisementList() {
            return advertisementList;
        }

        public static class AdvertisementListBean {
            private String image;

            public String getImage() {
                return image;
            }
        }
    }
}
