/*
 * A mutable bean for one purchase that JsonUtils turns to and from JSON text. ConnectSDK.sdkPay
 * sends most of its fields to the order endpoint, writes the returned order id back with
 * setOrderID, then saves toJson() with BeWorker.
 */
package com.obmenia;

import com.obmenia.sdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * One purchase: what the game sells and the platform's order id. BeWorker keeps it as JSON.
 */
public class PayParams {
    /**
     * Null until the order request succeeds; sdkPay then sets it, and its hashCode keys the order
     * check.
     */
    private String orderID;
    private int buyNum;
    private int coinNum;
    /**
     * Sent unchanged as the extension parameter when the order is created.
     */
    private String extension;
    private float price;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private int roleLevel;
    private String roleName;
    /**
     * serverId, serverName, roleId and roleName also go into the CreateOrder request.
     */
    private String serverId;
    private String serverName;
    private String vip;

    /**
     * Leaves this object untouched and returns the one JsonUtils builds, so callers must use the
     * return value, for example params = new PayParams().fromJson(text).
     */
    public PayParams fromJson(String json) {
        return (PayParams) JsonUtils.fromJson(json, PayParams.class);
    }

    /**
     * Goes through the JSON text form, so JSONObject and string inputs give the same result.
     */
    public PayParams fromJson(JSONObject json) {
        return fromJson(json.toString());
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
