package com.netease.ntunisdk.base;

/** Stand-in (UniSDK host): an order and the state the pay-limit check gives it. */
public class OrderInfo {
    private final String productId;
    private int orderStatus;
    private int jfCode;
    private int jfSubCode;
    private String jfMessage;
    private String jfAasFfRule;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setJfCode(int jfCode) {
        this.jfCode = jfCode;
    }

    public void setJfSubCode(int jfSubCode) {
        this.jfSubCode = jfSubCode;
    }

    public void setJfMessage(String jfMessage) {
        this.jfMessage = jfMessage;
    }

    public void setJfAasFfRule(String jfAasFfRule) {
        this.jfAasFfRule = jfAasFfRule;
    }

    @Override
    public String toString() {
        return "OrderInfo{" + productId + ", status=" + orderStatus + ", jf=" + jfCode + "/" + jfSubCode
                + " " + jfMessage + " " + jfAasFfRule + "}";
    }
}
