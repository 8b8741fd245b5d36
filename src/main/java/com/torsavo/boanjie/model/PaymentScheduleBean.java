/*
 * Parses upcoming repayments nested under page.data. Each entry carries its principal, its
 * interest and its repayment date.
 */
package com.torsavo.boanjie.model;

import java.util.List;

/** A page of the user's coming repayments. */
public class PaymentScheduleBean extends BaseBean {
    private PageBean page;

    public PageBean getPage() { return page; }

    public static class PageBean {
        private List<DataBean> data;

        public List<DataBean> getData() { return data; }

        public static class DataBean {
            private long id;
            private String subjectName;
            /** principal in yuan */
            private double investMoney;
            /** interest in yuan */
            private double everydayIncome;
            /** repayment date, epoch millis */
            private long endTime;

            public long getId() { return id; }
            public String getSubjectName() { return subjectName; }
            /**
             * Principal and interest come as separate fields; adding them gives a total, for
             * example 10000 and 66.67 make 10066.67, which formatMoney shows as 10,066.67.
             */
            public double getInvestMoney() { return investMoney; }
            public double getEverydayIncome() { return everydayIncome; }
            public long getEndTime() { return endTime; }
        }
    }
}
