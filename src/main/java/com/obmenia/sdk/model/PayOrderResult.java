package com.obmenia.sdk.model;

/**
 * Answer to an order request: the platform's order id and the discount to show.
 */
public class PayOrderResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String orderID;
        private String discount;

        public String getOrderID() {
            return orderID;
        }

        public String getDiscount() {
            return discount;
        }
    }
}
