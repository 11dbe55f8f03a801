/*
 * Holds the parsed staff reply for one office: a result flag, then the office's code and name with
 * its staff rows. Each row carries two codes, a post and an IM user name. Every field has only a
 * getter, so values reach it only from within the class or by reflection.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxpayerCommonApp/findTaxAgentListByOrg: the staff of one tax office. {@code swjgDm}
 * echoes the requested office code (TreeListAdapter finds its node by it).
 */
public class AgentByOrgEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String swjgDm;
        private String swjgMc;
        /**
         * Starts empty, so getTaxAgentList returns an empty list unless something assigns the
         * field.
         */
        private List<TaxAgentListBean> taxAgentList = new ArrayList<>();

        public String getSwjgDm() {
            return swjgDm;
        }

        public String getSwjgMc() {
            return swjgMc;
        }

        public List<TaxAgentListBean> getTaxAgentList() {
            return taxAgentList;
        }

        /**
         * A read-only staff row; there are no setters, so the parsed values stay as received.
         */
        public static class TaxAgentListBean {
            private String swryDm;
            private String swryxm;
            private String post;
            private String imUsername;

            public String getSwryDm() {
                return swryDm;
            }

            public String getSwryxm() {
                return swryxm;
            }

            public String getPost() {
                return post;
            }

            public String getImUsername() {
                return imUsername;
            }
        }
    }
}
