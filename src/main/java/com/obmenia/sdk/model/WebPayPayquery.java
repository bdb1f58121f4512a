package com.obmenia.sdk.model;

/**
 * Answer to a pay or order query: success "1" means paid.
 */
public class WebPayPayquery extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String success;

        public String getSuccess() {
            return success;
        }
    }
}
