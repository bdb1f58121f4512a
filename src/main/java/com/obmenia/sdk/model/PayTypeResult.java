package com.obmenia.sdk.model;

/**
 * Answer to the pay-type query: "1" is the platform's own pay.
 */
public class PayTypeResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String platform;

        public String getPlatform() {
            return platform;
        }
    }
}
