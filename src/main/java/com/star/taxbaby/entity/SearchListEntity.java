/*
 * Holds the users found for a phone number, each with a nickname and imUsername. data may be null;
 * the list starts empty, so a reply with no matches still gives an empty list.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of imApp/findStrangerByCellphone: the users registered with that phone number.
 */
public class SearchListEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FriendListBean> friendList = new ArrayList<>();

        public List<FriendListBean> getFriendList() {
            return friendList;
        }

        public static class FriendListBean {
            private String nickname;
            private String imUsername;

            public String getNickname() {
                return nickname;
            }

            public String getImUsername() {
                return imUsername;
            }
        }
    }
}
