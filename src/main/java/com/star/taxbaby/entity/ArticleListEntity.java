/*
 * Reply shape for an article list: code, message and result wrap a DataBean whose articleList
 * holds Article records with id, order, position, image, title, content and two int flags.
 */
package com.star.taxbaby.entity;

import java.util.List;

public class ArticleListEntity {
    public String code;
    public String message;
    public boolean result;
    public DataBean data;

    public static class DataBean {
        public List<Article> articleList;
    }

    public static class Article {
        public int id;
        public String orderCode;
        public String position;
        public String image;
        public String title;
        public String content;
        public int showFlag;
        public int availableFlag;
    }
}
