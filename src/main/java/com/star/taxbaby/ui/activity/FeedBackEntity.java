/*
 * Holds the statistics reply that FeedBackActivity parses with Gson: a success flag, a message and
 * a list of sent notices, each with an id, a title and three counts. The list starts empty, and
 * data stays null when absent, which is why the activity checks getData() before reading it.
 */
package com.star.taxbaby.ui.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxagentNoticeApp/findNoticeStatisticsList: the officer's sent notices with how many
 * taxpayers got, read and did not read each.
 */
public class FeedBackEntity {
    private boolean result;
    private String message;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<NoticeStatisticsListBean> noticeStatisticsList = new ArrayList<>();

        public List<NoticeStatisticsListBean> getNoticeStatisticsList() {
            return noticeStatisticsList;
        }

        public static class NoticeStatisticsListBean {
            private int id;
            private String title;
            /**
             * The three counts are kept as sent and are not derived from each other here.
             */
            private int allNum;
            private int alreadyRead;
            private int unRead;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getAllNum() {
                return allNum;
            }

            public int getAlreadyRead() {
                return alreadyRead;
            }

            public int getUnRead() {
                return unRead;
            }
        }
    }
}
