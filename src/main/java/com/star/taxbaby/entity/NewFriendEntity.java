/*
 * Holds the pending friend requests: a success flag, then a data block whose list starts empty.
 * data has no initializer, so callers check it before reading the list.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of imApp/findFriendApplyList: friend requests waiting for an answer.
 */
public class NewFriendEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FriendApplyListBean> friendApplyList = new ArrayList<>();

        public List<FriendApplyListBean> getFriendApplyList() {
            return friendApplyList;
        }

        public static class FriendApplyListBean {
            /**
             * Numeric id of the request entry; as an int it reads 0 when the reply leaves it out.
             */
            private int id;
            private String realname;
            private String orgName;
            private String avatar;

            public int getId() {
                return id;
            }

            public String getRealname() {
                return realname;
            }

            public String getOrgName() {
                return orgName;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
