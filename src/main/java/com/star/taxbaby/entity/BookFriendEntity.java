/*
 * Holds the friend list reply: a code string, a result flag, and a map of two lists that share the
 * TaxUser row type. The client sets each row's capital letter afterwards, and that letter becomes
 * the row's index for the A-Z index.
 */
package com.star.taxbaby.entity;

import com.star.taxbaby.ui.widget.Indexable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of imApp/findFriendList: the user's friends, tax officers and taxpayers apart.
 */
public class BookFriendEntity {
    /**
     * code is kept apart from the boolean result and is read through its own getter.
     */
    private String code;
    private boolean result;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private FriendMapBean friendMap;

        public FriendMapBean getFriendMap() {
            return friendMap;
        }

        public static class FriendMapBean {
            /**
             * Both lists start empty, so either getter returns an empty list unless something
             * assigns the field.
             */
            private List<TaxUser> taxagentList = new ArrayList<>();
            private List<TaxUser> taxpayerList = new ArrayList<>();

            public List<TaxUser> getTaxagentList() {
                return taxagentList;
            }

            public List<TaxUser> getTaxpayerList() {
                return taxpayerList;
            }

            /**
             * One friend. {@code capital} is the first letter of the name's pinyin, set by the client for
             * the A-Z index; it is not part of the reply.
             */
            public static class TaxUser implements Indexable {
                private String realname;
                private String nickname;
                private String avatar;
                private String friendImUsername;
                private String friendImIdentity;
                /**
                 * transient keeps capital out of Java serialization and out of parsers that skip
                 * transient fields, so it is null on every freshly parsed row.
                 */
                private transient String capital;

                public String getRealname() {
                    return realname;
                }

                public String getNickname() {
                    return nickname;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getFriendImUsername() {
                    return friendImUsername;
                }

                public String getFriendImIdentity() {
                    return friendImIdentity;
                }

                public String getCapital() {
                    return capital;
                }

                public void setCapital(String capital) {
                    this.capital = capital;
                }

                /**
                 * Returns the stored capital instead of computing one, so it stays null until
                 * setCapital is called on that row.
                 */
                @Override
                public String getIndex() {
                    return capital;
                }
            }
        }
    }
}
