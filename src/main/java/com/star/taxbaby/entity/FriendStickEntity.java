/*
 * Holds the IM user names of the pinned friends as plain strings under a result flag.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of imApp/findFrientStickList: IM user names of the pinned friends.
 */
public class FriendStickEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Starts empty, so the getter returns an empty list unless something assigns the field.
         */
        private List<String> friendStickList = new ArrayList<>();

        public List<String> getFriendStickList() {
            return friendStickList;
        }
    }
}
