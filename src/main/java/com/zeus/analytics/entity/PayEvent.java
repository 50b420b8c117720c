/*
 * Records the outcome and order details of one purchase as the game reports it. PayEventTask picks
 * the event name from the result and drops the event when the result is null. Every field except
 * detail is fixed at construction, so detail is the only value that can be added later.
 */
package com.zeus.analytics.entity;

/**
 * The outcome of one purchase.
 */
public class PayEvent {

    public enum PayResult {
        SUCCESS,
        FAILED
    }

    private final PayResult payResult;
    private final String zeusOrderId;
    private final String productCategory;
    private final String productId;
    /**
     * Unit price only; the amount spent is price times buyNum, so a price of 6 with a buyNum of 3
     * gives 18.
     */
    private final int price;
    private final int buyNum;
    private String detail;

    /**
     * @param price  price of one product, in whole currency units
     * @param buyNum how many were bought
     */
    public PayEvent(PayResult payResult, String zeusOrderId, String productCategory, String productId,
                    int price, int buyNum) {
        this.payResult = payResult;
        this.zeusOrderId = zeusOrderId;
        this.productCategory = productCategory;
        this.productId = productId;
        this.price = price;
        this.buyNum = buyNum;
    }

    public PayResult getPayResult() {
        return payResult;
    }

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductId() {
        return productId;
    }

    public int getPrice() {
        return price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    /**
     * @return why the purchase failed; sent with failed purchases only
     */
    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        // Leaves out productCategory and detail, so log lines show neither of them.
        return "PayEvent{" + payResult + ", orderId=" + zeusOrderId + ", productId=" + productId
                + ", price=" + price + ", buyNum=" + buyNum + "}";
    }
}
