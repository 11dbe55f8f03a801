package com.star.taxbaby.entity;

/**
 * Reply of imApp/upload: the stored file's path; for images their size in pixels, for voice
 * clips the name parts and the length in whole seconds.
 */
public class ImUploadImageEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String path;
        private int imageWidth;
        private int imageHeight;
        private String prefixName;
        private String suffixName;
        private int voiceDuration;

        public String getPath() {
            return path;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public String getPrefixName() {
            return prefixName;
        }

        public String getSuffixName() {
            return suffixName;
        }

        public int getVoiceDuration() {
            return voiceDuration;
        }
    }
}
