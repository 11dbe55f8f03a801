/*
 * Holds an upload reply: a success flag and, inside data, the stored file's filename as the server
 * returns it; data may be null.
 */
package com.star.taxbaby.entity;

/**
 * Reply of common/upload: the stored file's path.
 */
public class UploadEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String filename;

        public String getFilename() {
            return filename;
        }
    }
}
