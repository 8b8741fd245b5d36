/*
 * Parses the server's answer to a recharge request. The answer holds the merchant and order ids,
 * the amount, and the card holder's identity fields.
 */
package com.torsavo.boanjie.model;

/** Pay parameters for the payment SDK. */
public class FuYouRechargeBean extends BaseBean {
    private String mchntId;
    private String mchntOrderId;
    /** amount in fen (1/100 yuan) */
    private long amt;
    private long userId;
    private String bankCard;
    /** ID document type, 0 = resident ID card */
    private int idType;
    private String idNo;
    private String name;
    private String backUrl;

    public String getMchntId() { return mchntId; }
    public String getMchntOrderId() { return mchntOrderId; }
    /**
     * An amount of 100 yuan arrives as 10000, so divide by 100 before showing it as yuan.
     */
    public long getAmt() { return amt; }
    public long getUserId() { return userId; }
    public String getBankCard() { return bankCard; }
    public int getIdType() { return idType; }
    public String getIdNo() { return idNo; }
    public String getName() { return name; }
    public String getBackUrl() { return backUrl; }
}
