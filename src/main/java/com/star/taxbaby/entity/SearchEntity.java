/*
 * Holds search hits grouped into five lists, each starting empty so an absent group reads as no
 * hits. Every hit type extends ItemBean and so has a name and an insert time. Notice-like hits add
 * an id, a read flag and a notice id, contacts add a phone, and friends add imUsername.
 * Proclamations and urges reuse the notice shape unchanged.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of systemCommonApp/searchContent: hits per kind (notices, policies, urges, contacts,
 * friends).
 */
public class SearchEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<NoticeListBean> noticeList = new ArrayList<>();
        private List<ProclamationListBean> proclamationList = new ArrayList<>();
        private List<UrgePayListBean> urgePayList = new ArrayList<>();
        private List<ContactListBean> contactList = new ArrayList<>();
        private List<FriendListBean> friendList = new ArrayList<>();

        public List<NoticeListBean> getNoticeList() {
            return noticeList;
        }

        public List<ProclamationListBean> getProclamationList() {
            return proclamationList;
        }

        public List<UrgePayListBean> getUrgePayList() {
            return urgePayList;
        }

        public List<ContactListBean> getContactList() {
            return contactList;
        }

        public List<FriendListBean> getFriendList() {
            return friendList;
        }

        /**
         * A date as epoch milliseconds.
         */
        public static class InsertTimeBean {
            /**
             * Milliseconds since the epoch, so new java.util.Date(time) rebuilds the date; 0 when
             * missing, which would read as the epoch itself.
             */
            private long time;

            public long getTime() {
                return time;
            }
        }

        /**
         * What every hit has: its name and when it was made.
         */
        public static class ItemBean {
            private String name;
            /**
             * A nested object, not a plain number; it stays null when the reply omits it, so check
             * it before calling getTime().
             */
            private InsertTimeBean insertTime;

            public String getName() {
                return name;
            }

            public InsertTimeBean getInsertTime() {
                return insertTime;
            }
        }

        public static class NoticeListBean extends ItemBean {
            private int id;
            /**
             * Kept as the int the reply sends; 0 when the key is absent.
             */
            private int readFlag;
            private String noticeTaxId;

            public String getNoticeTaxId() {
                return noticeTaxId;
            }

            public int getId() {
                return id;
            }

            public int getReadFlag() {
                return readFlag;
            }
        }

        /**
         * Adds nothing, so proclamations get their own list type while sharing every notice field.
         */
        public static class ProclamationListBean extends NoticeListBean {
        }

        /**
         * Likewise adds nothing; only the list it sits in sets it apart from a notice.
         */
        public static class UrgePayListBean extends NoticeListBean {
        }

        public static class ContactListBean extends ItemBean {
            private String cellphone;

            public String getCellphone() {
                return cellphone;
            }
        }

        /**
         * Carries imUsername besides the inherited name and insert time.
         */
        public static class FriendListBean extends ItemBean {
            private String imUsername;

            public String getImUsername() {
                return imUsername;
            }
        }
    }
}
