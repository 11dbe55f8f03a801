/*
 * Holds a fixed three-level tree of tax offices: top-level TaxOrgListBean entries contain
 * ChildsBeanX entries, which contain ChildsBean leaves that have no children list. Each level
 * carries a code, a name and a lastLevel flag, so a caller walks down the lists and stops where
 * lastLevel is 1. A reply nested deeper than three levels has no field to land in.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxpayerCommonApp/findTaxOrgList and taxagentCommonApp/findTaxOrgList: the tree of
 * tax offices (three levels) under the root office {@code swjgMc}.
 */
public class TaxOrgEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Name of the root office; it is not itself one of the entries in taxOrgList.
         */
        private String swjgMc;
        private List<TaxOrgListBean> taxOrgList = new ArrayList<>();

        public String getSwjgMc() {
            return swjgMc;
        }

        public List<TaxOrgListBean> getTaxOrgList() {
            return taxOrgList;
        }

        /**
         * A tax office; {@code lastLevel} 1 means it has staff and no sub-offices.
         */
        public static class TaxOrgListBean {
            private String swjgDm;
            private String swjgMc;
            /**
             * Stays 0 when absent, and 0 is not 1, so an entry without the flag reads as not being
             * a last level.
             */
            private int lastLevel;
            /**
             * Starts empty, so an office whose reply has no childs key still gives an empty list
             * to iterate.
             */
            private List<ChildsBeanX> childs = new ArrayList<>();

            public String getSwjgDm() {
                return swjgDm;
            }

            public String getSwjgMc() {
                return swjgMc;
            }

            public int getLastLevel() {
                return lastLevel;
            }

            public List<ChildsBeanX> getChilds() {
                return childs;
            }

            public static class ChildsBeanX {
                private String swjgDm;
                private String swjgMc;
                private int lastLevel;
                private List<ChildsBean> childs = new ArrayList<>();

                public String getSwjgDm() {
                    return swjgDm;
                }

                public String getSwjgMc() {
                    return swjgMc;
                }

                public int getLastLevel() {
                    return lastLevel;
                }

                public List<ChildsBean> getChilds() {
                    return childs;
                }

                /**
                 * Deepest level: it has no childs field, so lastLevel is its only marker of
                 * whether it ends the tree.
                 */
                public static class ChildsBean {
                    private String swjgDm;
                    private String swjgMc;
                    private int lastLevel;

                    public String getSwjgDm() {
                        return swjgDm;
                    }

                    public String getSwjgMc() {
                        return swjgMc;
                    }

                    public int getLastLevel() {
                        return lastLevel;
                    }
                }
            }
        }
    }
}
