/*
 * Holds one page of a company directory reply: a success flag and message at the top, then the
 * page count and the companies on this page. A caller checks isResult(), then reads getData(),
 * which can be null since it has no initializer, and then walks getCompanyList(), which starts
 * empty.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of systemCommonApp/findCompanyList: one page of the directory.
 */
public class MingLuListEntity {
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
        /**
         * Total number of pages, for a pager to stop when the next page number would go past it;
         * stays 0 if the reply omits it.
         */
        private int pageCount;
        private List<CompanyListBean> companyList = new ArrayList<>();

        public int getPageCount() {
            return pageCount;
        }

        public List<CompanyListBean> getCompanyList() {
            return companyList;
        }

        /**
         * One directory row: taxpayer and company names, identity fields, a phone, imUsername, and
         * three more text fields kept exactly as received.
         */
        public static class CompanyListBean {
            private String taxPayerName;
            private String companyName;
            private String taxPayerIdentityName;
            private String identity;
            private String cellphone;
            private String imUsername;
            private String jyfw;
            private String nsrlx;
            private String hymc;

            public String getTaxPayerName() {
                return taxPayerName;
            }

            public String getCompanyName() {
                return companyName;
            }

            public String getTaxPayerIdentityName() {
                return taxPayerIdentityName;
            }

            public String getIdentity() {
                return identity;
            }

            public String getCellphone() {
                return cellphone;
            }

            public String getImUsername() {
                return imUsername;
            }

            public String getJyfw() {
                return jyfw;
            }

            public String getNsrlx() {
                return nsrlx;
            }

            public String getHymc() {
                return hymc;
            }
        }
    }
}
