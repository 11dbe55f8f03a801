package com.star.taxbaby.entity;

public class ShowRaxForEcastingBtnEntity {
    public String code;
    public String message;
    public boolean result;
    public DataBean data;

    public static class DataBean {
        /**
         * 1 shows the 税收预测 tile; any other value (or a missing key, which leaves 0) hides it.
         */
        public int showTaxForecastingBtn;
    }
}
