/*
 * Parses the user's investments nested under page.data. Each entry holds the project order id, the
 * investment order id, the subject name, the rate, the amount, the expected interest and the end
 * time.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/** A page of the user's own investments. */
public class InvestRecordBean extends BaseBean {
    private PageBean page;

    public PageBean getPage() { return page; }

    public static class PageBean {
        private List<DataBean> data;

        public List<DataBean> getData() { return data; }

        public static class DataBean {
            /** the project's order id (contract page key) */
            private String orderId;
            private String investOrderId;
            private String subjectName;
            /** fraction, 0.08 = 8% */
            private double lendRate;
            /** yuan */
            private double investMoney;
            /** expected interest in yuan */
            private double everydayIncome;
            /** epoch millis */
            private long endTime;

            public String getOrderId() { return orderId; }
            public String getInvestOrderId() { return investOrderId; }
            public String getSubjectName() { return subjectName; }
            /**
             * Multiply by 100 for a percentage: a value of 0.085 becomes 8.5, and
             * AmountFormatter.format(0.085 * 100, 1) gives "8.5".
             */
            public double getLendRate() { return lendRate; }
            public double getInvestMoney() { return investMoney; }
            /**
             * Holds yuan like investMoney, so it takes the same money formatting.
             */
            public double getEverydayIncome() { return everydayIncome; }
            public long getEndTime() { return endTime; }
        }
    }
}
