/*
 * Collects a payment result's code, message, order id, amount and bank code through setters, one
 * value at a time.
 */
package com.torsavo.boanjie.model;

/** The payment SDK's XML result, filled by setters (not Gson, not a server response). */
public class FuYouResultBean {
    private String responseCode;
    private String responseMsg;
    private String mchntOrderid;
    /** amount in fen (1/100 yuan) */
    private String amt;
    private String bankCode;

    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
    public String getResponseMsg() { return responseMsg; }
    public void setResponseMsg(String responseMsg) { this.responseMsg = responseMsg; }
    public void setMchntOrderid(String mchntOrderid) { this.mchntOrderid = mchntOrderid; }
    /**
     * Kept as the text received: "10000" means 100 yuan, so parse it and divide by 100 to show
     * yuan.
     */
    public String getAmt() { return amt; }
    public void setAmt(String amt) { this.amt = amt; }
    public void setBankCode(String bankCode) { this.bankCode = bankCode; }
}
