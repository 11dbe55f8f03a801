/*
 * Serializable reply holding a code, message, result flag and a list of menu entries (url, code,
 * name, image), so the whole tree can travel as an Intent or Bundle extra.
 */
package com.star.taxbaby.entity;

import java.io.Serializable;
import java.util.List;

public class AppBtnEntity implements Serializable {
    public String code;
    public String message;
    public boolean result;
    public DataBean data;

    public static class DataBean implements Serializable {
        public List<MenuBean> meunList;

        public static class MenuBean implements Serializable {
            public String url;
            public String code;
            public String name;
            public String image;
        }
    }
}
