/*
 * Holds one project's figures inside a project detail response. The class is Serializable, so an
 * instance can be put into a Bundle or an Intent as a whole.
 */
package com.torsavo.boanjie.model;

import java.io.Serializable;

/** One project's figures (not a response itself); money in yuan, rates as fractions (0.08 = 8%). */
public class FinancingOrderBean implements Serializable {
    /**
     * The fixed version id lets a serialized copy be read back as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    /** 1 plain, 2 activity (activityRate), 3 novice (noviceRate) */
    private int subjectType;
    /** 5 = open for investment */
    private int orderStatus;
    private double baseRate;
    private double activityRate;
    private double noviceRate;
    /** rate the return is computed with */
    private double lendRate;
    /** days */
    private int investPeriod;
    private double totalMoney;
    /** amount raised so far */
    private double currentMoney;
    private int totalInvester;
    /** epoch millis */
    private long createTime;

    public String getOrderId() { return orderId; }
    public int getSubjectType() { return subjectType; }
    public int getOrderStatus() { return orderStatus; }
    public double getBaseRate() { return baseRate; }
    public double getActivityRate() { return activityRate; }
    public double getNoviceRate() { return noviceRate; }
    public double getLendRate() { return lendRate; }
    public int getInvestPeriod() { return investPeriod; }
    public double getTotalMoney() { return totalMoney; }
    /**
     * The remaining amount is totalMoney minus currentMoney: with 100000 and 35000 it is 65000,
     * which AmountFormatter.format to two places shows as "65000.00".
     */
    public double getCurrentMoney() { return currentMoney; }
    public int getTotalInvester() { return totalInvester; }
    public long getCreateTime() { return createTime; }
}
