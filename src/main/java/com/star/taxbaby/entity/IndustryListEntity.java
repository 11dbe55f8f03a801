/*
 * Holds one reply that can carry any of three lists: industries as id/name pairs, and tax bureaus
 * and departments as code/name pairs. Callers read getData() and then the one list their request
 * fills. data has no initializer, so it is null until set, while each list starts empty.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of systemCommonApp/findIndustryList (industryList), taxpayerCommonApp/findTaxBureauByTaxagent
 * (taxBureauList) and taxpayerCommonApp/findDepartmentByBureau (departmentList).
 */
public class IndustryListEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Each list starts empty, so a reply that fills only one of the three leaves the other two
         * as empty lists, not null.
         */
        private List<IndustryListBean> industryList = new ArrayList<>();
        private List<TaxBureauListBean> taxBureauList = new ArrayList<>();
        private List<DepartmentListBean> departmentList = new ArrayList<>();

        public List<IndustryListBean> getIndustryList() {
            return industryList;
        }

        public List<TaxBureauListBean> getTaxBureauList() {
            return taxBureauList;
        }

        public List<DepartmentListBean> getDepartmentList() {
            return departmentList;
        }

        public static class IndustryListBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        public static class TaxBureauListBean {
            private String swjgDm;
            private String swjgMc;

            public String getSwjgDm() {
                return swjgDm;
            }

            public String getSwjgMc() {
                return swjgMc;
            }
        }

        /**
         * Same shape as TaxBureauListBean, a code and a name, but a separate type so the
         * department list keeps its own element class.
         */
        public static class DepartmentListBean {
            private String swjgDm;
            private String swjgMc;

            public String getSwjgDm() {
                return swjgDm;
            }

            public String getSwjgMc() {
                return swjgMc;
            }
        }
    }
}
