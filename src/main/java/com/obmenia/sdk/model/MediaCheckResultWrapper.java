package com.obmenia.sdk.model;

/**
 * Answer to the attribution check: report 1 allows the report, money is the paid amount.
 */
public class MediaCheckResultWrapper extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private int report;
        private double money;

        public int getReport() {
            return report;
        }

        public double getMoney() {
            return money;
        }
    }
}
