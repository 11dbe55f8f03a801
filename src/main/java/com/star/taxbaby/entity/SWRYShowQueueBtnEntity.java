/*
 * Reply wrapper whose data pairs an int showQueueBtn with a menuList of menu records; their
 * timestamps are untyped Object so any JSON shape parses, while id and parentId are Strings.
 */
package com.star.taxbaby.entity;

import java.util.List;

public class SWRYShowQueueBtnEntity {

    public String code;
    public DataBean data;
    public String message;
    public boolean result;

    public static class DataBean {

        /**
         * A missing key leaves showQueueBtn at 0 and menuList null rather than empty, so readers
         * must check for null.
         */
        public int showQueueBtn;
        public List<MenuListBean> menuList;

        public static class MenuListBean {

            public String availableFlag;
            public String code;
            public Object deleteTime;
            public String deleteUser;
            public String deletedFlag;
            public String id;
            public Object insertTime;
            public String insertUser;
            public String name;
            public String orderCode;
            public String parentId;
            public String type;
            public Object updateTime;
            public String updateUser;
            public String url;
        }
    }
}
