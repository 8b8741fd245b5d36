/*
 * Parses a list of red packets and rate coupons. Each item has its kind, its value and the limits
 * on when it may be used.
 */
package com.torsavo.boanjie.model;

import java.util.List;

public class ChooseWelfareBean extends BaseBean {
    private List<DatasBean> datas;

    public List<DatasBean> getDatas() { return datas; }

    public static class DatasBean {
        private long id;
        /** 1 red packet, 2 rate coupon */
        private int type;
        /** red packets: 1 register, 2 invite, 3 activity */
        private int packetsType;
        /** type 1: money in yuan; type 2: extra rate as a fraction (0.015 = 1.5%) */
        private double packetsAmount;
        /** minimum investment in yuan */
        private int useRule;
        /** minimum project period in days */
        private int useRuleInvestPeriod;
        /** epoch millis */
        private long dueTime;

        public long getId() { return id; }
        public int getType() { return type; }
        public int getPacketsType() { return packetsType; }
        /**
         * Read getType before using this value, because it is money for type 1 and a rate fraction
         * for type 2.
         */
        public double getPacketsAmount() { return packetsAmount; }
        /**
         * Combined with the period rule: useRule 1000 and useRuleInvestPeriod 30 admit only
         * investments of at least 1000 yuan in projects of at least 30 days.
         */
        public int getUseRule() { return useRule; }
        public int getUseRuleInvestPeriod() { return useRuleInvestPeriod; }
        public long getDueTime() { return dueTime; }
    }
}
