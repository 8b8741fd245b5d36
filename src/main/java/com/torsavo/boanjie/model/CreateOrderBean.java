/*
 * Parses the answer to order creation, carrying the new order's code and its pay code.
 */
package com.torsavo.boanjie.model;

public class CreateOrderBean extends BaseBean {
    private String orderCode;
    private String payCode;

    public String getOrderCode() { return orderCode; }
    public String getPayCode() { return payCode; }
}
